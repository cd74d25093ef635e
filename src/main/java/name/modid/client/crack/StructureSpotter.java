package name.modid.client.crack;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Works out the chunk a structure near the player starts in.
 *
 * It takes the block of the structure's kind nearest the player, flood-fills outwards through
 * blocks that could belong to it (bridging short gaps), and reads the footprint's bounds. The
 * footprint corner lying closest to a chunk boundary anchors the chunk.
 *
 * Some kinds (villages) cannot be sighted this way. For those we say so and point the player
 * to a {@code /locate structure} call.
 */
public final class StructureSpotter {
    /**
     * The seed scan covers (2 × 56 + 1)² = 12,769 columns, each up to 81 blocks tall, so about
     * 1.03 million block lookups per call.
     */
    private static final int RADIUS = 56;     // horizontal search, blocks
    /**
     * This caps every position the fill has queued, including non-matching ones inside a bridged
     * gap, not only structure blocks.
     */
    private static final int MAX_BLOCKS = 20_000;
    /** How far a footprint corner may sit from a chunk boundary and still be trusted. */
    private static final int SNAP = 0;
    private static final int GAP = 2;         // how far across a dent we still read as one blob

    private StructureSpotter() {}

    public record Spotted(Sighting sighting, String note) {}

    static boolean isMarker(CrackKind kind, BlockState state) {
        return belongsTo(kind, state);
    }

    public record Blob(int minX, int maxX, int minY, int maxY, int minZ, int maxZ, int count,
                      Set<Block> types) {
    }

    /** Blocks whose presence suggests this kind of structure is nearby. */
    static java.util.Set<Block> triggers(CrackKind kind) {
        return switch (kind) {
            case DESERT_PYRAMID -> java.util.Set.of(Blocks.BLUE_TERRACOTTA, Blocks.TNT,
                    Blocks.STONE_PRESSURE_PLATE, Blocks.CHISELED_SANDSTONE);
            case JUNGLE_TEMPLE  -> java.util.Set.of(Blocks.CHISELED_STONE_BRICKS, Blocks.DISPENSER,
                    Blocks.STICKY_PISTON, Blocks.TRIPWIRE_HOOK);
            case SWAMP_HUT      -> java.util.Set.of(Blocks.CAULDRON, Blocks.POTTED_RED_MUSHROOM);
            default             -> java.util.Set.of();
        };
    }

    static java.util.Set<Block> signature(CrackKind kind) {
        return switch (kind) {
            case DESERT_PYRAMID -> java.util.Set.of(Blocks.ORANGE_TERRACOTTA, Blocks.BLUE_TERRACOTTA,
                    Blocks.CHISELED_SANDSTONE, Blocks.CUT_SANDSTONE, Blocks.STONE_PRESSURE_PLATE, Blocks.TNT);
            case JUNGLE_TEMPLE  -> java.util.Set.of(Blocks.CHISELED_STONE_BRICKS, Blocks.MOSSY_COBBLESTONE,
                    Blocks.COBBLESTONE, Blocks.DISPENSER, Blocks.STICKY_PISTON, Blocks.TRIPWIRE_HOOK);
            case SWAMP_HUT      -> java.util.Set.of(Blocks.CAULDRON, Blocks.SPRUCE_PLANKS, Blocks.SPRUCE_LOG,
                    Blocks.SPRUCE_STAIRS, Blocks.SPRUCE_FENCE, Blocks.CRAFTING_TABLE, Blocks.POTTED_RED_MUSHROOM);
            default             -> java.util.Set.of();
        };
    }

    /** How many of the signature a footprint must show before we trust it as this structure. */
    static int minimumSignature(CrackKind kind) {
        return switch (kind) {
            case DESERT_PYRAMID -> 3;
            case JUNGLE_TEMPLE ->3;
            case SWAMP_HUT -> 3;
            // Kinds without a signature get MAX_VALUE, so no footprint of theirs can ever reach
            // the threshold.
            default -> Integer.MAX_VALUE;
        };
    }

