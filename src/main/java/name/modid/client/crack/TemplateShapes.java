package name.modid.client.crack;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import name.modid.VeinSim;
import name.modid.client.mixin.StructureTemplateAccessor;
import name.modid.client.structure.StructureFinder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.JigsawBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.TemplateStructurePiece;
import net.minecraft.world.level.levelgen.structure.structures.IglooPieces;
import net.minecraft.world.level.levelgen.structure.structures.OceanRuinPieces;
import net.minecraft.world.level.levelgen.structure.structures.OceanRuinStructure;
import net.minecraft.world.level.levelgen.structure.structures.ShipwreckPieces;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * The shape of every loot structure under every rotation, read from the template files themselves.
 *
 * <p>Slow to build: created once, on a background thread on first use so callers never block.
 */
public final class TemplateShapes {

    /** One template, one rotation, one palette: the blocks a crack would write and where. */
    public record Shape(
            CrackKind kind,
            /** The template's id, with which palette it is — diagnostics only. */
            String name,
            Rotation rotation,
            /** Which palette, and how many the template has; see {@link #paletteFor(BlockPos, int)}. */
            int palette,
            int paletteCount,
            /** Relative to the template's placement origin, parallel to {@link #blocks()}. */
            List<BlockPos> offsets,
            List<Block> blocks,
            /** The same shape again, grouped by block. */
            Map<Block, List<BlockPos>> byBlock,
            /** The bounds of the offsets. */
            int minX, int maxX,
            int minY, int maxY,
            int minZ, int maxZ) {

        public int size() {
            return offsets.size();
        }

        /**
         * Whether a structure placed at {@code anchor} uses this palette. Always true when the
         * template has one palette.
         */
        public boolean fitsPaletteAt(BlockPos anchor) {
            // A template with one palette never draws from the random, so any anchor fits.
            // Otherwise the anchor's first draw must name this shape's palette.
            return paletteCount <= 1 || palette == paletteFor(anchor, paletteCount);
        }

        public String name() {
            return name;
        }
    }

    /**
     * The palette picked for a template placed at {@code anchor}: the first draw of a random seeded
     * from the position alone.
     */
    public static int paletteFor(BlockPos anchor, int count) {
        // This must stay the same first nextInt draw of a freshly created random that
        // seedForPalette searches, or shapes built for a palette would not match where that
        // palette is found. count must be positive.
        return RandomSource.create(Mth.getSeed(anchor)).nextInt(count);
    }

    /**
     * The smallest seed whose random's first draw picks {@code index} of {@code size}.
     */
    private static long seedForPalette(int index, int size) {
        // This scans seeds 0 to 65535 and throws if no first draw lands on index, so index must be
        // below size. Taking the smallest seed gives the same choice on every build.
        for (long seed = 0; seed < 0x10000L; seed++) {
            if (RandomSource.create(seed).nextInt(size) == index) {
                return seed;
            }
        }
        throw new IllegalStateException("no seed picks palette " + index + " of " + size);
    }

    /**
     * These blocks mark empty space, structure tooling or fluids. They are left out of every
     * shape, so a palette made only of them yields no shape.
     */
    private static boolean ignorable(Block block) {
        return block == Blocks.AIR
                || block == Blocks.CAVE_AIR
                || block == Blocks.VOID_AIR
                || block == Blocks.STRUCTURE_VOID
                || block == Blocks.STRUCTURE_BLOCK
                || block == Blocks.JIGSAW
                || block == Blocks.WATER
                || block == Blocks.LAVA;
    }

    /**
     * Only the build thread writes this, and it is read without locking; readers copy it to a
     * local before testing it.
     */
    private static volatile Map<CrackKind, List<Shape>> shapes;
    private static volatile boolean building;
    private static final int MAX_ATTEMPTS = 3;
    /**
     * Counted per started build. failed turns true only when the third attempt fails; until then
     * every call that finds no shapes starts another build.
     */
    private static volatile int attempts;
    private static volatile boolean failed;

    /** A block with at most this many copies in a shape is rare and always counts as a way in. */
    private static final int RARE_AT_MOST = 10;

    /** Commoner blocks are added as ways in until a shape has this many copies covered. */
    private static final int MIN_WAYS_IN = 6;

    /** A block with more copies than this is never a way in, even to make up {@link #MIN_WAYS_IN}. */
    private static final int FALLBACK_AT_MOST = 512;

    private static volatile Map<CrackKind, Set<Block>> triggers;
    private static volatile Map<CrackKind, Set<Block>> palettes;

    private TemplateShapes() {}

