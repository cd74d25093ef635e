package name.modid.client.crack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import name.modid.VeinSim;
import name.modid.client.WorldKey;
import name.modid.client.config.ConfigManager;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * The continuous detector behind {@linkplain CrackRunner auto-crack}.
 *
 * <p>While the player walks around, this scans the loaded chunks nearby for
 * the blocks that give each kind of structure away. When a whole, believable
 * structure is recognised there, the sighting goes to {@link CrackData}. Once
 * enough sightings from enough biomes are held, a crack is started on its own.
 */
public final class AutoSpotter {

    private AutoSpotter() {}

    /** The kinds {@link StructureSpotter} reads straight off the blocks, plus the footprint each one has. */
    private record Fixed(CrackKind kind, int sizeX, int sizeZ, boolean rotates) {
        /** The footprint the kind can occupy — both ways round for the ones placed at a random rotation. */
        List<int[]> footprints() {
            if (!rotates || sizeX == sizeZ) return List.of(new int[] {sizeX, sizeZ});
            return List.of(new int[] {sizeX, sizeZ}, new int[] {sizeZ, sizeX});
        }
    }

    private static final List<Fixed> FIXED = List.of(
            new Fixed(CrackKind.DESERT_PYRAMID, 21, 21, false), // 21x21, never turned
            new Fixed(CrackKind.JUNGLE_TEMPLE, 12, 15, true),  // 12x15 or 15x12
            new Fixed(CrackKind.SWAMP_HUT, 7, 9, true));       // 7x9 or 9x7

    /** Chunks fully scanned per sweep. */
    private static final int CHUNKS_PER_SWEEP = 12;

    /** Client ticks between sweeps. */
    private static final int SWEEP_INTERVAL_TICKS = 1;

    /** Blocks scanned below a chunk's low ground. */
    private static final int BELOW_SURFACE = 32;

    /** Blocks scanned above a chunk's highest surface. */
    private static final int ABOVE_SURFACE = 20;

    /** Which of a chunk's 256 sorted column floors, counted from the lowest, is taken as its low ground. */
    private static final int LOW_COLUMNS = 32;

    /** Distinct biomes the sightings must come from before a crack starts on its own. */
    private static final int AUTO_CRACK_BIOMES = 8;

    /** How far the best chunk's fit must lead the runner-up's to be believed. */
    private static final double MARGIN = 0.15;

    /** Roughly how many template blocks are sampled per placement. */
    private static final int MAX_SAMPLES = 120;

    /** Placements scored for one trigger block before giving up on it. */
    private static final int MAX_CANDIDATES = 512;

    /** Template positions of the trigger block tried per shape. */
    private static final int MAX_OFFSETS_PER_BLOCK = 24;

    /** Trigger blocks investigated per kind in one chunk before the kind is given up there. */
    private static final int ATTEMPTS_PER_KIND = 24;

