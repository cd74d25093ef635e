/*
 * Checks shape recognition against synthetic worlds on a daemon thread that starts with the
 * client, and only when the system property is set. It waits for the template shapes, then lays
 * each rotation of each kind into a map at one fixed chunk. It asks AutoSpotter to resolve a
 * sighting from an entry block, once with the shape intact and once with some blocks removed.
 * Every check updates the static counters, which are printed together at the end.
 */
package name.modid.client.crack;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import name.modid.VeinSim;
import name.modid.client.render.OreOverlayRenderer;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;

/**
 * Checks that every template rotation of each structure kind can be recognised from its trigger
 * blocks, both intact and with part of its blocks removed, and that the recognised start chunk
 * is the one the shape was laid at.
 *
 * @apiNote Off unless {@code -Dveinsim.shapetest} is set.
 */
public final class ShapeSmokeTest {
    private ShapeSmokeTest() {}

    private static final String PROPERTY = "veinsim.shapetest";

    /** The chunk the shapes are laid at. */
    private static final int CHUNK_X = -32;
    private static final int CHUNK_Z = 40;

    /** Lowest height tried for the anchor. */
    private static final int ANCHOR_Y = 48;

    /**
     * At most this many entry blocks, taken rarest first, are checked against each intact shape.
     */
    private static final int MAX_ENTRIES = 5;

    /** Chance of each block being removed in the damaged pass. */
    private static final double DAMAGE = 0.15;

    /**
     * These are static and never reset, so they are only touched from the test thread. Skipped
     * counts rotations with no entry block, and lost counts damaged layouts with no entry block
     * left.
     */
    private static int passed, failed, skipped, lost;

    public static void registerIfEnabled() {
        // Any value of the property turns the test on, even an empty one.
        if (System.getProperty(PROPERTY) == null) return;
        ClientLifecycleEvents.CLIENT_STARTED.register(client -> {
            // Runs on its own thread so the waits below never block the client thread.
            Thread thread = new Thread(ShapeSmokeTest::run, "VeinSim shape test");
            thread.setDaemon(true);
            thread.start();
        });
    }

    private static void run() {
        try {
            // The wait is bounded at 240 rounds of 500 ms, about two minutes, before giving up.
            for (int i = 0; i < 240 && !TemplateShapes.ready(); i++) {
                TemplateShapes.shapes(CrackKind.SHIPWRECK);
                Thread.sleep(500);
            }
            if (!TemplateShapes.ready()) {
                VeinSim.LOGGER.error("[SHAPE] Templates never became ready.");
                return;
            }

            // The call is queued on the client thread rather than made from this worker thread.
            Minecraft.getInstance().execute(OreOverlayRenderer::espLines);
            Thread.sleep(1_000);

            for (CrackKind kind : TemplateShapes.kinds()) {
                List<TemplateShapes.Shape> shapes = TemplateShapes.shapes(kind);
                VeinSim.LOGGER.info("[SHAPE] {}: {} template rotations, {} trigger blocks",
                    kind.displayName, shapes.size(), TemplateShapes.triggers(kind).size());
                reportCommonBlocks(kind, shapes);
                for (TemplateShapes.Shape shape : shapes) examine(kind, shape);
            }
            VeinSim.LOGGER.info("[SHAPE] ══ {} passed, {} FAILED, {} unreachable, {} lost to damage ══",
                passed, failed, skipped, lost);
        } catch (Throwable t) {
            VeinSim.LOGGER.error("[SHAPE] harness blew up", t);
        }
    }

    /** Trigger and hand-picked blocks that this shape actually contains. */
    private static List<Block> entries(CrackKind kind, TemplateShapes.Shape shape) {
        // The linked set keeps the triggers' order and drops blocks that also appear in the
        // hand-picked list. The stable sort then keeps that order among blocks with equal counts.
        Set<Block> all = new LinkedHashSet<>(TemplateShapes.triggers(kind));
        all.addAll(handPicked(kind));
        List<Block> present = new ArrayList<>();
        for (Block block : all) {
            List<BlockPos> where = shape.byBlock().get(block);
            // Blocks missing from this rotation are dropped, so the sort below never sees a null
            // list.
            if (where != null && !where.isEmpty()) present.add(block);
        }
        // Rarest first.
        present.sort(Comparator.comparingInt(b -> shape.byBlock().get(b).size()));
        return present;
    }