    /** The shapes of one structure kind, empty until the background build finishes. */
    public static List<Shape> shapes(CrackKind kind) {
        // Read once, so the null test and the lookup see the same map.
        Map<CrackKind, List<Shape>> local = shapes;
        // The first caller still gets an empty list, because the build runs on its own thread.
        if (local == null) buildInBackground();
        return local == null ? List.of() : local.getOrDefault(kind, List.of());
    }

    /** Every structure kind shapes are built for. */
    public static Set<CrackKind> kinds() {
        return Set.of(CrackKind.SHIPWRECK, CrackKind.IGLOO, CrackKind.OCEAN_RUIN, CrackKind.PILLAGER_OUTPOST);
    }

    public static boolean ready() {
        return shapes != null;
    }

    /**
     * Blocks whose presence marks a block of that structure rather than the world's own terrain. Empty
     * until the shapes are built. Derived from the templates, not maintained as lists: the union over
     * every shape of the blocks that lead into it.
     */
    public static Set<Block> triggers(CrackKind kind) {
        Map<CrackKind, Set<Block>> local = triggers;
        // Derived lazily on the first call after the build. Two threads may both derive it; they
        // compute equal sets and the last write wins. Nothing is cached while shapes are missing,
        // so an early empty answer is never kept.
        if (local == null) {
            Map<CrackKind, List<Shape>> built = shapes;
            if (built == null) return Set.of();
            Map<CrackKind, Set<Block>> derived = new EnumMap<>(CrackKind.class);
            for (Map.Entry<CrackKind, List<Shape>> entry : built.entrySet()) {
                Set<Block> found = new java.util.LinkedHashSet<>();
                for (Shape shape : entry.getValue()) found.addAll(waysInto(shape));
                derived.put(entry.getKey(), Set.copyOf(found));
            }
            local = Map.copyOf(derived);
            triggers = local;
        }
        return local.getOrDefault(kind, Set.of());
    }

    /**
     * The blocks each structure kind is built from. Empty until the shapes are built.
     */
    public static Set<Block> palette(CrackKind kind) {
        Map<CrackKind, Set<Block>> local = palettes;
        // Same lazy derivation as triggers: the union of every block any shape of that kind
        // places, cached only once the shapes exist.
        if (local == null) {
            Map<CrackKind, List<Shape>> built = shapes;
            if (built == null) return Set.of();
            Map<CrackKind, Set<Block>> derived = new EnumMap<>(CrackKind.class);
            for (Map.Entry<CrackKind, List<Shape>> entry : built.entrySet()) {
                Set<Block> found = new java.util.LinkedHashSet<>();
                for (Shape shape : entry.getValue()) found.addAll(shape.byBlock().keySet());
                derived.put(entry.getKey(), Set.copyOf(found));
            }
            local = Map.copyOf(derived);
            palettes = local;
        }
        return local.getOrDefault(kind, Set.of());
    }

    /**
     * @return the blocks of one shape worth watching: every rare one, plus the least common others
     *         until {@link #MIN_WAYS_IN} copies are covered
     */
    private static Set<Block> waysInto(Shape shape) {
        List<Map.Entry<Block, List<BlockPos>>> ranked = new ArrayList<>();
        for (Map.Entry<Block, List<BlockPos>> entry : shape.byBlock().entrySet()) {
            // Ordinary terrain is never evidence, however rare it is.
            if (ordinaryTerrain(entry.getKey())) continue;
            ranked.add(entry);
        }
        // Sorted ascending by copy count, so rare blocks come first and the fallback takes the
        // least common of the rest. Ties keep byBlock's order, which Map.copyOf leaves
        // unspecified.
        ranked.sort(Comparator.comparingInt(e -> e.getValue().size()));

        Set<Block> found = new java.util.LinkedHashSet<>();
        int ways = 0;
        for (Map.Entry<Block, List<BlockPos>> entry : ranked) {
            int copies = entry.getValue().size();
            boolean rare = copies <= RARE_AT_MOST;
            // ways counts copies, not blocks. Example: blocks with 3, 2, 40 and 80 copies take the
            // first two as rare (ways 5), then the 40 because 5 is under 6 (ways 45), and skip the
            // 80.
            boolean needed = ways < MIN_WAYS_IN && copies <= FALLBACK_AT_MOST;
            if (!rare && !needed) continue;
            found.add(entry.getKey());
            ways += copies;
        }
        return found;
    }

    /** Fittings that turn up all over: never evidence of anything. */
    private static boolean commonFitting(String id) {
        // These are exact path matches only, so a variant such as trapped_chest is not counted
        // here.
        return id.equals("torch") || id.equals("wall_torch") || id.equals("soul_torch") || id.equals("soul_wall_torch")
                || id.equals("chest")
                || id.equals("crafting_table") || id.equals("furnace")
                || id.equals("cobblestone_wall") || id.equals("mossy_cobblestone_wall");
    }