    /**
     * This counts distinct signature block types present, not how many blocks of each type there
     * are.
     */
    static int signatureFound(CrackKind kind, java.util.Set<Block> present) {
        int found = 0;
        for (Block block : signature(kind)) if (present.contains(block)) found++;
        return found;
    }

    static int minimumBlocks(CrackKind kind) {
        return switch (kind) {
            case DESERT_PYRAMID -> 20;
            case JUNGLE_TEMPLE -> 25;
            case SWAMP_HUT -> 20;
            // Same here: MAX_VALUE means no footprint is ever large enough.
            default -> Integer.MAX_VALUE;
        };
    }

    /** {@code null} if the footprint is too big to read, or spans at least {@code expectedSpan} on both axes. */
    static Blob grow(net.minecraft.world.level.Level level, CrackKind kind, BlockPos seed, int expectedSpan) {
        Blob blob = growFootprint(level, kind, seed);
        if (blob == null) return null;
        // The span is max − min, so a footprint covering exactly expectedSpan blocks has a span of
        // expectedSpan − 1 and still fits.
        boolean fits = (blob.maxX() - blob.minX()) < expectedSpan
                && (blob.maxZ() - blob.minZ()) < expectedSpan;
        return fits ? blob : null;
    }

    private static boolean belongsTo(CrackKind kind, BlockState state) {
        // Only the registry path is compared, so a block from any namespace with the same path
        // also matches.
        String id = state.getBlock().builtInRegistryHolder().key().identifier().getPath();
        return switch (kind) {
            case DESERT_PYRAMID -> id.equals("orange_terracotta") || id.equals("blue_terracotta")
                    || id.equals("cut_sandstone") || id.equals("chiseled_sandstone")
                    || id.equals("stone_pressure_plate") || id.equals("tnt") || id.equals("chest");
            case JUNGLE_TEMPLE -> id.equals("mossy_cobblestone") || id.equals("chiseled_stone_bricks")
                    || id.equals("cobblestone") || id.equals("dispenser") || id.equals("sticky_piston")
                    || id.equals("tripwire_hook") || id.equals("cobblestone_stairs")
                    || id.equals("mossy_cobblestone_stairs");
            case SWAMP_HUT -> id.equals("spruce_planks") || id.equals("spruce_log")
                    || id.equals("spruce_stairs") || id.equals("spruce_fence")
                    || id.equals("cauldron") || id.equals("crafting_table")
                    || id.startsWith("potted_") || id.equals("flower_pot");
            case SHIPWRECK -> id.endsWith("_planks") || id.endsWith("_log") || id.endsWith("_stairs")
                    || id.endsWith("_slab") || id.endsWith("_fence") || id.endsWith("_trapdoor")
                    || id.endsWith("_door") || id.equals("chest") || id.equals("barrel")
                    || id.equals("ladder") || id.equals("bell") || id.equals("lantern");
            case IGLOO -> id.equals("snow_block") || id.equals("ice") || id.equals("packed_ice")
                    || id.endsWith("_carpet") || id.equals("furnace") || id.equals("crafting_table")
                    || id.endsWith("_bed") || id.equals("light_gray_stained_glass_pane")
                    || id.equals("cauldron") || id.equals("brewing_stand");
            case OCEAN_RUIN -> id.contains("prismarine") || id.equals("magma_block")
                    || id.equals("sea_lantern") || id.equals("chest") || id.equals("gravel");
            case PILLAGER_OUTPOST -> id.startsWith("dark_oak_") || id.startsWith("birch_")
                    || id.equals("cobblestone") || id.equals("chest") || id.equals("white_banner")
                    || id.equals("ladder") || id.equals("hay_block") || id.equals("cauldron");
            // This switch has no default, so adding a CrackKind constant will not compile until it
            // is handled here. These kinds never match, so the seed search for them always comes
            // back empty.
            case ABANDONED_CAMP, TRIAL_CHAMBERS, MONUMENT, MANSION,
                 VILLAGE, RUINED_PORTAL, TRAIL_RUINS -> false;
        };
    }