    private static void examine(CrackKind kind, TemplateShapes.Shape shape) {
        List<Block> entries = entries(kind, shape);
        if (entries.isEmpty()) {
            // The warning is written once per template, for its unrotated shape, but skipped still
            // grows for every rotation.
            if (shape.rotation() == Rotation.NONE) {
                // Name the rarest blocks it is made of.
                String made = shape.byBlock().entrySet().stream()
                    .sorted(Map.Entry.comparingByValue(Comparator.comparingInt(List::size)))
                    .limit(10).map(e -> name(e.getKey()) + " x" + e.getValue().size())
                    .reduce((a, b) -> a + ", " + b).orElse("?");
                VeinSim.LOGGER.warn("[SHAPE] {} can never be noticed — made of: {}", shape.name(), made);
            }
            skipped++;
            return;
        }

        Map<Long, Block> intact = lay(shape);
        for (int i = 0; i < Math.min(MAX_ENTRIES, entries.size()); i++) {
            check(shape, intact, entries.get(i), "intact");
        }

        // Remove blocks at random, seeded per shape and rotation so runs repeat.
        Map<Long, Block> damaged = lay(shape);
        // The seed is the name's hash times 31 plus the rotation ordinal. Each rotation therefore
        // loses a different but repeatable set of blocks.
        Random random = new Random(shape.name().hashCode() * 31L + shape.rotation().ordinal());
        List<Long> keys = new ArrayList<>(damaged.keySet());
        // HashMap iteration order is not fixed. Sorting the keys makes each random draw fall on
        // the same position on every run.
        keys.sort(null);
        for (long key : keys) if (random.nextDouble() < DAMAGE) damaged.remove(key);

        // Only the rarest entry with a surviving position is checked, so a damaged layout adds at
        // most one pass or fail.
        for (Block entry : entries) {
            if (!stillThere(shape, damaged, entry)) continue;
            check(shape, damaged, entry, String.format("%.0f%% destroyed", DAMAGE * 100));
            return;
        }
        // Reached only when every entry block of the shape was removed.
        lost++;
        VeinSim.LOGGER.warn("[SHAPE] {} {} loses every trigger at {}% damage",
            shape.name(), shape.rotation(), (int) (DAMAGE * 100));
    }

    /** The lowest height from {@link #ANCHOR_Y} up at which the shape fits its palette. */
    private static int anchorY(TemplateShapes.Shape shape) {
        // The corner block of chunk (CHUNK_X, CHUNK_Z), so a correct match reports that chunk.
        int anchorX = CHUNK_X * 16, anchorZ = CHUNK_Z * 16;
        // Heights from 48 up to 559 are tried in turn, and the first one that fits wins.
        for (int y = ANCHOR_Y; y < 560; y++){
            if (shape.fitsPaletteAt(new BlockPos(anchorX, y, anchorZ))) return y;
        }
        return ANCHOR_Y; // Nothing fits: fall back to the lowest height.
    }

    private static Map<Long, Block> lay(TemplateShapes.Shape shape) {
        // The anchor sits at block x = -32 × 16 = -512 and z = 40 × 16 = 640.
        int anchorX = CHUNK_X * 16, anchorZ = CHUNK_Z * 16;
        int anchorY = anchorY(shape);
        Map<Long, Block> world = new HashMap<>();
        // Relies on offsets() and blocks() being parallel lists, each with shape.size() entries.
        for (int i = 0; i < shape.size(); i++) {
            BlockPos offset = shape.offsets().get(i);
            world.put(key(anchorX + offset.getX(), anchorY + offset.getY(), anchorZ + offset.getZ()),
                shape.blocks().get(i));
        }
        return world;
    }

    /** The first position of {@code block} in the shape that is still present in {@code world}, or null. */
    private static BlockPos surviving(TemplateShapes.Shape shape, Map<Long, Block> world, Block block) {
        int anchorX = CHUNK_X * 16, anchorZ = CHUNK_Z * 16;
        int anchorY = anchorY(shape);
        List<BlockPos> offsets = shape.byBlock().get(block);
        if (offsets == null) return null;
        for (BlockPos offset : offsets) {
            BlockPos at = new BlockPos(anchorX + offset.getX(), anchorY + offset.getY(), anchorZ + offset.getZ());
            // Compares block instances by identity. A removed position reads null and never
            // matches.
            if (world.get(key(at.getX(), at.getY(), at.getZ())) == block) return at;
        }
        return null;
    }

    private static boolean stillThere(TemplateShapes.Shape shape, Map<Long, Block> world, Block block) {
        return surviving(shape, world, block) != null;
    }

