package name.modid.client.ore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import name.modid.VeinSim;
import name.modid.client.WorldKey;
import name.modid.client.config.ConfigManager;
import name.modid.client.config.VeinSimConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

/**
 * Checks predicted ore blocks against what is actually in the world: a predicted block that turned out to be
 * something else, or real ore that was never predicted.
 *
 * <p>Toggled with {@code /VeinSim report on}, fed by {@link OrePredictor}.
 */
public final class MismatchReport {
    private MismatchReport() {}

    private static boolean enabled;

    /** Per predicting feature: [blocks it got right, blocks it got wrong]. */
    private static final Map<String, int[]> byFeature = new HashMap<>();
    /** Real ore with no prediction at all. */
    private static final Map<OreType, Integer> missedReal = new HashMap<>();
    /** Every position judged once, so chunks reloading do not count twice. */
    private static final Set<Long> judged = new HashSet<>();
    private static int logged;
    private static final int MAX_LOGGED = 300;

    /** Which world this report was built for. A new one means it starts again. */
    private static String world = "";

    public static boolean enabled() {
        return enabled;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
        // Enabling always starts from zero; disabling keeps the counts, but summary hides them.
        if (on) reset();
    }

    public static void reset() {
        byFeature.clear();
        missedReal.clear();
        judged.clear();
        logged = 0;
        world = WorldKey.current();
    }

    /**
     * Called by {@link OrePredictor} with the predictions it shows, and compares them with the world.
     */
    static void observe(Level level, List<OrePredictor.PredictedOre> shown) {
        if (!enabled || level == null) return;
        // Do not mix positions from two different worlds.
        if (!WorldKey.current().equals(world)) reset();
        // Once 500,000 positions are judged, nothing more is judged or counted, including missed
        // ore.
        if (judged.size() > 500_000) return;

        // In singleplayer every block is judged; on a server only blocks touching air.
        boolean trustAll = WorldKey.isSingleplayer();

        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();

        for (OrePredictor.PredictedOre o : shown) {
            m.set(o.x(), o.y(), o.z());
            if (!level.isLoaded(m)) continue;
            if (!trustAll && !exposed(level, m)) continue;
            // Marked judged only after the loaded and exposure checks, so a hidden block can still
            // be judged once it becomes exposed.
            if (!judged.add(BlockPos.asLong(o.x(), o.y(), o.z()))) continue;

            BlockState now = level.getBlockState(m);
            // The position is already marked judged here, so an air or replaceable block is never
            // counted, even if something is placed there later.
            if (now.isAir() || now.canBeReplaced()) continue;

            // Right only when the found block's oreOf equals baseOf of the predicted type; any
            // other block, including a different ore, counts as wrong.
            boolean right = OrePredictor.oreOf(now.getBlock()) == OrePredictor.baseOf(o.type());
            String feature = OrePredictor.featureName(level, o.featureIndex());
            byFeature.computeIfAbsent(feature, k -> new int[2])[right ? 0 : 1]++;

            if (!right) {
                log("predicted " + feature + " at " + o.x() + " " + o.y() + " " + o.z()
                        + " (vein origin " + o.ox() + " " + o.oy() + " " + o.oz() + ") but found "
                        + now.getBlock().builtInRegistryHolder().key().identifier().getPath());
            }
        }

        // Missed ore is compared against every simulated position, not just the shown ones.
        findMissed(level, OrePredictor.simulatedPositions(), trustAll);
    }

