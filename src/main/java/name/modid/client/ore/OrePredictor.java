package name.modid.client.ore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import name.modid.client.config.ConfigManager;
import name.modid.client.config.VeinSimConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.RandomSupport;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.XoroshiroRandomSource;

/**
 * Predicts the ore blocks around the player from the world seed. Each ore feature of
 * {@link #features()} is replayed per chunk the way the game places it: a random seeded by the
 * chunk's decoration seed and the feature's index in its step ({@link FeatureIndices}), the same
 * draws for each try's column and height, the biome check, and the blob of ore turning host
 * blocks into ore. The terrain read is the loaded chunks, or for unloaded chunks the
 * {@link LevelReader} handed in; the noise veins come from {@link TerrainSim}.
 */
public final class OrePredictor {
    private OrePredictor() {}

    /** The dimensions that have ores. */
    public enum Dim { OVERWORLD, NETHER }

    /**
     * One ore feature of the game as the predictor replays it: tried {@code count} times per chunk,
     * at a height uniform or triangular in [minY, maxY], a blob of up to {@code size} blocks that
     * skips a block touching air by {@code discardChance}. In the Overworld stone becomes
     * {@code inStone} and deepslate {@code inDeepslate}; in the Nether netherrack becomes
     * {@code inStone}.
     */
    public record OreSubFeature(String placed, Dim dim, int step, int size, float discardChance, int count,
                                boolean triangular, int minY, int maxY, OreType inStone, OreType inDeepslate) {}

    /**
     * A predicted ore block, the origin of the blob it belongs to, and the index of its feature in
     * its step ({@link TerrainSim#VEIN_INDEX} for noise veins).
     */
    public record PredictedOre(int x, int y, int z, OreType type, int ox, int oy, int oz, int featureIndex) {}

    /** Terrain other than the client's level, which tells the dimension it was built for. */
    public interface SimTerrain {
        boolean veinSimNether();
    }

    private static final List<OreSubFeature> FEATURES = List.of(
            overworld("ore_coal_upper", 17, 0f, 30, false, 136, 320, OreType.COAL, OreType.DEEPSLATE_COAL),
            overworld("ore_coal_lower", 17, 0.5f, 20, true, 0, 192, OreType.COAL, OreType.DEEPSLATE_COAL),
            overworld("ore_iron_upper", 9, 0f, 90, true, 80, 384, OreType.IRON, OreType.DEEPSLATE_IRON),
            overworld("ore_iron_middle", 9, 0f, 10, true, -24, 56, OreType.IRON, OreType.DEEPSLATE_IRON),
            overworld("ore_iron_small", 4, 0f, 10, false, -64, 72, OreType.IRON, OreType.DEEPSLATE_IRON),
            overworld("ore_gold", 9, 0.5f, 4, true, -64, 32, OreType.GOLD, OreType.DEEPSLATE_GOLD),
            overworld("ore_redstone", 8, 0f, 4, false, -64, 15, OreType.REDSTONE, OreType.DEEPSLATE_REDSTONE),
            overworld("ore_diamond", 4, 0.5f, 7, true, -80, 16, OreType.DIAMOND, OreType.DEEPSLATE_DIAMOND),
            overworld("ore_lapis", 7, 0f, 2, true, -32, 32, OreType.LAPIS, OreType.DEEPSLATE_LAPIS),
            overworld("ore_copper", 10, 0f, 16, true, -16, 112, OreType.COPPER, OreType.DEEPSLATE_COPPER),
            overworld("ore_emerald", 3, 0f, 100, true, -16, 320, OreType.EMERALD, OreType.DEEPSLATE_EMERALD),
            nether("ore_gold_nether", 10, 0f, 10, false, 10, 117, OreType.NETHER_GOLD),
            nether("ore_quartz_nether", 14, 0f, 16, false, 10, 117, OreType.NETHER_QUARTZ),
            nether("ore_ancient_debris_large", 3, 1.0f, 1, true, 8, 24, OreType.ANCIENT_DEBRIS),
            nether("ore_debris_small", 2, 1.0f, 1, false, 8, 119, OreType.ANCIENT_DEBRIS));

