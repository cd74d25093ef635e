package name.modid.client.crack;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import name.modid.VeinSim;
import name.modid.client.VeinSimClient;
import name.modid.client.config.ConfigManager;
import name.modid.client.structure.StructureFinder;
import name.modid.client.structure.StructureKind;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

/**
 * Scores structure detection: teleports to nearby structures of the listed kinds and reports
 * which of them were noticed. Toggle with key {@code N} or {@code /VeinSim test}. Needs
 * operator rights to teleport.
 *
 * <p>The kinds are visited in turn, starting at a random one.
 */
public final class DetectionTester {
    private DetectionTester() {}

    /**
     * How long a target is watched after arrival before it counts as a miss. The timer starts at
     * arrival, not when the teleport is sent.
     */
    private static final int DWELL_MS = 9_000;
    private static final int SEARCH_RADIUS = 4000;
    /**
     * The teleport lands this many blocks above the structure position.
     */
    private static final int ARRIVE_ABOVE = 12;
    private static final List<StructureKind> KINDS = List.of(
            StructureKind.SHIPWRECK, StructureKind.OCEAN_RUIN, StructureKind.PILLAGER_OUTPOST,
            StructureKind.IGLOO, StructureKind.DESERT_PYRAMID, StructureKind.JUNGLE_TEMPLE,
            StructureKind.SWAMP_HUT);
    /**
     * Chunk radius around the target chunk that must be loaded before arrival counts, so 2 means a
     * 5×5 area.
     */
    private static final int NEED_LOADED = 2;
    /**
     * A teleport that has not arrived after this long is dropped without being scored.
     */
    private static final int TRAVEL_TIMEOUT_MS = 20_000;

    /**
     * sent and arrived are wall-clock millis. arrived stays 0 until tick sees the player there.
     */
    private record Target(StructureKind kind, BlockPos pos, long sent, long arrived) {
        /**
         * The shift floors, so x = -1 is chunk -1 and x = -17 is chunk -2, the same way sightings
         * get their chunk.
         */
        int chunkX() { return pos.getX() >> 4; }
        int chunkZ() { return pos.getZ() >> 4; }
    }

    /** Targets already handed out this session, keyed by kind and chunk. */
    private static final Set<Long> visited = new HashSet<>();
    /** Unvisited candidates found by searching around the player, grouped by kind. */
    private static final Map<StructureKind, List<BlockPos>> pool = new EnumMap<>(StructureKind.class);
    /**
     * Per kind, [0] counts finds and [1] counts misses. Cleared only when a new test starts.
     */
    private static final Map<StructureKind, int[]> tally = new EnumMap<>(StructureKind.class);
    private static final String PROPERTY = "veinsim.detectiontest";

    private static Target pending;
    private static int nextKind;
    /** Kinds skipped in a row for having nothing left; a whole round of them ends the test. */
    private static int skipped;
    private static boolean running;
    private static boolean searching;
    private static boolean enabled;
    private static KeyMapping key;
    private static final Random RANDOM = new Random();

    /** Enabled only when the system property is set; registers the key only then. */
    public static boolean registerIfEnabled() {
        if (System.getProperty(PROPERTY) == null) return false;
        enabled = true;
        key = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.vein-sim.detection_test", 78, VeinSimClient.CATEGORY));
        VeinSim.LOGGER.info("[VeinSim] Detection tester enabled — press N, or /VeinSim test.");
        return true;
    }

    public static boolean testing() { return enabled && running; }

    /**
     * Called for each sighting. Required to match the structure kind and the chunk, so a
     * sighting of an unrelated find cannot be mistaken for having seen the target.
     */
    public static void noticed(Sighting sighting) {
        Target target = pending;
        if (target == null || !running) return;
        // Kinds with no crack counterpart map to null and so never match.
        if (sighting.kind() != crackKind(target.kind())) return;
        if (sighting.chunkX() != target.chunkX() || sighting.chunkZ() != target.chunkZ()) return;
        judge(target, true);
    }

    public static void toggle() {
        if (!enabled) return;
        if (running) { stop(); return; }
        long seed = ConfigManager.getConfig().worldSeed;
        // The candidate search needs the seed, so the test does not start without it.
        if (seed == 0) {
            say("§c[VeinSim] The test needs the seed. Crack it or set it with §f/VeinSim seed§c first.");
            return;
        }
        running = true;
        visited.clear();
        pool.clear();
        tally.clear();
        pending = null;
        skipped = 0;
        nextKind = RANDOM.nextInt(KINDS.size());
        say("§a[VeinSim] Detection test started. §7Press again to stop; press the key to visit a structure.");
        next();
    }

