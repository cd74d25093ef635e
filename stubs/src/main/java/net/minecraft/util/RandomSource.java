// Stand-in for Minecraft's random source: the random number interface used by world generation and loot.
package net.minecraft.util;

import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.PositionalRandomFactory;
import net.minecraft.world.level.levelgen.RandomSupport;

public interface RandomSource {
    /** A java.util.Random-compatible source. */
    static RandomSource create(long seed) {
        return new LegacyRandomSource(seed);
    }

    static RandomSource create() {
        return create(RandomSupport.generateUniqueSeed());
    }

    RandomSource fork();

    PositionalRandomFactory forkPositional();

    void setSeed(long seed);

    int nextInt();

    int nextInt(int bound);

    long nextLong();

    boolean nextBoolean();

    float nextFloat();

    double nextDouble();
}
