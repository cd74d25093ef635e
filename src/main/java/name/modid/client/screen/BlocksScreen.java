/*
 * Builds a two-tab client screen for blocks. The highlighter tab lists every non-air block,
 * filtered by a search string and a selected-only switch, and lets the user toggle each block's
 * highlight and choose its colour in the config. The scanner tab needs a known seed; it searches,
 * per structure kind, for the nearest structures holding a chosen block, then refines each hit to
 * an exact block position on a background thread. Tab, filter and scan changes go through rebuild,
 * which clears every widget and reruns init, while typing a search or scrolling the highlighter
 * recreates only the row widgets. Scan callbacks and refine tasks compare their entry with the
 * current one, so results from an abandoned scan are dropped.
 */
package name.modid.client.screen;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import name.modid.VeinSim;
import name.modid.client.compass.CompassBindings;
import name.modid.client.config.ConfigManager;
import name.modid.client.config.KeyNames;
import name.modid.client.config.VeinSimConfig;
import name.modid.client.loot.ChestSim;
import name.modid.client.scan.Scanners;
import name.modid.client.scan.SeedFindable;
import name.modid.client.seed.SeedSource;
import name.modid.client.structure.StructureFinder;
import name.modid.client.structure.StructureKind;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Two things behind one screen.
 *
 * <h3>Highlighter</h3>
 * Every block in the game, searchable, each toggleable and each recolourable: the block's item
 * next to its name, a colour swatch at the right.
 *
 * <h3>Scanner</h3>
 * Pick a block and the nearest structures that contain it are found straight from the seed; for
 * each one the exact block positions are then computed and the nearest is kept. Needs the world seed.
 */
public class BlocksScreen extends Screen implements VeinSimScreen {

    /**
     * Every edit on this screen mutates this object directly and is then persisted by
     * ConfigManager.save in changed or onClose.
     */
    private final VeinSimConfig config = ConfigManager.getConfig();

    // The tab, search and filter survive reopening the screen.
    private static boolean scannerTab = false;
    /**
     * Static so the text outlives the instance; forTest overwrites it along with the tab and
     * filter.
     */
    private static String search = "";
    private static boolean selectedOnly = false;

    /**
     * Row pitch in pixels: buttons are 20 high, which leaves a 2-pixel gap; it also sets how many
     * rows fit and the scanner list offsets.
     */
    private static final int ROW_H = 22;
    /**
     * Index of the first row shown, kept within 0 to maxScroll; both tabs share it, so switchTab
     * resets it.
     */
    private int scroll;
    private int maxScroll;
    private int listTop;
    private int listBottom;

    private EditBox searchBox;
    private final List<AbstractWidget> rowWidgets = new ArrayList<>();
    /**
     * An item to draw at a fixed screen position after the widgets, so it sits over its row's
     * button.
     */
    private record Icon(ItemStack stack, int x, int y) {}
    private final List<Icon> icons = new ArrayList<>();
    /** Swatch rectangles (x, y, w, h, colour), filled in after the widgets are drawn. */
    private final List<int[]> swatches = new ArrayList<>();