    private static void check(TemplateShapes.Shape shape, Map<Long, Block> world, Block entry, String state) {
        BlockPos hit = surviving(shape, world, entry);
        // A position must survive before any match is attempted; otherwise the check counts as a
        // failure.
        if (hit == null) { failed++; VeinSim.LOGGER.error("[SHAPE] FAIL {} {} [{}]: no {} left to enter from",
            shape.name(), shape.rotation(), state, name(entry)); return; }
        // Any position not in the map reads as stone, so removed blocks and the area around the
        // shape look like solid stone.
        AutoSpotter.Ground ground = (x, y, z) -> {
            Block block = world.get(key(x, y, z));
            return block == null ? Blocks.STONE : block;
        };
        AutoSpotter.Match match = AutoSpotter.resolve(shape.kind(), hit, entry, ground);
        if (match == null) { failed++; VeinSim.LOGGER.error("[SHAPE] FAIL {} {} [{}] via {}: no match at all",
            shape.name(), shape.rotation(), state, name(entry)); return; }
        // Only a sighting in chunk (-32, 40) passes; a match in any other chunk counts as a
        // failure.
        if (match.sighting().chunkX() == CHUNK_X && match.sighting().chunkZ() == CHUNK_Z) { passed++; return; }
        failed++;
        VeinSim.LOGGER.error("[SHAPE] FAIL {} {} [{}] via {}: said chunk {},{} — should be {},{}",
            shape.name(), shape.rotation(), state, name(entry),
            match.sighting().chunkX(), match.sighting().chunkZ(), CHUNK_X, CHUNK_Z);
    }

    private static void reportCommonBlocks(CrackKind kind, List<TemplateShapes.Shape> shapes) {
        if (shapes.isEmpty()) return;
        // Holds the blocks found in every rotation so far, each with the highest count any
        // rotation has of it. For example, chests ×2 in one rotation and ×1 in another leave chest
        // ×2, while a block missing from either rotation is dropped.
        Map<Block, Integer> worstCase = new HashMap<>();
        boolean first = true;
        for (TemplateShapes.Shape shape : shapes) {
            Map<Block, Integer> here = new HashMap<>();
            for (Map.Entry<Block, List<BlockPos>> entry : shape.byBlock().entrySet())
                here.put(entry.getKey(), entry.getValue().size());
            if (first) { worstCase.putAll(here); first = false; continue; }
            // The key sets are intersected first, so computeIfPresent only raises counts for
            // blocks that are still shared.
            worstCase.keySet().retainAll(here.keySet());
            here.forEach((block, count) -> worstCase.computeIfPresent(block,
                (b, c) -> Math.max(c, count)));
        }
        // Lists up to eight shared blocks, lowest worst-case count first.
        String summary = worstCase.entrySet().stream()
            .sorted(Map.Entry.comparingByValue())
            .limit(8).map(e -> name(e.getKey()) + " x" + e.getValue())
            .reduce((a, b) -> a + ", " + b).orElse("(nothing in common)");
        VeinSim.LOGGER.info("[SHAPE] {} blocks present in every variant: {}", kind.displayName, summary);
    }

    /** Extra entry blocks per kind besides the template triggers. */
    private static List<Block> handPicked(CrackKind kind) {
        return switch (kind) {
            case SHIPWRECK -> List.of(Blocks.CHEST);
            case IGLOO -> List.of(Blocks.FURNACE, Blocks.CRAFTING_TABLE);
            case OCEAN_RUIN -> List.of(Blocks.MAGMA_BLOCK,
                Blocks.CHEST, Blocks.SEA_LANTERN,
                Blocks.POLISHED_GRANITE, Blocks.CUT_SANDSTONE,
                Blocks.CHISELED_STONE_BRICKS, Blocks.CRACKED_STONE_BRICKS,
                Blocks.MOSSY_COBBLESTONE);
            // Kinds not listed here use only their template triggers.
            default -> List.of();
        };
    }

    private static String name(Block block) {
        return block.builtInRegistryHolder().key().identifier().getPath();
    }

    private static long key(int x, int y, int z) {
        // Packs x into bits 38 to 63, y into bits 26 to 37 and z into bits 0 to 25, keeping the
        // two's-complement low bits. For example, x = -512 becomes 0x3fffe00. Coordinates that
        // differ only outside those widths would share a key.
        return ((long) (x & 0x3ffffff) << 38) | ((long) (y & 0xfff) << 26) | (z & 0x3ffffff);
    }
}