    private static OreSubFeature overworld(String placed, int size, float discard, int count, boolean triangular,
                                           int minY, int maxY, OreType inStone, OreType inDeepslate) {
        return new OreSubFeature(placed, Dim.OVERWORLD, 6, size, discard, count, triangular, minY, maxY, inStone, inDeepslate);
    }

    private static OreSubFeature nether(String placed, int size, float discard, int count, boolean triangular,
                                        int minY, int maxY, OreType ore) {
        return new OreSubFeature(placed, Dim.NETHER, 7, size, discard, count, triangular, minY, maxY, ore, null);
    }

    /** Every ore feature the predictor replays. */
    public static List<OreSubFeature> features() {
        return FEATURES;
    }

    // ---- blocks ------------------------------------------------------------------------------

    private static final Map<Block, OreType> BY_BLOCK = new HashMap<>();

    static {
        for (OreType t : OreType.values()) BY_BLOCK.put(t.block, t);
    }

    /** The exact ore a block is, deepslate and raw blocks included; null for anything else. */
    public static OreType variantOf(Block block) {
        return BY_BLOCK.get(block);
    }

    /** The ore a block is, a deepslate variant counting as its base ore; null for anything else. */
    public static OreType oreOf(Block block) {
        OreType t = variantOf(block);
        return t == null ? null : t.base();
    }

    public static OreType baseOf(OreType type) {
        return type.base();
    }

    /** The block an ore stood in before it was placed; null for the raw blocks of the veins. */
    private static Block hostOf(OreType t) {
        return switch (t) {
            case RAW_IRON, RAW_COPPER -> null;
            case NETHER_GOLD, NETHER_QUARTZ, ANCIENT_DEBRIS -> Blocks.NETHERRACK;
            default -> t.name().startsWith("DEEPSLATE_") ? Blocks.DEEPSLATE : Blocks.STONE;
        };
    }

    public static long packXYZ(int x, int y, int z) {
        return BlockPos.asLong(x, y, z);
    }

    // ---- simulation --------------------------------------------------------------------------

    /** One chunk's replayed features: the ore blocks, and every position they claimed. */
    private record Simulated(List<PredictedOre> ores, Set<Long> claimed) {}

    /**
     * Replays the dimension's ore features for a chunk. Positions in {@code notHost} were something
     * else when the features ran (the noise veins). With {@code oresAreHost}, an ore block seen in
     * the terrain counts as the block it stood in, since the world shows ores the features placed;
     * positions claimed by an earlier feature of this chunk never do.
     */
    private static Simulated simulate(LevelReader terrain, Dim dim, int cx, int cz, long seed,
                                      Set<Long> notHost, boolean oresAreHost) {
        int ox = cx << 4, oz = cz << 4;
        WorldgenRandom random = new WorldgenRandom(new XoroshiroRandomSource(RandomSupport.generateUniqueSeed()));
        long decoration = random.setDecorationSeed(seed, ox, oz);
        List<OreSubFeature> ordered = new ArrayList<>();
        for (OreSubFeature f : FEATURES) if (f.dim() == dim && FeatureIndices.indexOf(dim, f.placed()) >= 0) ordered.add(f);
        ordered.sort(Comparator.comparingInt(f -> FeatureIndices.indexOf(dim, f.placed())));

        List<PredictedOre> ores = new ArrayList<>();
        Set<Long> claimed = new HashSet<>();
        for (OreSubFeature f : ordered) {
            int index = FeatureIndices.indexOf(dim, f.placed());
            random.setFeatureSeed(decoration, index, f.step());
            for (int i = 0; i < f.count(); i++) {
                int x = ox + random.nextInt(16);
                int z = oz + random.nextInt(16);
                int span = f.maxY() - f.minY();
                int y = f.triangular() ? f.minY() + (random.nextInt(span + 1) + random.nextInt(span + 1)) / 2
                        : f.minY() + random.nextInt(span + 1);
                BlockPos at = new BlockPos(x, y, z);
                if (!FeatureIndices.allows(dim, f.placed(), terrain.getBiome(at).unwrapKey().orElse(null))) continue;
                blob(terrain, f, index, random, at, notHost, oresAreHost, claimed, ores);
            }
        }
        return new Simulated(ores, claimed);
    }

