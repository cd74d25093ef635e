/*
 * Finds the nearest emerald, deepslate emerald or ancient debris beyond the locally predicted
 * area, by searching on a background thread, and publishes the found vein for display and chat.
 * tick runs on the client thread and works out which enabled types are missing nearby. It starts a
 * search only when the player has moved far, a new type is wanted, or a mined target forces a
 * rescan. search walks square chunk rings outward and writes its results into the shared results
 * map under its lock. refreshShown turns those results into the shown list and chat announcements,
 * onBlockChanged marks veins as mined, and showProgress pins a progress bar in chat.
 */
package name.modid.client.ore;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import name.modid.VeinSim;
import name.modid.client.LiveChatLine;
import name.modid.client.config.ConfigManager;
import name.modid.client.config.VeinSimConfig;
import name.modid.client.loot.ChestSim;
import name.modid.client.scan.BlockScanner;
import name.modid.client.scan.Scanners;
import name.modid.client.seed.SeedSource;
import name.modid.client.structure.StructureKind;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

public final class RareOreFinder {

    /**
     * The vein's first element is always the found target block, because search re-adds it at
     * index 0; distance is measured from the search origin.
     */
    private record Result(OreType type, List<OrePredictor.PredictedOre> vein, double distance) {}
    private RareOreFinder() {}

    /**
     * Measured in chunks: 64 chunks of 16 blocks give the 1024 blocks named in the "No ... within"
     * message.
     */
    private static final int MAX_RING = 64;
    /**
     * The player must be more than this many blocks from searchedFrom before a search is repeated
     * for the same types.
     */
    private static final double RESEARCH_BLOCKS = 128;

    /**
     * Written by the search thread and read by the client thread, so every access is inside
     * synchronized (results).
     */
    private static final Map<OreType, Result> results = new EnumMap<>(OreType.class);
    private static volatile List<OrePredictor.PredictedOre> shown = List.of();

    private static volatile boolean running;
    private static BlockPos searchedFrom;
    private static String searchedDim;
    private static Set<OreType> searchedFor = EnumSet.noneOf(OreType.class);
    /**
     * Last announced target per type, so each chat message is sent once per position; tick clears
     * it after a pause.
     */
    private static final Map<OreType, BlockPos> announced = new EnumMap<>(OreType.class);

    private static int ticks;

    /**
     * Packed positions of veins with a broken block; concurrent because the search thread reads it
     * while the client thread adds to it.
     */
    private static final Set<Long> mined = ConcurrentHashMap.newKeySet();
    private static volatile boolean mineRescan;

    /**
     * A change that leaves an ore block is ignored. For each result whose vein contains pos, the
     * whole vein is marked mined. Only breaking the first (target) block drops the result and asks
     * for a new search, so mining another vein block leaves the result shown.
     */
    public static void onBlockChanged(BlockPos pos, BlockState after) {

        if (OrePredictor.oreOf(after.getBlock()) != null) return;
        synchronized (results) {
            var it = results.entrySet().iterator();
            while (it.hasNext()) {
                Result r = it.next().getValue();

                OrePredictor.PredictedOre first = r.vein().getFirst();

                boolean inVein = false;
                for (OrePredictor.PredictedOre o : r.vein()) {
                    if (o.x() == pos.getX() && o.y() == pos.getY() && o.z() == pos.getZ()) {
                        inVein = true;
                    }
                }
                if (!inVein) continue;

                for (OrePredictor.PredictedOre o : r.vein()) {
                    mined.add(OrePredictor.packXYZ(o.x(), o.y(), o.z()));
                }

                if (first.x() == pos.getX() && first.y() == pos.getY() && first.z() == pos.getZ()) {
                    it.remove();
                    mineRescan = true;
                }
            }
        }
    }

    /**
     * Starts far below zero so the first tick sees a gap above 5; halving MIN_VALUE keeps now -
     * lastSeen from overflowing.
     */
    private static long lastSeen = Long.MIN_VALUE / 2;
    private static long activeSince;

    private static final String CHAT_KEY = "veinsim-rare";

    private static volatile double progress;

    public static List<OrePredictor.PredictedOre> shown() { return shown; }

