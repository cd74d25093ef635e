// Stand-in host: the structures of one dimension of the server's world. A chunk holds a start of
// a structure set where the set's placement picks it: the set's structure drawn by weight from
// the chunk's large-feature seed, drawn again without it while it generates no valid start there.
// Starts are placed into each chunk they touch as that chunk is decorated, and found nearest
// first for /locate. Used on the client thread only.
package host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.ServerPacksSource;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.util.datafix.DataFixers;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.RandomSupport;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.XoroshiroRandomSource;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.ConcentricRingsStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

final class HostStructures {
    /** How far from its start chunk a structure's pieces may reach, in chunks. */
    private static final int REACH = 8;
    /** How far /locate searches, in chunks (ring placements are searched whole). */
    private static final int LOCATE_RADIUS = 100;
    /** The built-in pack's structure templates, shared by every dimension. */
    private static StructureTemplateManager templates;

    private final HostWorld world;
    private final ChunkGeneratorStructureState state;
    private final Registry<Structure> registry;
    private final List<StructureSet> sets;
    /** The first generation step that has features in this dimension. */
    private final int featureStep;
    /** The valid starts by chunk, for the chunks asked about so far. */
    private final Map<Long, List<StructureStart>> starts = new HashMap<>();
    private int failures;

    HostStructures(HostWorld world) {
        this.world = world;
        this.registry = world.registries.lookupOrThrow(Registries.STRUCTURE);
        this.state = ChunkGeneratorStructureState.createForNormal(world.randomState, world.seed,
                world.generator.getBiomeSource(), world.registries.lookupOrThrow(Registries.STRUCTURE_SET));
        this.sets = state.possibleStructureSets().stream().map(Holder::value).toList();
        int first = Integer.MAX_VALUE;
        for (Holder<Biome> biome : world.generator.getBiomeSource().possibleBiomes()) {
            List<HolderSet<PlacedFeature>> steps = biome.value().getGenerationSettings().features();
            for (int step = 0; step < steps.size() && step < first; step++) {
                if (steps.get(step).stream().findAny().isPresent()) first = step;
            }
        }
        this.featureStep = first;
    }

    private static StructureTemplateManager templates() {
        if (templates == null) {
            templates = new StructureTemplateManager(new MultiPackResourceManager(PackType.SERVER_DATA,
                    List.of(ServerPacksSource.createVanillaPackSource())), null, DataFixers.getDataFixer(),
                    BuiltInRegistries.BLOCK);
        }
        return templates;
    }

    /** The valid starts a chunk holds, at most one per structure set, in the sets' order. */
    private List<StructureStart> startsIn(int cx, int cz) {
        List<StructureStart> here = starts.get(ChunkPos.asLong(cx, cz));
        if (here != null) return here;
        here = List.of();
        for (StructureSet set : sets) {
            if (!set.placement().isStructureChunk(state, cx, cz)) continue;
            StructureStart start = select(set, new ChunkPos(cx, cz));
            if (!start.isValid()) continue;
            if (here.isEmpty()) here = new ArrayList<>();
            here.add(start);
        }
        starts.put(ChunkPos.asLong(cx, cz), here);
        return here;
    }

    /** The set's structure for the chunk: a weighted draw, redrawn without it while it fails. */
    private StructureStart select(StructureSet set, ChunkPos pos) {
        List<StructureSet.StructureSelectionEntry> entries = new ArrayList<>(set.structures());
        if (entries.size() == 1) return generate(entries.getFirst().structure(), pos);
        WorldgenRandom random = new WorldgenRandom(new LegacyRandomSource(0L));
        random.setLargeFeatureSeed(state.getLevelSeed(), pos.x(), pos.z());
        int total = 0;
        for (StructureSet.StructureSelectionEntry e : entries) total += e.weight();
        while (!entries.isEmpty()) {
            int draw = random.nextInt(total), index = 0;
            for (StructureSet.StructureSelectionEntry e : entries) {
                draw -= e.weight();
                if (draw < 0) break;
                index++;
            }
            StructureSet.StructureSelectionEntry picked = entries.get(index);
            StructureStart start = generate(picked.structure(), pos);
            if (start.isValid()) return start;
            entries.remove(index);
            total -= picked.weight();
        }
        return StructureStart.INVALID_START;
    }

    private StructureStart generate(Holder<Structure> structure, ChunkPos pos) {
        Structure s = structure.value();
        try {
            return s.generate(structure, world.dimension, world.registries, world.generator,
                    world.generator.getBiomeSource(), world.randomState, templates(), world.seed, pos, 0,
                    world.heights, s.biomes()::contains);
        } catch (RuntimeException e) {
            if (failures++ < 3) System.out.println("[Host] Generating " + registry.getKey(s) + " at " + pos + " failed: " + e);
            return StructureStart.INVALID_START;
        }
    }

