package name.modid.client.crack;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.concurrent.Callable;

import host.Host;
import name.modid.InHost;

import org.junit.jupiter.api.Test;

class AutoSpotterTest {

    /** A server that keeps its seed, auto-crack on: the player walks to six of the seed's
     *  structures (where /locate puts them) and each is read from its blocks as it loads. */
    public static class Walked implements Callable<String> {
        @Override
        public String call() throws Exception {
            BedrockSpotterTest.connectUnknown("spot.example", 98765);
            // Shapes are built in the background, and a structure is read only after they are
            // ready. The wait is at most 3000 rounds of 2 ticks.
            for (int i = 0; i < 3000 && !Host.onClient(TemplateShapes::ready); i++) Host.waitTicks(2);
            for (int[] at : new int[][] {{112, -512}, {704, 64}, {96, 128}, {-320, -400}, {144, 768}, {240, -688}}) {
                Host.command("goto " + at[0] + " 80 " + at[1]);
                // 60 ticks give the chunks around the target time to load and be read.
                Host.waitTicks(60);
            }
            return Host.onClient(() -> CrackData.sightings().toString());
        }
    }

    @Test
    void walkingToStructuresRecordsEachKind() throws Exception {
        // Sightings are in chunk coordinates, in visiting order: block 112, -512 is chunk 7, -32,
        // and 704, 64 is chunk 44, 4.
        assertEquals(List.of(new Sighting(CrackKind.OCEAN_RUIN, 7, -32), new Sighting(CrackKind.DESERT_PYRAMID, 44, 4),
                new Sighting(CrackKind.PILLAGER_OUTPOST, 6, 8), new Sighting(CrackKind.IGLOO, -20, -25),
                new Sighting(CrackKind.JUNGLE_TEMPLE, 9, 48), new Sighting(CrackKind.SHIPWRECK, 15, -43)).toString(),
                InHost.run(Walked.class));
    }
}