    /** Blocks the world has plenty of on its own, so they say nothing about a structure. */
    private static boolean ordinaryTerrain(Block block) {
        // Matching uses the registry path alone and ignores the namespace. Suffix tests reach
        // variants too: white_glazed_terracotta ends in _terracotta and stripped_oak_wood ends in
        // _wood.
        String id = block.builtInRegistryHolder().key().identifier().getPath();
        return commonFitting(id)
                // Blocks worldgen puts in the ground.
                || id.equals("magma_block") || id.equals("obsidian")
                || id.endsWith("_terracotta") || id.equals("terracotta")
                // Trees.
                || id.endsWith("_planks") || id.endsWith("_log") || id.endsWith("_wood")
                || id.endsWith("_leaves") || id.endsWith("_sapling")
                // Dirt.
                || id.equals("dirt") || id.equals("coarse_dirt") || id.equals("rooted_dirt")
                || id.equals("grass_block") || id.equals("podzol") || id.equals("mycelium")
                // Coasts and river banks.
                || id.equals("sand") || id.equals("red_sand") || id.equals("gravel") || id.equals("clay")
                // Ordinary rock.
                || id.equals("stone") || id.equals("cobblestone") || id.equals("mossy_cobblestone")
                || id.equals("granite") || id.equals("diorite") || id.equals("andesite")
                || id.equals("deepslate") || id.equals("tuff")
                // Desert and cold ground.
                || id.equals("sandstone") || id.equals("red_sandstone") || id.equals("smooth_sandstone")
                || id.equals("ice") || id.equals("packed_ice") || id.equals("blue_ice") || id.equals("snow")
                || id.equals("snow_block")
                // Plants and other terrain.
                || id.equals("moss_block") || id.equals("kelp") || id.equals("kelp_plant")
                || id.equals("seagrass") || id.equals("tall_seagrass")
                || id.equals("netherrack") || id.equals("dripstone_block");
    }

    private static synchronized void buildInBackground() {
        // Synchronized so two callers cannot both start a thread. building keeps later calls out
        // until this build ends.
        if (building || failed || shapes != null) return;
        building = true;
        attempts++;
        Thread thread = new Thread(() -> {
            try {
                Map<CrackKind, List<Shape>> built = build();
                // An empty result, as when no template manager is available, counts as a failed
                // attempt and is retried.
                if (built.isEmpty()) {
                    throw new IllegalStateException("no templates found");
                }
                // Publish first, announce second.
                shapes = built;
                int total = built.values().stream().mapToInt(List::size).sum();
                VeinSim.LOGGER.info("[VeinSim] Structure shapes ready ({} template rotations).", total);
            } catch (Throwable t) {
                failed = attempts >= MAX_ATTEMPTS;
                VeinSim.LOGGER.warn("[VeinSim] Could not build structure shapes (attempt {} of {}){}",
                        attempts, MAX_ATTEMPTS,
                        failed ? "; automatic detection will be limited to the fixed-layout structures."
                               : ", retrying.", t);
            } finally {
                // Cleared only after shapes is set, so ready() turns true before another build
                // could start.
                building = false;
            }
        }, "VeinSim-Shapes");
        // A daemon thread, so a pending build never keeps the process from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    private static Map<CrackKind, List<Shape>> build() {
        StructureTemplateManager manager = StructureFinder.templates();
        Map<CrackKind, List<Shape>> out = new EnumMap<>(CrackKind.class);
        if (manager == null) return out;

        for (Identifier id : manager.listTemplates().toList()) {
            // Only vanilla templates are read. Outposts are not matched by kindOf; their shapes
            // come from addOutpost.
            if (!"minecraft".equals(id.getNamespace())) continue;
            CrackKind kind = kindOf(id.getPath());
            if (kind == null) continue;

            // Every matched template is shaped under all four rotations.
            for (Rotation rotation : Rotation.values()) {
                out.computeIfAbsent(kind, k -> new ArrayList<>()).addAll(shapeOf(manager, kind, id, rotation));
            }
        }
        addOutpost(manager, out);
        return out;
    }

    private static CrackKind kindOf(String path) {
        if (path.startsWith("shipwreck/")) return CrackKind.SHIPWRECK;
        // Only the igloo's top template is shaped.
        if (path.equals("igloo/top")) return CrackKind.IGLOO;
        if (path.startsWith("underwater_ruin/")) return CrackKind.OCEAN_RUIN;
        return null;
    }

