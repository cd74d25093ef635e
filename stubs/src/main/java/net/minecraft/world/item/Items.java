// Stand-in for Minecraft's item constants: the items the mod names and the stand-in's loot
// tables give, registered in BuiltInRegistries.ITEM; any other item is made on first use.
package net.minecraft.world.item;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Items {
    /**
     * Constants are made unregistered and enter a registry only through bootstrap, whereas
     * Minecraft registers each one as Items loads; until bootstrap runs on BuiltInRegistries.ITEM,
     * register(path) for one of these paths makes a second, distinct Item.
     */
    public static final Item AIR = item("air");
    public static final Item COMPASS = item("compass");
    public static final Item DIAMOND = item("diamond");
    public static final Item EMERALD = item("emerald");
    public static final Item GOLDEN_APPLE = item("golden_apple");
    public static final Item ENCHANTED_GOLDEN_APPLE = item("enchanted_golden_apple");
    public static final Item NETHERITE_INGOT = item("netherite_ingot");
    public static final Item NETHERITE_UPGRADE_SMITHING_TEMPLATE = item("netherite_upgrade_smithing_template");
    public static final Item HEART_OF_THE_SEA = item("heart_of_the_sea");
    public static final Item DIAMOND_HORSE_ARMOR = item("diamond_horse_armor");
    public static final Item ANCIENT_DEBRIS = item("ancient_debris");
    public static final Item ENCHANTED_BOOK = item("enchanted_book");
    public static final Item IRON_INGOT = item("iron_ingot");
    public static final Item IRON_NUGGET = item("iron_nugget");
    public static final Item GOLD_INGOT = item("gold_ingot");
    public static final Item GOLD_NUGGET = item("gold_nugget");
    public static final Item GOLD_BLOCK = item("gold_block");
    public static final Item COAL = item("coal");
    public static final Item REDSTONE = item("redstone");
    public static final Item AMETHYST_SHARD = item("amethyst_shard");
    public static final Item ECHO_SHARD = item("echo_shard");
    public static final Item OBSIDIAN = item("obsidian");
    public static final Item FLINT = item("flint");
    public static final Item CLAY_BALL = item("clay_ball");
    public static final Item BRICK = item("brick");
    public static final Item SCULK = item("sculk");
    public static final Item DARK_OAK_LOG = item("dark_oak_log");
    public static final Item TNT = item("tnt");
    public static final Item TORCH = item("torch");
    public static final Item CANDLE = item("candle");
    public static final Item BONE = item("bone");
    public static final Item ROTTEN_FLESH = item("rotten_flesh");
    public static final Item GUNPOWDER = item("gunpowder");
    public static final Item STRING = item("string");
    public static final Item LEATHER = item("leather");
    public static final Item STICK = item("stick");
    public static final Item BAMBOO = item("bamboo");
    public static final Item HONEYCOMB = item("honeycomb");
    public static final Item NETHER_WART = item("nether_wart");
    public static final Item SNOWBALL = item("snowball");
    public static final Item EGG = item("egg");
    public static final Item FIRE_CHARGE = item("fire_charge");
    public static final Item EXPERIENCE_BOTTLE = item("experience_bottle");
    public static final Item ARROW = item("arrow");
    public static final Item WATER_BUCKET = item("water_bucket");
    public static final Item APPLE = item("apple");
    public static final Item BREAD = item("bread");
    public static final Item WHEAT = item("wheat");
    public static final Item POTATO = item("potato");
    public static final Item CARROT = item("carrot");
    public static final Item COOKED_COD = item("cooked_cod");
    public static final Item SADDLE = item("saddle");
    public static final Item NAME_TAG = item("name_tag");
    public static final Item LEAD = item("lead");
    public static final Item FLINT_AND_STEEL = item("flint_and_steel");
    public static final Item WOODEN_HOE = item("wooden_hoe");
    public static final Item STONE_AXE = item("stone_axe");
    public static final Item IRON_AXE = item("iron_axe");
    public static final Item IRON_SWORD = item("iron_sword");
    public static final Item IRON_HELMET = item("iron_helmet");
    public static final Item GOLDEN_SWORD = item("golden_sword");
    public static final Item DIAMOND_SWORD = item("diamond_sword");
    public static final Item DIAMOND_HOE = item("diamond_hoe");

    private static Item item(String path) {
        return new Item(Identifier.withDefaultNamespace(path));
    }

    /** Registers every constant above in the item registry. */
    public static void bootstrap(MappedRegistry<Item> registry) {
        for (java.lang.reflect.Field f : Items.class.getFields()) {
            if (f.getType() != Item.class) continue;
            try {
                Item i = (Item) f.get(null);
                registry.register(ResourceKey.create(Registries.ITEM, i.id()), i);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The registered item with this path, made and registered on first use. */
    public static synchronized Item register(String path) {
        // An unknown path makes and registers a new item at any time, where Minecraft's item
        // registry is frozen after startup and rejects new entries.
        Identifier id = Identifier.withDefaultNamespace(path);
        return BuiltInRegistries.ITEM.getOptional(id).orElseGet(() -> {
            Item made = new Item(id);
            BuiltInRegistries.ITEM.register(ResourceKey.create(Registries.ITEM, id), made);
            return made;
        });
    }
}
