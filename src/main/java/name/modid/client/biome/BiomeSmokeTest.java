/*
 * Runs an opt-in end-to-end check of BiomeFinder inside a running client. registerIfEnabled reads
 * a seed from a system property and, once the client has started, spawns a daemon thread that
 * lists the biomes of every dimension and then searches each listed entry one at a time, logging
 * the outcome. Every async call is turned into a blocking wait through a CompletableFuture that
 * the client-thread callback completes, and a timeout bounds each wait.
 */
package name.modid.client.biome;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import name.modid.VeinSim;
import name.modid.client.structure.StructureKind;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

/**
 * In-client smoke test for biome search. Activate with a JVM property holding a
 * seed; once the client has started, each listed biome is searched from a fixed
 * origin and the result logged.
 *
 *   runClient -Dveinsim.biomesmoketest=12345
 *
 * Prints {@code [BIOME-SMOKE]} lines to the log.
 */
public final class BiomeSmokeTest {
    private BiomeSmokeTest() {}

    private static final String PROPERTY = "veinsim.biomesmoketest";
    /**
     * At BiomeFinder's 32-block horizontal step, 6400 blocks gives a spiral radius of 200 steps.
     */
    private static final int RADIUS = 6400;
    private static final BlockPos ORIGIN = new BlockPos(0, 64, 0);

    public static void registerIfEnabled() {
        String value = System.getProperty(PROPERTY);
        if (value == null) {
            return;
        }
        final long seed;
        try {
            seed = Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            VeinSim.LOGGER.error("[BIOME-SMOKE] -D{} must be a seed, got '{}'", PROPERTY, value);
            return;
        }
        // The work runs on its own thread because run blocks on futures whose callbacks are queued
        // through Minecraft.execute; blocking the client thread would stop them from ever running.
        ClientLifecycleEvents.CLIENT_STARTED.register(client -> {
            Thread thread = new Thread(() -> run(seed), "VeinSim biome smoke test");
            thread.setDaemon(true);
            thread.start();
        });
    }

    private static void run(long seed) {
        VeinSim.LOGGER.info("[BIOME-SMOKE] begin seed={} origin={} radius={}", seed, ORIGIN, RADIUS);
        long startedAll = System.currentTimeMillis();
        CompletableFuture<Map<StructureKind.Dim, List<BiomeFinder.Entry>>> listing = new CompletableFuture<>();
        BiomeFinder.listAsync(seed, listing::complete);
        Map<StructureKind.Dim, List<BiomeFinder.Entry>> lists;
        try {
            lists = listing.get(300, TimeUnit.SECONDS);
        } catch (Exception e) {
            VeinSim.LOGGER.error("[BIOME-SMOKE] could not list biomes", e);
            return;
        }
        for (StructureKind.Dim dim : StructureKind.Dim.values()) {
            // If listing failed, listAsync delivers an empty map, so getOrDefault makes this loop
            // log no search lines instead of throwing.
            for (BiomeFinder.Entry entry : lists.getOrDefault(dim, List.of())) {
                String id = entry.key().identifier().toString();
                CompletableFuture<BiomeFinder.Result> future = new CompletableFuture<>();
                long started = System.currentTimeMillis();
                BiomeFinder.searchAsync(entry, seed, ORIGIN, RADIUS, future::complete);
                try {
                    // The 120-second wait leaves room beyond BiomeFinder's 60-second deadline,
                    // which is only checked between batches.
                    BiomeFinder.Result result = future.get(120, TimeUnit.SECONDS);
                    long took = System.currentTimeMillis() - started;
                    // The error is checked first; a null found with no error means the biome is
                    // not within the radius.
                    if (result.error() != null) {
                        VeinSim.LOGGER.info("[BIOME-SMOKE] {} {} ERROR {} ({} ms)", dim, id, result.error(), took);
                    } else if (result.found() == null) {
                        VeinSim.LOGGER.info("[BIOME-SMOKE] {} {} NONE ({} ms)", dim, id, took);
                    } else {
                        BlockPos p = result.found().pos();
                        VeinSim.LOGGER.info("[BIOME-SMOKE] {} {} {} {} {} ({} ms)", dim, id, p.getX(), p.getY(), p.getZ(), took);
                    }
                } catch (Exception e) {
                    // After a timeout the search may still occupy BiomeFinder's single worker
                    // thread, which delays the searches queued after it.
                    VeinSim.LOGGER.info("[BIOME-SMOKE] {} {} FAILED {}", dim, id, e.toString());
                }
            }
        }
        VeinSim.LOGGER.info("[BIOME-SMOKE] done in {} ms", System.currentTimeMillis() - startedAll);
    }
}
