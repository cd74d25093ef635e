// Stand-in for Minecraft's random support: fresh seeds for unseeded random sources.
package net.minecraft.world.level.levelgen;

import java.util.concurrent.ThreadLocalRandom;

public final class RandomSupport {
    private RandomSupport() {}

    public static long generateUniqueSeed() {
        return ThreadLocalRandom.current().nextLong() ^ System.nanoTime();
    }
}
