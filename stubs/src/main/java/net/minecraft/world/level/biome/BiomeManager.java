// Stand-in for Minecraft's biome manager: block positions to biome cells.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

public class BiomeManager {
    private final NoiseBiomeSource source;

    public BiomeManager(NoiseBiomeSource source, long obfuscatedSeed) {
        this.source = source;
    }

    public static long obfuscateSeed(long seed) {
        return Climate.mix(seed);
    }

    public Holder<Biome> getBiome(net.minecraft.core.BlockPos pos) {
        // Plain division by four, ignoring the seed, unlike Minecraft, which jitters each lookup
        // among nearby cells.
        return source.getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2);
    }

    /** Biomes by quart coordinates. */
    public interface NoiseBiomeSource {
        Holder<Biome> getNoiseBiome(int x, int y, int z);
    }
}