    private static List<Shape> shapeOf(
            StructureTemplateManager manager, CrackKind kind, Identifier id, Rotation rotation) {
        // The piece sets up the template, placement settings and position the way vanilla places it.
        TemplateStructurePiece piece = switch (kind) {
            case SHIPWRECK -> new ShipwreckPieces.ShipwreckPiece(
                    manager, id, BlockPos.ZERO, rotation, false);
            case IGLOO -> new IglooPieces.IglooPiece(manager, id, BlockPos.ZERO, rotation, 0);
            case OCEAN_RUIN -> new OceanRuinPieces.OceanRuinPiece(
                    manager, id, BlockPos.ZERO, rotation, 1.0F, OceanRuinStructure.Type.WARM, true);
            // Pillager outposts get no piece here; addOutpost builds their shapes.
            default -> null;
        };
        if (piece == null) return List.of();

        return shapeOf(kind, id.getPath(), rotation, piece.template(),
                piece.placeSettings(), piece.templatePosition());
    }

    /**
     * One shape per palette of the template, as placed with {@code settings} at {@code anchor}.
     */
    private static List<Shape> shapeOf(
            CrackKind kind, String name, Rotation rotation,
            StructureTemplate template, StructurePlaceSettings settings, BlockPos anchor) {
        List<StructureTemplate.Palette> palettes = ((StructureTemplateAccessor) template).veinSim$palettes();
        if (palettes.isEmpty()) return List.of();

        List<Shape> out = new ArrayList<>();
        for (int index = 0; index < palettes.size(); index++) {
            // The palette index is appended to the name only when the template has more than one
            // palette.
            Shape shape = onePalette(kind,
                    palettes.size() == 1 ? name : name + "#" + index,
                    rotation, template, settings, anchor, palettes.get(index), index, palettes.size());
            if (shape != null) out.add(shape);
        }
        return out;
    }

    private static Shape onePalette(
            CrackKind kind, String name, Rotation rotation,
            StructureTemplate template, StructurePlaceSettings settings, BlockPos anchor,
            StructureTemplate.Palette palette, int index, int count) {
        Set<Block> types = new LinkedHashSet<>();
        for (StructureTemplate.StructureBlockInfo info : palette.blocks()) {
            Block block = info.state().getBlock();
            if (!ignorable(block)) types.add(block);
        }
        // A palette made only of ignorable blocks gives no shape.
        if (types.isEmpty()) return null;

        // filterBlocks picks the palette with the settings' random, so seed it to pick this one.
        long seed = seedForPalette(index, count);

        // Each block is filtered under a fresh random with the same seed, so every lookup reads the
        // same palette.
        List<BlockPos> offsets = new ArrayList<>();
        List<Block> blocks = new ArrayList<>();
        Map<Block, List<BlockPos>> byBlock = new HashMap<>();
        // The bounds start inverted. They are always overwritten, because a shape with no offsets
        // is dropped below.
        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
        int minZ = Integer.MAX_VALUE, maxZ = Integer.MIN_VALUE;
        for (Block block : types) {
            // This mutates the caller's settings, which keep the last random set here.
            settings.setRandom(RandomSource.create(seed));
            // filterBlocks returns positions already rotated and moved to anchor under settings.
            for (StructureTemplate.StructureBlockInfo info : template.filterBlocks(anchor, settings, block)) {
                BlockPos pos = info.pos();
                offsets.add(pos);
                blocks.add(block);
                byBlock.computeIfAbsent(block, b -> new ArrayList<>()).add(pos);
                minX = Math.min(minX, pos.getX());
                maxX = Math.max(maxX, pos.getX());
                minY = Math.min(minY, pos.getY());
                maxY = Math.max(maxY, pos.getY());
                minZ = Math.min(minZ, pos.getZ());
                maxZ = Math.max(maxZ, pos.getZ());
            }
        }
        if (offsets.isEmpty()) return null;

        return new Shape(kind, name, rotation, index, count, List.copyOf(offsets), List.copyOf(blocks), Map.copyOf(byBlock),
                minX, maxX, minY, maxY, minZ, maxZ);
    }

    private static final Identifier OUTPOST_PLATE =
            Identifier.withDefaultNamespace("pillager_outpost/base_plate");
    /** The pool a plate's jigsaw names when it raises a tower. */
    private static final String TOWER_POOL = "minecraft:pillager_outpost/towers";
    private static final List<Identifier> OUTPOST_TOWERS = List.of(
            Identifier.withDefaultNamespace("pillager_outpost/watchtower"),
            Identifier.withDefaultNamespace("pillager_outpost/watchtower_overgrown"));

