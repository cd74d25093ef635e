// Stand-in for Minecraft's Xoroshiro random source: a xoroshiro128++ generator.
package net.minecraft.world.level.levelgen;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

public class XoroshiroRandomSource implements RandomSource {
    private static final long GOLDEN = 0x9E3779B97F4A7C15L;

    private long lo;
    private long hi;

    public XoroshiroRandomSource(long seed) {
        setSeed(seed);
    }

    public XoroshiroRandomSource(long lo, long hi) {
        this.lo = lo;
        this.hi = hi;
        if ((lo | hi) == 0) {
            this.lo = GOLDEN;
            this.hi = 0x6A09E667F3BCC909L;
        }
    }

    /** Stafford's variant 13 of the 64-bit finalizer (as in splitmix64). */
    private static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    @Override
    public void setSeed(long seed) {
        // Minecraft instead mixes seed ^ 0x6A09E667F3BCC909L and that value plus GOLDEN, so a seed
        // gives other draws here than in the game.
        lo = mix(seed + GOLDEN);
        hi = mix(seed + 2 * GOLDEN);
        if ((lo | hi) == 0) lo = GOLDEN;
    }

    @Override
    public long nextLong() {
        long s0 = lo;
        long s1 = hi;
        long result = Long.rotateLeft(s0 + s1, 17) + s0;
        s1 ^= s0;
        lo = Long.rotateLeft(s0, 49) ^ s1 ^ (s1 << 21);
        hi = Long.rotateLeft(s1, 28);
        return result;
    }

    @Override
    public RandomSource fork() {
        return new XoroshiroRandomSource(nextLong(), nextLong());
    }

    @Override
    public PositionalRandomFactory forkPositional() {
        return new Positional(nextLong(), nextLong());
    }

    @Override
    public int nextInt() {
        return (int) nextLong();
    }

    @Override
    public int nextInt(int bound) {
        if (bound <= 0) throw new IllegalArgumentException("Bound must be positive");
        // Lemire's multiply-and-reject on 32 random bits.
        long m = (nextLong() >>> 32) * bound;
        long low = m & 0xFFFFFFFFL;
        if (low < bound) {
            long threshold = Integer.remainderUnsigned(-bound, bound);
            while (low < threshold) {
                m = (nextLong() >>> 32) * bound;
                low = m & 0xFFFFFFFFL;
            }
        }
        return (int) (m >>> 32);
    }

    @Override
    public boolean nextBoolean() {
        // Minecraft tests the lowest bit instead of the sign bit.
        return nextLong() < 0;
    }

    @Override
    public float nextFloat() {
        return (nextLong() >>> 40) * 0x1.0p-24f;
    }

    @Override
    public double nextDouble() {
        return (nextLong() >>> 11) * 0x1.0p-53;
    }

    private record Positional(long lo, long hi) implements PositionalRandomFactory {
        /**
         * Minecraft passes lo ^ the position seed to the new source unmixed.
         */
        @Override
        public RandomSource at(int x, int y, int z) {
            // Mixing the combined word (not just the position) keeps first draws of different
            // factories uncorrelated.
            return new XoroshiroRandomSource(mix(lo ^ Mth.getSeed(x, y, z)), hi);
        }

        @Override
        public RandomSource fromHashOf(String name) {
            try {
                byte[] md5 = MessageDigest.getInstance("MD5").digest(name.getBytes(StandardCharsets.UTF_8));
                ByteBuffer b = ByteBuffer.wrap(md5);
                return new XoroshiroRandomSource(b.getLong() ^ lo, b.getLong() ^ hi);
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
