package name.modid.client.crack;

import java.util.List;

import name.modid.VeinSim;
import name.modid.client.biome.BiomeFinder;
import name.modid.client.config.ConfigManager;
import name.modid.client.ore.OrePredictor;
import name.modid.client.seed.SeedSource;
import name.modid.client.structure.StructureFinder;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Runs the crack on a background thread and remembers the outcome for the screen.
 *
 * <p>Only one crack runs at a time. The sightings and biomes are taken before the
 * thread starts and handed over as plain lists.
 */
public final class CrackRunner {
    /**
     * These fields are volatile because the crack thread writes them while the screen reads them
     * on the client thread.
     */
    private static volatile SeedCrackSolver.Progress running;
    private static volatile String outcome;
    private static volatile Long accepted;

    private CrackRunner() {}

    public static SeedCrackSolver.Progress running() { return running; }

    /** The last finished crack's message, kept for the screen. */
    public static String outcome() { return outcome; }

    public static void clearOutcome() { outcome = null; }

    public static void cancel() {
        SeedCrackSolver.Progress p = running;
        if (p != null) p.cancelled.set(true);
    }

    /**
     * @param automatic whether the crack was started automatically. Automatic runs
     *                  keep most outcomes out of chat and allow fewer survivors.
     */
    public static boolean start(boolean automatic) {
        // A second call while a crack is in progress starts nothing and returns false.
        if (running != null) return false;
        // Both lists are read here, on the calling thread; the crack thread only sees these
        // snapshots.
        List<Sighting> sightings = CrackData.sightings();
        List<WorldSeedLifter.BiomeSample> biomes = CrackData.biomes();
        SeedCrackSolver.Progress progress = new SeedCrackSolver.Progress();
        // running is set before the thread starts, so the screen shows progress and another start
        // is refused straight away.
        running = progress;
        outcome = null;
        VeinSim.LOGGER.info("[VeinSim] Crack started on {} structures ({}).", sightings.size(), automatic ? "automatic" : "asked for");

        Thread thread = new Thread(() -> {
            try {
                // The last argument caps the survivors: 8 for automatic runs, 64 when asked for.
                SeedCrackSolver.Result result = SeedCrackSolver.crack(sightings, progress, automatic
                    ? SeedCrackSolver.AUTOMATIC_LOW_BIT_BUDGET : SeedCrackSolver.MANUAL_LOW_BIT_BUDGET);
                if (result.error() != null) {
                    // Only a crack asked for by the user reports its error in chat.
                    if (automatic) quiet("§7[VeinSim] " + result.error());
                    else finish("§c[VeinSim] " + result.error());
                    return;
                }
                VeinSim.LOGGER.info("[VeinSim] {} partial seed(s) after {}s. Checking biomes…",
                    result.structureSeeds().size(), result.millis() / 1000);
                if (biomes.isEmpty()) {
                    if (automatic) quiet("§7[VeinSim] No biomes recorded yet.");
                    else finish("§e[VeinSim] No biomes recorded — travel a bit, then try again.");
                    return;
                }
                // Above 6 structure seeds the biome stage is skipped, and the outcome stays out of
                // chat even when the crack was asked for.
                if (result.structureSeeds().size() > WorldSeedLifter.MAX_STRUCTURE_SEEDS) {
                    // Too many structure seeds to test against the biomes; wait for more sightings.
                    quiet("§e[VeinSim] " + result.structureSeeds().size()
                        + " partial seeds still in play — keep exploring, it'll retry when you find more.");
                    return;
                }
                WorldSeedLifter.Lifted lifted = WorldSeedLifter.lift(result.structureSeeds(), biomes, progress);
                if (progress.cancelled.get()) { finish("§7[VeinSim] Cancelled."); return; }

                if (lifted.decisive()) {
                    long seed = lifted.seeds().getFirst();
                    // If another run already claimed a seed, nothing is announced and the outcome
                    // is left as it was.
                    if (accept(seed)) {
                        finish("§a[VeinSim] §lSeed cracked: §f" + seed
                            + " §7(agreed with " + lifted.agreed() + " of " + lifted.total() + " biome samples)");
                    }
                } else if (lifted.plausibleButTied()) {
                    quiet("§e[VeinSim] " + lifted.seeds().size()
                        + " seeds fit your biomes equally well — one more structure should settle it.");
                } else {
                    // Even the best seed disagreed with some biome samples.
                    String sampled = "§e[VeinSim] Best seed only reproduced " + lifted.agreed()
                        + " of your " + lifted.total() + " biome samples"
                        + (lifted.total() < 8
                            ? " — travel further and it will try again."
                            : " — that is too few to trust. If you have been in more than one world on this server, clear the notes and start again.");
                    if (automatic) quiet(sampled);
                    else finish(sampled);
                }
            } catch (Throwable t) {
                // Any throwable is reported in chat, automatic or not.
                finish("§c[VeinSim] Crack failed: " + t);
            } finally {
                // running is cleared on every path, including early returns and failures, so the
                // next start can run.
                running = null;
            }
        }, "VeinSim-SeedCracker");
        // The thread is a daemon, so an unfinished crack does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        return true;
    }

    /**
     * Claims the win for exactly one run, so that two cracks finishing together
     * apply only one seed.
     *
     * @return whether this caller won and must announce the seed
     */
    static synchronized boolean accept(long seed) {
        // accepted stays set until resetAccepted. A later, different seed is only logged and never
        // applied.
        if (accepted != null) {
            if (accepted != seed) {
                VeinSim.LOGGER.warn("[VeinSim] A second crack found {} after {} was applied",
                    seed, accepted);
            }
            return false;
        }
        accepted = seed;
        // The seed is applied on the client thread.
        Minecraft.getInstance().execute(() -> applySeed(seed));
        return true;
    }

    /** Lets the next crack claim the win again. */
    public static synchronized void resetAccepted() { accepted = null; }

    /** Whether a crack has already been accepted. */
    static boolean settled() { return accepted != null; }

    private static void finish(String message) {
        outcome = message;
        say(message);
    }

    /** An outcome kept for the screen and the log, but not said in chat. */
    private static void quiet(String message) {
        outcome = message;
        // "§." removes each formatting code together with its character, so the log holds plain
        // text.
        VeinSim.LOGGER.info("[VeinSim] automatic attempt: {}", message.replaceAll("§.", ""));
    }

    /** The client-thread half of an accepted claim: store, persist, drop caches. */
    private static void applySeed(long seed) {
        // The config is updated and saved before the seed is marked known.
        ConfigManager.getConfig().worldSeed = seed;
        SeedSource.remember(seed);
        ConfigManager.save();
        SeedSource.markKnown();
        // A new seed invalidates everything computed against the old one, crack records included.
        OrePredictor.clearCache();
        StructureFinder.clearCache();
        BiomeFinder.clearCache();
        CrackData.forgetProgress();
        AutoSpotter.reset();
    }

    /** Reports an outcome from elsewhere the same way a finished crack does. */
    static void announce(String message) {
        finish(message);
    }

    static void say(String text) {
        // The message is posted to the client thread, since it is sent from the crack thread. It
        // is dropped when no player is in a world.
        Minecraft.getInstance().execute(() -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) mc.player.sendSystemMessage(Component.literal(text));
        });
    }
}