    /** The game's ore blob, draw for draw: a short line through the origin, a ball at each step. */
    private static void blob(LevelReader terrain, OreSubFeature f, int index, WorldgenRandom random, BlockPos origin,
                             Set<Long> notHost, boolean oresAreHost, Set<Long> claimed, List<PredictedOre> out) {
        int size = f.size();
        float angle = random.nextFloat() * (float) Math.PI;
        double spread = size / 8.0;
        double x0 = origin.getX() + 0.5 + Math.sin(angle) * spread, x1 = origin.getX() + 0.5 - Math.sin(angle) * spread;
        double z0 = origin.getZ() + 0.5 + Math.cos(angle) * spread, z1 = origin.getZ() + 0.5 - Math.cos(angle) * spread;
        double y0 = origin.getY() + random.nextInt(3) - 1, y1 = origin.getY() + random.nextInt(3) - 1;
        Set<Long> tried = new HashSet<>();
        for (int i = 0; i < size; i++) {
            double t = (double) i / size;
            double cx = x0 + (x1 - x0) * t, cy = y0 + (y1 - y0) * t, cz = z0 + (z1 - z0) * t;
            double r = (Math.sin(Math.PI * t) + 1) * (random.nextDouble() * size / 16.0 + 1) / 4;
            for (int x = (int) Math.floor(cx - r); x <= (int) Math.floor(cx + r); x++) {
                for (int y = (int) Math.floor(cy - r); y <= (int) Math.floor(cy + r); y++) {
                    for (int z = (int) Math.floor(cz - r); z <= (int) Math.floor(cz + r); z++) {
                        double dx = x + 0.5 - cx, dy = y + 0.5 - cy, dz = z + 0.5 - cz;
                        if (dx * dx + dy * dy + dz * dz >= r * r) continue;
                        long key = packXYZ(x, y, z);
                        if (!tried.add(key)) continue;
                        OreType ore = oreFor(f, terrain, x, y, z, key, notHost, oresAreHost, claimed);
                        if (ore == null) continue;
                        if (f.discardChance() > 0 && exposed(terrain, x, y, z)
                                && random.nextFloat() < f.discardChance()) continue;
                        claimed.add(key);
                        out.add(new PredictedOre(x, y, z, ore, origin.getX(), origin.getY(), origin.getZ(), index));
                    }
                }
            }
        }
    }

    /** The ore the feature would turn this block into, or null when it is no host block. */
    private static OreType oreFor(OreSubFeature f, LevelReader terrain, int x, int y, int z, long key,
                                  Set<Long> notHost, boolean oresAreHost, Set<Long> claimed) {
        if (claimed.contains(key) || notHost.contains(key)) return null;
        Block host = terrain.getBlockState(new BlockPos(x, y, z)).getBlock();
        OreType seen = variantOf(host);
        if (seen != null) {
            if (!oresAreHost) return null;
            host = hostOf(seen);
        }
        if (f.dim() == Dim.NETHER) return host == Blocks.NETHERRACK ? f.inStone() : null;
        return host == Blocks.STONE ? f.inStone() : host == Blocks.DEEPSLATE ? f.inDeepslate() : null;
    }

    private static boolean exposed(LevelReader terrain, int x, int y, int z) {
        for (Direction d : Direction.values()) {
            if (terrain.getBlockState(new BlockPos(x + d.getStepX(), y + d.getStepY(), z + d.getStepZ())).isAir()) return true;
        }
        return false;
    }

    private static Dim dimOf(LevelReader terrain) {
        return terrain instanceof SimTerrain s && s.veinSimNether() ? Dim.NETHER : Dim.OVERWORLD;
    }