    public static void clear() {
        synchronized (results) {
            results.clear();
        }
        mined.clear();
        shown = List.of();
        searchedFrom = null;
        announced.clear();
    }

    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        long now = mc.level.getGameTime();
        // A gap of more than 5 game ticks, such as a pause or a world switch, restarts the
        // 100-tick warm-up and allows announcements to repeat.
        if (now - lastSeen > 5) { activeSince = now; announced.clear(); }
        lastSeen = now;
        if (now - activeSince < 100) return;
        // After warm-up, only every 40th call does any work.
        if (++ticks % 40 != 0) return;
        if (!SeedSource.isKnown()) return;

        VeinSimConfig cfg = ConfigManager.getConfig();
        boolean nether = mc.level.dimension() == Level.NETHER;
        if (!nether && mc.level.dimension() != Level.OVERWORLD) return;

        Set<OreType> missing = EnumSet.noneOf(OreType.class);
        for (OreType t : nether ? List.of(OreType.ANCIENT_DEBRIS)
                : List.of(OreType.EMERALD, OreType.DEEPSLATE_EMERALD)) {
            // A type counts as missing when it is enabled and appears neither in local predictions
            // nor among scanned real ores.
            if (cfg.isOreEnabled(t) && !inRange(t)) missing.add(t);
        }
        String dim = mc.level.dimension().identifier().toString();
        if (!dim.equals(searchedDim)) clear();

        // Runs before the early returns below, so shown drops results for types that are no longer
        // missing.
        refreshShown(missing);

        if (missing.isEmpty() || running || !OrePredictor.indicesReady(mc.level)) return;
        BlockPos here = mc.player.blockPosition();
        boolean moved = searchedFrom == null
                || Math.sqrt(searchedFrom.distSqr(here)) > RESEARCH_BLOCKS;
        // Keeps the previous results unless the player moved, a type not covered before is now
        // missing, or a mined target asked for a rescan.
        if (!moved && searchedFor.containsAll(missing) && !mineRescan) return;
        mineRescan = false;
        searchedFrom = here;
        searchedDim = dim;
        searchedFor = EnumSet.copyOf(missing);
        List<String> names = new ArrayList<>();
        for (OreType t : missing) names.add(t.displayName);
        lookingFor = String.join(" / ", names);
        progress = 0;
        running = true;
        long seed = cfg.worldSeed;
        // The search starts on the ring just beyond the configured radius.
        int from = cfg.clampedRadius() + 1;
        StructureKind.Dim sd = nether ? StructureKind.Dim.NETHER : StructureKind.Dim.OVERWORLD;
        Thread t = new Thread(() -> {
            try {
                // missing is copied again because search removes finished types from its set.
                search(sd, seed, here, from, EnumSet.copyOf(missing));
            } catch (Throwable e) {
                VeinSim.LOGGER.warn("[VeinSim] Rare ore search failed", e);
            } finally {
                // Cleared in finally, so a failed search does not block later ones.
                running = false;
            }
        }, "VeinSim-RareOre");
        t.setDaemon(true);
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    private static volatile String lookingFor = "";
    private static volatile String nothingFound;

    /**
     * Call repeatedly. While a search runs it pins the bar; after it ends, the first call unpins
     * it and reports nothingFound once, because the field is reset to null as it is read.
     */
    public static void showProgress() {
        if (running) {
            LiveChatLine.pin(CHAT_KEY,
                    Component.literal("§6[VeinSim] §7Finding the nearest §f" + lookingFor
                            + " " + LiveChatLine.bar(progress, 16)));
        } else if (LiveChatLine.isPinned(CHAT_KEY)) {
            LiveChatLine.unpin(CHAT_KEY);
            String none = nothingFound;
            nothingFound = null;
            if (none != null && Minecraft.getInstance().player != null) {
                Minecraft.getInstance().player.sendSystemMessage(
                        Component.literal("§6[VeinSim] §7No " + none + " within 1024 blocks."));
            }
        }
    }

    private static boolean inRange(OreType t) {

        for (OrePredictor.PredictedOre o : OrePredictor.getPredictions()) {
            if (o.type() == t) return true;
        }
        for (BlockScanner.Hit h : Scanners.realOres()) {
            // Real blocks are matched to a type by the scanner hit's color.
            if (h.color() == t.color) return true;
        }
        return false;
    }