    public static void stop() {
        if (!running) return;
        // Stopping scores the current target as missed, whether it is still travelling or being
        // watched.
        if (pending != null) judge(pending, false);
        running = false;
        pending = null;
        report(true);
    }

    /**
     * Visits a fresh structure. Each target is watched for {@value #DWELL_MS}ms after arrival
     * and is remembered, so it is never visited again. A target is never skipped early. If the
     * kind has nothing nearby left, another kind is tried instead of counting it as a miss.
     */
    public static void next() {
        // Pressing while stopped starts the test instead.
        if (!running) { toggle(); return; }
        // A search is in flight, and its callback carries on from there.
        if (searching) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        if (pending != null) {
            // Not arrived yet, so pressing again does nothing.
            if (pending.arrived() == 0) {
                say("§7[VeinSim] Still on the way to this one.");
                return;
            }
            if (System.currentTimeMillis() - pending.arrived() < DWELL_MS) {
                say("§7[VeinSim] Still watching this one — " + remaining() + "s left.");
                return;
            }
            // The full dwell passed without a sighting, so this is a miss before moving on.
            judge(pending, false);
        }
        // nextKind keeps counting past the list size. The modulo wraps it, so the kinds go round
        // in order.
        StructureKind kind = KINDS.get(nextKind % KINDS.size());
        nextKind++;
        BlockPos target = take(kind);
        if (target != null) { goTo(kind, target); return; }
        // Nothing left in the pool for this kind, so search around the player and let the callback
        // pick the target.
        fill(kind);
    }

    private static int remaining() {
        // Rounds up, e.g. 6,500 ms left shows 7 s.
        return (int) Math.ceil((DWELL_MS - (System.currentTimeMillis() - pending.arrived())) / 1000.0);
    }

    /** A random unvisited candidate of this kind, removed from the pool, or null if none left. */
    private static BlockPos take(StructureKind kind) {
        List<BlockPos> list = pool.get(kind);
        if (list == null) return null;
        while (!list.isEmpty()) {
            BlockPos pos = list.remove(RANDOM.nextInt(list.size()));
            // add returns false for a spot already handed out, so repeats in the pool are dropped
            // here.
            if (visited.add(key(kind, pos))) return pos;
        }
        return null;
    }

    private static void fill(StructureKind kind) {
        Minecraft mc = Minecraft.getInstance();
        long seed = ConfigManager.getConfig().worldSeed;
        BlockPos origin = mc.player.blockPosition();
        // Set before the async search so that next() ignores presses until the callback clears it.
        searching = true;
        say("§7[VeinSim] Looking for " + kind.displayName + "s near you…");
        StructureFinder.searchAsync(kind, seed, origin, StructureFinder.Mode.RADIUS, SEARCH_RADIUS,
                result -> mc.execute(() -> {
                    // Cleared first so that next() below may start a new search.
                    searching = false;
                    // The test stopped while searching, so the result is dropped.
                    if (!running) return;
                    List<BlockPos> found = new ArrayList<>();
                    for (StructureFinder.Found f : result.found()) {
                        if (!visited.contains(key(kind, f.pos()))) found.add(f.pos());
                    }
                    if (found.isEmpty()) {
                        say("§e[VeinSim] No more " + kind.displayName + "s within " + SEARCH_RADIUS
                                + " blocks — skipping that kind.");
                        // nextKind has already advanced, so this tries the following kind, unless
                        // every kind has come up empty in a row.
                        if (++skipped >= KINDS.size()) stop(); else next();
                        return;
                    }
                    pool.put(kind, found);
                    BlockPos pos = take(kind);
                    if (pos != null) goTo(kind, pos);
                    else next();
                }));
    }

