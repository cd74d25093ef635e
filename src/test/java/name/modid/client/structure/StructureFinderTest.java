/*
 * Checks the structure search: NEAREST against RADIUS searches for two seeds, the cap and order of
 * radius results, bands that split a radius without overlap, and how origins scale between the
 * Overworld and the Nether. search wraps searchAsync in a CompletableFuture and waits up to 60
 * seconds for the callback. The nearest and capped checks run in the host through nested
 * Callables, and the band and origin checks call StructureFinder directly.
 */
package name.modid.client.structure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import name.modid.InHost;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

class StructureFinderTest {

    private static StructureFinder.Result search(StructureKind kind, long seed, BlockPos origin,
                                                 StructureFinder.Mode mode, int radius) throws Exception {
        CompletableFuture<StructureFinder.Result> done = new CompletableFuture<>();
        StructureFinder.searchAsync(kind, seed, origin, mode, radius, done::complete);
        return done.get(60, TimeUnit.SECONDS);
    }

    /** The nearest village of two seeds, each checked against a radius search around it. */
    public static class Nearest implements Callable<List<String>> {
        @Override
        public List<String> call() throws Exception {
            List<String> out = new ArrayList<>();
            for (long seed : new long[] {12345L, 987654321L}) {
                StructureFinder.Result nearest = search(StructureKind.VILLAGE, seed, BlockPos.ZERO,
                        StructureFinder.Mode.NEAREST, 64);
                StructureFinder.Found first = nearest.found().getFirst();
                // The distance in blocks is divided by 16 to get chunks, rounded up, and widened
                // by one so the nearest village lies inside; 500 blocks gives 31.25, then 32, then
                // a radius of 33.
                int within = (int) Math.ceil(first.distance() / 16) + 1;
                StructureFinder.Result radius = search(StructureKind.VILLAGE, seed, BlockPos.ZERO,
                        StructureFinder.Mode.RADIUS, within);
                // Written as "count pos = pos", so the test can check that NEAREST gave exactly
                // one result and that the radius search's closest result is the same.
                out.add(nearest.found().size() + " " + first.pos() + " = " + radius.found().getFirst().pos());
            }
            return out;
        }
    }

    @Test
    void nearestIsTheClosestOfARadiusSearchAndFollowsTheSeed() throws Exception {
        List<String> lines = InHost.run(Nearest.class);
        for (String line : lines) {
            // substring(2) drops the "1 " prefix, which the next assert confirms.
            String[] sides = line.substring(2).split(" = ");
            assertTrue(line.startsWith("1 "), line);
            assertEquals(sides[0], sides[1], line);
        }
        // The two seeds must give different villages.
        assertNotEquals(lines.get(0), lines.get(1));
    }

    /** A radius search stops at the cap, closest first. */
    public static class Capped implements Callable<List<Double>> {
        @Override
        public List<Double> call() throws Exception {
            // A 200-chunk radius of mineshafts is expected to reach the cap.
            return search(StructureKind.MINESHAFT, 12345L, BlockPos.ZERO, StructureFinder.Mode.RADIUS, 200)
                    .found().stream().map(StructureFinder.Found::distance).toList();
        }
    }

    @Test
    void radiusSearchIsCappedAndSorted() throws Exception {
        List<Double> distances = InHost.run(Capped.class);
        assertEquals(StructureFinder.MAX_RESULTS, distances.size());
        // The list must equal its own ascending sort.
        assertEquals(distances.stream().sorted().toList(), distances);
    }

    @Test
    void bandsShareTheirEdgeWithoutRepeatingIt() throws Exception {
        BlockPos origin = new BlockPos(100, 64, -300);
        // Each band future is waited on with get; the bands are 0–60, 0–30 and 30–60 chunks.
        List<StructureFinder.Found> all = StructureFinder.searchBand(StructureKind.SHIPWRECK, 42L, origin, 0, 60).get();
        List<StructureFinder.Found> inner = StructureFinder.searchBand(StructureKind.SHIPWRECK, 42L, origin, 0, 30).get();
        List<StructureFinder.Found> outer = StructureFinder.searchBand(StructureKind.SHIPWRECK, 42L, origin, 30, 60).get();
        assertTrue(!inner.isEmpty() && !outer.isEmpty());
        // Distances are in blocks, so 30 chunks is 480; the inner band includes 480 and the outer
        // band excludes it, so a structure exactly 480 away lands in the inner band only.
        for (StructureFinder.Found f : inner) assertTrue(f.distance() <= 30 * 16, f.toString());
        for (StructureFinder.Found f : outer) assertTrue(f.distance() > 30 * 16 && f.distance() <= 60 * 16, f.toString());
        Set<BlockPos> joined = new HashSet<>();
        inner.forEach(f -> joined.add(f.pos()));
        outer.forEach(f -> joined.add(f.pos()));
        // The set's size equals the sum only if no position shows up in both bands.
        assertEquals(inner.size() + outer.size(), joined.size());
        assertEquals(all.stream().map(StructureFinder.Found::pos).collect(java.util.stream.Collectors.toSet()), joined);
    }

    @Test
    void netherOriginsScaleByEightTowardsZero() {
        // With false, a fortress origin is divided by eight: 800 becomes 100, and -15 becomes -1
        // because the division truncates toward zero; y stays the same.
        assertEquals(new BlockPos(100, 70, -1),
                StructureFinder.originFor(StructureKind.FORTRESS, new BlockPos(800, 70, -15), false));
        // With true, a village origin is multiplied by eight: 100 becomes 800 and -2 becomes -16.
        assertEquals(new BlockPos(800, 64, -16),
                StructureFinder.originFor(StructureKind.VILLAGE, new BlockPos(100, 64, -2), true));
        // A village with false keeps its origin unchanged.
        assertEquals(new BlockPos(5, 64, 5),
                StructureFinder.originFor(StructureKind.VILLAGE, new BlockPos(5, 64, 5), false));
    }
}
