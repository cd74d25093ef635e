package name.modid.client.crack;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import name.modid.VeinSim;
import name.modid.client.LiveChatLine;
import name.modid.client.WorldKey;
import name.modid.client.config.ConfigManager;
import name.modid.client.seed.SeedSource;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Collects bedrock from loaded Nether and Overworld chunks and cracks the world seed from it:
 * Nether roof/floor bedrock yields the structure seeds, Overworld bedrock or biome samples pick
 * the full seed. The search runs on a background thread.
 */
public final class BedrockSpotter {

    private BedrockSpotter() {}

    // -- observation store: chunk key → its observed blocks ------------------------------------

    /** Nether chunks kept per layer. */
    private static final int MAX_CHUNKS = 8;
    // Overworld chunks kept for the bedrock floor
    private static final int MAX_OVERWORLD_CHUNKS = 32;

    // one entry per kept chunk: every solid, non-fluid block of the slice, marked bedrock or not
    private static final Map<Long, List<BedrockCracker.Observation>> roof = new LinkedHashMap<>();
    private static final Map<Long, List<BedrockCracker.Observation>> floor = new LinkedHashMap<>();
    private static final Map<Long, List<BedrockCracker.Observation>> overworld = new LinkedHashMap<>();

    /**
     * Keys of roof or floor chunks already handed to a search. Cleared only by reset and
     * forgetAttempts.
     */
    private static final Set<Long> tried = new HashSet<>();

    /** Nether-only seeds waiting for an Overworld sample to finish the job. */
    private static volatile List<Long> pendingStructureSeeds = List.of();

    /** Overworld evidence (bedrock blocks + biome samples) the last pending attempt used. */
    private static int pendingEvidence = -1;

    private static volatile boolean running;
    private static volatile String status = "";
    private static volatile BedrockCracker.Progress progress;
    private static String world = "";
    private static final String LINE = "bedrock";

    public static String status() { return status; }

    /** True while the Nether half is solved and the crack waits for Overworld data. */
    public static boolean awaitingOverworld() {
        return !pendingStructureSeeds.isEmpty();
    }

    /**
     * A Nether chunk is usually stored in both maps, but the two are capped and filled separately,
     * so the larger count is shown.
     */
    public static synchronized int netherChunks() { return Math.max(roof.size(), floor.size()); }
    public static synchronized int overworldChunks() { return overworld.size(); }

    /** Live search progress, or null when nothing's running. */
    public static BedrockCracker.Progress progress() { return running ? progress : null; }

    // -- collection ----------------------------------------------------------------------------

    public static synchronized void reset() {
        roof.clear();
        floor.clear();
        overworld.clear();
        tried.clear();
        pendingStructureSeeds = List.of();
        pendingEvidence = -1;
        status = "";
        world = WorldKey.current();
    }

    /** Nether roof+floor / Overworld-floor block counts. */
    public static synchronized int[] counts() {
        return new int[] { total(roof) + total(floor), total(overworld) };
    }

    private static int total(Map<Long, List<BedrockCracker.Observation>> m) {
        int n = 0;
        for (List<BedrockCracker.Observation> l : m.values()) n += l.size();
        return n;
    }

    /** Reads the bedrock slices of one arriving chunk; a new world resets the store first. */
    public static synchronized void chunkArrived(Level level, LevelChunk chunk) {
        // Reset also records the new world key, so this comparison fails only once per world
        // change.
        if (!WorldKey.current().equals(world)) reset();
        // the seed is already known: nothing to collect unless testing
        if (SeedSource.isKnown() && !testing) return;
        // The arithmetic shift floors negative block coordinates, so a minimum block X of -16
        // becomes chunk -1.
        int cx = chunk.getPos().getMinBlockX() >> 4, cz = chunk.getPos().getMinBlockZ() >> 4;
        // Packs cx into the high 32 bits and cz into the low 32. The mask stops a negative cz from
        // sign-extending over cx: cx=1, cz=-1 gives 0x00000001_FFFFFFFF.
        long key = ((long) cx << 32) ^ (cz & 0xFFFFFFFFL);
        if (level.dimension() == Level.NETHER) {
            // Roof layers 123..126 and floor layers 1..4, both inclusive. Each slice covers
            // 16*16*4 = 1024 positions, of which at least 256 must be solid to be stored.
            collect(chunk, cx, cz, 123, 126, roof, key, MAX_CHUNKS);
            collect(chunk, cx, cz, 1, 4, floor, key, MAX_CHUNKS);
        } else if (level.dimension() == Level.OVERWORLD) {
            collect(chunk, cx, cz, -63, -60, overworld, key, MAX_OVERWORLD_CHUNKS);
        }
    }