    private static void goTo(StructureKind kind, BlockPos pos) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.player.connection == null) return;
        // take() has already added this target to visited, so the first visit shows as #1.
        int total = visited.size();
        // The sent time starts the travel timeout. arrived stays 0 until tick confirms arrival.
        pending = new Target(kind, pos, System.currentTimeMillis(), 0);
        skipped = 0;
        mc.player.connection.sendCommand(String.format(Locale.ROOT, "minecraft:tp @s %d %d %d",
                pos.getX(), pos.getY() + ARRIVE_ABOVE, pos.getZ()));
        say("§b[VeinSim] §f#" + total + " §b" + kind.displayName
                + " §7at " + pos.getX() + ", " + pos.getZ() + " — going there…");
        VeinSim.LOGGER.info("[VeinSim] Detection test #{}: {} at {}, {}, {}",
                total, kind.displayName, pos.getX(), pos.getY(), pos.getZ());
    }

    private static void judge(Target target, boolean found) {
        // Scores each target once. stop, next, tick and noticed can all reach here, and only the
        // call still holding it as pending counts.
        if (pending != target) return;
        pending = null;
        int[] counts = tally.computeIfAbsent(target.kind(), k -> new int[2]);
        counts[found ? 0 : 1]++;
        if (found) say("§a[VeinSim] ✓ found §7" + target.kind().displayName + " at "
                + target.pos().getX() + ", " + target.pos().getZ());
        else say("§c[VeinSim] ✗ MISSED §7" + target.kind().displayName + " at " + target.pos().getX()
                + ", " + target.pos().getZ() + " §8— /VeinSim inspect says why");
        VeinSim.LOGGER.info("[VeinSim] Detection test verdict: {} {} at {}, {}",
                found ? "FOUND" : "MISSED", target.kind().displayName, target.pos().getX(), target.pos().getZ());
        report(false);
    }

    public static void tick() {
        if (!enabled) return;
        while (key.consumeClick()) next();
        Target target = pending;
        if (!running || target == null) return;
        if (target.arrived() == 0) {
            if (!arrived(target)) {
                if (System.currentTimeMillis() - target.sent() > TRAVEL_TIMEOUT_MS) {
                    // Dropped without a verdict, so it counts toward neither score.
                    pending = null;
                    say("§c[VeinSim] Could not teleport. §7You need to be an operator: "
                            + "§f/op " + Minecraft.getInstance().getUser().getName()
                            + "§7. (not scored)");
                    VeinSim.LOGGER.warn("[VeinSim] Detection test: teleport to {}, {} never arrived",
                            target.pos().getX(), target.pos().getZ());
                }
                return;
            }
            // pending is replaced too, which keeps the identity check in judge working for the new
            // record.
            pending = target = new Target(target.kind(), target.pos(), target.sent(), System.currentTimeMillis());
            say("§7[VeinSim] Arrived — watching for " + (DWELL_MS / 1000) + "s…");
            return;
        }
        // Dwell over with no sighting.
        if (System.currentTimeMillis() - target.arrived() >= DWELL_MS) judge(target, false);
    }

    private static boolean arrived(Target target) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return false;
        // Must be within 128 blocks of the target, compared squared.
        if (mc.player.blockPosition().distSqr(target.pos()) > 128 * 128) return false;
        for (int dx = -NEED_LOADED; dx <= NEED_LOADED; dx++) {
            for (int dz = -NEED_LOADED; dz <= NEED_LOADED; dz++) {
                if (!mc.level.hasChunk(target.chunkX() + dx, target.chunkZ() + dz)) return false;
            }
        }
        return true;
    }

    private static void report(boolean full) {
        int found = 0, missed = 0;
        for (int[] counts : tally.values()) { found += counts[0]; missed += counts[1]; }
        int total = found + missed;
        // Nothing scored yet, so nothing is printed.
        if (total == 0) return;
        // e.g. 7 found out of 9 shows 78%.
        say("§7[VeinSim] Score: §f" + found + "§7/§f" + total + " §7("
                + Math.round(100.0 * found / total) + "%)");
        // The per-kind lines are printed only when the test stops.
        if (!full) return;
        for (var entry : tally.entrySet()) {
            int[] counts = entry.getValue();
            int seen = counts[0] + counts[1];
            if (seen == 0) continue;
            say("§7  " + entry.getKey().displayName + ": §f" + counts[0] + "§7/§f" + seen);
        }
    }

    private static long key(StructureKind kind, BlockPos pos) {
        // Packs kind and chunk into one long for visited, e.g. x = 100 and z = 40 give chunk 6, 2.
        return ((long) kind.ordinal() << 56) ^ ((long) (pos.getX() >> 4) << 28) ^ (pos.getZ() >> 4);
    }

    private static CrackKind crackKind(StructureKind kind) {
        return switch (kind) {
            case SHIPWRECK -> CrackKind.SHIPWRECK;
            case OCEAN_RUIN -> CrackKind.OCEAN_RUIN;
            case PILLAGER_OUTPOST -> CrackKind.PILLAGER_OUTPOST;
            case IGLOO -> CrackKind.IGLOO;
            case DESERT_PYRAMID -> CrackKind.DESERT_PYRAMID;
            case JUNGLE_TEMPLE -> CrackKind.JUNGLE_TEMPLE;
            case SWAMP_HUT -> CrackKind.SWAMP_HUT;
            default -> null;
        };
    }

    private static void say(String text) { CrackRunner.say(text); }
}
