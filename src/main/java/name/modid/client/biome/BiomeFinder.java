package name.modid.client.biome;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import name.modid.VeinSim;
import name.modid.client.structure.StructureFinder;
import name.modid.client.structure.StructureKind;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;

/**
 * Off-thread biome search.
 *
 * <p><b>Vertical scan.</b> Each horizontal column is sampled at several heights
 * and the first height carrying the <em>requested</em> biome counts as a hit, so
 * biomes that only exist underground (caves) are found too.
 *
 * <p><b>Threading.</b> A single-thread worker runs listing and searching; the
 * callbacks are handed back to the client thread through {@link Minecraft#execute}.
 */
public final class BiomeFinder {
    private BiomeFinder() {}

    /**
     * One listed biome: its key, the name shown in the picker, and the dimension
     * it lives in. A biome that generates in two dimensions therefore appears as
     * two entries.
     */
    public record Entry(ResourceKey<Biome> key, String displayName, StructureKind.Dim dim) {}

    /** The reported match: its position, horizontal distance from the origin and whether it is on the surface. */
    public record Found(Entry entry, BlockPos pos, double distance, boolean surface) {}

    /** Outcome delivered to callers; {@code found == null} with no error means none in range. */
    public record Result(Entry entry, Found found, String error) {}

    /** Horizontal scan step in blocks. */
    private static final int HORIZONTAL_STEP = 32;
    /** Vertical scan step in blocks. */
    private static final int VERTICAL_STEP = 64;
    /** Columns sampled per parallel batch; batches follow spiral order, so the
     *  first hit found is the one nearest the origin. */
    private static final int BATCH = 4096;
    /** Wall-clock limit for one search. */
    private static final long SEARCH_DEADLINE_MS = 60_000;

    /**
     * A single worker runs listing and searches one at a time, in submission order. It is a daemon
     * thread, so it never keeps the JVM alive on exit.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "VeinSim-BiomeFinder");
        t.setDaemon(true);
        return t;
    });

    /** Biome lists cached for the last listed seed. */
    private static volatile Map<StructureKind.Dim, List<Entry>> cachedLists;
    private static volatile long cachedForSeed = Long.MIN_VALUE;

    /** Drops the cached biome lists. */
    public static void clearCache() {
        cachedLists = null;
        cachedForSeed = Long.MIN_VALUE;
    }

    /**
     * Lists the biomes that generate in each dimension, delivered on the client
     * thread. Each entry carries its dimension, so a biome that exists in several
     * dimensions is returned once per dimension. Read straight off the dimensions'
     * biome sources and cached per seed.
     */
    public static void listAsync(long seed, Consumer<Map<StructureKind.Dim, List<Entry>>> callback) {
        WORKER.submit(() -> {
            Map<StructureKind.Dim, List<Entry>> lists;
            try {
                lists = list(seed);
            } catch (Throwable t) {
                VeinSim.LOGGER.error("[VeinSim] Failed to list biomes", t);
                // On failure the callback still runs, with an empty map, so callers always get an
                // answer.
                lists = Map.of();
            }
            Map<StructureKind.Dim, List<Entry>> delivered = lists;
            Minecraft.getInstance().execute(() -> callback.accept(delivered));
        });
    }

    private static Map<StructureKind.Dim, List<Entry>> list(long seed) {
        // The volatile is read once, so the null check and the returned map are the same object.
        Map<StructureKind.Dim, List<Entry>> cached = cachedLists;
        // cachedLists is checked before the seed, so the MIN_VALUE sentinel alone never counts as
        // a hit, even for that seed.
        if (cached != null && cachedForSeed == seed) {
            return cached;
        }
        Map<StructureKind.Dim, List<Entry>> lists = new EnumMap<>(StructureKind.Dim.class);
        for (StructureKind.Dim dim : StructureKind.Dim.values()) {
            List<Entry> entries = new ArrayList<>();
            for (Holder<Biome> holder : StructureFinder.dimensionView(dim, seed).biomeSource().possibleBiomes()) {
                // Holders without a key are skipped and never listed.
                holder.unwrapKey().ifPresent(key -> entries.add(new Entry(key, displayName(key), dim)));
            }
            entries.sort(Comparator.comparing(Entry::displayName));
            // Lists and map are immutable copies, so the cached result can be handed to every
            // caller.
            lists.put(dim, List.copyOf(entries));
        }
        Map<StructureKind.Dim, List<Entry>> result = Map.copyOf(lists);
        cachedLists = result;
        cachedForSeed = seed;
        return result;
    }

    /** Translated biome name, falling back to the id path with underscores
     *  turned into spaces when no translation exists. */
    private static String displayName(ResourceKey<Biome> key) {
        Identifier id = key.identifier();
        String translationKey = "biome." + id.getNamespace() + "." + id.getPath();
        String name = Component.translatable(translationKey).getString();
        // A missing translation makes getString return the key itself. For example,
        // "minecraft:dark_forest" then shows as "dark forest".
        return name.equals(translationKey) ? id.getPath().replace('_', ' ') : name;
    }

