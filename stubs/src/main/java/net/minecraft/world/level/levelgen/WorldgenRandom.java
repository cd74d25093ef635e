// Stand-in for Minecraft's world generation random: wraps a source and seeds it per chunk, region or feature.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

/**
 * Each draw goes straight to the wrapped source and no draws are counted, unlike Minecraft's
 * class, which extends the legacy source, routes draws through its counting next method and offers
 * getCount.
 */
public class WorldgenRandom implements RandomSource {
    private final RandomSource source;

    public WorldgenRandom(RandomSource source) {
        this.source = source;
    }

    public void setLargeFeatureSeed(long seed, int chunkX, int chunkZ) {
        setSeed(seed);
        long a = nextLong();
        long b = nextLong();
        setSeed((long) chunkX * a ^ (long) chunkZ * b ^ seed);
    }

    public void setLargeFeatureWithSalt(long levelSeed, int regionX, int regionZ, int salt) {
        setSeed(regionX * 341873128712L + regionZ * 132897987541L + levelSeed + salt);
    }

    public long setDecorationSeed(long levelSeed, int minBlockX, int minBlockZ) {
        setSeed(levelSeed);
        long a = nextLong() | 1L;
        long b = nextLong() | 1L;
        long s = (long) minBlockX * a + (long) minBlockZ * b ^ levelSeed;
        setSeed(s);
        return s;
    }

    public void setFeatureSeed(long decorationSeed, int index, int step) {
        setSeed(decorationSeed + index + 10000L * step);
    }

    @Override
    public RandomSource fork() {
        return source.fork();
    }

    @Override
    public PositionalRandomFactory forkPositional() {
        return source.forkPositional();
    }

    @Override
    public void setSeed(long seed) {
        source.setSeed(seed);
    }

    @Override
    public int nextInt() {
        return source.nextInt();
    }

    @Override
    public int nextInt(int bound) {
        return source.nextInt(bound);
    }

    @Override
    public long nextLong() {
        return source.nextLong();
    }

    @Override
    public boolean nextBoolean() {
        return source.nextBoolean();
    }

    @Override
    public float nextFloat() {
        return source.nextFloat();
    }

    @Override
    public double nextDouble() {
        return source.nextDouble();
    }

    public enum Algorithm {
        LEGACY,
        XOROSHIRO;

        public RandomSource newInstance(long seed) {
            return this == LEGACY ? new LegacyRandomSource(seed) : new XoroshiroRandomSource(seed);
        }
    }
}