    // Scanner state: one block at a time, folded into place as the workers return.
    private SeedFindable.Entry scanning;
    private final List<StructureFinder.Found> found = new ArrayList<>();
    /**
     * Number of structure kinds whose search callback has not come back yet; while above zero the
     * heading shows "searching…".
     */
    private int pending;
    /** Structure to the exact block found inside it; filled in from the refine thread. */
    private final Map<StructureFinder.Found, BlockPos> exact = new ConcurrentHashMap<>();
    /**
     * Structures whose refine task is queued or running; describe shows "…" for them.
     */
    private final Set<StructureFinder.Found> refining = ConcurrentHashMap.newKeySet();
    /**
     * Shared by all instances: a single worker runs refine tasks one at a time in submission
     * order, as a low-priority daemon so it never holds the JVM open.
     */
    private static final ExecutorService REFINE =
            Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "VeinSim-BlockRefine");
                t.setDaemon(true);
                t.setPriority(Thread.MIN_PRIORITY);
                return t;
            });

    public BlocksScreen() {
        super(Component.literal("VeinSim Blocks"));
        GuiScaleLock.apply();
    }

    /** Every registered block except the air variants, sorted by name. */
    private static List<Block> allBlocks;

    /**
     * Built on first use and then cached for good, so it reflects the registry as it stood at that
     * first call. Sorting uses the lower-cased display name under Locale.ROOT so the order does
     * not change with the user's locale.
     */
    private static List<Block> allBlocks() {
        if (allBlocks == null) {
            List<Block> out = new ArrayList<>();
            for (Block b : BuiltInRegistries.BLOCK) {
                if (b != Blocks.AIR && b != Blocks.CAVE_AIR && b != Blocks.VOID_AIR) out.add(b);
            }
            out.sort(Comparator.comparing(b -> b.getName().getString().toLowerCase(Locale.ROOT)));
            allBlocks = out;
        }
        return allBlocks;
    }

    @Override
    protected void init() {
        // init also runs from rebuild after clearWidgets, so these lists must be emptied, or icons
        // and swatches from the old layout would still be drawn.
        rowWidgets.clear();
        icons.clear();
        swatches.clear();
        int cx = width / 2;

        // Header tabs.
        int tabW = Math.min(130, (width - 40) / 2);
        // The active tab is marked by green colour codes and brackets.
        addRenderableWidget(Button.builder(
                Component.literal(scannerTab ? "Highlighter" : "§a[ Highlighter ]"),
                b -> switchTab(false)).bounds(cx - tabW - 3, 22, tabW, 20).build());
        addRenderableWidget(Button.builder(
                Component.literal(scannerTab ? "§a[ Scanner ]" : "Scanner"),
                b -> switchTab(true)).bounds(cx + 3, 22, tabW, 20).build());

        if (scannerTab) buildScanner();
        else buildHighlighter();

        addRenderableWidget(Button.builder(Component.literal("Back"), b -> onClose())
                .bounds(cx - 60, height - 26, 120, 20).build());
    }

    private void switchTab(boolean scanner) {
        scannerTab = scanner;
        // The two tabs use different lists, so a scroll carried over from one could point past the
        // end of the other.
        scroll = 0;
        rebuild();
    }

    private void rebuild() {
        clearWidgets();
        init();
    }

    /**
     * At least 14 pixels, otherwise a eighteenth of the width; for width 450 that gives 25.
     */
    private int margin() { return Math.max(14, width / 18); }

    // --- highlighter ---------------------------------------------------------------------------

    private void buildHighlighter() {
        int margin = margin();
        int usable = width - 2 * margin;
        int y = 56;
        int filterW = 96;
        int containersW = 76;
        int clearW = 50;
        int gap = 4;
        // The search box takes whatever width the three fixed buttons and their gaps leave: width
        // 450 gives usable 400 and a box of 400 - 96 - 76 - 50 - 12 = 166.
        int searchW = usable - filterW - containersW - clearW - 3 * gap;

        searchBox = new EditBox(font, margin, y + 1, searchW, 18, Component.literal("Search"));
        searchBox.setHint(Component.literal("§8Search blocks…"));
        // Restores the text kept in the static field from the last time the screen was open.
        searchBox.setValue(search);
        // Typing rebuilds only the rows, not the whole screen, so the search box itself is not
        // recreated on each keystroke.
        searchBox.setResponder(text -> {
            search = text;
            scroll = 0;
            buildRows();
        });
        addRenderableWidget(searchBox);

        // With the filter on, the label shows how many blocks are selected; clicking flips the
        // filter and rebuilds the whole screen so the label updates.
        addRenderableWidget(Button.builder(
                Component.literal(selectedOnly ? "§aSelected (" + config.highlightBlocks.size() + ")" : "All blocks"),
                b -> {
                    selectedOnly = !selectedOnly;
                    scroll = 0;
                    rebuild();
                }).bounds(margin + searchW + gap, y, filterW, 20).build());

        // Green when every container id is already highlighted, gold otherwise. A click removes
        // them all if all are present, and otherwise adds only the missing ones so no id is listed
        // twice.
        boolean allContainers = config.highlightBlocks.containsAll(CONTAINERS);
        Button containers = Button.builder(
                Component.literal(allContainers ? "§aContainers" : "§6Containers"),
                b -> {
                    if (config.highlightBlocks.containsAll(CONTAINERS)) {
                        config.highlightBlocks.removeAll(CONTAINERS);
                    } else {
                        for (String id : CONTAINERS) {
                            if (!config.highlightBlocks.contains(id)) config.highlightBlocks.add(id);
                        }
                    }
                    changed();
                    rebuild();
                }).bounds(margin + searchW + gap + filterW + gap, y, containersW, 20).build();
        containers.setTooltip(Tooltip.create(
                Component.literal("Highlight every chest, trapped chest and shulker box (click again to turn them off)")));
        addRenderableWidget(containers);

        addRenderableWidget(Button.builder(Component.literal("§cClear"), b -> {
            config.highlightBlocks.clear();
            changed();
            rebuild();
        }).bounds(margin + usable - clearW, y, clearW, 20).build());

        // The list starts 26 pixels below the controls and ends 32 above the bottom, leaving room
        // for the Back button at height - 26.
        listTop = y + 26;
        listBottom = height - 32;
        buildRows();
    }

    /** Chests, trapped chests and every shulker box colour, toggled together. */
    private static final List<String> CONTAINERS = containerIds();

    /**
     * Plain chest, trapped chest and the undyed shulker box, then one shulker box per dye colour.
     */
    private static List<String> containerIds() {
        List<String> ids = new ArrayList<>(List.of(
                Scanners.idOf(Blocks.CHEST), Scanners.idOf(Blocks.TRAPPED_CHEST), Scanners.idOf(Blocks.SHULKER_BOX)));
        for (DyeColor c : DyeColor.values()) {
            // Each dyed box is looked up by the dye's serialized name plus "_shulker_box" in the
            // default namespace.
            ids.add(Scanners.idOf(BuiltInRegistries.BLOCK.getValue(
                    Identifier.withDefaultNamespace(c.getSerializedName() + "_shulker_box"))));
        }
        return ids;
    }

    /**
     * The trimmed, lower-cased query matches as a substring of either the display name or the
     * block id; an empty query keeps every block. The selected-only check runs first.
     */
    private List<Block> filtered() {
        String q = search.trim().toLowerCase(Locale.ROOT);
        List<Block> out = new ArrayList<>();
        for (Block b : allBlocks()) {
            String id = Scanners.idOf(b);
            if (selectedOnly && !config.highlightBlocks.contains(id)) continue;
            if (!q.isEmpty()
                    && !b.getName().getString().toLowerCase(Locale.ROOT).contains(q)
                    && !id.contains(q)) continue;
            out.add(b);
        }
        return out;
    }

    private void buildRows() {
        // Removes just this list's widgets, leaving the tabs, search box and buttons in place.
        for (var w : rowWidgets) removeWidget(w);
        rowWidgets.clear();
        icons.clear();
        swatches.clear();
        // Rows exist only on the highlighter tab.
        if (scannerTab) return;

        int margin = margin();
        int usable = width - 2 * margin;
        int swatchW = 48;
        List<Block> blocks = filtered();

        // With height 240 the list runs from 82 to 208, so 126 / 22 gives 5 full rows and
        // maxScroll is the count minus 5. Scroll is clamped again here because a narrower filter
        // can shrink the list below the current offset.
        int visible = Math.max(1, (listBottom - listTop) / ROW_H);
        maxScroll = Math.max(0, blocks.size() - visible);
        scroll = Math.max(0, Math.min(scroll, maxScroll));

        int y = listTop;
        // Stops at the end of the list or when the next 20-pixel row would pass listBottom.
        for (int i = scroll; i < blocks.size() && y + 20 <= listBottom; i++, y += ROW_H) {
            Block block = blocks.get(i);
            String id = Scanners.idOf(block);
            boolean on = config.highlightBlocks.contains(id);
            // Worked out once per row build; the swatch and the colour picker both capture this
            // value.
            int color = Scanners.colorOf(id, block);

            Button toggle = Button.builder(
                    Component.literal((on ? "§a● §f" : "§8● §7") + block.getName().getString()),
                    b -> {
                        // Reads the current config rather than the captured on flag, so the click
                        // toggles correctly.
                        if (config.highlightBlocks.contains(id)) config.highlightBlocks.remove(id);
                        else config.highlightBlocks.add(id);
                        changed();
                        // Rebuilding the rows refreshes the dot and text colour of the label.
                        buildRows();
                    }).bounds(margin, y, usable - swatchW - 4, 20).build();
            rowWidgets.add(addRenderableWidget(toggle));

            // Opens the colour picker with this screen as its parent, the block's current colour
            // and its default colour.
            Button swatch = Button.builder(Component.empty(), b -> Minecraft.getInstance().setScreenAndShow(
                    new ColorPickerScreen(this, block.getName().getString(), color, Scanners.defaultColor(block), rgb -> {
                        // Choosing the default colour drops the override, so blockColors holds
                        // only colours that differ from the default.
                        if (rgb == Scanners.defaultColor(block)) config.blockColors.remove(id);
                        else config.blockColors.put(id, rgb);
                        // Picking a colour also turns the highlight on.
                        if (!config.highlightBlocks.contains(id)) config.highlightBlocks.add(id);
                        changed();
                    })))
                    .bounds(margin + usable - swatchW, y, swatchW, 20).build();
            swatch.setTooltip(Tooltip.create(
                    Component.literal("Click to pick a highlight colour")));
            rowWidgets.add(addRenderableWidget(swatch));
            // x, y, width, height and colour, read by extractRenderState to paint the swatch over
            // its button.
            swatches.add(new int[] {margin + usable - swatchW, y, swatchW, 20, color});

            ItemStack stack = new ItemStack(block.asItem());
            // A block with no item gives an empty stack, and its row gets no icon.
            if (!stack.isEmpty()) icons.add(new Icon(stack, margin + 3, y + 2));
        }
    }

    /**
     * Saves the config, then has Scanners pick up the new highlight set and colours.
     */
    private void changed() {
        ConfigManager.save();
        Scanners.refresh();
    }

    // --- scanner -------------------------------------------------------------------------------

    /** The seed prompt, the list of findable blocks, or the results for one block. */
    private void buildScanner() {
        int cx = width / 2;
        int margin = margin();
        int usable = width - 2 * margin;
        listTop = 62;
        listBottom = height - 32;

        // Without a seed only the cracker button is shown; the explanation lines are drawn in
        // extractRenderState.
        if (!SeedSource.isKnown()) {
            addRenderableWidget(Button.builder(Component.literal("§dSeed Cracker…"),
                    b -> Minecraft.getInstance().setScreenAndShow(new CrackScreen()))
                    .bounds(cx - 70, listTop + 40, 140, 20).build());
            return;
        }

        if (scanning == null) {
            // Rows are laid out from listTop shifted up by the scroll, and only those fully inside
            // the list get widgets; with scroll 2 the third entry lands at listTop. This is why
            // scrolling this list needs a full rebuild.
            int y = listTop - scroll * ROW_H;
            for (SeedFindable.Entry entry : SeedFindable.ALL) {
                if (y >= listTop && y + 20 <= listBottom) {
                    String where = describeKinds(entry.kinds());
                    addRenderableWidget(Button.builder(
                            Component.literal("§f" + entry.block().getName().getString() + " §8— " + where),
                            b -> scan(entry)).bounds(margin, y, usable, 20).build());
                    icons.add(new Icon(new ItemStack(entry.block().asItem()), margin + 3, y + 2));
                }
                y += ROW_H;
            }
            int visible = Math.max(1, (listBottom - listTop) / ROW_H);
            // Computed after the loop, from the number of findable entries minus the rows that
            // fit.
            maxScroll = Math.max(0, SeedFindable.ALL.size() - visible);
            return;
        }

        // Results for one block.
        icons.add(new Icon(new ItemStack(scanning.block().asItem()), margin, 44));
        int y = listTop;
        List<StructureFinder.Found> sorted = sortedResults();
        int labelW = usable - 128;
        // Result rows stop 24 pixels above listBottom to leave room for the "< Other blocks"
        // button at listBottom - 22.
        for (int i = 0; i < sorted.size() && y + 20 <= listBottom - 24; i++, y += ROW_H) {
            StructureFinder.Found f = sorted.get(i);
            Button label = Button.builder(
                    Component.literal((i == 0 ? "§a★ " : "§f") + f.kind().displayName + " §7" + describe(f)),
                    b -> {}).bounds(margin, y, labelW, 20).build();
            // A disabled button serves as a framed label; its click handler does nothing.
            label.active = false;
            addRenderableWidget(label);
            addRenderableWidget(Button.builder(Component.literal("Chat"), b -> announce(f))
                    .bounds(margin + labelW + 4, y, 60, 20).build());
            addRenderableWidget(Button.builder(Component.literal("Compass"), b -> bind(f))
                    .bounds(margin + labelW + 68, y, 60, 20).build());
        }

        // Setting scanning to null makes any search callback or refine task still in flight fail
        // its identity check, so its result is discarded.
        addRenderableWidget(Button.builder(Component.literal("< Other blocks"), b -> {
            scanning = null;
            found.clear();
            exact.clear();
            pending = 0;
            rebuild();
        }).bounds(cx - 70, listBottom - 22, 140, 20).build());
    }

    /**
     * Up to three names, comma-separated, then a count of the rest; five kinds give "A, B, C +2
     * more".
     */
    private static String describeKinds(List<StructureKind> kinds) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < kinds.size(); i++) {
            if (i == 3) {
                sb.append(" +").append(kinds.size() - 3).append(" more");
                break;
            }
            if (i > 0) sb.append(", ");
            sb.append(kinds.get(i).displayName);
        }
        return sb.toString();
    }

    /** Nearest first, but structures in your current dimension always above those in another. */
    private List<StructureFinder.Found> sortedResults() {
        // Sort key: 0 for the player's dimension, 1 for any other, then ascending distance.
        StructureKind.Dim here = playerDim();
        List<StructureFinder.Found> out = new ArrayList<>(found);
        out.sort(Comparator
                .comparingInt((StructureFinder.Found f) -> f.kind().dim == here ? 0 : 1)
                .thenComparingDouble(StructureFinder.Found::distance));
        return out;
    }

    private void scan(SeedFindable.Entry picked) {
        Minecraft mc = Minecraft.getInstance();
        // The player's position is needed for every search origin.
        if (mc.player == null) return;
        // A copy per scan, so the searches of an earlier pick of the same block fail the identity
        // checks below.
        SeedFindable.Entry entry = new SeedFindable.Entry(picked.block(), picked.kinds());
        scanning = entry;
        found.clear();
        exact.clear();
        // Set before the rebuild so the heading already shows how many searches remain.
        pending = entry.kinds().size();
        rebuild();

        StructureFinder.warmUp();
        long seed = config.worldSeed;
        for (StructureKind kind : entry.kinds()) {
            // The origin is worked out per kind from the player's block position, with a flag for
            // whether the player is in the Nether.
            BlockPos origin = StructureFinder.originFor(kind, mc.player.blockPosition(),
                    playerDim() == StructureKind.Dim.NETHER);
            StructureFinder.searchAsync(kind, seed, origin, StructureFinder.Mode.NEAREST,
                    config.clampedStructureRadius(), r -> {
                        // Drops results that belong to a scan the user has since replaced or left.
                        if (scanning != entry) return;
                        pending--;
                        found.addAll(r.found());
                        // Every structure found is queued for an exact-block search.
                        for (StructureFinder.Found f : r.found()) refine(entry, f, origin, seed);
                        // Rebuilds only while this screen is still the one on display.
                        if (Minecraft.getInstance().screen == this) rebuild();
                    });
        }
    }

    /** Computes the block's positions inside the structure and keeps the one nearest the search origin. */
    private void refine(SeedFindable.Entry entry, StructureFinder.Found f, BlockPos origin, long seed) {
        // Marked before submitting, so the row shows "…" straight away.
        refining.add(f);
        REFINE.submit(() -> {
            try {
                // The scan may have changed while this task waited in the queue.
                if (scanning != entry) return;
                // Shifting right by 4 is a floor division by 16, so negative coordinates map
                // correctly: x = -1 gives chunk -1 and x = 33 gives chunk 2.
                ChunkPos chunk = new ChunkPos(
                        f.pos().getX() >> 4, f.pos().getZ() >> 4);
                BlockPos best = null;
                double bestD = Double.MAX_VALUE;
                // Keeps the position with the smallest squared 3D distance to the search origin;
                // on a tie the first one found wins.
                for (BlockPos p : ChestSim.blocks(f.kind(), seed, chunk, entry.block())) {
                    double d = p.distSqr(origin);
                    if (d < bestD) { bestD = d; best = p; }
                }
                // If the structure places no such block, no entry is added and the row keeps the
                // structure's reference point.
                if (best != null) exact.put(f, best);
            } catch (Throwable t) {
                // A failure is only logged; the structure keeps its reference point.
                VeinSim.LOGGER.warn("[VeinSim] Finding the exact block in {} failed: {}", f.kind(), t.toString());
            } finally {
                // Runs on success, early return or failure, so a structure never stays marked as
                // in progress.
                refining.remove(f);
                // Rebuild on the main thread once this structure is done.
                Minecraft.getInstance().execute(() -> {
                    // Queued onto the client thread; it rebuilds only if the screen is still open
                    // and still on the same scan.
                    if (Minecraft.getInstance().screen == this && scanning == entry) rebuild();
                });
            }
        });
    }

    /** The exact block once known, the structure's reference point until then. */
    private BlockPos target(StructureFinder.Found f) {
        // Falls back to the structure's reference point until refinement has stored a block.
        return exact.getOrDefault(f, f.pos());
    }

    private StructureKind.Dim playerDim() {
        Minecraft mc = Minecraft.getInstance();
        // With no player the overworld is assumed.
        if (mc.player == null) return StructureKind.Dim.OVERWORLD;
        ResourceKey<Level> dim = mc.player.level().dimension();
        return dim == Level.NETHER ? StructureKind.Dim.NETHER
                : dim == Level.END ? StructureKind.Dim.END : StructureKind.Dim.OVERWORLD;
    }

    /**
     * Shows the coordinates, then ✔ when exact, … while refining, "(structure)" otherwise, the
     * rounded distance, and a dimension tag for any other dimension.
     */
    private String describe(StructureFinder.Found f) {
        BlockPos p = target(f);
        String dim = f.kind().dim == playerDim() ? "" : " §d(" + dimName(f.kind().dim) + ")";
        String how = exact.containsKey(f) ? " §a✔"
                : refining.contains(f) ? " §8…" : " §8(structure)";
        return "§f" + p.getX() + " " + height(f) + " " + p.getZ() + how + " §7"
                + Math.round(distanceTo(f, p)) + "m" + dim;
    }

    private double distanceTo(StructureFinder.Found f, BlockPos p) {
        // Until the exact block is known, the search's own distance is reused.
        if (!exact.containsKey(f)) return f.distance();
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return f.distance();
        BlockPos o = StructureFinder.originFor(f.kind(), mc.player.blockPosition(),
                playerDim() == StructureKind.Dim.NETHER);
        double dx = p.getX() - o.getX();
        double dz = p.getZ() - o.getZ();
        // Horizontal distance only: dx 30 and dz 40 give 50, whatever the Y difference.
        return Math.sqrt(dx * dx + dz * dz);
    }

    private static String dimName(StructureKind.Dim dim) {
        return switch (dim) {
            case NETHER -> "Nether";
            case END -> "End";
            case OVERWORLD -> "Overworld";
        };
    }

    /** The exact height once known; "~" for fixed-depth structures, else the structure's Y. */
    private String height(StructureFinder.Found f) {
        BlockPos p = exact.get(f);
        if (p != null) return String.valueOf(p.getY());
        // A fixed-depth structure's Y is shown as "~" until the exact block is known.
        return f.kind().depth == StructureKind.Depth.FIXED ? "~" : String.valueOf(f.pos().getY());
    }

    /**
     * Used for compass bindings; package-private so other classes in this package can call it.
     */
    static String dimensionId(StructureKind.Dim dim) {
        return switch (dim) {
            case NETHER -> "minecraft:the_nether";
            case END -> "minecraft:the_end";
            case OVERWORLD -> "minecraft:overworld";
        };
    }

    /**
     * Copies the coordinates to the clipboard, echoes them in chat when a player exists, then
     * closes the screen.
     */
    private void announce(StructureFinder.Found f) {
        BlockPos p = target(f);
        Minecraft mc = Minecraft.getInstance();
        // The height part can be "~", so the copied text may not be three numbers.
        String coords = p.getX() + " " + height(f) + " " + p.getZ();
        mc.keyboardHandler.setClipboard(coords);
        if (mc.player != null) {
            mc.player.sendSystemMessage(Component.literal("§6[VeinSim] " + scanning.block().getName().getString()
                    + " §7at " + f.kind().displayName + ": §f" + coords + " §8(copied)"));
        }
        mc.setScreenAndShow(null);
    }

    /** Binds the held compass to the chosen result. */
    private void bind(StructureFinder.Found f) {
        // Only the selected hotbar slot is checked, and it must hold a compass.
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        int slot = mc.player.getInventory().getSelectedSlot();
        if (!mc.player.getInventory().getItem(slot).is(Items.COMPASS)) {
            mc.player.sendSystemMessage(Component.literal("§6[VeinSim] §cHold a compass in your hand first."));
            return;
        }
        BlockPos p = target(f);
        String label = scanning.block().getName().getString() + " — " + f.kind().displayName
                + " (" + p.getX() + ", " + height(f) + ", " + p.getZ() + ")";
        // The binding stores the numeric Y even when the label shows "~" for the height.
        CompassBindings.bind(slot, new CompassBindings.Binding(label, p.getX(), p.getY(), p.getZ(), dimensionId(f.kind().dim)));
        mc.player.sendSystemMessage(Component.literal("§6[VeinSim] §aCompass bound to " + label));
    }

    // --- test hooks ------------------------------------------------------------------------------

    public static BlocksScreen forTest(boolean scanner, String query) {
        scannerTab = scanner;
        search = query;
        selectedOnly = false;
        return new BlocksScreen();
    }

    public void scanForTest(SeedFindable.Entry entry) {
        scan(entry);
    }

    /**
     * Returns the live concurrent map, so callers see refine results as they arrive.
     */
    public Map<StructureFinder.Found, BlockPos> exactForTest() {
        return exact;
    }

    public int refiningForTest() {
        return refining.size();
    }

    public int pendingForTest() {
        return pending;
    }

    public List<StructureFinder.Found> resultsForTest() {
        return sortedResults();
    }

    // --- input + render ------------------------------------------------------------------------

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling is off on the scanner results view. Each notch moves two rows, and only the
        // sign of scrollY counts, so scroll 5 with scrollY +1 goes to 3.
        if (maxScroll > 0 && !(scannerTab && scanning != null)) {
            int next = Math.max(0, Math.min(maxScroll, scroll - (int) Math.signum(scrollY) * 2));
            if (next != scroll) {
                scroll = next;
                // The scanner list is laid out inside buildScanner, so it needs a full rebuild;
                // the highlighter needs only new rows.
                if (scannerTab) rebuild();
                else buildRows();
            }
            // The event is consumed even when the scroll is already at a limit.
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
        extractMenuBackground(g);
        int cx = width / 2;
        g.centeredText(font, Component.literal("§lVeinSim — Blocks"), cx, 8, 0xFFFFFFFF);

        if (!scannerTab) {
            g.centeredText(font,
                    Component.literal("§7Outlined while VeinSim is on (" + KeyNames.overlayKey()
                            + "). Click a swatch to recolour."), cx, 45, 0xFFAAAAAA);
        } else if (!SeedSource.isKnown()) {
            g.centeredText(font, Component.literal("§7The scanner finds blocks that only structures place,"), cx, listTop, 0xFFAAAAAA);
            g.centeredText(font, Component.literal("§7straight from the world seed — at any distance, loaded or not."), cx, listTop + 12, 0xFFAAAAAA);
            g.centeredText(font, Component.literal("§eIt needs the seed first:"), cx, listTop + 26, 0xFFFFD24A);
        } else if (scanning == null) {
            g.centeredText(font, Component.literal("§7Pick a block to find the nearest structures that contain it."), cx, 46, 0xFFAAAAAA);
        } else {
            // While searches are pending the heading shows how many remain; once all are done it
            // says "none in range" only if nothing was found.
            String head = "§fNearest §e" + scanning.block().getName().getString()
                    + (pending > 0 ? " §7— searching… (" + pending + " left)"
                    : found.isEmpty() ? " §7— none in range" : "");
            g.centeredText(font, Component.literal(head), cx, 48, 0xFFFFFFFF);
        }

        // Widgets are drawn first, so the icons and swatches painted afterwards sit on top of
        // their buttons.
        super.extractRenderState(g, mx, my, delta);

        // Item icons on top of the buttons.
        for (Icon icon : icons) g.item(icon.stack(), icon.x(), icon.y());

        // Swatch colours drawn over their buttons.
        for (int[] s : swatches) {
            // A black frame inset 5 pixels, then the colour inset 6; OR-ing in 0xFF000000 makes
            // the stored RGB fully opaque.
            g.fill(s[0] + 5, s[1] + 5, s[0] + s[2] - 5, s[1] + s[3] - 5, 0xFF000000);
            g.fill(s[0] + 6, s[1] + 6, s[0] + s[2] - 6, s[1] + s[3] - 6, 0xFF000000 | s[4]);
        }
    }

    @Override
    public void onClose() {
        // Saves and refreshes again on leaving, then opens the config screen rather than returning
        // to whatever screen came before.
        ConfigManager.save();
        Scanners.refresh();
        Minecraft.getInstance().setScreenAndShow(new ConfigScreen());
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running while the screen is open.
        return false;
    }
}