    /**
     * One shape per rotation × plate entrance × tower.
     */
    private static void addOutpost(StructureTemplateManager manager, Map<CrackKind, List<Shape>> out) {
        // If the plate template is missing, outposts get no shapes and nothing is logged.
        StructureTemplate plate = manager.get(OUTPOST_PLATE).orElse(null);
        if (plate == null) return;
        List<StructureTemplate.Palette> palettes = ((StructureTemplateAccessor) plate).veinSim$palettes();
        if (palettes.isEmpty()) return;

        List<StructureTemplate.StructureBlockInfo> entrances = new ArrayList<>();
        for (StructureTemplate.StructureBlockInfo info : palettes.getFirst().blocks()) {
            // Only jigsaws in the plate's first palette are read. A jigsaw whose pool string is
            // missing or different is not an entrance.
            if (info.state().getBlock() != Blocks.JIGSAW || info.nbt() == null) continue;
            if (!TOWER_POOL.equals(info.nbt().getStringOr("pool", ""))) continue;
            entrances.add(info);
        }
        if (entrances.isEmpty()) {
            VeinSim.LOGGER.warn("[VeinSim] No tower jigsaw in {} — outposts cannot be recognised from blocks.",
                    OUTPOST_PLATE);
            return;
        }

        List<StructureTemplate> towers = new ArrayList<>();
        for (Identifier id : OUTPOST_TOWERS) manager.get(id).ifPresent(towers::add);
        // If neither tower template exists, outposts get no shapes at all.
        if (towers.isEmpty()) return;

        // The tower is attached by its only jigsaw, placed on the block in front of the plate's
        // entrance; both towers are taken to share the first one's jigsaw position.
        BlockPos towerJigsaw = onlyJigsaw(towers.getFirst());
        // A tower with no jigsaw or with several has no single join point, so no outpost shapes
        // are built.
        if (towerJigsaw == null) {
            VeinSim.LOGGER.warn("[VeinSim] {} has no single jigsaw to attach by.", OUTPOST_TOWERS.getFirst());
            return;
        }

        for (Rotation rotation : Rotation.values()) {
            // The plate and the tower are placed under this same rotation.
            StructurePlaceSettings settings = new StructurePlaceSettings().setRotation(rotation);

            // The tower's jigsaw under this rotation.
            BlockPos jigsawTurned = StructureTemplate.calculateRelativePosition(settings, towerJigsaw);

            for (StructureTemplate.StructureBlockInfo entrance : entrances) {
                BlockPos entranceTurned = StructureTemplate.calculateRelativePosition(settings, entrance.pos());
                Direction facing = rotation.rotate(JigsawBlock.getFrontFacing(entrance.state()));

                // The tower's jigsaw lands on the block the entrance faces.
                BlockPos join = entranceTurned.relative(facing);
                // Example with rotation NONE: an entrance at 5, 0, 10 facing north joins at 5, 0,
                // 9, and a tower jigsaw at 3, 0, 0 then gives an anchor of 2, 0, 9.
                BlockPos anchor = join.subtract(jigsawTurned);
                VeinSim.LOGGER.debug("[VeinSim] Outpost tower at {}: entrance {} facing {} → tower origin {}, {}, {} from the start chunk's corner",
                        rotation, entrance.pos(), facing, anchor.getX(), anchor.getY(), anchor.getZ());

                for (StructureTemplate tower : towers) {
                    // The name uses the unrotated entrance column. Every tower after the first
                    // gets the _overgrown suffix.
                    out.computeIfAbsent(CrackKind.PILLAGER_OUTPOST, k -> new ArrayList<>())
                            .addAll(shapeOf(CrackKind.PILLAGER_OUTPOST,
                                    "outpost_tower@" + entrance.pos().getX() + "," + entrance.pos().getZ()
                                            + (tower == towers.getFirst() ? "" : "_overgrown"),
                                    rotation, tower, settings, anchor));
                }
            }
        }
    }

    /** The template's only jigsaw, or null if it has none or several. */
    private static BlockPos onlyJigsaw(StructureTemplate template) {
        List<StructureTemplate.Palette> palettes = ((StructureTemplateAccessor) template).veinSim$palettes();
        if (palettes.isEmpty()) return null;
        BlockPos found = null;
        for (StructureTemplate.StructureBlockInfo info : palettes.getFirst().blocks()) {
            if (info.state().getBlock() != Blocks.JIGSAW) continue;
            // A second jigsaw makes the answer null rather than the first one found.
            if (found != null) return null;
            found = info.pos();
        }
        return found;
    }

}