    /** Searches off-thread; the callback runs on the client thread. */
    public static void searchAsync(Entry entry, long seed, BlockPos origin, int radiusBlocks, Consumer<Result> callback) {
        WORKER.submit(() -> {
            Result result;
            try {
                result = search(entry, seed, origin, radiusBlocks);
            } catch (Throwable t) {
                VeinSim.LOGGER.error("[VeinSim] Biome search failed for {}", entry.key(), t);
                // On failure the caller still gets a Result, with the throwable's text as the
                // error.
                result = new Result(entry, null, "Search failed: " + t);
            }
            Result delivered = result;
            Minecraft.getInstance().execute(() -> callback.accept(delivered));
        });
    }

    private static Result search(Entry entry, long seed, BlockPos origin, int radiusBlocks) {
        StructureFinder.DimensionView view = StructureFinder.dimensionView(entry.dim(), seed);
        BiomeSource source = view.biomeSource();
        BiomeManager.NoiseBiomeSource sampler = view.resolver();

        // Only generated holders ever answer the sampler, so an unknown target must
        // surface here instead of the whole map reading as NONE.
        Set<Holder<Biome>> targets = new HashSet<>();
        for (Holder<Biome> holder : source.possibleBiomes()) {
            if (holder.is(entry.key())) {
                targets.add(holder);
            }
        }
        if (targets.isEmpty()) {
            return new Result(entry, null, "That biome does not generate in this dimension.");
        }

        LevelHeightAccessor height = view.heightAccessor();
        // Sample heights expand outward from the origin's Y within the dimension's height range.
        int[] levels = Mth.outFromOrigin(origin.getY(), height.getMinY() + 1, height.getMaxY() + 1, VERTICAL_STEP).toArray();
        // A radius of 6400 gives 200 spiral rings of 32 blocks. Any radius below 32 gives spiral
        // radius 0.
        int spiralRadius = Math.floorDiv(radiusBlocks, HORIZONTAL_STEP);
        long deadline = System.currentTimeMillis() + SEARCH_DEADLINE_MS;

        List<int[]> batch = new ArrayList<>(BATCH);
        // Offsets are in units of HORIZONTAL_STEP. The position is mutable, so its x and z are
        // copied out before the next step.
        for (BlockPos.MutableBlockPos offset : BlockPos.spiralAround(BlockPos.ZERO, spiralRadius, Direction.EAST, Direction.SOUTH)) {
            batch.add(new int[] {offset.getX(), offset.getZ()});
            if (batch.size() < BATCH) {
                continue;
            }
            int[] hit = scan(batch, origin, levels, targets, source, sampler);
            if (hit != null) {
                return found(entry, view, origin, targets, sampler, hit);
            }
            batch.clear();
            // The deadline is checked only after a full batch, so a search can overrun by up to
            // one batch. The final partial batch is never checked against it.
            if (System.currentTimeMillis() > deadline) {
                return new Result(entry, null, "Gave up after " + (SEARCH_DEADLINE_MS / 1000) + "s — try a smaller radius.");
            }
        }
        // This scans the columns left over when the spiral ends partway through a batch.
        if (!batch.isEmpty()) {
            int[] hit = scan(batch, origin, levels, targets, source, sampler);
            if (hit != null) {
                return found(entry, view, origin, targets, sampler, hit);
            }
        }
        // Both found and error are null here, which callers read as none in range.
        return new Result(entry, null, null);
    }

    /** Scans a batch of columns in parallel, returning the raw (x, y, z) of the
     *  column closest to the origin (batches are in spiral order) that carries the
     *  target biome at some Y, or null. Reachability is checked later, and only for
     *  the single winner. */
    private static int[] scan(List<int[]> batch, BlockPos origin, int[] levels, Set<Holder<Biome>> targets,
            BiomeSource source, BiomeManager.NoiseBiomeSource sampler) {
        // Columns run in parallel, but the minimum batch index wins. The earliest spiral position
        // is returned whichever thread finishes first.
        return IntStream.range(0, batch.size()).parallel()
            .mapToObj(i -> {
                int[] offset = batch.get(i);
                int x = origin.getX() + offset[0] * HORIZONTAL_STEP;
                int z = origin.getZ() + offset[1] * HORIZONTAL_STEP;
                int quartX = QuartPos.fromBlock(x);
                int quartZ = QuartPos.fromBlock(z);
                for (int y : levels) {
                    // The sampler works in 4-block quart cells. For example, block 100 is quart
                    // 25, so every block in 100..103 samples the same cell.
                    if (targets.contains(sampler.getNoiseBiome(quartX, QuartPos.fromBlock(y), quartZ))) {
                        // Heights are tried in the order of levels, so within a column the height
                        // nearest the origin's Y is reported.
                        return new int[] {i, x, y, z};
                    }
                }
                return null;
            })
            .filter(Objects::nonNull)
            .min(Comparator.comparingInt(a -> a[0]))
            .map(a -> new int[] {a[1], a[2], a[3]})
            .orElse(null);
    }

