package name.modid.client.ore;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * The ores VeinSim shows. A deepslate variant shares its base ore's colour, so the overlay and the
 * real-ore matching treat the two as one ore; the raw blocks of the noise veins are their own.
 */
public enum OreType {
    COAL("Coal", 0x3A3A3A, Blocks.COAL_ORE),
    DEEPSLATE_COAL("Deepslate Coal", 0x3A3A3A, Blocks.DEEPSLATE_COAL_ORE),
    IRON("Iron", 0xD8AF93, Blocks.IRON_ORE),
    DEEPSLATE_IRON("Deepslate Iron", 0xD8AF93, Blocks.DEEPSLATE_IRON_ORE),
    COPPER("Copper", 0xE0734D, Blocks.COPPER_ORE),
    DEEPSLATE_COPPER("Deepslate Copper", 0xE0734D, Blocks.DEEPSLATE_COPPER_ORE),
    GOLD("Gold", 0xFCEE4B, Blocks.GOLD_ORE),
    DEEPSLATE_GOLD("Deepslate Gold", 0xFCEE4B, Blocks.DEEPSLATE_GOLD_ORE),
    REDSTONE("Redstone", 0xFF2020, Blocks.REDSTONE_ORE),
    DEEPSLATE_REDSTONE("Deepslate Redstone", 0xFF2020, Blocks.DEEPSLATE_REDSTONE_ORE),
    LAPIS("Lapis Lazuli", 0x2C5BD8, Blocks.LAPIS_ORE),
    DEEPSLATE_LAPIS("Deepslate Lapis Lazuli", 0x2C5BD8, Blocks.DEEPSLATE_LAPIS_ORE),
    DIAMOND("Diamond", 0x5DECF5, Blocks.DIAMOND_ORE),
    DEEPSLATE_DIAMOND("Deepslate Diamond", 0x5DECF5, Blocks.DEEPSLATE_DIAMOND_ORE),
    EMERALD("Emerald", 0x17DD62, Blocks.EMERALD_ORE),
    DEEPSLATE_EMERALD("Deepslate Emerald", 0x17DD62, Blocks.DEEPSLATE_EMERALD_ORE),
    NETHER_GOLD("Nether Gold", 0xFFB92E, Blocks.NETHER_GOLD_ORE),
    NETHER_QUARTZ("Nether Quartz", 0xEDE6DE, Blocks.NETHER_QUARTZ_ORE),
    ANCIENT_DEBRIS("Ancient Debris", 0x8B5A46, Blocks.ANCIENT_DEBRIS),
    RAW_IRON("Raw Iron Block", 0xA6886E, Blocks.RAW_IRON_BLOCK),
    RAW_COPPER("Raw Copper Block", 0x9A5B3F, Blocks.RAW_COPPER_BLOCK);

    public final String displayName;
    /** 0xRRGGBB. */
    public final int color;
    public final Block block;

    OreType(String displayName, int color, Block block) {
        this.displayName = displayName;
        this.color = color;
        this.block = block;
    }

    /** The ore a deepslate variant is a form of; every other type is its own base. */
    public OreType base() {
        return name().startsWith("DEEPSLATE_") ? valueOf(name().substring("DEEPSLATE_".length())) : this;
    }
}
