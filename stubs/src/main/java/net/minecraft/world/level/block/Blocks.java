// Stand-in for Minecraft's block constants: the blocks the stand-in world is built of and the
// ones the mod names.
package net.minecraft.world.level.block;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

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
    public static final Block SPAWNER = block("spawner");
    public static final Block TRIAL_SPAWNER = block("trial_spawner");
    public static final Block VAULT = block("vault");
    public static final Block SUSPICIOUS_SAND = block("suspicious_sand");
    public static final Block SUSPICIOUS_GRAVEL = block("suspicious_gravel");
    public static final Block END_PORTAL_FRAME = block("end_portal_frame");
    public static final Block REINFORCED_DEEPSLATE = block("reinforced_deepslate");

    private static Block block(String path) {
        return new Block(Identifier.withDefaultNamespace(path));
    }

    /** Registers every constant above in the block registry. */
    public static void bootstrap(MappedRegistry<Block> registry) {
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