    /**
     * Collects the veins of types that are still missing. A chat line with coordinates and rounded
     * distance is sent when a type's target differs from the last announced position.
     */
    private static void refreshShown(Set<OreType> missing) {
        List<OrePredictor.PredictedOre> out = new ArrayList<>();
        Minecraft mc = Minecraft.getInstance();
        synchronized (results) {
            for (Result r : results.values()) {
                if (!missing.contains(r.type())) continue;
                out.addAll(r.vein());
                OrePredictor.PredictedOre first = r.vein().getFirst();
                BlockPos at = new BlockPos(first.x(), first.y(), first.z());
                if (!at.equals(announced.get(r.type())) && mc.player != null) {
                    announced.put(r.type(), at);
                    mc.player.sendSystemMessage(Component.literal(
                            "§6[VeinSim] §fNearest " + r.type().displayName + ": §e"
                            + at.getX() + " " + at.getY() + " " + at.getZ() + " §7("
                            + Math.round(Math.sqrt(at.distSqr(mc.player.blockPosition()))) + " m)"));
                }
            }
        }
        shown = out;
    }

    private static void search(StructureKind.Dim dim, long seed, BlockPos from, int firstRing,
                               Set<OreType> wanted) {
        // An arithmetic shift gives the floor chunk index, so x = -1 maps to chunk -1.
        int pcx = from.getX() >> 4;
        int pcz = from.getZ() >> 4;
        var terrain = ChestSim.terrain(dim, seed);
        int built = 0;

        Map<OreType, Result> best = new EnumMap<>(OreType.class);

        Map<OreType, Integer> foundAtRing = new EnumMap<>(OreType.class);
        // The biome filter applies only to emerald searches; ancient debris is searched without
        // it.
        boolean emeraldsOnly = !wanted.contains(OreType.ANCIENT_DEBRIS);
        Set<OreType> asked = EnumSet.copyOf(wanted);

        for (int ring = firstRing; ring <= MAX_RING; ring++) {
            // Example: firstRing 9 and ring 36 give 27 / 55, about 0.49.
            progress = (double) (ring - firstRing) / Math.max(1, MAX_RING - firstRing);

            // stop looking for a type one ring after it was first found
            int r = ring;
            // Example: a type first found on ring 10 is still checked on ring 11 and dropped at
            // ring 12, because a chunk on the next ring can hold a block closer in straight-line
            // distance.
            wanted.removeIf(t -> foundAtRing.containsKey(t) && r > foundAtRing.get(t) + 1);
            if (wanted.isEmpty()) break;

            for (int[] c : ring(ring)) {
                int cx = pcx + c[0], cz = pcz + c[1];
                if (emeraldsOnly && !emeraldBiome(terrain, cx, cz)) continue;
                built++;
                // A new terrain view replaces the old one after every 96 chunks that pass the
                // biome filter.
                if (built % 96 == 0) terrain = ChestSim.terrain(dim, seed);
                // A first prediction without earlierFeatures; only a chunk that seems to offer a
                // closer wanted ore gets the full pass below.
                List<OrePredictor.PredictedOre> quickPass =
                        OrePredictor.predictUnloaded(terrain, cx, cz, seed);

                boolean better = false;
                for (OrePredictor.PredictedOre o : quickPass) {
                    if (!wanted.contains(o.type())) continue;
                    Result cur = best.get(o.type());
                    if (cur != null && Math.sqrt(
                            from.distSqr(new BlockPos(o.x(), o.y(), o.z()))) >= cur.distance()) continue;
                    better = true;
                }
                if (!better) continue;

                // The full pass predicts again after earlierFeatures has run for this chunk, and
                // only its ores are stored.
                ChestSim.earlierFeatures(terrain, cx, cz);
                Set<Long> neighbours = null;
                for (OrePredictor.PredictedOre o
                        : OrePredictor.predictUnloaded(terrain, cx, cz, seed)) {
                    if (!wanted.contains(o.type())) continue;
                    if (mined.contains(OrePredictor.packXYZ(o.x(), o.y(), o.z()))) continue;
                    double d = Math.sqrt(from.distSqr(new BlockPos(o.x(), o.y(), o.z())));
                    Result cur = best.get(o.type());
                    if (cur != null && d >= cur.distance()) continue;

                    // Neighbour claims are built lazily, at most once per chunk; ores claimed by a
                    // surrounding chunk are skipped.
                    if (neighbours == null) neighbours = neighbourClaims(terrain, cx, cz, seed);
                    if (neighbours.contains(OrePredictor.packXYZ(o.x(), o.y(), o.z()))) continue;

                    // Holds only the target block for now; the vein is built after the ring walk
                    // ends.
                    best.put(o.type(), new Result(o.type(), List.of(o), d));
                    // putIfAbsent keeps the ring of the first find, which the cutoff above counts
                    // from.
                    foundAtRing.putIfAbsent(o.type(), ring);
                }
            }
        }

        // For each target, ores in the 3x3 chunks around it are predicted and the nearest vein per
        // type is kept. That vein is reduced to the target's type, and the target is moved to
        // index 0, where onBlockChanged and refreshShown expect it.
        Map<OreType, Result> out = new EnumMap<>(OreType.class);
        for (Result r : best.values()) {
            OrePredictor.PredictedOre o = r.vein().getFirst();
            List<OrePredictor.PredictedOre> around = new ArrayList<>();
            for (int dx = -1; dx <= 1; dx++)
                for (int dz = -1; dz <= 1; dz++) {
                    ChestSim.earlierFeatures(terrain, (o.x() >> 4) + dx, (o.z() >> 4) + dz);
                    around.addAll(OrePredictor.predictUnloaded(terrain,
                            (o.x() >> 4) + dx, (o.z() >> 4) + dz, seed));
                }
            List<OrePredictor.PredictedOre> vein = OrePredictor.keepNearestVeinPerType(
                    around, o.x() + 0.5, o.y() + 0.5, o.z() + 0.5);

            vein.removeIf(v -> v.type() != o.type());
            vein.removeIf(v -> v.x() == o.x() && v.y() == o.y() && v.z() == o.z());
            vein.addFirst(o);
            out.put(r.type(), new Result(r.type(), vein, r.distance()));
        }
        synchronized (results) {
            // Results for every type this search covered are dropped first, so a type not found
            // again loses its old result.
            for (OreType t : searchedFor) results.remove(t);
            results.putAll(out);
        }
        List<String> none = new ArrayList<>();
        for (OreType t : asked) if (!out.containsKey(t)) none.add(t.displayName);
        // Lists the asked types with no result, joined by " or ", for showProgress to report.
        nothingFound = none.isEmpty() ? null : String.join(" or ", none);
        progress = 1;
    }

