package name.modid.client.structure;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import name.modid.VeinSim;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.minecraft.core.BlockPos;

/**
 * Runs a search for every structure kind on startup and prints each result to the log. Idle
 * unless the {@code veinsim.smoketest} system property is given.
 *
 * <p>Usage: {@code -Dveinsim.smoketest=<seed>}
 */
public final class StructureSmokeTest {
    private StructureSmokeTest() {}

    private static final String PROPERTY = "veinsim.smoketest";

    public static void registerIfEnabled() {
        String raw = System.getProperty(PROPERTY);
        // Without the property, nothing is registered and startup is unaffected.
        if (raw == null) return;

        final long seed;
        try {
            // Surrounding whitespace is allowed; anything that is not a long is logged and the
            // test is skipped.
            seed = Long.parseLong(raw.trim());
        } catch (NumberFormatException e) {
            VeinSim.LOGGER.error("[SMOKE] -D{} must be a seed, got '{}'", PROPERTY, raw);
            return;
        }

        // Start once the client has finished starting, on a background daemon thread.
        ClientLifecycleEvents.CLIENT_STARTED.register(client -> {
            Thread runner = new Thread(() -> run(seed), "VeinSim smoke test");
            // A daemon thread, so a search that is still running never keeps the JVM alive at
            // exit.
            runner.setDaemon(true);
            runner.start();
        });
    }

    private static void run(long seed) {
        VeinSim.LOGGER.info("[SMOKE] begin seed={} origin=0,0", seed);
        long start = System.currentTimeMillis();
        BlockPos origin = BlockPos.ZERO;

        for (StructureKind kind : StructureKind.values()) {
            // Search from the same origin the real flow would use for this kind.
            BlockPos searchFrom = StructureFinder.originFor(kind, origin, false);
            CompletableFuture<StructureFinder.Result> done = new CompletableFuture<>();
            long began = System.currentTimeMillis();
            StructureFinder.searchAsync(kind, seed, searchFrom, StructureFinder.Mode.NEAREST, 64, done::complete);
            try {
                // Kinds run one at a time, each waiting at most 120 s; a timeout lands in the
                // catch below.
                StructureFinder.Result r = done.get(120, TimeUnit.SECONDS);
                long took = System.currentTimeMillis() - began;
                if (r.error() != null) {
                    VeinSim.LOGGER.info("[SMOKE] {} ERROR {} ({} ms)", kind, r.error(), took);
                } else if (r.found().isEmpty()) {
                    VeinSim.LOGGER.info("[SMOKE] {} NONE ({} ms)", kind, took);
                } else {
                    BlockPos p = r.found().getFirst().pos();
                    VeinSim.LOGGER.info("[SMOKE] {} {} {} {} ({} ms)", kind, p.getX(), p.getY(), p.getZ(), took);
                }
            } catch (Exception e) {
                // Catches timeouts, interrupts and failed futures alike, so one bad kind never
                // stops the remaining ones.
                VeinSim.LOGGER.info("[SMOKE] {} FAILED {}", kind, e.toString());
            }
        }
        VeinSim.LOGGER.info("[SMOKE] done in {} ms", System.currentTimeMillis() - start);
    }
}
