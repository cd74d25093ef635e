// Stand-in for Minecraft's block constants: the blocks the stand-in world is built of and the
// ones the mod names.
package net.minecraft.world.level.block;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.entity.BrushableBlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;

public final class Blocks {
    public static final Block AIR = block("air");
    public static final Block CAVE_AIR = block("cave_air");
    public static final Block STONE = block("stone");
    public static final Block DEEPSLATE = block("deepslate");
    public static final Block BEDROCK = block("bedrock");
    public static final Block WATER = block("water");
    public static final Block LAVA = block("lava");
    public static final Block NETHERRACK = block("netherrack");
    public static final Block END_STONE = block("end_stone");
    public static final Block GRASS_BLOCK = block("grass_block");
    public static final Block DIRT = block("dirt");
    public static final Block SAND = block("sand");
    public static final Block GRAVEL = block("gravel");
    public static final Block GRANITE = block("granite");
    public static final Block TUFF = block("tuff");
    public static final Block SNOW_BLOCK = block("snow_block");
    public static final Block BLACKSTONE = block("blackstone");
    public static final Block MAGMA_BLOCK = block("magma_block");
    public static final Block SOUL_SAND = block("soul_sand");
    public static final Block COAL_ORE = block("coal_ore");
    public static final Block DEEPSLATE_COAL_ORE = block("deepslate_coal_ore");
    public static final Block IRON_ORE = block("iron_ore");
    public static final Block DEEPSLATE_IRON_ORE = block("deepslate_iron_ore");
    public static final Block COPPER_ORE = block("copper_ore");
    public static final Block DEEPSLATE_COPPER_ORE = block("deepslate_copper_ore");
    public static final Block GOLD_ORE = block("gold_ore");
    public static final Block DEEPSLATE_GOLD_ORE = block("deepslate_gold_ore");
    public static final Block REDSTONE_ORE = block("redstone_ore");
    public static final Block DEEPSLATE_REDSTONE_ORE = block("deepslate_redstone_ore");
    public static final Block LAPIS_ORE = block("lapis_ore");
    public static final Block DEEPSLATE_LAPIS_ORE = block("deepslate_lapis_ore");
    public static final Block DIAMOND_ORE = block("diamond_ore");
    public static final Block DEEPSLATE_DIAMOND_ORE = block("deepslate_diamond_ore");
    public static final Block EMERALD_ORE = block("emerald_ore");
    public static final Block DEEPSLATE_EMERALD_ORE = block("deepslate_emerald_ore");
    public static final Block NETHER_GOLD_ORE = block("nether_gold_ore");
    public static final Block NETHER_QUARTZ_ORE = block("nether_quartz_ore");
    public static final Block ANCIENT_DEBRIS = block("ancient_debris");
    public static final Block RAW_IRON_BLOCK = block("raw_iron_block");
    public static final Block RAW_COPPER_BLOCK = block("raw_copper_block");
    /**
     * Spawner, trial spawner and vault are plain blocks in this stub with no block entity, unlike
     * Minecraft, where each keeps one.
     */
    public static final Block SPAWNER = block("spawner");
    public static final Block TRIAL_SPAWNER = block("trial_spawner");
    public static final Block VAULT = block("vault");
    /**
     * Each suspicious block gets its own block entity type here, where Minecraft's suspicious sand
     * and gravel share one brushable type.
     */
    public static final Block SUSPICIOUS_SAND = new BaseEntityBlock(Identifier.withDefaultNamespace("suspicious_sand"), BrushableBlockEntity::new);
    public static final Block SUSPICIOUS_GRAVEL = new BaseEntityBlock(Identifier.withDefaultNamespace("suspicious_gravel"), BrushableBlockEntity::new);
    public static final Block END_PORTAL_FRAME = block("end_portal_frame");
    public static final Block REINFORCED_DEEPSLATE = block("reinforced_deepslate");
    public static final Block BLUE_TERRACOTTA = block("blue_terracotta");
    public static final Block CAULDRON = block("cauldron");
    public static final Block CHISELED_SANDSTONE = block("chiseled_sandstone");
    public static final Block CHISELED_STONE_BRICKS = block("chiseled_stone_bricks");
    public static final Block COBBLESTONE = block("cobblestone");
    public static final Block CRAFTING_TABLE = block("crafting_table");
    public static final Block CUT_SANDSTONE = block("cut_sandstone");
    public static final Block JIGSAW = block("jigsaw");
    public static final Block MOSSY_COBBLESTONE = block("mossy_cobblestone");
    public static final Block ORANGE_TERRACOTTA = block("orange_terracotta");
    public static final Block POTTED_RED_MUSHROOM = block("potted_red_mushroom");
    public static final Block SPRUCE_FENCE = block("spruce_fence");
    public static final Block SPRUCE_LOG = block("spruce_log");
    public static final Block SPRUCE_PLANKS = block("spruce_planks");
    public static final Block SPRUCE_STAIRS = block("spruce_stairs");
    public static final Block STICKY_PISTON = block("sticky_piston");
    public static final Block STONE_PRESSURE_PLATE = block("stone_pressure_plate");
    public static final Block STRUCTURE_BLOCK = block("structure_block");
    public static final Block STRUCTURE_VOID = block("structure_void");
    public static final Block TNT = block("tnt");
    public static final Block TRIPWIRE_HOOK = block("tripwire_hook");
    public static final Block VOID_AIR = block("void_air");
    public static final Block SANDSTONE = block("sandstone");
    public static final Block SEA_LANTERN = block("sea_lantern");
    public static final Block POLISHED_GRANITE = block("polished_granite");
    public static final Block SEAGRASS = block("seagrass");
    public static final Block TALL_SEAGRASS = block("tall_seagrass");
    public static final Block KELP = block("kelp");
    public static final Block KELP_PLANT = block("kelp_plant");
    public static final Block OBSIDIAN = block("obsidian");
    public static final Block CRYING_OBSIDIAN = block("crying_obsidian");
    public static final Block NETHER_BRICKS = block("nether_bricks");
    public static final Block GOLD_BLOCK = block("gold_block");
    public static final Block CLAY = block("clay");
    // Shulker boxes.
    public static final Block SHULKER_BOX = block("shulker_box");
    /**
     * These and the undyed shulker box above are plain blocks here that make no block entity,
     * unlike Minecraft, where each holds a shulker box block entity.
     */
    public static final Block WHITE_SHULKER_BOX = block("white_shulker_box");
    public static final Block ORANGE_SHULKER_BOX = block("orange_shulker_box");
    public static final Block MAGENTA_SHULKER_BOX = block("magenta_shulker_box");
    public static final Block LIGHT_BLUE_SHULKER_BOX = block("light_blue_shulker_box");
    public static final Block YELLOW_SHULKER_BOX = block("yellow_shulker_box");
    public static final Block LIME_SHULKER_BOX = block("lime_shulker_box");
    public static final Block PINK_SHULKER_BOX = block("pink_shulker_box");
    public static final Block GRAY_SHULKER_BOX = block("gray_shulker_box");
    public static final Block LIGHT_GRAY_SHULKER_BOX = block("light_gray_shulker_box");
    public static final Block CYAN_SHULKER_BOX = block("cyan_shulker_box");
    public static final Block PURPLE_SHULKER_BOX = block("purple_shulker_box");
    public static final Block BLUE_SHULKER_BOX = block("blue_shulker_box");
    public static final Block BROWN_SHULKER_BOX = block("brown_shulker_box");
    public static final Block GREEN_SHULKER_BOX = block("green_shulker_box");
    public static final Block RED_SHULKER_BOX = block("red_shulker_box");
    public static final Block BLACK_SHULKER_BOX = block("black_shulker_box");
    // Template blocks.
    public static final Block OAK_PLANKS = block("oak_planks");
    public static final Block OAK_LOG = block("oak_log");
    public static final Block OAK_STAIRS = block("oak_stairs");
    public static final Block OAK_SLAB = block("oak_slab");
    public static final Block OAK_FENCE = block("oak_fence");
    public static final Block OAK_TRAPDOOR = block("oak_trapdoor");
    /**
     * The furnace, bed and banner, like the jigsaw and structure block above, are plain blocks
     * here, though each has a block entity in Minecraft.
     */
    public static final Block FURNACE = block("furnace");
    public static final Block WHITE_CARPET = block("white_carpet");
    public static final Block RED_BED = block("red_bed");
    public static final Block STONE_BRICKS = block("stone_bricks");
    public static final Block MOSSY_STONE_BRICKS = block("mossy_stone_bricks");
    public static final Block CRACKED_STONE_BRICKS = block("cracked_stone_bricks");
    public static final Block PRISMARINE = block("prismarine");
    public static final Block BIRCH_PLANKS = block("birch_planks");
    public static final Block DARK_OAK_LOG = block("dark_oak_log");
    public static final Block DARK_OAK_PLANKS = block("dark_oak_planks");
    public static final Block DARK_OAK_FENCE = block("dark_oak_fence");
    public static final Block DARK_OAK_STAIRS = block("dark_oak_stairs");
    public static final Block LADDER = block("ladder");
    public static final Block WHITE_BANNER = block("white_banner");
    /**
     * All four containers share one generic entity class here, where Minecraft gives chest,
     * trapped chest, barrel and dispenser each their own class and type.
     */
    public static final Block CHEST = new BaseEntityBlock(Identifier.withDefaultNamespace("chest"), RandomizableContainerBlockEntity::new);
    public static final Block TRAPPED_CHEST = new BaseEntityBlock(Identifier.withDefaultNamespace("trapped_chest"), RandomizableContainerBlockEntity::new);
    public static final Block BARREL = new BaseEntityBlock(Identifier.withDefaultNamespace("barrel"), RandomizableContainerBlockEntity::new);
    public static final Block DISPENSER = new BaseEntityBlock(Identifier.withDefaultNamespace("dispenser"), RandomizableContainerBlockEntity::new);

    private static Block block(String path) {
        return new Block(Identifier.withDefaultNamespace(path));
    }

    /** Registers every constant above in the block registry. */
    public static void bootstrap(MappedRegistry<Block> registry) {
        // Blocks enter the registry only when this is called, found by reflection, whereas
        // Minecraft registers each block as its constant is created.
        for (java.lang.reflect.Field f : Blocks.class.getFields()) {
            if (f.getType() != Block.class) continue;
            try {
                Block b = (Block) f.get(null);
                registry.register(ResourceKey.create(Registries.BLOCK, b.id()), b);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