    /** The vertical band worth scanning in a chunk: from below its low ground to above its highest surface. */
    private static int[] window(ChunkAccess chunk) {
        int[] floors = new int[256];
        int n = 0;
        int highest = Integer.MIN_VALUE;
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int surface = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
                int floor = chunk.getHeight(Heightmap.Types.OCEAN_FLOOR, x, z);
                // Taking the lower of the two heights lets an underwater column count its sea
                // floor rather than the water surface.
                floors[n++] = Math.min(surface, floor);
                highest = Math.max(highest, surface + ABOVE_SURFACE);
            }
        }
        // After sorting, index 32 is the 33rd lowest floor. The lowest 32 columns, such as a pit
        // or a ravine edge, therefore cannot drag the band down. A floor of 60 there gives a low
        // edge of 28.
        Arrays.sort(floors);
        return new int[] {floors[LOW_COLUMNS] - BELOW_SURFACE, highest};
    }

    /** The fit a placement needs to be believed. */
    private static double threshold(CrackKind kind) {
        return 0.6;
    }

    /**
     * Called every client tick: sweeps the chunks around the player for
     * structures, and starts a crack once enough are known.
     *
     * <p>Chunks swept before the templates had loaded are judged again once
     * they arrive.
     */
    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || !ConfigManager.getConfig().autoCrack) return;
        // A known seed leaves nothing to detect, unless the detection tester is running.
        if (ConfigManager.getConfig().worldSeed != 0L && !DetectionTester.testing()) return;

        if (mc.level.dimension() != Level.OVERWORLD) return; // the cracker only reads these from Overworld
        String world = WorldKey.current();
        // A world change clears every per-world table, so chunk keys from the previous world
        // cannot suppress scanning in this one.
        if (!world.equals(scannedWorld)) {
            reset();
            scannedWorld = world;
        }
        if (++tick % SWEEP_INTERVAL_TICKS != 0) return;

        // Start loading the templates.
        if (!TemplateShapes.ready()) TemplateShapes.shapes(CrackKind.SHIPWRECK);
        if (!hadTemplates && TemplateShapes.ready()) {
            hadTemplates = true;
            if (!looked.isEmpty()) {
                VeinSim.LOGGER.info("[VeinSim] Templates ready — re-checking the {} chunk(s) swept before they arrived.", looked.size());
                // Clearing looked makes every chunk eligible again, so the template kinds get
                // judged where they were passed over before.
                looked.clear();
            }
        }

        // Sweeps is counted before sweeping, so chunks judged now are stamped with this sweep's
        // number.
        sweeps++;
        sweep(mc);
        maybeStartCrack();
    }

    /**
     * A newly loaded chunk may complete a structure reaching into its
     * neighbours, so the chunks around it are opened for another look.
     */
    public static void chunkArrived(int chunkX, int chunkZ) {
        // An empty table has nothing to reopen, so the 25 removals are skipped.
        if (looked.isEmpty()) return;
        for (int dx = -MARGIN_CHUNKS; dx <= MARGIN_CHUNKS; dx++) {
            for (int dz = -MARGIN_CHUNKS; dz <= MARGIN_CHUNKS; dz++) {
                // Keys pack the chunk x into the high 32 bits and the chunk z, masked, into the
                // low 32, so a negative z cannot sign-extend over x: x 1, z -1 gives
                // 0x00000001FFFFFFFF. Every key into looked must be built the same way, or
                // removals here miss.
                looked.remove(((long) (chunkX + dx) << 32) | ((chunkZ + dz) & 0xFFFFFFFFL));
            }
        }
    }

    /** How far around a chunk its neighbours must be loaded, and are reopened when one arrives. */
    private static final int MARGIN_CHUNKS = 2;

    /** Chunks within this ring of the player are judged again from time to time. */
    private static final int RECHECK_RADIUS = 4;
    /** A near chunk is worth re-judging once this many sweeps have passed. */
    private static final int RECHECK_SWEEPS = 100;

    public static void reset() {
        looked.clear();
        reported.clear();
        // lastTried returns to 0 so the new world can start its own crack.
        lastTried = 0;
        // Starting with the current readiness keeps template arrival from triggering a needless
        // re-check when the templates were already loaded.
        hadTemplates = TemplateShapes.ready();
    }
    /** Chunk key to the last sweep it was judged on. */
    private static final java.util.Map<Long, Integer> looked = new java.util.HashMap<>();
    private static String scannedWorld = "";
    private static int tick;
    /** Increments once per sweep — the clock {@link #looked} ages against. */
    private static int sweeps;
    /** Whether the templates were ready — see {@link #tick}. */
    private static boolean hadTemplates;

    /** Examine the unjudged chunks closest to the player, within the scan radius. */
    private static void sweep(Minecraft mc) {
        ChunkPos here = mc.player.chunkPosition();
        int budget = CHUNKS_PER_SWEEP;
        // Rings grow by Chebyshev distance, so the nearest unjudged chunks take the budget first.
        for (int ring = 0; ring <= SCAN_RADIUS && budget > 0; ring++) {
            for (int dx = -ring; dx <= ring && budget > 0; dx++) {
                for (int dz = -ring; dz <= ring && budget > 0; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue; // the ring's edge only
                    int cx = (here.getMinBlockX() >> 4) + dx;
                    int cz = (here.getMinBlockZ() >> 4) + dz;
                    long key = ((long) cx << 32) | (cz & 0xFFFFFFFFL);
                    Integer at = looked.get(key);
                    // A judged chunk is looked at again only when near and a while has passed.
                    if (at != null && !(ring <= RECHECK_RADIUS && sweeps - at >= RECHECK_SWEEPS)) continue;
                    // A structure may reach into the neighbours, so they must be loaded.
                    if (!surroundingsLoaded(mc, cx, cz)) continue;
                    // A chunk is marked only once its neighbours are loaded. One skipped for
                    // unloaded neighbours costs no budget and is tried again on the next sweep.
                    looked.put(key, sweeps);
                    budget--;
                    examine(mc, cx, cz, ring <= RECHECK_RADIUS);
                }
            }
        }
    }

    /**
     * This radius is 17 by 17, or 289 chunks. At 12 per sweep, a first full pass takes 25 sweeps.
     */
    private static final int SCAN_RADIUS = 8;

    private static boolean surroundingsLoaded(Minecraft mc, int cx, int cz) {
        // A margin of 2 means 25 chunks must be loaded.
        for (int dx = -MARGIN_CHUNKS; dx <= MARGIN_CHUNKS; dx++) {
            for (int dz = -MARGIN_CHUNKS; dz <= MARGIN_CHUNKS; dz++) {
                if (!mc.level.hasChunk(cx + dx, cz + dz)) return false;
            }
        }
        return true;
    }

    /**
     * Scans a chunk's band for trigger blocks and investigates each kind they
     * may belong to. Near chunks log why a kind seen there was not recorded.
     */
    private static void examine(Minecraft mc, int cx, int cz, boolean nearby) {
        ChunkAccess chunk = mc.level.getChunk(cx, cz);
        Map<Block, List<CrackKind>> triggers = triggers();
        BlockPos.MutableBlockPos scratch = new BlockPos.MutableBlockPos();
        Map<CrackKind, Integer> attempts = new HashMap<>();
        Set<CrackKind> settled = new HashSet<>();
        Map<CrackKind, Miss> unexplained = new HashMap<>();
        int[] band = window(chunk);
        int lo = Math.max(mc.level.getMinY(), band[0]);
        int hi = Math.min(mc.level.getMaxY(), band[1]);
        int y = hi;
        while (y >= lo) {
            int index = mc.level.getSectionIndex(y);
            // Each pass covers one section, from y down to the section's bottom or to lo. With y
            // 70, the bottom is 64, and the next pass starts at 63.
            int stop = Math.max(lo, SectionPos.sectionToBlockCoord(mc.level.getSectionYFromSectionIndex(index)));
            // A y outside the chunk's sections yields no section, and that stretch is skipped
            // without reading blocks.
            LevelChunkSection section = index >= 0 && index < chunk.getSections().length
                    ? chunk.getSection(index) : null;
            // Sections holding none of the trigger blocks are skipped whole.
            if (section != null && !section.hasOnlyAir()
                    && section.maybeHas(state -> triggers.containsKey(state.getBlock()))) {
                for (int by = y; by >= stop; by--) {
                    for (int x = 0; x < 16; x++) {
                        for (int z = 0; z < 16; z++) {
                            scratch.set((cx << 4) + x, by, (cz << 4) + z);
                            Block block = mc.level.getBlockState(scratch).getBlock();
                            List<CrackKind> kinds = triggers.get(block);
                            if (kinds == null) continue;
                            for (CrackKind kind : kinds) {
                                // A settled kind is skipped for every remaining trigger in this
                                // chunk, including triggers shared with other kinds.
                                if (settled.contains(kind)) continue;
                                // The count rises before any investigation, so at most
                                // ATTEMPTS_PER_KIND triggers are investigated; the next one
                                // settles the kind.
                                if (attempts.merge(kind, 1, Integer::sum) > ATTEMPTS_PER_KIND) {
                                    settled.add(kind);
                                    continue;
                                }
                                // The position is copied because scratch is reused for every
                                // block.
                                if (investigate(mc, kind, scratch.immutable(), block, unexplained)) {
                                    settled.add(kind);
                                }
                            }
                        }
                    }
                }
            }
            y = stop - 1;
        }
        if (nearby) reportMisses(cx, cz, unexplained);
    }

    private static Map<Block, List<CrackKind>> triggers;

    /** Whether {@link #triggers} was built with the templates loaded; it is rebuilt once they are. */
    private static boolean triggersHaveTemplates;

    /** Below this fit the reason says the structure is mostly missing rather than mismatched. */
    private static final double MIN_PRESENCE = 0.45;

    /** The share of an ocean ruin's water and air that must be water. */
    private static final double RUIN_WATER_SHARE = 0.5;

    private static final java.util.Set<String> reported = new java.util.HashSet<>();

    /**
     * Why structures were passed over, said once each.
     *
     * <p>Memory is bounded: a long session walks past many matching blocks, and
     * unbounded dedupe would be unbounded memory.
     */
    private static final int MAX_REPORTED = 512;

    /** Logs, once each, why a kind whose blocks were seen in a chunk was not recorded. */
    private static void reportMisses(int cx, int cz, Map<CrackKind, Miss> unexplained) {
        for (var e : unexplained.entrySet()) {
            Miss miss = e.getValue();
            String reason = miss.verdict().reason();
            if (reason == null) continue;
            // The key includes the chunk, so the same reason in another chunk is logged again
            // until MAX_REPORTED distinct lines are held.
            if (!sayOnce(cx + ":" + cz + ":" + e.getKey() + ":" + reason)) continue;
            VeinSim.LOGGER.info("[VeinSim] chunk {}, {} has {} blocks but no sighting: {} §7(from {} at {}, {}, {})",
                    cx, cz, e.getKey().displayName, reason, name(miss.block()),
                    miss.at().getX(), miss.at().getY(), miss.at().getZ());
        }
    }

    /**
     * Records that a reason was reported, answering whether to log it. Check and
     * record are one decision, so a full table stops the logging instead of
     * repeating the same line.
     */
    private static boolean sayOnce(String line) {
        // Size is checked first and add() is skipped once the table is full, so from then on
        // nothing new is logged.
        return reported.size() < MAX_REPORTED && reported.add(line);
    }

    /** The block's registry name — what a log reader can actually look up. */
    private static String name(Block block) {
        return block.builtInRegistryHolder().key().identifier().getPath();
    }

    /** A kind that was not recorded: why, and the block it was looked for from. */
    private record Miss(Verdict verdict, Block block, BlockPos at) {}

    /**
     * The block at a position, or {@code null} when the ground cannot be read
     * there.
     */
    public interface Ground {
        Block at(int x, int y, int z);
    }

    /**
     * Each trigger block and the kinds it may belong to. Built lazily, and
     * rebuilt once the templates have loaded.
     */
    private static Map<Block, List<CrackKind>> triggers() {
        // The cache is reused when it was built with templates, or while they are still missing
        // and a rebuild would produce the same map. It is rebuilt exactly once, when they arrive.
        if (triggers != null && (triggersHaveTemplates || !TemplateShapes.ready())) {
            return triggers;
        }
        Map<Block, List<CrackKind>> map = new HashMap<>();
        for (Fixed fixed : FIXED) {
            for (Block block : StructureSpotter.triggers(fixed.kind())) {
                map.computeIfAbsent(block, b -> new ArrayList<>()).add(fixed.kind());
            }
        }
        for (CrackKind kind : TemplateShapes.kinds()) {
            for (Block block : TemplateShapes.triggers(kind)) {
                List<CrackKind> kinds = map.computeIfAbsent(block, b -> new ArrayList<>());
                // A block listed by both a fixed kind and a template kind is added only once here;
                // add below does no such check.
                if (!kinds.contains(kind)) kinds.add(kind);
            }
        }
        // Further blocks that nominate the template kinds.
        add(map, CrackKind.SHIPWRECK, Blocks.CHEST);
        add(map, CrackKind.IGLOO, Blocks.FURNACE, Blocks.CRAFTING_TABLE);
        add(map, CrackKind.OCEAN_RUIN, Blocks.CHEST, Blocks.SEA_LANTERN, Blocks.POLISHED_GRANITE,
                Blocks.CUT_SANDSTONE, Blocks.CHISELED_STONE_BRICKS, Blocks.CRACKED_STONE_BRICKS);
        triggers = map;
        triggersHaveTemplates = TemplateShapes.ready();
        return map;
    }

    private static void add(Map<Block, List<CrackKind>> map, CrackKind kind, Block... blocks) {
        for (Block block : blocks) {
            map.computeIfAbsent(block, b -> new ArrayList<>()).add(kind);
        }
    }

    /** Whether the kind is settled for this chunk: recorded, or not worth trying again. */
    private static boolean investigate(Minecraft mc, CrackKind kind, BlockPos trigger, Block block,
                                       Map<CrackKind, Miss> unexplained) {
        // Template kinds are tried before the fixed list, so a kind in both takes the template
        // path.
        if (TemplateShapes.kinds().contains(kind)) return matchTemplate(mc, kind, trigger, block, unexplained);
        for (Fixed fixed : FIXED) if (fixed.kind() == kind) {
            return matchFixed(mc, fixed, trigger, block, unexplained);
        }
        // A kind with no matcher stays unsettled, so it uses up its attempts in each chunk.
        return false;
    }

    /** A believed placement of a kind: the sighting, its box and its fit. */
    public record Match(Sighting sighting, int[] box, double score) {}

    /**
     * The outcome of judging a placement: a match, or the reason there is
     * none, together with the best and runner-up fits.
     */
    public record Verdict(Match match, String reason, double best, double runnerUp) {}

    /** Judges a template kind at a trigger block and records it, keeping the reason when it cannot. */
    private static boolean matchTemplate(Minecraft mc, CrackKind kind, BlockPos trigger, Block block,
                                         Map<CrackKind, Miss> unexplained) {
        Level level = mc.level;
        BlockPos.MutableBlockPos scratch = new BlockPos.MutableBlockPos();
        // Out-of-height or unloaded positions answer null. That makes fit() return null and score
        // -1, counted as unloaded.
        Ground ground = (x, y, z) -> {
            if (y < level.getMinY() || y > level.getMaxY()) return null;
            if (!level.hasChunkAt(x, z)) return null;
            scratch.set(x, y, z);
            return level.getBlockState(scratch).getBlock();
        };
        Verdict verdict = judge(kind, trigger, block, ground);
        Match match = verdict.match();
        if (match == null) {
            Miss held = unexplained.get(kind);
            // The miss with the highest best fit among this chunk's triggers is kept. Unscored
            // verdicts at -1 yield to any scored one, and on ties the first is kept.
            if (held == null || verdict.best() > held.verdict().best()) {
                unexplained.put(kind, new Miss(verdict, block, trigger));
            }
            // False leaves the kind open, so the chunk's other triggers of this kind still get
            // tried.
            return false;
        }
        if (record(match.sighting(), match.box(), match.score())) {
            unexplained.remove(kind);
            return true;
        }
        // Believed, but refused on recording: keep why.
        unexplained.put(kind, new Miss(new Verdict(null,
                refusal(mc, kind, match.box()), verdict.best(), verdict.runnerUp()), block, trigger));
        return false;
    }

    /** The believed placement, or {@code null} when there is none. */
    public static Match resolve(CrackKind kind, BlockPos trigger, Block block, Ground ground) {
        return judge(kind, trigger, block, ground).match();
    }

    /**
     * Scores every chunk-aligned placement of the kind's shapes that puts the
     * trigger block where the template has one, keeps the best per chunk, and
     * believes the winner only when it fits well enough and clearly ahead of
     * the runner-up.
     */
    public static Verdict judge(CrackKind kind, BlockPos trigger, Block block, Ground ground) {
        List<TemplateShapes.Shape> shapes = TemplateShapes.shapes(kind);
        if (shapes.isEmpty()) return new Verdict(null, "templates not loaded yet", -1, -1);
        java.util.Map<Long, Double> voteFit = new java.util.HashMap<>();
        java.util.Map<Long, TemplateShapes.Shape> voteShape = new java.util.HashMap<>();
        java.util.Map<Long, BlockPos> voteAnchor = new java.util.HashMap<>();
        java.util.Set<Long> anchors = new java.util.HashSet<>();
        int candidates = 0;
        int aligned = 0;
        int outOfKind = 0;
        int unloaded = 0;
        for (TemplateShapes.Shape shape : shapes) {
            List<BlockPos> onBlock = shape.byBlock().get(block);
            if (onBlock == null) continue;
            int tested = 0;
            for (BlockPos offset : onBlock) {
                if (tested == MAX_OFFSETS_PER_BLOCK) break;
                tested++;
                int ax = trigger.getX() - offset.getX();
                int az = trigger.getZ() - offset.getZ();
                // The & 15 mask also holds for negative coordinates: -16 & 15 is 0, while -15 & 15
                // is 1.
                if ((ax & 15) != 0 || (az & 15) != 0) continue; // worldgen plants structures on chunks
                int ay = trigger.getY() - offset.getY();
                if (!shape.fitsPaletteAt(new BlockPos(ax, ay, az))) continue;

                long key = anchorKey(ax, ay, az, shape);
                // One anchor and shape can be reached from several template offsets of the same
                // block. It is scored once, and only new placements count towards MAX_CANDIDATES.
                if (!anchors.add(key)) continue;
                aligned++;
                // Going past the cap abandons the whole judgement, even when some placements have
                // already scored.
                if (++candidates > MAX_CANDIDATES) {
                    return new Verdict(null,
                            "too many possible placements to check", -1, -1);
                }

                // The arithmetic shift floors, so anchor x -16 lies in chunk -1 and not 0.
                Sighting sighting = new Sighting(kind, ax >> 4, az >> 4);
                if (!sighting.plausible()) {
                    outOfKind++;
                    continue;
                }
                double score = score(ground, shape, ax, ay, az);
                if (score < 0) {
                    unloaded++;
                    continue;
                }
                // Votes are keyed per chunk, the same way as looked, so every anchor inside one
                // chunk competes for a single vote.
                long here = ((long) (ax >> 4) << 32) | ((az >> 4) & 0xFFFFFFFFL);
                double prior = voteFit.getOrDefault(here, -1.0);
                // The comparison is strict, so the first of two equal scores keeps the chunk. The
                // -1 default lets any readable score in.
                if (score > prior) {
                    voteFit.put(here, score);
                    voteShape.put(here, shape);
                    voteAnchor.put(here, new BlockPos(ax, ay, az));
                }
            }
        }
        if (voteFit.isEmpty()) {
            // Causes are checked in this order, so unloaded ground is named ahead of impossible
            // start chunks whenever both occurred.
            String why = aligned == 0 ? "no chunk-aligned placement fits that block"
                    : unloaded > 0 ? "the chunks it would cover are not all loaded"
                    : outOfKind > 0 ? "every placement lands where this kind cannot start"
                    : "nothing to score";
            return new Verdict(null, why, -1, -1);
        }
        // Rank the chunks, not the anchors: only the best placement inside each chunk votes.
        long picked = 0;
        double best = -1;
        double runnerUp = -1;
        // The top two are found in a single pass. An exact tie lands in runnerUp through the else
        // branch, which makes the margin 0, so the placement is refused.
        for (var e : voteFit.entrySet()) {
            if (e.getValue() > best) { runnerUp = best; best = e.getValue(); picked = e.getKey(); }
            else if (e.getValue() > runnerUp) runnerUp = e.getValue();
        }
        double need = threshold(kind);
        // For example, a best of 0.50 against 0.6 reads "50% of what is there fits". A best of
        // 0.40, below MIN_PRESENCE, reads "of it is there" instead.
        if (best < need) {
            return new Verdict(null, String.format(Locale.ROOT,
                    "best placement only %.0f%% %s, %.0f%% needed", best * 100,
                    best < MIN_PRESENCE ? "of it is there" : "of what is there fits", need * 100), best, runnerUp);
        }
        // This check applies only when a second chunk scored at all. For example, 0.90 against
        // 0.80 differs by 0.10, below 0.15, and is refused; 0.90 against 0.70 is believed.
        if (runnerUp >= 0 && best - runnerUp < MARGIN) {
            return new Verdict(null, String.format(Locale.ROOT,
                    "two chunks fit almost equally well (%.0f%% and %.0f%%)",
                    best * 100, runnerUp * 100), best, runnerUp);
        }
        TemplateShapes.Shape won = voteShape.get(picked);
        // Hand over the anchor that won this chunk, not the trigger it was reached from.
        BlockPos anchor = voteAnchor.get(picked);
        // Boxes are inclusive corners in the order minX, minY, minZ, maxX, maxY, maxZ. matchFixed
        // builds the same layout, and the surface checks read box[4] as the top.
        Match match = new Match(new Sighting(kind, anchor.getX() >> 4, anchor.getZ() >> 4),
                new int[] {anchor.getX() + won.minX(), anchor.getY() + won.minY(), anchor.getZ() + won.minZ(),
                        anchor.getX() + won.maxX(), anchor.getY() + won.maxY(), anchor.getZ() + won.maxZ()},
                best);
        return new Verdict(match, null, best, runnerUp);
    }

    /** Identifies one placement of one shape. */
    private static long anchorKey(int x, int y, int z, TemplateShapes.Shape shape) {
        long hash = (x * 31L + y) * 31L + z;
        return hash * 31L + shape.name().hashCode() * 4L + shape.rotation().ordinal();
    }

    /** Blocks that neither confirm nor contradict a placement: fluids, air, natural ground and sea plants. */
    private static boolean saysNothing(Block block) {
        return block == Blocks.WATER || block == Blocks.AIR || block == Blocks.CAVE_AIR
                || block == Blocks.SAND || block == Blocks.GRAVEL || block == Blocks.DIRT
                || block == Blocks.CLAY || block == Blocks.STONE || block == Blocks.DEEPSLATE
                || block == Blocks.SEAGRASS || block == Blocks.TALL_SEAGRASS
                || block == Blocks.KELP || block == Blocks.KELP_PLANT;
    }

    /**
     * Samples a placement against the world: agreement among the blocks that
     * say something, and presence among all sampled, or {@code null} when a
     * sample could not be read.
     */
    private static double[] fit(Ground ground, TemplateShapes.Shape shape, int ax, int ay, int az) {
        int size = shape.size();
        // The stride spreads about MAX_SAMPLES samples over the template. A size of 1000 gives
        // stride 8 and 125 samples, while a size of 100 gives stride 1 and all 100.
        int stride = Math.max(1, size / MAX_SAMPLES);
        int compared = 0;
        int found = 0;
        int inVain = 0;
        for (int i = 0; i < size; i += stride) {
            BlockPos offset = shape.offsets().get(i);
            Block actual = ground.at(ax + offset.getX(), ay + offset.getY(), az + offset.getZ());
            if (actual == null) {
                // One unreadable sample and the placement is unknown — not
                // extrapolated from the blocks that did load.
                return null;
            }
            compared++;
            // Samples are compared by index, so offsets() and blocks() must be parallel lists of
            // equal length.
            if (actual == shape.blocks().get(i)) found++;
            else if (!saysNothing(actual)) inVain++;
        }
        // This is reached only for an empty shape, since any unreadable sample has already
        // returned.
        if (compared == 0) return null;
        // For example, 90 matching blocks out of 120 samples gives a presence of 0.75.
        double presence = (double) found / compared;
        // Blocks that say nothing are left out of agreement: 90 found and 10 contradicting give
        // 0.9, however much water was sampled.
        double agreement = (found + inVain) == 0
                ? 0.0
                : (double) found / (found + inVain);
        return new double[] {agreement, presence};
    }

    /** The placement's fit, or -1 when the ground could not be read. */
    private static double score(Ground ground, TemplateShapes.Shape shape, int ax, int ay, int az) {
        double[] fit = fit(ground, shape, ax, ay, az);
        if (fit == null) return -1.0;
        return combine(fit[0], fit[1]);
    }

    private static double combine(double agreement, double presence) {
        return presence;
    }

    /**
     * Recognises one of the fixed-size kinds by the connected blocks grown
     * from the trigger, and finds the one chunk corner its footprint can start
     * at.
     */
    private static boolean matchFixed(Minecraft mc, Fixed fixed, BlockPos trigger, Block block,
                                      Map<CrackKind, Miss> unexplained) {
        int maxSize = Math.max(fixed.sizeX(), fixed.sizeZ());
        StructureSpotter.Blob blob = StructureSpotter.grow(mc.level, fixed.kind(), trigger, maxSize);
        if (blob == null) {
            return note(unexplained, fixed.kind(), block, trigger, "its blocks sprawl further than one structure can " +
                    "— a player build, or it is joined onto one");
        }
        int need = StructureSpotter.minimumBlocks(fixed.kind());
        if (blob.count() < need) {
            note(unexplained, fixed.kind(), block, trigger, "only " + blob.count() + " of its blocks stand together, " + need + " needed");
            return false;
        }

        // How many of the block types a kind always has must still be standing.
        int signature = StructureSpotter.signatureFound(fixed.kind(), blob.types());
        int needSignature = StructureSpotter.minimumSignature(fixed.kind());
        if (signature < needSignature) {
            return note(unexplained, fixed.kind(), block, trigger, "only " + signature
                    + " of its telltale block types are left, " + needSignature + " needed");
        }

        // The chunk corners the footprint can start at and still cover all of it.
        List<int[]> corners = new ArrayList<>();
        java.util.Set<Long> shifts = new java.util.HashSet<>();
        for (int[] footprint : fixed.footprints()) {
            int fx = footprint[0];
            int fz = footprint[1];
            // The candidate chunk corners run from the lowest one whose footprint still reaches
            // the blob's far edge to the one holding its near edge. With a blob spanning x 97..115
            // and a width of 21, they are floorDiv(95, 16) = 5 and floorDiv(97, 16) = 6, so
            // origins 80 and 96.
            for (int cx = Math.floorDiv(blob.maxX() - fx + 1, 16); cx <= Math.floorDiv(blob.minX(), 16); cx++) {
                for (int cz = Math.floorDiv(blob.maxZ() - fz + 1, 16); cz <= Math.floorDiv(blob.minZ(), 16); cz++) {
                    int originX = cx * 16;
                    int originZ = cz * 16;
                    // The floorDiv bounds are only chunk-granular, so each candidate must still
                    // contain the whole blob. In the example above, origin 80 covers only 80..100
                    // and is dropped, while origin 96 covers 96..116 and is kept.
                    if (blob.minX() < originX || blob.maxX() > originX + fx - 1
                            || blob.minZ() < originZ || blob.maxZ() > originZ + fz - 1) continue;
                    // The same corner reached through both orientations counts once, keeping the
                    // first footprint's size. Without this, a corner fitting both ways would read
                    // as two corners and be refused.
                    if (shifts.add(((long) cx << 32) | (cz & 0xFFFFFFFFL))) corners.add(new int[] {cx, cz, fx, fz});
                }
            }
        }
        // Both zero and several corners refuse the sighting, because only one start chunk can be
        // handed on.
        if (corners.size() != 1) {
            return note(unexplained, fixed.kind(), block, trigger, "what is left of it fits " + corners.size()
                    + " chunk corners, so its start chunk cannot be told (footprint " + (blob.maxX() - blob.minX() + 1)
                    + "×" + (blob.maxZ() - blob.minZ() + 1) + ", against a " + fixed.sizeX() + "×" + fixed.sizeZ()
                    + (fixed.rotates() ? " turned either way)" : ")"));
        }
        int cx = corners.get(0)[0];
        int cz = corners.get(0)[1];
        int fx = corners.get(0)[2];
        int fz = corners.get(0)[3];

        // The horizontal extent comes from the footprint, while the vertical extent comes from the
        // blob alone.
        int[] box = new int[] {cx * 16, blob.minY(), cz * 16, cx * 16 + fx - 1, blob.maxY(), cz * 16 + fz - 1};
        Sighting sighting = new Sighting(fixed.kind(), cx, cz);
        // Fixed kinds have no sampled fit, so a recognised one always scores 1.0.
        if (record(sighting, box, 1.0)) {
            unexplained.remove(fixed.kind());
            return true;
        }
        return note(unexplained, fixed.kind(), block, trigger, refusal(mc, fixed.kind(), box));
    }

    /** Keeps the first reason a kind was not recorded; the kind counts as settled. */
    private static boolean note(Map<CrackKind, Miss> unexplained, CrackKind kind, Block block, BlockPos at,
                                String reason) {
        // Only the first reason is kept. Returning true settles a fixed kind after any miss,
        // unlike template misses.
        unexplained.putIfAbsent(kind, new Miss(new Verdict(null, reason, -1, -1), block, at));
        return true;
    }

    /** How much ground may stand above a kind's box while it still counts as at the surface. */
    private static int coverAllowance(CrackKind kind) {
        return switch (kind) {
            case JUNGLE_TEMPLE, SWAMP_HUT -> 32;
            default -> 24;
        };
    }

    /** Whether the ground over some part of the box is low enough; an unreadable box counts as yes. */
    private static boolean atTheSurface(Minecraft mc, CrackKind kind, int[] box) {
        int clearest = Integer.MAX_VALUE;
        // Every second column is read, trading precision for fewer lookups.
        for (int x = box[0]; x <= box[3]; x += 2) {
            for (int z = box[2]; z <= box[5]; z += 2) {
                if (mc.level.hasChunkAt(x, z)) {
                    // OCEAN_FLOOR is taken so water above the box does not count as cover.
                    // Clearest ends up as the lowest ground found over the box.
                    clearest = Math.min(clearest, mc.level.getHeight(Heightmap.Types.OCEAN_FLOOR, x, z));
                }
            }
        }
        if (clearest == Integer.MAX_VALUE) return true;
        // With a top of 70, a jungle temple passes when ground somewhere over it is at most 102.
        return clearest <= box[4] + coverAllowance(kind);
    }

    /** Whether enough of the box's water and air is water; an unreadable box counts as yes. */
    private static boolean underWater(Minecraft mc, int[] box) {
        int water = 0;
        int air = 0;
        BlockPos.MutableBlockPos scratch = new BlockPos.MutableBlockPos();
        for (int x = box[0]; x <= box[3]; x += 2) {
            for (int z = box[2]; z <= box[5]; z += 2) {
                if (!mc.level.hasChunkAt(x, z)) continue;
                // Every second block on all three axes is read. Solid blocks count neither way.
                for (int y = box[1]; y <= box[4]; y += 2) {
                    scratch.set(x, y, z);
                    Block block = mc.level.getBlockState(scratch).getBlock();
                    if (block == Blocks.WATER) water++;
                    else if (block == Blocks.AIR || block == Blocks.CAVE_AIR) air++;
                }
            }
        }
        if (water + air == 0) return true;
        // For example, 30 water against 20 air passes, because 30 is at least half of 50.
        return water >= (water + air) * RUIN_WATER_SHARE;
    }

    /** Blocks of ruined portals, spawner rooms and the like, which can fit another kind's palette. */
    private static final Set<Block> OTHER_STRUCTURES = Set.of(
            Blocks.OBSIDIAN, Blocks.CRYING_OBSIDIAN,
            Blocks.NETHERRACK,
            Blocks.GOLD_BLOCK,
            Blocks.NETHER_BRICKS,
            Blocks.SPAWNER, Blocks.TRIAL_SPAWNER);

    /** How many sightings were held when a crack was last started on its own. */
    private static int lastTried;

    /** Chunks around the player that {@link #inspect} looks at. */
    private static final int INSPECT_RADIUS = 1;
    /** Trigger blocks {@link #inspect} keeps per kind. */
    private static final int INSPECT_LEADS = 32;

    /** Whether no other structure's blocks stand inside the box. */
    private static boolean nothingElseHere(Minecraft mc, CrackKind kind, int[] box) {
        Set<Block> own = TemplateShapes.palette(kind);
        if (own.isEmpty()) return true;
        BlockPos.MutableBlockPos scratch = new BlockPos.MutableBlockPos();
        // Unlike the surface and water checks, this one reads every block in the box.
        for (int x = box[0]; x <= box[3]; x++) {
            for (int z = box[2]; z <= box[5]; z++) {
                if (!mc.level.hasChunkAt(x, z)) continue;
                for (int y = box[1]; y <= box[4]; y++) {
                    scratch.set(x, y, z);
                    Block block = mc.level.getBlockState(scratch).getBlock();
                    // A block from the list that is also in the kind's own palette does not count
                    // against it.
                    if (OTHER_STRUCTURES.contains(block) && !own.contains(block)) return false;
                }
            }
        }
        return true;
    }

    private static List<TagKey<Biome>> biomeTags(CrackKind kind) {
        return switch (kind) {
            case JUNGLE_TEMPLE -> List.of(BiomeTags.HAS_JUNGLE_TEMPLE);
            case SWAMP_HUT -> List.of(BiomeTags.HAS_SWAMP_HUT);
            case SHIPWRECK -> List.of(BiomeTags.HAS_SHIPWRECK, BiomeTags.HAS_SHIPWRECK_BEACHED);
            case OCEAN_RUIN -> List.of(BiomeTags.HAS_OCEAN_RUIN_COLD, BiomeTags.HAS_OCEAN_RUIN_WARM);
            case IGLOO -> List.of(BiomeTags.HAS_IGLOO);
            case DESERT_PYRAMID -> List.of(BiomeTags.HAS_DESERT_PYRAMID);
            case PILLAGER_OUTPOST -> List.of(BiomeTags.HAS_PILLAGER_OUTPOST);
            default -> List.of();
        };
    }

    /**
     * Judges the believed placement against the biomes the kind may generate
     * in.
     *
     * <p>One yes is enough: any sample carrying one of the kind's tags clears
     * it. Tags that no registered biome wears abstain, so a datapack placing a
     * kind somewhere new cannot cost that kind its recordings.
     */
    private static boolean biomeAllows(Minecraft mc, CrackKind kind, int[] box) {
        List<TagKey<Biome>> tags = biomeTags(kind);
        if (tags.isEmpty()) return true;
        Registry<Biome> biomes = mc.level.registryAccess().lookupOrThrow(Registries.BIOME);
        boolean anyRegistered = false;
        for (TagKey<Biome> tag : tags) {
            // All tags are checked, and any one with a registered biome makes the check apply.
            if (biomes.getTagOrEmpty(tag).iterator().hasNext()) anyRegistered = true;
        }
        if (!anyRegistered) return true;
        // The four footprint corners and the middle, each at the box's top and at the surface.
        int[][] samples = {
                {box[0], box[2]}, {box[3], box[5]}, {box[0], box[5]}, {box[3], box[2]},
                {(box[0] + box[3]) / 2, (box[2] + box[5]) / 2}};
        for (int[] c : samples) {
            int[] ys = {box[4], mc.level.getHeight(Heightmap.Types.WORLD_SURFACE, c[0], c[1])};
            for (int y : ys) {
                Holder<Biome> biome = mc.level.getBiome(new BlockPos(c[0], y, c[1]));
                for (TagKey<Biome> tag : tags) if (biome.is(tag)) return true;
            }
        }
        return false;
    }

    /** Runs the natural-generation checks on a placement, logging the first that fails. */
    private static boolean believable(Minecraft mc, CrackKind kind, int[] box) {
        String no = null;
        if (!atTheSurface(mc, kind, box)) {
            no = "it is buried, not at the surface";
        } else if (kind == CrackKind.OCEAN_RUIN && !underWater(mc, box)) {
            no = "it is not under water";
        } else if (!biomeAllows(mc, kind, box)) {
            no = "this is not a biome one can generate in";
        } else if (!nothingElseHere(mc, kind, box)) {
            no = "another structure's blocks are in the way";
        }
        if (no == null) return true;
        VeinSim.LOGGER.info("[VeinSim] {} at chunk {}, {} matched but was refused: {}",
                kind.displayName, box[0] >> 4, box[2] >> 4, no);
        return false;
    }

    /**
     * Hands a believable sighting to {@link CrackData}, telling the player when
     * it is new. False when the sighting was not believed.
     */
    private static boolean record(Sighting sighting, int[] box, double score) {
        if (!sighting.plausible()) return false;
        Minecraft mc = Minecraft.getInstance();
        // Without a level, the believability checks are skipped.
        if (mc.level != null && !believable(mc, sighting.kind(), box)) return false;
        // The tester hears of every believed sighting, whether or not CrackData keeps it.
        DetectionTester.noticed(sighting);
        boolean added = CrackData.add(sighting, box, score);
        // New sightings are always logged; a kept duplicate is logged once per chunk.
        if (added || sayOnce("kept:" + sighting.kind() + ":" + sighting.chunkX() + ":" + sighting.chunkZ())) {
            VeinSim.LOGGER.info("[VeinSim] {} at chunk {}, {} — fit {}{}",
                    sighting.kind().displayName, sighting.chunkX(), sighting.chunkZ(),
                    String.format(Locale.ROOT, "%.3f", score),
                    added ? "" : " (not stored — already known, outranked by one already held, or short of the bar a disputed region left behind)");
        }
        // A sighting CrackData declines still returns true: it was believed, and the kind counts
        // as settled.
        if (!added) return true;
        CrackRunner.say("§a[VeinSim] Found " + sighting.kind().displayName + " §7at " + sighting.chunkX() * 16
                + ", " + sighting.chunkZ() * 16 + " §f(" + CrackData.sightings().size() + ")");
        return true;
    }

    /**
     * Starts a crack once six sightings from enough biomes are held, and again
     * only after more have come in.
     */
    private static void maybeStartCrack() {
        if (CrackRunner.running() != null || DetectionTester.testing()) return;
        int have = CrackData.sightings().size();
        // A crack starts only once 6 are held and the count has grown since the last start.
        if (have < SeedCrackSolver.MIN_SIGHTINGS || have <= lastTried) return;
        if (CrackData.biomes().size() < AUTO_CRACK_BIOMES) return;
        // lastTried is set before starting, so a failed crack is not retried until another
        // sighting arrives.
        lastTried = have;
        CrackRunner.start(true);
    }

    /**
     * Tells the player what the chunks around them hold for the detector, and
     * records what it recognises.
     */
    public static void inspect(Consumer<String> out) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            out.accept("§c[VeinSim] No world loaded.");
            return;
        }
        out.accept("§b[VeinSim] Looking at the chunks around you…");
        if (mc.level.dimension() != Level.OVERWORLD) {
            out.accept("§e  Not the Overworld — the cracker only uses Overworld structures.");
        }
        if (!ConfigManager.getConfig().autoCrack) {
            out.accept("§e  Auto-crack is off, so nothing is being recorded on its own.");
        }
        if (ConfigManager.getConfig().worldSeed != 0L) {
            out.accept("§e  The seed for this world is already known, so the detector is idle.");
        }
        if (!TemplateShapes.ready()) {
            TemplateShapes.shapes(CrackKind.SHIPWRECK); // start loading them
            out.accept("§e  Templates are still loading — shipwrecks, igloos and ocean ruins " +
                    "cannot be matched until they are. Try again in a few seconds.");
        }
        ChunkPos here = mc.player.chunkPosition();
        int cx = here.getMinBlockX() >> 4;
        int cz = here.getMinBlockZ() >> 4;
        Map<CrackKind, List<BlockPos>> leads = new HashMap<>();
        int held = 0;
        for (int dx = -INSPECT_RADIUS; dx <= INSPECT_RADIUS; dx++) {
            for (int dz = -INSPECT_RADIUS; dz <= INSPECT_RADIUS; dz++) {
                int x = cx + dx, z = cz + dz;
                if (!surroundingsLoaded(mc, x, z)) { held++; continue; }
                // Dropping the chunk from looked also lets the next sweep judge it afresh.
                looked.remove(((long) x << 32) | (z & 0xFFFFFFFFL)); // say what is now, not what was then
                collectLeads(mc, x, z, leads);
            }
        }
        if (held > 0) {
            out.accept("§e  " + held + " nearby chunk(s) still have unloaded neighbours; "
                    + "a structure reaching into those cannot be judged yet.");
        }
        if (leads.isEmpty()) {
            out.accept("§7  Nothing here is recognised as belonging to a structure the cracker "
                    + "knows. If you are standing on one, it is not one of the six it reads from "
                    + "blocks — use §f/locate§7 for villages, outposts, trial chambers and the rest.");
            return;
        }

        Level level = mc.level;
        BlockPos.MutableBlockPos scratch = new BlockPos.MutableBlockPos();
        Ground ground = (x, y, z) -> {
            if (y < level.getMinY() || y > level.getMaxY()) return null;
            if (!level.hasChunkAt(x, z)) return null;
            scratch.set(x, y, z);
            return level.getBlockState(scratch).getBlock();
        };
        for (var e : leads.entrySet()) {
            CrackKind kind = e.getKey();
            List<BlockPos> blocks = e.getValue();
            out.accept("§f  " + kind.displayName + " §7— " + blocks.size()
                    + " block(s) here could belong to one.");
            if (TemplateShapes.kinds().contains(kind)) {
                reportTemplate(mc, kind, blocks, ground, out);
            } else {
                reportFixed(mc, kind, blocks, out);
            }
        }
    }

    /** Collects, per kind, the trigger blocks within a chunk's band. */
    private static void collectLeads(Minecraft mc, int cx, int cz, Map<CrackKind, List<BlockPos>> leads) {
        ChunkAccess chunk = mc.level.getChunk(cx, cz);
        Map<Block, List<CrackKind>> triggers = triggers();
        BlockPos.MutableBlockPos scratch = new BlockPos.MutableBlockPos();
        int[] band = window(chunk);
        int lo = Math.max(mc.level.getMinY(), band[0]);
        int hi = Math.min(mc.level.getMaxY(), band[1]);
        // Unlike examine(), every block in the band is read, with no section skipping, since only
        // nine chunks are covered.
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int wx = (cx << 4) + x, wz = (cz << 4) + z;
                for (int y = lo; y <= hi; y++) {
                    scratch.set(wx, y, wz);
                    Block block = mc.level.getBlockState(scratch).getBlock();
                    List<CrackKind> kinds = triggers.get(block);
                    if (kinds == null) continue;
                    for (CrackKind kind : kinds) {
                        List<BlockPos> found = leads.computeIfAbsent(kind, k -> new ArrayList<>());
                        // At most INSPECT_LEADS positions are kept per kind, even when a chunk
                        // holds more.
                        if (found.size() < INSPECT_LEADS) found.add(scratch.immutable());
                    }
                }
            }
        }
    }

    private static void reportTemplate(Minecraft mc, CrackKind kind, List<BlockPos> leads, Ground ground,
                                       Consumer<String> out) {
        Verdict best = null;
        for (BlockPos lead : leads) {
            Block block = mc.level.getBlockState(lead).getBlock();
            Verdict verdict = judge(kind, lead, block, ground);
            // The first lead that yields a believed placement ends the report, whether or not
            // recording accepts it.
            if (verdict.match() != null) {
                Match m = verdict.match();
                Sighting s = m.sighting();
                String where = "chunk " + s.chunkX() + ", " + s.chunkZ()
                        + " §7(blocks " + (s.chunkX() * 16) + ", " + (s.chunkZ() * 16) + ")";
                if (record(s, m.box(), m.score())) {
                    out.accept(String.format(Locale.ROOT,
                            "§a    ✔ matched %.0f%% — starts in %s. Recorded.", m.score() * 100, where));
                } else {
                    out.accept("§c    ✘ looks like one starting in " + where + ", but " + refusal(mc, kind, m.box()));
                }
                return;
            }
            // Among the non-matches, the verdict with the highest best fit supplies the reason.
            if (best == null || verdict.best() > best.best()) best = verdict;
        }
        out.accept("§7    ✘ no placement believed: "
                + (best == null ? "nothing to score" : best.reason()));
    }

    /** Runs {@link #matchFixed} on the leads of a fixed kind, and says why none was recorded. */
    private static void reportFixed(Minecraft mc, CrackKind kind, List<BlockPos> leads,
                                    Consumer<String> out) {
        Fixed fixed = null;
        for (Fixed f : FIXED) if (f.kind() == kind) fixed = f;
        if (fixed == null) return;
        int maxSize = Math.max(fixed.sizeX(), fixed.sizeZ());
        int need = StructureSpotter.minimumBlocks(kind);
        int needPalette = StructureSpotter.minimumSignature(kind);
        // Report the biggest component any lead produced, not the first.
        StructureSpotter.Blob richest = null;
        Map<CrackKind, Miss> why = new HashMap<>();
        int tried = 0;
        for (BlockPos lead : leads) {
            // Only the first eight leads are grown into blobs.
            if (++tried > 8) break;
            StructureSpotter.Blob blob = StructureSpotter.grow(mc.level, kind, lead, maxSize);
            if (blob == null) continue;
            if (richest == null || blob.count() > richest.count()) richest = blob;
            if (blob.count() < need || StructureSpotter.signatureFound(kind, blob.types()) < needPalette) continue;
            // It may match — run the real path.
            int before = CrackData.sightings().size();
            // The first reason it notes is told below if none is recorded.
            matchFixed(mc, fixed, lead, mc.level.getBlockState(lead).getBlock(), why);
            // Success is read from CrackData growing, because matchFixed also returns true after a
            // miss.
            if (CrackData.sightings().size() > before) {
                out.accept("§a    ✔ found and recorded.");
                return;
            }
        }
        if (richest == null) {
            out.accept("§7    ✘ its blocks sprawl further than one structure can — probably a player build, or the "
                    + "structure is joined onto one.");
            return;
        }
        if (richest.count() < need) {
            out.accept("§7    ✘ only " + richest.count() + " of its blocks are standing together; " + need
                    + " are needed to be sure it is one.");
            return;
        }
        if (StructureSpotter.signatureFound(kind, richest.types()) < needPalette) {
            out.accept("§7    ✘ only " + StructureSpotter.signatureFound(kind, richest.types())
                    + " of its telltale blocks are left; " + needPalette + " are needed.");
            return;
        }
        // No reason noted means it was believed, and CrackData declined it.
        out.accept(why.containsKey(kind) ? "§7    ✘ " + why.get(kind).verdict().reason()
                : "§7    ✔ believed, but not stored — already known, or outranked by one already held.");
    }

    /** Why a matched placement was not recorded. */
    private static String refusal(Minecraft mc, CrackKind kind, int[] box) {
        // The checks run in the same order as in believable(), so the reason given matches the
        // first check that failed.
        if (!atTheSurface(mc, kind, box)) {
            return "it is buried — there is solid ground over every part of it. Worldgen puts "
                    + "these on the surface, so this is something else shaped like one.";
        }
        if (kind == CrackKind.OCEAN_RUIN && !underWater(mc, box)) {
            return "it is not underwater, and ocean ruins only generate on the sea floor.";
        }
        if (!biomeAllows(mc, kind, box)) {
            return "this is not a biome one can generate in.";
        }
        if (!nothingElseHere(mc, kind, box)) {
            return "another structure's blocks are standing inside it — a ruined portal or a "
                    + "spawner room shares enough of this one's palette to fit, and this is that.";
        }
        return "another sighting of the same kind already claims that region, and only one of "
                + "them can be right, so both were dropped.";
    }
}
