/*
 * Builds overworld chunk terrain from noise alone, with no structures and no blending, and lists
 * raw iron blocks, raw copper blocks, copper ore and deepslate iron ore between y -64 and 56 as
 * single-block predictions. veins does not block: it returns a cached list, or null while it
 * queues compute on a small daemon pool. Workers set fresh after storing a result. The cache is
 * keyed by packed chunk coordinates and is emptied when the seed changes or when it grows past
 * 4096 entries.
 */
package name.modid.client.ore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import name.modid.VeinSim;
import name.modid.client.structure.StructureFinder;
import name.modid.client.structure.StructureKind;

import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainerFactory;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public final class TerrainSim {

    private TerrainSim() {}

    /**
     * The pool gets a third of the processors, at least one thread; daemon threads do not keep the
     * JVM running.
     */
    private static final ExecutorService POOL =
            Executors.newFixedThreadPool(
                    Math.max(1, Runtime.getRuntime().availableProcessors() / 3),
                    r -> {
                        Thread t = new Thread(r, "VeinSim-Terrain");
                        t.setDaemon(true);
                        t.setPriority(Thread.MIN_PRIORITY);
                        return t;
                    });

    private static final Map<Long, List<OrePredictor.PredictedOre>> done =
            new ConcurrentHashMap<>();

    /**
     * Marks chunks already queued, so each chunk is submitted at most once while it is in flight.
     */
    private static final Map<Long, Boolean> pending =
            new ConcurrentHashMap<>();
    private static volatile long seed;

    /**
     * Set to true by a worker once a new result is stored, for callers to poll.
     */
    public static volatile boolean fresh;

    private static final int MAX_CACHED = 4096;
    private static int timed;

    /**
     * The vein index given to every ore found in built terrain.
     */
    public static final int VEIN_INDEX = -1;

    public static List<OrePredictor.PredictedOre> veins(long worldSeed, int cx, int cz) {
        // The seed changes under the cache's lock, so no worker writes an older seed's result in
        // between.
        if (worldSeed != seed) synchronized (done) { done.clear(); pending.clear(); seed = worldSeed; }
        // cx fills the high 32 bits and cz the low 32. The mask stops a negative cz from
        // sign-extending over cx; for example, cx 1 and cz -1 give 0x00000001FFFFFFFF.
        long key = (long) cx << 32 ^ (cz & 0xFFFFFFFFL);
        List<OrePredictor.PredictedOre> have = done.get(key);
        if (have != null) return have;
        if (pending.putIfAbsent(key, Boolean.TRUE) == null) {
            POOL.submit(() -> {
                try {
                    List<OrePredictor.PredictedOre> out = compute(worldSeed, cx, cz);
                    synchronized (done) {
                        // A result computed for an older seed is thrown away.
                        if (worldSeed != seed) return;
                        // Past the limit, the whole cache is emptied rather than evicting single
                        // entries.
                        if (done.size() > MAX_CACHED) done.clear();
                        done.put(key, out);
                    }
                    fresh = true;
                } catch (Throwable t) {
                    VeinSim.LOGGER.warn("[VeinSim] Terrain for chunk {}, {} failed: {}",
                            cx, cz, t.toString());
                    // A failed chunk is cached as empty, so it is not retried on every call; one
                    // of an older seed is not.
                    synchronized (done) { if (worldSeed == seed) done.put(key, List.of()); }
                } finally {
                    // pending is removed only after done is written, so a later call finds the
                    // cached list instead of queuing the chunk again.
                    pending.remove(key);
                }
            });
        }
        return null;
    }

    /**
     * Runs synchronously on the calling thread; veins calls it on the pool.
     */
    public static List<OrePredictor.PredictedOre> compute(long worldSeed, int cx, int cz) {
        StructureFinder.DimensionView view = StructureFinder.dimensionView(
                StructureKind.Dim.OVERWORLD, worldSeed);

        ProtoChunk chunk = new ProtoChunk(
                new ChunkPos(cx, cz), UpgradeData.EMPTY, view.heightAccessor(),
                PalettedContainerFactory.create(StructureFinder.registryAccess()), null);

        BiomeManager biomes = new BiomeManager(
                view.resolver(), BiomeManager.obfuscateSeed(worldSeed));

        long t0 = System.nanoTime();
        fillFromNoise(view.generator(), chunk, view.randomState(), biomes,
                view.biomeSource().possibleBiomes());
        long ms = (System.nanoTime() - t0) / 1_000_000;
        if (timed++ < 5) {
            VeinSim.LOGGER.info("[VeinSim] Terrain for chunk {}, {} built in {} ms", cx, cz, ms);
        }

        List<OrePredictor.PredictedOre> out = new ArrayList<>();
        LevelChunkSection[] sections = chunk.getSections();
        for (int si = 0; si < sections.length; si++) {
            int baseY = chunk.getMinY() + si * 16;
            if (baseY > 56 || baseY + 15 < -64) continue; // only sections overlapping y -64..56
            LevelChunkSection section = sections[si];
            if (section.hasOnlyAir()) continue;
            // The palette check skips sections that cannot contain any of the four tracked blocks.
            if (!section.maybeHas(s -> typeOf(s.getBlock()) != null)) continue;
            for (int i = 0; i < 16 * 16 * 16; i++) {
                // The index packs x in the low 4 bits, z in the next 4 and y above them; for
                // example, i = 0x123 gives x 3, z 2, y 1.
                int x = i & 0xF, z = (i >> 4) & 0xF, y = i >> 8;
                OreType type = typeOf(section.getBlockState(x, y, z).getBlock());
                if (type == null) continue;
                int wx = (cx << 4) + x, wy = baseY + y, wz = (cz << 4) + z;
                // The origin coordinates equal the block's own position.
                out.add(new OrePredictor.PredictedOre(wx, wy, wz, type, wx, wy, wz, VEIN_INDEX));
            }
        }
        return out;
    }

    private static void fillFromNoise(NoiseBasedChunkGenerator gen, ProtoChunk chunk,
                                      RandomState randomState, BiomeManager biomes,
                                      Set<Holder<Biome>> possible) {

        // join waits for the generator's future, so the chunk is filled before compute scans it.
        gen.fillFromNoise(Blender.empty(), randomState, NO_STRUCTURES, chunk).join();

    }

    static OreType typeOf(Block b) {
        if (b == Blocks.RAW_IRON_BLOCK) return OreType.RAW_IRON;
        if (b == Blocks.RAW_COPPER_BLOCK) return OreType.RAW_COPPER;
        if (b == Blocks.COPPER_ORE) return OreType.COPPER;
        if (b == Blocks.DEEPSLATE_IRON_ORE) return OreType.DEEPSLATE_IRON;
        return null;
    }

    public static void clear() {
        done.clear();
        pending.clear();
    }

    /**
     * A StructureManager that reports no structure starts for any chunk, so noise filling sees no
     * structures.
     */
    private static final StructureManager NO_STRUCTURES =
            new StructureManager(null, null, null) {
                @Override
                public List<StructureStart> startsForStructure(ChunkPos chunkPos,
                                                               Predicate<Structure> matcher) {
                    return List.of();
                }
            };
}