    // ore positions claimed by the eight surrounding chunks
    private static Set<Long> neighbourClaims(LevelReader terrain,
                                             int cx, int cz, long seed) {
        Set<Long> out = new HashSet<>();
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) continue;
                out.addAll(OrePredictor.claimedUnloaded(terrain, cx + dx, cz + dz, seed));
            }
        return out;
    }

    /**
     * Samples 2 x 2 quart columns at four heights, 16 biome lookups, because noise biomes use
     * quarter-block coordinates; cx << 2 is the chunk's first quart.
     */
    private static boolean emeraldBiome(LevelReader terrain, int cx, int cz) {
        for (int qx : new int[]{1, 3}) for (int qz : new int[]{1, 3}) for (int y : new int[]{0, 64, 128, 192}) {
            var b = terrain.getNoiseBiome((cx << 2) + qx, y >> 2, (cz << 2) + qz);
            if (FeatureIndices.allows(OrePredictor.Dim.OVERWORLD, "ore_emerald",
                    b.unwrapKey().orElse(null))) return true;
        }
        return false;
    }

    // chunk offsets on the square ring at distance r
    private static List<int[]> ring(int r) {
        List<int[]> cells = new ArrayList<>();
        if (r == 0) { cells.add(new int[]{0, 0}); return cells; }
        for (int x = -r; x <= r; x++) { cells.add(new int[]{x, -r}); cells.add(new int[]{x, r}); }
        for (int z = -r + 1; z <= r - 1; z++) { cells.add(new int[]{-r, z}); cells.add(new int[]{r, z}); }
        return cells;
    }
}