    /**
     * Ore blocks in the chunks around the player that are not among the predicted positions.
     */
    private static void findMissed(Level level, Set<Long> predicted, boolean trustAll) {
        Minecraft mc = Minecraft.getInstance();
        // With no predicted positions yet, nothing is counted as missed.
        if (mc.player == null || predicted.isEmpty()) return;
        VeinSimConfig cfg = ConfigManager.getConfig();

        // The shift floors, so block x -1 gives chunk -1, not 0.
        int pcx = mc.player.blockPosition().getX() >> 4;
        int pcz = mc.player.blockPosition().getZ() >> 4;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();

        // A 5x5 square, 25 chunks centred on the player's chunk.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                int cx = pcx + dx;
                int cz = pcz + dz;
                // Only chunks the predictor considers settled.
                if (!level.hasChunk(cx, cz) || !OrePredictor.settled(cx, cz)) continue;
                LevelChunk chunk = level.getChunk(cx, cz);
                LevelChunkSection[] sections = chunk.getSections();

                for (int si = 0; si < sections.length; si++) {
                    LevelChunkSection section = sections[si];
                    if (section.hasOnlyAir()) continue;
                    // A cheap filter on the section's states; a true answer still needs the
                    // per-block check below.
                    if (!section.maybeHas(state -> OrePredictor.oreOf(state.getBlock()) != null)) continue;
                    // Section Y -4 gives baseY -64.
                    int baseY = level.getSectionYFromSectionIndex(si) << 4;

                    // x is the low 4 bits, z the next 4, y the top 4: i = 0x123 gives x 3, z 2, y
                    // 1.
                    for (int i = 0; i < 4096; i++) {
                        int x = i & 0xF;
                        int z = (i >> 4) & 0xF;
                        int y = i >> 8;
                        BlockState s = section.getBlockState(x, y, z);
                        OreType ore = OrePredictor.oreOf(s.getBlock());
                        // Only count ores whose variant is enabled in the config.
                        OreType variant = OrePredictor.variantOf(s.getBlock());
                        if (ore == null || variant == null || !cfg.isOreEnabled(variant)) continue;
                        // Chunk -1 with x 3 gives world x -13.
                        int wx = (cx << 4) + x, wy = baseY + y, wz = (cz << 4) + z;
                        long key = BlockPos.asLong(wx, wy, wz);
                        if (predicted.contains(key)) continue;
                        // An ore block that was never predicted. Judged once, and only if visible when required.
                        m.set(wx, wy, wz);
                        if (!trustAll && !exposed(level, m)) continue;
                        // Shares the judged set with predictions, so each position counts at most
                        // once.
                        if (!judged.add(key)) continue;
                        missedReal.merge(ore, 1, Integer::sum);
                        log("missed real " + ore.displayName + " at " + wx + " " + wy + " " + wz);
                    }
                }
            }
        }
    }

    /** Is this block touching air, so that a player could actually see it? */
    private static boolean exposed(Level level, BlockPos pos) {
        BlockPos.MutableBlockPos n = new BlockPos.MutableBlockPos();
        for (Direction d : Direction.values()) {
            if (level.getBlockState(n.setWithOffset(pos, d)).isAir()) return true;
        }
        return false;
    }

    private static void log(String line) {
        // The count keeps rising past the cap, so summary clamps it with Math.min.
        if (logged++ < MAX_LOGGED) VeinSim.LOGGER.info("[VeinSim] mismatch: {}", line);
    }

    /** The command answer. */
    public static void summary(Consumer<String> out) {
        if (!enabled) {
            out.accept("\u00A77[VeinSim] Mismatch reporting is off. \u00A7f/VeinSim report on\u00A77 to start.");
            return;
        }
        int right = 0;
        int wrong = 0;
        int missed = 0;
        for (int[] c : byFeature.values()) { right += c[0]; wrong += c[1]; }
        for (int n : missedReal.values()) missed += n;

        out.accept("\u00A76[VeinSim] Checked " + (right + wrong) + " predicted blocks"
                + (WorldKey.isSingleplayer() ? "" : " (visible ones only)") + ":");
        out.accept("\u00A7f  right \u00A7a" + right + "\u00A7f  wrong \u00A7c" + wrong
                + "\u00A7f  real ore missed \u00A7e" + missed);

        // Worst feature first.
        List<Map.Entry<String, int[]>> rows = new ArrayList<>(byFeature.entrySet());
        // Sorted by wrong count, highest first; ties come in HashMap order.
        rows.sort((a, b) -> Integer.compare(b.getValue()[1], a.getValue()[1]));
        for (Map.Entry<String, int[]> e : rows) {
            int[] c = e.getValue();
            out.accept("\u00A77  " + e.getKey() + ": " + c[0] + " right, " + c[1] + " wrong");
        }
        for (Map.Entry<OreType, Integer> e : missedReal.entrySet()) {
            out.accept("\u00A77  unpredicted " + e.getKey().displayName + ": " + e.getValue());
        }
        if (logged > 0) {
            out.accept("\u00A77  Positions of the first " + Math.min(logged, MAX_LOGGED)
                    + " misses are in the log (search \"mismatch:\").");
        }
    }
}
