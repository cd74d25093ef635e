// Stand-in for Minecraft's per-seed generation state: the climate sampler, the terrain noise
// and the positional random that surface rules (bedrock) draw from.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.HolderGetter;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.biome.Climate;

public final class RandomState {
    private final NoiseGeneratorSettings settings;
    private final Climate.Sampler sampler;
    private final PositionalRandomFactory random;
    private final long terrainSalt;

    private RandomState(NoiseGeneratorSettings settings, long seed) {
        this.settings = settings;
        this.sampler = new Climate.Sampler(seed);
        this.random = settings.getRandomSource().newInstance(seed).forkPositional();
        this.terrainSalt = Climate.mix(seed ^ 0x7E77A1DL);
    }

    public static RandomState create(NoiseGeneratorSettings settings, HolderGetter<?> noises, long seed) {
        // noises is ignored here, unlike Minecraft, which builds its noise from it.
        return new RandomState(settings, seed);
    }

    public Climate.Sampler sampler() {
        return sampler;
    }

    public PositionalRandomFactory random() {
        return random;
    }

    /** The positional random a surface rule of this name draws from. */
    public PositionalRandomFactory getOrCreateRandomFactory(Identifier name) {
        return random.fromHashOf(name).forkPositional();
    }

    NoiseGeneratorSettings settings() {
        return settings;
    }

    /** Terrain detail noise at block coordinates, about -1..1. */
    float terrainNoise(int salt, double x, double z) {
        return Climate.noise(terrainSalt + salt, x, z);
    }
}