    /** The ore features' blocks in a chunk of unloaded terrain (built terrain holds no feature ores). */
    public static List<PredictedOre> predictUnloaded(LevelReader terrain, int cx, int cz, long seed) {
        return simulate(terrain, dimOf(terrain), cx, cz, seed, Set.of(), false).ores();
    }

    /** Every position the chunk's ore features turn into ore, in unloaded terrain. */
    public static Set<Long> claimedUnloaded(LevelReader terrain, int cx, int cz, long seed) {
        return simulate(terrain, dimOf(terrain), cx, cz, seed, Set.of(), false).claimed();
    }

    /** Per ore type, the blob ({@code ox, oy, oz}) whose nearest block is nearest the point. */
    public static List<PredictedOre> keepNearestVeinPerType(List<PredictedOre> ores, double x, double y, double z) {
        Map<OreType, PredictedOre> nearest = new HashMap<>();
        Map<OreType, Double> best = new HashMap<>();
        for (PredictedOre o : ores) {
            double dx = o.x() + 0.5 - x, dy = o.y() + 0.5 - y, dz = o.z() + 0.5 - z;
            double d = dx * dx + dy * dy + dz * dz;
            if (d < best.getOrDefault(o.type(), Double.MAX_VALUE)) {
                best.put(o.type(), d);
                nearest.put(o.type(), o);
            }
        }
        List<PredictedOre> out = new ArrayList<>();
        for (PredictedOre o : ores) {
            PredictedOre n = nearest.get(o.type());
            if (o.ox() == n.ox() && o.oy() == n.oy() && o.oz() == n.oz() && o.featureIndex() == n.featureIndex()) out.add(o);
        }
        return out;
    }

    // ---- the loaded world --------------------------------------------------------------------

    /** Loaded chunks simulated per tick at most. */
    private static final int CHUNKS_PER_TICK = 4;

    /** Predictions per loaded chunk, for {@link #cacheSeed} in {@link #cacheDim}. */
    private static final Map<Long, List<PredictedOre>> CACHE = new ConcurrentHashMap<>();
    private static long cacheSeed;
    private static Dim cacheDim;
    /** Predicted positions that were mined or turned out to be something else. */
    private static final Set<Long> GONE = ConcurrentHashMap.newKeySet();
    private static volatile List<PredictedOre> shown = List.of();
    private static int ticks;

    /** The predictions in range, of the enabled ores, as last worked out. */
    public static List<PredictedOre> getPredictions() {
        return shown;
    }

    /** Whether a loaded chunk's predictions are worked out. */
    public static boolean settled(int cx, int cz) {
        return CACHE.containsKey(chunkKey(cx, cz));
    }

    /** Every predicted position of the worked-out chunks, whatever the ore. */
    public static Set<Long> simulatedPositions() {
        Set<Long> out = new HashSet<>();
        for (List<PredictedOre> chunk : CACHE.values()) {
            for (PredictedOre o : chunk) out.add(packXYZ(o.x(), o.y(), o.z()));
        }
        return out;
    }

    public static boolean indicesReady(Level level) {
        Dim dim = dimOf(level);
        return dim != null && FeatureIndices.state(dim) == FeatureIndices.State.READY;
    }

    /** The placed feature behind an index of the level's ore step. */
    public static String featureName(Level level, int featureIndex) {
        if (featureIndex == TerrainSim.VEIN_INDEX) return "ore_vein";
        Dim dim = dimOf(level);
        for (OreSubFeature f : FEATURES) {
            if (f.dim() == dim && FeatureIndices.indexOf(dim, f.placed()) == featureIndex) return f.placed();
        }
        return "feature " + featureIndex;
    }

    private static Dim dimOf(Level level) {
        if (level.dimension() == Level.OVERWORLD) return Dim.OVERWORLD;
        return level.dimension() == Level.NETHER ? Dim.NETHER : null;
    }