    /**
     * Turns the raw hit into the reported point: the surface of the hit column
     * when the requested biome is there, otherwise the open spot found by
     * {@link #openSpot}, otherwise the raw hit itself.
     */
    private static Result found(Entry entry, StructureFinder.DimensionView view, BlockPos origin,
            Set<Holder<Biome>> targets, BiomeManager.NoiseBiomeSource sampler, int[] hit) {
        int x = hit[0];
        int y = hit[1];
        int z = hit[2];
        boolean surface = false;
        // The surface only counts if the cell there samples as the requested biome.
        // The Nether skips the surface check.
        if (entry.dim() != StructureKind.Dim.NETHER) {
            int surfaceY = view.surfaceY(x, z);
            if (matches(view, targets, sampler, x, surfaceY, z)) {
                y = surfaceY;
                surface = true;
            }
        }
        if (!surface) {
            BlockPos open = openSpot(view, targets, sampler, entry, x, z);
            if (open != null) {
                x = open.getX();
                y = open.getY();
                z = open.getZ();
            }
        }
        BlockPos pos = new BlockPos(x, y, z);
        return new Result(entry, new Found(entry, pos, horizontalDistance(origin, pos), surface), null);
    }

    /** Whether the cell at that column/height is the requested biome. */
    private static boolean matches(StructureFinder.DimensionView view, Set<Holder<Biome>> targets,
            BiomeManager.NoiseBiomeSource sampler, int x, int y, int z) {
        return targets.contains(sampler.getNoiseBiome(
            QuartPos.fromBlock(x), QuartPos.fromBlock(y), QuartPos.fromBlock(z)));
    }

    private static final int OPEN_SEARCH_STEP = 16;
    private static final int OPEN_SEARCH_RINGS = 6;

    /**
     * Walks square rings of columns outward from (x, z), {@link #OPEN_SEARCH_STEP}
     * blocks apart, up to {@link #OPEN_SEARCH_RINGS} rings. Within each column,
     * scanning top-down, the first air block in the requested biome with air above
     * and a solid block below is returned at once; otherwise the first air block in
     * the biome that was seen, or null if there was none.
     */
    private static BlockPos openSpot(StructureFinder.DimensionView view, Set<Holder<Biome>> targets,
            BiomeManager.NoiseBiomeSource sampler, Entry entry, int x, int z) {
        // Rows are limited to the overlap of the level's height range and the generator's range,
        // with the generator's top at minY + genDepth - 1.
        int minY = Math.max(view.heightAccessor().getMinY(), view.generator().getMinY());
        int maxY = Math.min(view.heightAccessor().getMaxY(),
            view.generator().getMinY() + view.generator().getGenDepth() - 1);
        BlockPos anyAir = null;
        // Ring 0 is the hit column itself. Six rings reach 96 blocks out, covering a 13 by 13 grid
        // of 169 columns.
        for (int ring = 0; ring <= OPEN_SEARCH_RINGS; ring++) {
            for (int[] cell : ringOffsets(ring)) {
                int cx = x + cell[0] * OPEN_SEARCH_STEP;
                int cz = z + cell[1] * OPEN_SEARCH_STEP;
                NoiseColumn column = view.column(cx, cz);
                for (int y = maxY; y >= minY; y--) {
                    if (column.getBlock(y).isAir() && matches(view, targets, sampler, cx, y, cz)) {
                        // At the edges of the range, a missing neighbour counts as headroom or
                        // floor.
                        boolean headroom = y + 1 > maxY || column.getBlock(y + 1).isAir();
                        boolean floor = y - 1 < minY || !column.getBlock(y - 1).isAir();
                        if (headroom && floor) {
                            return new BlockPos(cx, y, cz);
                        }
                        // Only the first air match is kept, meaning the highest one in the
                        // earliest column visited.
                        if (anyAir == null) {
                            anyAir = new BlockPos(cx, y, cz);
                        }
                    }
                }
            }
        }
        return anyAir;
    }

    /** Cell offsets of a ring's perimeter, in units of {@link #OPEN_SEARCH_STEP}. */
    private static List<int[]> ringOffsets(int ring) {
        // Ring r gives 8r cells, for example 8 for ring 1. Corners come only from the first loop,
        // so no cell repeats.
        List<int[]> cells = new ArrayList<>();
        if (ring == 0) {
            cells.add(new int[] {0, 0});
            return cells;
        }
        for (int i = -ring; i <= ring; i++) {
            cells.add(new int[] {i, -ring});
            cells.add(new int[] {i, ring});
        }
        for (int i = -ring + 1; i <= ring - 1; i++) {
            cells.add(new int[] {-ring, i});
            cells.add(new int[] {ring, i});
        }
        return cells;
    }

    /**
     * Y is ignored, so a cave hit straight below the origin reports distance 0.
     */
    private static double horizontalDistance(BlockPos a, BlockPos b) {
        double dx = a.getX() - b.getX();
        double dz = a.getZ() - b.getZ();
        return Math.sqrt(dx * dx + dz * dz);
    }
}
