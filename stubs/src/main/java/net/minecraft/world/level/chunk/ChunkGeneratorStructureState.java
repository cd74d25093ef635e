// Stand-in for Minecraft's per-seed structure state: the level seed, the structure sets that can
// generate in a dimension (those with a structure whose biomes the dimension has), and the
// ring positions once computed.
package net.minecraft.world.level.chunk;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.ConcentricRingsStructurePlacement;

public final class ChunkGeneratorStructureState {
    private final long levelSeed;
    private final List<Holder<StructureSet>> possibleStructureSets;
    private final Map<ConcentricRingsStructurePlacement, List<ChunkPos>> rings = new ConcurrentHashMap<>();

    private ChunkGeneratorStructureState(long levelSeed, List<Holder<StructureSet>> sets) {
        this.levelSeed = levelSeed;
        this.possibleStructureSets = sets;
    }

    /**
     * The random state is ignored here. Minecraft keeps it so that the biome search can shift the
     * ring positions.
     */
    public static ChunkGeneratorStructureState createForNormal(RandomState randomState, long seed,
                                                               BiomeSource biomeSource, HolderLookup<StructureSet> sets) {
        Set<Holder<Biome>> possible = biomeSource.possibleBiomes();
        List<Holder<StructureSet>> usable = sets.listElements()
                .filter(set -> set.value().structures().stream()
                        .anyMatch(e -> e.structure().value().biomes().stream().anyMatch(possible::contains)))
                .<Holder<StructureSet>>map(h -> h).toList();
        return new ChunkGeneratorStructureState(seed, usable);
    }

    public long getLevelSeed() {
        return levelSeed;
    }

    public List<Holder<StructureSet>> possibleStructureSets() {
        return possibleStructureSets;
    }

    /** Computes every ring placement's positions now. */
    public void ensureStructuresGenerated() {
        for (Holder<StructureSet> set : possibleStructureSets) {
            if (set.value().placement() instanceof ConcentricRingsStructurePlacement rings) getRingPositionsFor(rings);
        }
    }

    public List<ChunkPos> getRingPositionsFor(ConcentricRingsStructurePlacement placement) {
        // The stub computes positions on demand for any placement passed in. Minecraft builds them
        // asynchronously and answers only for placements of the possible sets, giving null for any
        // other.
        return rings.computeIfAbsent(placement, p -> p.positions(levelSeed));
    }
}