    private static long chunkKey(int cx, int cz) {
        return ((long) cx << 32) ^ (cz & 0xFFFFFFFFL);
    }

    /** Works out the loaded chunks in range, a few per tick, and refreshes what is shown. */
    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        VeinSimConfig cfg = ConfigManager.getConfig();
        long seed = cfg.worldSeed;
        Dim dim = dimOf(mc.level);
        if (seed == 0L || dim == null) {
            shown = List.of();
            return;
        }
        if (seed != cacheSeed || dim != cacheDim) {
            clearCache();
            cacheSeed = seed;
            cacheDim = dim;
        }
        FeatureIndices.request(dim);
        if (!indicesReady(mc.level)) return;

        int radius = cfg.clampedRadius();
        int pcx = mc.player.blockPosition().getX() >> 4, pcz = mc.player.blockPosition().getZ() >> 4;
        boolean changed = TerrainSim.fresh;
        TerrainSim.fresh = false;
        int budget = CHUNKS_PER_TICK;
        // Rings outward, so the chunks nearest the player are worked out first.
        for (int ring = 0; ring <= radius && budget > 0; ring++) {
            for (int dx = -ring; dx <= ring && budget > 0; dx++) {
                for (int dz = -ring; dz <= ring && budget > 0; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue;
                    int cx = pcx + dx, cz = pcz + dz;
                    long key = chunkKey(cx, cz);
                    if (CACHE.containsKey(key) || !mc.level.hasChunk(cx, cz)) continue;
                    List<PredictedOre> veins = dim == Dim.OVERWORLD ? TerrainSim.veins(seed, cx, cz) : List.of();
                    if (veins == null) continue;
                    Set<Long> veinBlocks = new HashSet<>();
                    for (PredictedOre v : veins) veinBlocks.add(packXYZ(v.x(), v.y(), v.z()));
                    List<PredictedOre> ores = new ArrayList<>(simulate(mc.level, dim, cx, cz, seed, veinBlocks, true).ores());
                    ores.addAll(veins);
                    CACHE.put(key, ores);
                    budget--;
                    changed = true;
                }
            }
        }
        // Chunks well out of range are dropped, so they are worked out afresh when they return.
        CACHE.keySet().removeIf(k -> Math.abs((int) (k >> 32) - pcx) > radius + 2
                || Math.abs((int) (long) k - pcz) > radius + 2);
        if (!changed && ticks++ % 20 != 0) return;

        List<PredictedOre> out = new ArrayList<>();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                List<PredictedOre> chunk = CACHE.get(chunkKey(pcx + dx, pcz + dz));
                if (chunk == null) continue;
                for (PredictedOre o : chunk) {
                    if (cfg.isOreEnabled(o.type()) && !GONE.contains(packXYZ(o.x(), o.y(), o.z()))) out.add(o);
                }
            }
        }
        shown = out;
        MismatchReport.observe(mc.level, out);
    }

    /** A block that no longer is its predicted ore (mined, or never there) leaves the predictions. */
    public static void onBlockChanged(Level level, BlockPos pos, BlockState before, BlockState after) {
        OreType now = variantOf(after.getBlock());
        List<PredictedOre> current = shown;
        for (PredictedOre o : current) {
            if (o.x() != pos.getX() || o.y() != pos.getY() || o.z() != pos.getZ()) continue;
            if (now != null && now.base() == o.type().base()) return;
            GONE.add(packXYZ(o.x(), o.y(), o.z()));
            List<PredictedOre> rest = new ArrayList<>(current);
            rest.remove(o);
            shown = rest;
            return;
        }
    }

    /** Forgets the worked-out chunks, e.g. when the seed changes. */
    public static void clearCache() {
        CACHE.clear();
        GONE.clear();
        shown = List.of();
    }

    /** Forgets everything that belonged to the world left. */
    public static void worldChanged() {
        clearCache();
        cacheSeed = 0L;
        cacheDim = null;
        TerrainSim.clear();
        FeatureIndices.reset();
    }
}
