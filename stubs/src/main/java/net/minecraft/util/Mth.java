// Stand-in for Minecraft's math helpers: position hashing, linear mapping and outward height scans.
package net.minecraft.util;

import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;

public final class Mth {
    private Mth() {}

    /** A deterministic 64-bit hash of a block position. */
    public static long getSeed(int x, int y, int z) {
        // Minecraft multiplies x as an int, overflowing for |x| > 686; this long product differs
        // there.
        long l = (x * 3129871L) ^ (z * 116129781L) ^ y;
        l = l * l * 42317861L + l * 11L;
        return l >> 16;
    }

    public static long getSeed(BlockPos pos) {
        return getSeed(pos.getX(), pos.getY(), pos.getZ());
    }

    /** Maps value linearly from [fromLo, fromHi] onto [toLo, toHi], without clamping. */
    public static double map(double value, double fromLo, double fromHi, double toLo, double toHi) {
        return toLo + (value - fromLo) / (fromHi - fromLo) * (toHi - toLo);
    }

    /**
     * origin, origin + step, origin - step, origin + 2 step, ... for as long as either side stays in
     * [lowerBound, upperBound); empty when origin itself is outside.
     */
    public static IntStream outFromOrigin(int origin, int lowerBound, int upperBound, int step) {
        if (step < 1) throw new IllegalArgumentException("step must be positive");
        IntStream.Builder out = IntStream.builder();
        if (origin < lowerBound || origin >= upperBound) return out.build();
        out.add(origin);
        for (long d = step; ; d += step) {
            long up = origin + d;
            long down = origin - d;
            boolean upIn = up < upperBound;
            boolean downIn = down >= lowerBound;
            if (!upIn && !downIn) break;
            if (upIn) out.add((int) up);
            if (downIn) out.add((int) down);
        }
        return out.build();
    }
}