    public static Spotted spot(CrackKind kind) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return new Spotted(null, "No world loaded.");
        Level level = mc.level;
        BlockPos origin = mc.player.blockPosition();
        // The id /locate takes: some kinds are named otherwise in the game, or come in variants.
        String locate = "Use \u00a7f/locate structure minecraft:" + switch (kind) {
            case JUNGLE_TEMPLE -> "jungle_pyramid";
            case OCEAN_RUIN -> "ocean_ruin_cold";
            case VILLAGE -> "village_plains";
            default -> kind.name().toLowerCase(Locale.ROOT);
        } + "\u00a7r instead \u2014 the reply is recorded automatically.";
        // Kinds no block belongs to can't be sighted from their blocks, however close one stands.
        boolean unmarked = switch (kind) {
            case ABANDONED_CAMP, TRIAL_CHAMBERS, MONUMENT, MANSION, VILLAGE, RUINED_PORTAL, TRAIL_RUINS -> true;
            default -> false;
        };
        if (unmarked) return new Spotted(null, kind.displayName + " can't be pinned down from its blocks. " + locate);

        BlockPos seed = findSeedBlock(level, kind, origin);
        if (seed == null) return new Spotted(null,
                "No " + kind.displayName.toLowerCase(Locale.ROOT) + " blocks within "
                + RADIUS + " blocks. Stand closer to it.");

        Blob blob = growFootprint(level, kind, seed);
        if (blob == null) return new Spotted(null,
                "That looks too big to be one structure \u2014 stand nearer its middle.");
        // A kind with a telltale palette needs enough of its blocks, and of its block types, to
        // be told from a few stray ones.
        if (minimumSignature(kind) != Integer.MAX_VALUE && (blob.count() < minimumBlocks(kind)
                || signatureFound(kind, blob.types()) < minimumSignature(kind))) return new Spotted(null,
                "Too little of a " + kind.displayName.toLowerCase(Locale.ROOT)
                + " stands together here to be sure it is one \u2014 stand nearer its middle.");

        Integer bestChunkX = null, bestChunkZ = null;
        int bestSlack = Integer.MAX_VALUE;
        for (int x : new int[]{blob.minX(), blob.maxX()}) {
            for (int z : new int[]{blob.minZ(), blob.maxZ()}) {
                // This is the distance to the nearest multiple of 16. For x = -17, floorMod gives
                // 15, so the slack is min(15, 1) = 1. For x = 32 the slack is 0, and floorDiv(40,
                // 16) picks chunk 2, which starts at x = 32.
                int slackX = Math.min(Math.floorMod(x, 16), 16 - Math.floorMod(x, 16));
                int slackZ = Math.min(Math.floorMod(z, 16), 16 - Math.floorMod(z, 16));
                int slack = slackX + slackZ;
                if (slack < bestSlack) {
                    bestSlack = slack;
                    bestChunkX = Math.floorDiv(x + 8, 16);  // chunk whose boundary is nearest this corner
                    bestChunkZ = Math.floorDiv(z + 8, 16);
                }
            }
        }
        // Only a corner whose slack is within SNAP on both axes combined is accepted.
        if (bestChunkX == null || bestSlack > SNAP) return new Spotted(null,
                "Can't pin this one down exactly. " + locate);

        Sighting sighting = new Sighting(kind, bestChunkX, bestChunkZ);
        if (!sighting.plausible()) return new Spotted(null,
                "Chunk " + bestChunkX + ", " + bestChunkZ + " cannot be a "
                + kind.displayName + " start \u2014 probably the wrong structure.");

