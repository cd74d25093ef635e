/*
 * Drives the ore predictor inside a running client. settle joins or connects to a world with a
 * chosen seed and polls until chunks (4,4) and (-4,-4) are settled. report reads the mismatch
 * summary's three counts, positions packs predictions so they compare as sets, and frame captures
 * the boxes drawn in one render pass. Each nested Callable runs console commands and client-thread
 * calls and returns plain values that its test method asserts on. The config worldSeed and
 * MismatchReport's enabled flag are shared state, so each probe that settles sets the seed itself
 * and turns reporting off before it returns.
 */
package name.modid.client.ore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.Host;
import name.modid.InHost;
import name.modid.client.config.ConfigManager;
import name.modid.client.scan.BlockScanner;
import name.modid.client.scan.Scanners;
import name.modid.client.xray.AntiXrayDetector;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShapeRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class OrePredictorTest {

    /** Enters a world (a join or connect line), takes the given seed as the world's (right or
     *  wrong), and waits until the predictor has worked out the loaded chunks. */
    static List<OrePredictor.PredictedOre> settle(String enter, long knownSeed) throws Exception {
        Host.command(enter);
        // Config and report changes go through Host.onClient; the lambda returns null because
        // onClient is used as a value-returning call.
        Host.onClient(() -> {
            ConfigManager.getConfig().worldSeed = knownSeed;
            MismatchReport.setEnabled(true);
            return null;
        });
        // Polls one tick at a time, for at most 400 ticks, until both corner chunks are settled;
        // if the limit runs out the loop just ends, and the predictions are still read after the
        // fixed wait.
        for (int i = 0; i < 400 && !Host.onClient(() -> OrePredictor.settled(4, 4) && OrePredictor.settled(-4, -4)); i++) {
            Host.waitTicks(1);
        }
        Host.waitTicks(25);
        return Host.onClient(OrePredictor::getPredictions);
    }

    /** The report's right, wrong and missed counts. */
    static List<Integer> report() throws Exception {
        List<String> lines = new ArrayList<>();
        Host.onClient(() -> {
            MismatchReport.summary(lines::add);
            return null;
        });
        // A section sign and the character after it are stripped first, so colour codes between
        // words cannot break the pattern, which has two spaces between fields; for "right 120
        // wrong 2  real ore missed 1" the result is [120, 2, 1].
        Matcher m = Pattern.compile("right (\\d+)  wrong (\\d+)  real ore missed (\\d+)")
                .matcher(String.join("\n", lines).replaceAll("\u00A7.", ""));
        // Fails with the raw chat lines if no summary line matches.
        assertTrue(m.find(), lines.toString());
        return List.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
    }

    static Set<Long> positions(List<OrePredictor.PredictedOre> ores) {
        Set<Long> out = new HashSet<>();
        // packXYZ folds each prediction into one long, so prediction lists compare by position
        // alone, in any order.
        for (OrePredictor.PredictedOre o : ores) out.add(OrePredictor.packXYZ(o.x(), o.y(), o.z()));
        return out;
    }

    /** The boxes one frame draws. */
    static List<ShapeRenderer.Box> frame() throws Exception {
        return Host.onClient(() -> {
            // The first newFrame discards boxes left over from earlier drawing, so the second
            // returns only those drawn by the LAST listeners fired in between.
            ShapeRenderer.newFrame();
            // A minimal context built from nested lambdas, which lets the LAST listeners run
            // outside the real render loop.
            WorldRenderContext context = () -> type -> () -> type;
            WorldRenderEvents.LAST.invoker().onLast(context);
            return ShapeRenderer.newFrame();
        });
    }

    /** Same seed, same predictions, nearly all of them right (blobs of neighbouring chunks that
     *  overlap can differ); a wrong seed predicts other blocks, and the report counts them wrong. */
    public static class SeedProbe implements Callable<List<Object>> {
        @Override
        public List<Object> call() throws Exception {
            Set<Long> first = positions(settle("join 12345", 12345L));
            // Read right after the first settle, while the seed is still right, so it holds the
            // right-seed counts.
            List<Integer> right = report();
            Set<Long> again = positions(settle("join 12345", 12345L));
            // The same world with the wrong seed 777.
            Set<Long> other = positions(settle("join 12345", 777L));
            // Holds [count, same as again, same as other, right-seed counts, wrong-seed counts];
            // the second report() call reads the counts after the wrong-seed settle.
            List<Object> out = List.of(first.size(), first.equals(again), first.equals(other), right, report());
            // Reporting is turned off only after the list is built, so it does not carry into
            // later probes.
            MismatchReport.setEnabled(false);
            return out;
        }
    }

    @Test
    void predictionsFollowTheSeedAndMatchTheWorld() throws Exception {
        List<Object> out = InHost.run(SeedProbe.class);
        assertTrue((Integer) out.get(0) > 100, out.toString());
        assertEquals(true, out.get(1));
        assertEquals(false, out.get(2));
        @SuppressWarnings("unchecked") List<Integer> right = (List<Integer>) out.get(3);
        @SuppressWarnings("unchecked") List<Integer> wrong = (List<Integer>) out.get(4);
        // Requires more than 100 right and wrong plus missed below 2% of right: with 1000 right,
        // wrong plus missed must be at most 19, since 20 × 50 = 1000 is not less than 1000.
        assertTrue(right.get(0) > 100 && (right.get(1) + right.get(2)) * 50 < right.get(0), right.toString());
        // Under the wrong seed, wrong must outnumber right.
        assertTrue(wrong.get(1) > wrong.get(0), wrong.toString());
    }

    /** On a server that hides ores: the check says so, the overlay shows the predictions, a mined
     *  ore leaves them, and the key hides the overlay again. */
    public static class HiddenProbe implements Callable<List<Object>> {
        @Override
        public List<Object> call() throws Exception {
            // A plain join comes first, so the check can be shown to stay false for an ordinary
            // world.
            settle("join 12345", 12345L);
            boolean plainHides = Host.onClient(AntiXrayDetector::anyHides);
            // These predictions are kept for the break step below.
            List<OrePredictor.PredictedOre> shown = settle("connect play.example 12345", 12345L);
            boolean hides = Host.onClient(AntiXrayDetector::anyHides);
            // X is pressed once here to show the overlay and again below to hide it; each press is
            // followed by two ticks so it is handled before a frame is drawn.
            Host.command("key X");
            Host.waitTicks(2);
            int boxes = frame().size();
            // getFirst throws if the hiding server produced no predictions.
            OrePredictor.PredictedOre o = shown.getFirst();
            Host.command("break " + o.x() + " " + o.y() + " " + o.z());
            // Checks that the broken position's packed value is no longer among the predictions.
            boolean left = Host.onClient(() ->
                    !positions(OrePredictor.getPredictions()).contains(OrePredictor.packXYZ(o.x(), o.y(), o.z())));
            Host.command("key X");
            Host.waitTicks(2);
            MismatchReport.setEnabled(false);
            return List.of(plainHides, hides, boxes, left, frame().size());
        }
    }

    @Test
    void hiddenOresArePredictedAndMinedOnesLeave() throws Exception {
        List<Object> out = InHost.run(HiddenProbe.class);
        assertEquals(false, out.get(0));
        assertEquals(true, out.get(1));
        assertTrue((Integer) out.get(2) > 0, out.toString());
        assertEquals(true, out.get(3));
        // After the second X press, no boxes are drawn.
        assertEquals(0, out.get(4));
    }

    /** A highlighted block in the loaded chunks is found in its colour and forgotten once broken. */
    public static class HighlightProbe implements Callable<List<Object>> {
        @Override
        public List<Object> call() throws Exception {
            Host.command("join 12345");
            return Host.onClient(() -> {
                // Bedrock is highlighted in colour 0x123456, and refresh makes the scanners pick
                // up the changed config.
                ConfigManager.getConfig().highlightBlocks.add("minecraft:bedrock");
                ConfigManager.getConfig().blockColors.put("minecraft:bedrock", 0x123456);
                Scanners.refresh();
                List<BlockScanner.Hit> hits = Scanners.highlights();
                // getFirst throws if no bedrock was found in the loaded chunks.
                BlockScanner.Hit h = hits.getFirst();
                // Flag 3 combines a block update with a client notify; highlights are checked
                // right after, in the same client call, with no tick in between.
                Minecraft.getInstance().level.setBlock(new BlockPos(h.x(), h.y(), h.z()), Blocks.AIR.defaultBlockState(), 3);
                boolean gone = Scanners.highlights().stream().noneMatch(x -> x.x() == h.x() && x.y() == h.y() && x.z() == h.z());
                // The highlight list is cleared and rescanned, so bedrock does not stay
                // highlighted for later probes.
                ConfigManager.getConfig().highlightBlocks.clear();
                Scanners.refresh();
                return List.of(hits.size(), h.color(), gone);
            });
        }
    }

    @Test
    void scannersFindHighlightsAndForgetBrokenOnes() throws Exception {
        List<Object> out = InHost.run(HighlightProbe.class);
        assertTrue((Integer) out.get(0) > 0);
        assertEquals(0x123456, out.get(1));
        assertEquals(true, out.get(2));
    }
}