    private static void collect(LevelChunk chunk, int cx, int cz, int y0, int y1,
            Map<Long, List<BedrockCracker.Observation>> into, long key, int max) {
        // At most max chunks per map are kept, in arrival order, until reset. A full Nether map
        // drops the chunks already tried, so new ones can still come in. A chunk seen again is not
        // read a second time.
        if (into.size() >= max && into != overworld) into.keySet().removeIf(tried::contains);
        if (into.size() >= max || into.containsKey(key)) return;
        List<BedrockCracker.Observation> out = read(chunk, cx, cz, y0, y1);
        // a slice with fewer than 256 solid blocks is an incomplete read and isn't stored
        if (out.size() >= 256) into.put(key, out);
    }

    /** The solid, non-fluid blocks of a chunk slice, each marked bedrock or not. */
    public static List<BedrockCracker.Observation> read(LevelChunk chunk,
            int cx, int cz, int y0, int y1) {
        List<BedrockCracker.Observation> out = new ArrayList<>();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++)
            for (int y = y0; y <= y1; y++) {
                int wx = (cx << 4) + x, wz = (cz << 4) + z;
                BlockState s = chunk.getBlockState(m.set(wx, y, wz));
                // Air and fluid positions are left out, so a position absent from the list is
                // unknown rather than non-bedrock.
                if (s.isAir() || !s.getFluidState().isEmpty()) continue;
                out.add(new BedrockCracker.Observation(wx, y, wz, s.is(Blocks.BEDROCK)));
            }
        return out;
    }

    // -- start + background search -------------------------------------------------------------

    /** Per-tick upkeep: refreshes the progress line and starts an attempt when one is due. */
    public static void tick() {
        // refresh the progress line every 10 ticks while a search runs
        if (running && ++ticks % 10 == 0) showProgress();
        // Runs only while no search is live, so an attempt starts at most once per tick after the
        // previous one ended.
        if (!running && !CrackRunner.settled()) {
            // a known seed needs no crack unless testing
            if (SeedSource.isKnown() && !testing) return;
            // automatic attempts follow the autoCrack setting unless testing
            if (!testing && !ConfigManager.getConfig().autoCrack) return;
            start(false);
        }
    }

    /**
     * Runs the Nether crack / Overworld lift now.
     *
     * @return null when a search was launched, otherwise the player-facing reason it didn't start
     */
    public static synchronized String start(boolean asked) {
        if (running) return "A bedrock crack is already running.";

        // Reads the volatile field once, so the emptiness check and the copy below see the same
        // list.
        List<Long> pending = pendingStructureSeeds;
        if (!pending.isEmpty()) {
            // the Nether half is solved: finish it with Overworld bedrock or biome samples
            int evidence = total(overworld) + CrackData.biomes().size();
            // These are the same thresholds run() uses for the Overworld half: 64 bedrock-floor
            // blocks or 4 biome samples.
            if (total(overworld) >= 64 || CrackData.biomes().size() >= 4) {
                // without new evidence a repeat attempt gives the same answer, unless asked for
                if (evidence <= pendingEvidence && !asked)
                    return "Nether half solved — go back to the Overworld and walk around to finish the seed.";
                // Recorded before launching, so the automatic attempt from tick() waits until
                // evidence grows. An explicit request still goes through.
                pendingEvidence = evidence;
                launch(null, List.copyOf(pending), asked);
                return null;
            }
            return "Nether half solved — go back to the Overworld and walk around to finish the seed.";
        }
        Long chunk = null;
        // Roof chunks are tried before floor chunks, each in arrival order. The chosen key is
        // looked up in both maps in launch().
        for (Long k : roof.keySet()) if (!tried.contains(k)) { chunk = k; break; }
        if (chunk == null) for (Long k : floor.keySet()) if (!tried.contains(k)) { chunk = k; break; }
        if (chunk == null) return (roof.isEmpty() && floor.isEmpty())
                ? "No Nether bedrock seen yet — visit the Nether (any loaded chunk will do)."
                : "Every Nether chunk seen so far has been tried; load a few new ones.";

        launch(chunk, List.of(), asked);
        return null;
    }

    /**
     * Starts the background solve. {@code knownStructureSeeds} non-empty means the Nether half is
     * already solved and only the Overworld read remains.
     */
    private static void launch(Long chunk, List<Long> knownStructureSeeds, boolean asked) {
        // Marked tried before the search runs, so a chunk whose search fails or finds nothing is
        // not picked again automatically.
        if (chunk != null) tried.add(chunk);

        List<BedrockCracker.Observation> roofObs =
                chunk == null ? List.of() : roof.getOrDefault(chunk, List.of());
        List<BedrockCracker.Observation> floorObs =
                chunk == null ? List.of() : floor.getOrDefault(chunk, List.of());
        // The Overworld lists are merged into a new list here, under the lock, because the map
        // keeps growing while the thread runs.
        List<BedrockCracker.Observation> overworldObs = new ArrayList<>();
        for (List<BedrockCracker.Observation> l : overworld.values()) overworldObs.addAll(l);
        List<WorldSeedLifter.BiomeSample> biomes = CrackData.biomes();
        // Captured so the thread can tell if the player switched worlds meanwhile.
        String worldAtStart = world;

        // Set before the thread starts, so tick() and start() cannot launch a second search in
        // between.
        running = true;
        progress = new BedrockCracker.Progress();
        BedrockCracker.Progress p = progress;

        Thread thread = new Thread(() -> {
            try {
                run(roofObs, floorObs, overworldObs, biomes, knownStructureSeeds, p, asked, worldAtStart);
            } catch (Throwable t) {
                status = "Bedrock crack failed: " + t;
                VeinSim.LOGGER.error("[VeinSim] Bedrock crack failed", t);
            } finally {
                running = false;
            }
        }, "VeinSim-BedrockCracker");
        // Daemon, so an unfinished search doesn't keep the JVM alive on exit.
        thread.setDaemon(true);
        thread.start();
    }

    private static void run(List<BedrockCracker.Observation> roofObs,
            List<BedrockCracker.Observation> floorObs,
            List<BedrockCracker.Observation> overworldObs,
            List<WorldSeedLifter.BiomeSample> biomes,
            List<Long> knownStructureSeeds, BedrockCracker.Progress p, boolean asked,
            String worldAtStart) {
        long t0 = System.currentTimeMillis();

        // structure seeds known from an earlier run skip the Nether search
        List<Long> structureSeeds = knownStructureSeeds;

        // ---- half 1: the Nether crack
        if (structureSeeds.isEmpty()) {
            status = "Searching Nether bedrock…";
            BedrockCracker.Solved solved = BedrockCracker.solve(roofObs, floorObs, p);
            VeinSim.LOGGER.info("[VeinSim] Nether bedrock: {} structure seed(s) ({}, {} mode) in {}s",
                    solved.structureSeeds().size(), solved.note(), solved.mode(),
                    (System.currentTimeMillis() - t0) / 1000);
            // Returning leaves nothing pending. The chunk stays tried, so the next tick picks
            // another untried chunk.
            if (solved.structureSeeds().isEmpty()) {
                status = "Nether bedrock did not fit any seed — a changed chunk? Will try another.";
                finishLine("§e[VeinSim] " + status);
                return;
            }
            structureSeeds = solved.structureSeeds();
        }

        // recorded structure sightings keep only the seeds that agree with most of them
        List<Sighting> sightings = CrackData.sightings();
        // Only narrows when there is more than one candidate. Seeds whose agreement count equals
        // the best are kept: counts 3, 1, 3 keep two. When no seed agrees with any sighting, all
        // are kept.
        if (!sightings.isEmpty() && structureSeeds.size() > 1) {
            int most = 0;
            for (long s : structureSeeds) most = Math.max(most, SeedCrackSolver.agreeing(s, sightings));
            if (most > 0) {
                int top = most;
                List<Long> kept = structureSeeds.stream()
                        .filter(s -> SeedCrackSolver.agreeing(s, sightings) == top).toList();
                VeinSim.LOGGER.info("[VeinSim] {} structure(s) narrowed {} partial seed(s) to {}",
                        sightings.size(), structureSeeds.size(), kept.size());
                structureSeeds = kept;
            }
        }

        // the player changed worlds while this ran: drop the result
        if (!world.equals(worldAtStart)) return;

        // ---- half 2: the Overworld lift (Overworld bedrock, then biome samples) ----
        List<Long> full = new ArrayList<>();
        // Overworld bedrock is tried first. Biome samples are used below only when this doesn't
        // give exactly one seed.
        if (overworldObs.size() >= 64) {
            status = "Nether solved — matching Overworld bedrock…";
            Long seed = BedrockCracker.topBits(structureSeeds, overworldObs);
            if (seed != null) full.add(seed);
        }
        String how = "Nether + Overworld bedrock";
        if (full.size() != 1) {
            if (biomes.size() >= 4) {
                status = "Nether solved — matching your biomes…";
                SeedCrackSolver.Progress sp = new SeedCrackSolver.Progress();
                WorldSeedLifter.Lifted lifted = WorldSeedLifter.lift(structureSeeds, biomes, sp);
                // only a decisive biome match is trusted
                full.clear();
                if (lifted.decisive()) full.add(lifted.seeds().getFirst());
                // Overwritten even on an indecisive match, but it is shown only when one seed
                // results.
                how = "Nether bedrock + " + lifted.agreed() + "/" + lifted.total() + " biome samples";
            }
        }

        // The structure seeds are kept for start(), which relaunches with them once enough new
        // Overworld evidence arrives.
        if (full.size() != 1) {
            // keep the structure seeds and wait for more Overworld data
            pendingStructureSeeds = List.copyOf(structureSeeds);
            status = "Nether half solved! Now go back to the Overworld and walk around for a moment — its bottom bedrock finishes the seed.";
            finishLine("§e[VeinSim] " + status);
            return;
        }

        long seed = full.getFirst();
        // Cleared so start() goes back to the Nether search path.
        pendingStructureSeeds = List.of();
        status = "Cracked from bedrock: " + seed;
        if (CrackRunner.accept(seed))
            finishLine("§a[VeinSim] §lSeed cracked: §f" + seed + " §7(" + how + ", "
                    + (System.currentTimeMillis() - t0) / 1000 + "s)");
        else
            finishLine("§7[VeinSim] Bedrock agrees with the seed already found.");
    }

    // -- feedback + command wiring -------------------------------------------------------------

    /** Tick counter for the progress line refresh (see {@link #tick}). */
    private static int ticks;

    /** Allows crack attempts even when the seed is already known. */
    private static volatile boolean testing;

    private static void showProgress() {
        // the seed checklist owns the chat line while it is shown
        if (SeedChecklist.visible()) return;
        BedrockCracker.Progress p = progress;
        // Math.max(1, total) avoids dividing by zero before the search has set its total.
        double f = p == null ? 0.0 : (double) p.done.get() / Math.max(1L, p.total);
        LiveChatLine.show(LINE, Component.literal("§6[VeinSim] §7Bedrock " + LiveChatLine.bar(f, 20)));
    }

    private static void finishLine(String text) {
        // finishLine is called from the search thread. execute hands the chat update to the client
        // thread.
        Minecraft.getInstance().execute(() -> {
            // while the checklist is shown only a success line is printed
            if (SeedChecklist.visible()
                    && !text.startsWith("§a")) {
                // The line is released without printing, so the checklist keeps the chat line.
                LiveChatLine.forget(LINE);
                return;
            }
            LiveChatLine.show(LINE, Component.literal(text));
            // release the line once the final text is shown
            LiveChatLine.forget(LINE);
        });
    }

    /** Collected evidence and the search state, for the status output. */
    public static synchronized void describe(Consumer<String> out) {
        out.accept("§6[VeinSim] Bedrock: §f" + total(roof) + "§7 roof, §f" + total(floor)
                + "§7 floor blocks (" + netherChunks() + " Nether chunks), §f"
                + total(overworld) + "§7 Overworld floor blocks.");
        if (!status.isEmpty()) out.accept("§7  " + status);
        BedrockCracker.Progress p = progress();
        // 100L keeps the product in long arithmetic: 3 of 8 done prints 37%.
        if (p != null) out.accept("§7  searching: " + (100L * p.done.get() / Math.max(1L, p.total)) + "%");
    }

    /**
     * Session-only switch that allows crack attempts even when the seed is already known and
     * regardless of the autoCrack setting.
     */
    public static void setTesting(boolean on) { testing = on; }

    /** True while a crack search is live. */
    public static boolean running() { return running; }

    /** Clears the set of Nether chunks already tried, so each can be searched again. */
    public static synchronized void forgetAttempts() { tried.clear(); }
}
