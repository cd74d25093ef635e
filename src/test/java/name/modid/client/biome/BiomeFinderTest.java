package name.modid.client.biome;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import name.modid.InHost;
import name.modid.client.structure.StructureFinder;
import name.modid.client.structure.StructureKind;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

class BiomeFinderTest {

    /**
     * Searches within 6400 blocks of the origin. The callback completes the future, and the test
     * gives up after 60 seconds.
     */
    private static BiomeFinder.Result search(BiomeFinder.Entry entry, long seed) throws Exception {
        CompletableFuture<BiomeFinder.Result> done = new CompletableFuture<>();
        BiomeFinder.searchAsync(entry, seed, new BlockPos(0, 64, 0), 6400, done::complete);
        return done.get(60, TimeUnit.SECONDS);
    }

    /** A listed desert is found, and stands in a desert; the desert is not searched for in the Nether. */
    public static class Desert implements Callable<List<String>> {
        @Override
        public List<String> call() throws Exception {
            CompletableFuture<Map<StructureKind.Dim, List<BiomeFinder.Entry>>> listed = new CompletableFuture<>();
            BiomeFinder.listAsync(777L, listed::complete);
            // The desert is taken from the Overworld list that listAsync returns, not built by
            // hand.
            BiomeFinder.Entry desert = listed.get(60, TimeUnit.SECONDS).get(StructureKind.Dim.OVERWORLD).stream()
                    .filter(e -> e.key().identifier().getPath().equals("desert")).findFirst().orElseThrow();
            BlockPos at = search(desert, 777L).found().pos();
            // The found spot is checked against an independent biome view of the same seed.
            String there = StructureFinder.biomeView(StructureKind.Dim.OVERWORLD, 777L)
                    .biomeAt(at.getX(), at.getY(), at.getZ()).unwrapKey().orElseThrow().identifier().toString();
            // Same biome key with the Nether as its dimension.
            BiomeFinder.Entry inNether = new BiomeFinder.Entry(desert.key(), desert.displayName(), StructureKind.Dim.NETHER);
            BiomeFinder.Result none = search(inNether, 777L);
            // String.valueOf turns a missing result into "null".
            return List.of(there, String.valueOf(none.found()), none.error());
        }
    }

    @Test
    void findsAListedBiomeAndRefusesOneFromAnotherDimension() throws Exception {
        assertEquals(List.of("minecraft:desert", "null", "That biome does not generate in this dimension."),
                InHost.run(Desert.class));
    }
}