        return new Spotted(sighting,
                bestSlack == 0 ? null : "Anchor was " + bestSlack + " off; double-check it.");
    }

    private static BlockPos findSeedBlock(Level level, CrackKind kind, BlockPos origin) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // The vertical window is the player's height ±40, clipped to the world's build limits.
        int loY = Math.max(level.getMinY(), origin.getY() - 40);
        int hiY = Math.min(level.getMaxY(), origin.getY() + 40);
        BlockPos best = null;
        long bestDist = Long.MAX_VALUE;
        // Only horizontal distance ranks candidates, and the strict comparison below keeps the
        // first one met in scan order on a tie.
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                for (int y = loY; y <= hiY; y++) {
                    pos.set(origin.getX() + dx, y, origin.getZ() + dz);
                    if (belongsTo(kind, level.getBlockState(pos))) {
                        long d = (long) dx * dx + (long) dz * dz;
                        if (d < bestDist) {
                            bestDist = d;
                            best = pos.immutable();
                        }
                    }
                }
            }
        }
        return best;
    }

    /** Flood fill outwards, allowing the blob to have dents up to GAP blocks long without splitting.
     *
     *  A wave only travels as far as its remaining depth allows, so a chain of non-matching
     *  blocks stops after GAP steps instead of running across the whole search radius.
     */
    private static Blob growFootprint(Level level, CrackKind kind, BlockPos seed) {
        // Non-matching positions are stored too. A position is queued again only if it is reached
        // with more depth left than before, so each is queued at most three times (depth 2, 1 or
        // 0).
        Map<Long, Integer> remaining = new HashMap<>();  // position -> how much further the wave can go
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        // This runs in step with the position queue. Every add and poll must touch both deques, or
        // depths get paired with the wrong blocks.
        ArrayDeque<Integer> depth = new ArrayDeque<>();

        queue.add(seed);
        depth.add(GAP);
        remaining.put(seed.asLong(), GAP);

        Set<Long> members = new HashSet<>();
        Set<Block> types = new HashSet<>();
        int minX = seed.getX(), maxX = seed.getX(), minZ = seed.getZ(), maxZ = seed.getZ();
        int minY = seed.getY(), maxY = seed.getY();

        while (!queue.isEmpty()) {
            // Exceeding the cap returns null, which the callers read as "too big to be one
            // structure".
            if (remaining.size() > MAX_BLOCKS) return null;
            BlockPos pos = queue.poll();
            int left = depth.poll();

            boolean mine = belongsTo(kind, level.getBlockState(pos));
            // The set check stops a block that is reached again with more depth from being counted
            // twice or widening the bounds twice.
            if (mine && members.add(pos.asLong())) {
                types.add(level.getBlockState(pos).getBlock());
                minX = Math.min(minX, pos.getX());
                maxX = Math.max(maxX, pos.getX());
                minZ = Math.min(minZ, pos.getZ());
                maxZ = Math.max(maxZ, pos.getZ());
                minY = Math.min(minY, pos.getY());
                maxY = Math.max(maxY, pos.getY());
            }

            // A matching block resets the depth. A non-matching one costs a unit of depth.
            // A non-matching one after the depth is spent stops the wave here.
            int onward = mine ? GAP : left - 1;
            // With GAP = 2, a member passes depth 2 on. The next two non-matching blocks leave 1
            // and then 0. A third block is still examined and joins if it matches, so a dent two
            // blocks wide is bridged.
            if (onward < 0) continue;

            for (BlockPos next : neighbours(pos)) {
                // Neighbours are bounded by the seed, not the player, so the fill can reach up to
                // 56 blocks past the seed on each axis.
                if (Math.abs(next.getX() - seed.getX()) > RADIUS
                    || Math.abs(next.getZ() - seed.getZ()) > RADIUS) continue;
                if (next.getY() < level.getMinY() || next.getY() > level.getMaxY()) continue;

                Integer seenWith = remaining.get(next.asLong());
                // Arriving with no more depth than an earlier visit cannot reach anything new, so
                // it is skipped.
                if (seenWith != null && seenWith >= onward) continue;
                remaining.put(next.asLong(), onward);

                queue.add(next);
                depth.add(onward);
            }
        }
        return new Blob(minX, maxX, minY, maxY, minZ, maxZ, members.size(), types);
    }

    private static List<BlockPos> neighbours(BlockPos pos) {
        // There are eight horizontal neighbours including diagonals, plus straight up and down.
        // Vertical diagonals are not followed.
        List<BlockPos> out = new ArrayList<>(10);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) continue;
                out.add(pos.offset(dx, 0, dz));
            }
        }
        out.add(pos.above());
        out.add(pos.below());
        return out;
    }
}
