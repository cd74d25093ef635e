// Stand-in for Minecraft's biome tags: the ones naming where a structure may generate. The
// stand-in's data binds no tags, so no biome wears them.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.biome.Biome;

public final class BiomeTags {
    public static final TagKey<Biome> HAS_JUNGLE_TEMPLE = has("jungle_temple");
    public static final TagKey<Biome> HAS_SWAMP_HUT = has("swamp_hut");
    public static final TagKey<Biome> HAS_SHIPWRECK = has("shipwreck");
    public static final TagKey<Biome> HAS_SHIPWRECK_BEACHED = has("shipwreck_beached");
    public static final TagKey<Biome> HAS_OCEAN_RUIN_COLD = has("ocean_ruin_cold");
    public static final TagKey<Biome> HAS_OCEAN_RUIN_WARM = has("ocean_ruin_warm");
    public static final TagKey<Biome> HAS_IGLOO = has("igloo");
    public static final TagKey<Biome> HAS_DESERT_PYRAMID = has("desert_pyramid");
    public static final TagKey<Biome> HAS_PILLAGER_OUTPOST = has("pillager_outpost");

    private BiomeTags() {}

    private static TagKey<Biome> has(String structure) {
        return TagKey.create(Registries.BIOME, Identifier.withDefaultNamespace("has_structure/" + structure));
    }
}
