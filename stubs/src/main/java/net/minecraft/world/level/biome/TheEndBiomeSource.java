// Stand-in for Minecraft's End biome source: the main island near the origin, and the outer
// islands' biomes by the climate's erosion noise elsewhere.
package net.minecraft.world.level.biome;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class TheEndBiomeSource extends BiomeSource {
    private final Holder<Biome> end, highlands, midlands, islands, barrens;

    private TheEndBiomeSource(HolderGetter<Biome> biomes) {
        end = biome(biomes, "the_end");
        highlands = biome(biomes, "end_highlands");
        midlands = biome(biomes, "end_midlands");
        islands = biome(biomes, "small_end_islands");
        barrens = biome(biomes, "end_barrens");
    }

    private static Holder<Biome> biome(HolderGetter<Biome> biomes, String name) {
        return biomes.getOrThrow(ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace(name)));
    }

    public static TheEndBiomeSource create(HolderGetter<Biome> biomes) {
        return new TheEndBiomeSource(biomes);
    }

    @Override
    public Set<Holder<Biome>> possibleBiomes() {
        return new LinkedHashSet<>(List.of(end, highlands, midlands, islands, barrens));
    }

    @Override
    public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
        long cx = x >> 2, cz = z >> 2;
        if (cx * cx + cz * cz <= 4096) return end;
        // Erosion comes from this stub's own noise at the quart itself, with y 0, where Minecraft
        // samples the End's erosion function at the chunk centre, so outer biome borders differ.
        float e = sampler.sample(x, 0, z).erosion();
        return e > 0.25f ? highlands : e > -0.05f ? midlands : e > -0.5f ? barrens : islands;
    }
}