    /**
     * Places the starts whose box touches the chunk, structure by structure in registry order
     * within each generation step: those of the steps up to the dimension's feature step when
     * beforeFeatures, the later ones otherwise. Each structure's random is the chunk's
     * decoration seed turned by the structure's index among its step's structures and the step.
     */
    void place(WorldGenLevel level, StructureManager manager, ChunkPos chunk, boolean beforeFeatures) {
        Map<Structure, List<StructureStart>> touching = new HashMap<>();
        BoundingBox chunkBox = new BoundingBox(chunk.getMinBlockX(), world.heights.getMinY() + 1, chunk.getMinBlockZ(),
                chunk.getMinBlockX() + 15, world.heights.getMaxY(), chunk.getMinBlockZ() + 15);
        for (int cx = chunk.x() - REACH; cx <= chunk.x() + REACH; cx++) {
            for (int cz = chunk.z() - REACH; cz <= chunk.z() + REACH; cz++) {
                for (StructureStart start : startsIn(cx, cz)) {
                    if (!start.getBoundingBox().intersects(chunkBox)) continue;
                    if (start.getStructure().step().ordinal() <= featureStep != beforeFeatures) continue;
                    touching.computeIfAbsent(start.getStructure(), s -> new ArrayList<>()).add(start);
                }
            }
        }
        if (touching.isEmpty()) return;
        WorldgenRandom random = new WorldgenRandom(new XoroshiroRandomSource(RandomSupport.generateUniqueSeed()));
        long decorationSeed = random.setDecorationSeed(world.seed, chunk.getMinBlockX(), chunk.getMinBlockZ());
        int[] indexInStep = new int[16];
        for (Structure s : registry) {
            int step = s.step().ordinal(), index = indexInStep[step]++;
            List<StructureStart> here = touching.get(s);
            if (here == null) continue;
            random.setFeatureSeed(decorationSeed, index, step);
            for (StructureStart start : here) start.placeInChunk(level, manager, world.generator, random, chunkBox, chunk);
        }
    }

    /**
     * The position /locate reports for the nearest start of the structure (by horizontal
     * distance from the position to the start's locate position, its y the box's bottom), or
     * null when none is within the search.
     */
    BlockPos locate(Identifier id, BlockPos from) {
        Structure target = registry.getValue(id);
        if (target == null) return null;
        List<Integer> spread = new ArrayList<>();
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (int i = 0; i < sets.size(); i++) {
            StructureSet set = sets.get(i);
            if (set.structures().stream().noneMatch(e -> e.structure().value() == target)) continue;
            if (!(set.placement() instanceof ConcentricRingsStructurePlacement rings)) {
                spread.add(i);
                continue;
            }
            for (ChunkPos pos : state.getRingPositionsFor(rings)) {
                BlockPos at = found(i, pos.x(), pos.z(), target);
                if (at != null && distance(from, at) < bestDist) {
                    best = at;
                    bestDist = distance(from, at);
                }
            }
        }
        int fx = from.getX() >> 4, fz = from.getZ() >> 4;
        for (int r = 0; r <= LOCATE_RADIUS && !spread.isEmpty(); r++) {
            if ((r - 1) * 16.0 > bestDist) break;
            for (int dx = -r; dx <= r; dx++) {
                int step = Math.abs(dx) == r ? 1 : 2 * r;
                for (int dz = -r; dz <= r; dz += step) {
                    for (int i : spread) {
                        BlockPos at = found(i, fx + dx, fz + dz, target);
                        if (at != null && distance(from, at) < bestDist) {
                            best = at;
                            bestDist = distance(from, at);
                        }
                    }
                }
            }
        }
        return best;
    }

    /** Where /locate reports the structure's start at a chunk set i picks, or null. */
    private BlockPos found(int i, int cx, int cz, Structure target) {
        StructurePlacement placement = sets.get(i).placement();
        if (!placement.isStructureChunk(state, cx, cz)) return null;
        for (StructureStart start : startsIn(cx, cz)) {
            if (start.getStructure() != target) continue;
            BlockPos at = placement.getLocatePos(start.getChunkPos());
            return new BlockPos(at.getX(), start.getBoundingBox().minY(), at.getZ());
        }
        return null;
    }

    private static double distance(BlockPos a, BlockPos b) {
        double dx = a.getX() - b.getX(), dz = a.getZ() - b.getZ();
        return Math.sqrt(dx * dx + dz * dz);
    }
}
