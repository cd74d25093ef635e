/*
 * Shows a two-phase screen: first a scrollable picker of structure kinds grouped by dimension,
 * then the results of a background search for the chosen kind. Every layout change goes through
 * rebuild(), which clears all widgets and calls init(); init() picks the phase from whether a kind
 * is selected. Choosing a kind stores it, bumps a search counter and starts
 * StructureFinder.searchAsync, whose callback keeps the result only if that kind and counter still
 * match. Mode and radius edits change the shared config object and save it at once. Result rows
 * can be copied to chat and the clipboard, or bound to the held compass through CompassBindings.
 */
package name.modid.client.screen;

import java.util.ArrayList;
import java.util.List;

import name.modid.client.compass.CompassBindings;
import name.modid.client.config.ConfigManager;
import name.modid.client.config.VeinSimConfig;
import name.modid.client.structure.StructureFinder;
import name.modid.client.structure.StructureFinder.Found;
import name.modid.client.structure.StructureFinder.Mode;
import name.modid.client.structure.StructureKind;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Structure finder with TWO phases in one screen:
 *
 *  1. KIND PICKER: flow-wrapped buttons for every kind, grouped under
 *     Overworld / Nether / End headers, scrollable. Buttons size to their
 *     labels and are centered.
 *  2. RESULTS: the selected structure's nearest / in-radius hits.
 *
 * The nearest-vs-radius toggle and radius stepper sit at the top of the picker;
 * the chosen mode and radius are saved in the config.
 */
public class StructureScreen extends Screen implements VeinSimScreen {
    /**
     * Fetched once in the constructor; mode, radius and seed are read from this object on every
     * build, and setMode and changeRadius change it in place before saving.
     */
    private final VeinSimConfig config;

    /**
     * A non-null value makes init() build the results phase, and the search callback compares
     * against it to drop outdated answers.
     */
    private StructureKind selected;                  // null = picker phase
    /**
     * Only select() calls that pass the seed check increment this, so each background search has
     * its own number.
     */
    private int searches;                            // counts select()'s searches
    private StructureFinder.Result result;
    /**
     * Set to true when a search starts and cleared only by a matching callback; while it is true,
     * statusLine shows the searching message.
     */
    private boolean searching;

    /**
     * Zero-based results page; Prev and Next change it without bounds checks, and buildResults
     * clamps it on the next build.
     */
    private int page;
    private Button nearestBtn;
    private Button radiusBtn;
    private Button radiusStepper;
    /**
     * seedLineY is set by buildPicker and statusY by buildResults; extractRenderState draws text
     * at these heights.
     */
    private int seedLineY, statusY;

    // Picker section headers and result hint lines, rebuilt on every init.
    private final List<int[]> headerRows = new ArrayList<int[]>(); // {cx, y}
    /**
     * Runs parallel to headerRows: index i of both lists describes the same header.
     */
    private final List<String> headerText = new ArrayList<String>();
    /**
     * Drawn one per line at statusY + i * 11.
     */
    private final List<String> resultLines = new ArrayList<String>();
    private int resultsTopY;
    /**
     * Pixel offset subtracted from every y in the picker column, kept within [0, maxScroll].
     */
    private int scroll = 0;
    private int maxScroll = 0;

    public StructureScreen() {
        super(Component.literal("VeinSim Structures"));
        this.config = ConfigManager.getConfig();
        GuiScaleLock.apply();
    }

    private int pageSize() {
        // Number of result rows per page, from the height left after the header and bottom
        // controls. Example: height 330 gives (330 - 110) / 22 = 10; height 150 gives 1, which is
        // raised to 3.
        return Math.max(3, (this.height - 110) / 22); // pager controls always visible
    }

    @Override
    protected void init() {
        // The lists are cleared because init() runs again on each rebuild and would otherwise pile
        // up stale headers and hints.
        headerRows.clear();
        headerText.clear();
        resultLines.clear();
        // Called on every init, including each rebuild, not just when the screen first opens.
        StructureFinder.warmUp();

        if (selected == null) buildPicker();
        else buildResults();
    }

    /** Wheel scrolls the picker list. */
    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        if (selected == null && maxScroll > 0) {
            // A wheel notch up (sy = 1) moves the content 16 px back toward the top. The result is
            // clamped to [0, maxScroll], and the event is consumed even when the value does not
            // change.
            int next = Math.max(0, Math.min(maxScroll, scroll - (int) Math.round(sy * 16)));
            if (next != scroll) { scroll = next; rebuild(); }
            return true;
        }
        return super.mouseScrolled(mx, my, sx, sy);
    }

    // -------- phase 1: picker --------

    private void buildPicker() {
        int cx = this.width / 2;
        // Side margin of about 1/18 of the width, with a floor of 14. Example: width 360 gives 20;
        // width 200 gives 11, which becomes 14.
        int margin = Math.max(14, this.width / 18);
        int usable = this.width - margin * 2;
        // Content begins under the title; the whole column scrolls.
        int y = 22 - scroll;

        // Mode + radius sit near the top, under the title.
        int modeW = Math.min(usable, 360);
        // Two equal mode buttons with an 8 px gap between them. Example: modeW 360 gives half =
        // 176.
        int half = (modeW - 8) / 2;
        // The active mode is shown with green brackets; setMode later relabels these same buttons
        // in place, with no rebuild.
        nearestBtn = Button.builder(Component.literal(config.structureMode == Mode.NEAREST
                ? "\u00a7a[ NEAREST ]" : "NEAREST"),
            b -> setMode(Mode.NEAREST)).bounds(cx - modeW / 2, y, half, 20).build();
        radiusBtn = Button.builder(Component.literal(config.structureMode == Mode.RADIUS
                ? "\u00a7a[ IN RADIUS ]" : "IN RADIUS"),
            b -> setMode(Mode.RADIUS)).bounds(cx - modeW / 2 + half + 8, y, half, 20).build();
        addRenderableWidget(nearestBtn);
        addRenderableWidget(radiusBtn);
        y += 23;

        // Stepper row: a 22 px minus button at the left edge, an inactive label between with 2 px
        // gaps on each side, and a 22 px plus button at the right edge.
        int bw = 22;
        addRenderableWidget(Button.builder(Component.literal("\u2212"), b -> changeRadius(-1))
                .bounds(cx - modeW / 2, y, bw, 20).build());
        radiusStepper = Button.builder(radiusLabel(), b -> { })
                .bounds(cx - modeW / 2 + bw + 2, y, modeW - 2 * (bw + 2), 20).build();
        // Inactive, so it only shows text; the radius changes only through the two side buttons.
        radiusStepper.active = false;
        addRenderableWidget(radiusStepper);
        addRenderableWidget(Button.builder(Component.literal("+"), b -> changeRadius(1))
                .bounds(cx + modeW / 2 - bw, y, bw, 20).build());
        y += 23;

        // Seed status line.
        seedLineY = y;
        // Leaves 14 px for the seed line, which extractRenderState draws at seedLineY.
        y += 14;

        // Dimension sections, each flow-wrapped and centered.
        for (StructureKind.Dim dim : StructureKind.Dim.values()) {
            List<StructureKind> kinds = StructureKind.of(dim);
            // A dimension with no kinds gets no header and takes up no space.
            if (kinds.isEmpty()) continue;
            // This y already includes the scroll offset, so headers move together with the
            // buttons.
            headerRows.add(new int[] {this.width / 2, y});
            headerText.add(dim == StructureKind.Dim.OVERWORLD ? "\u00A76\u00A7l\u2500\u2500 Overworld \u2500\u2500"
                : dim == StructureKind.Dim.NETHER ? "\u00A7c\u00A7l\u2500\u2500 Nether \u2500\u2500"
                : "\u00A7d\u00A7l\u2500\u2500 End \u2500\u2500");
            y += 13;
            y = flowKinds(kinds, margin, y, usable);
            y += 4;
        }

        // Adding scroll back gives the unscrolled content height. Example: y = 232 with scroll =
        // 168 gives 400; on a 300 px screen the visible band is 240 px, so maxScroll = 400 + 8 -
        // 240 = 168.
        int contentBottom = y + scroll;
        maxScroll = Math.max(0, contentBottom + 8 - (this.height - 60));
        // Re-clamps the stored offset, for example when a larger window shrinks the overflow.
        scroll = Math.max(0, Math.min(scroll, maxScroll));

        // Bottom: unbind controls + back, outside the scrolling list so they
        // can never be scrolled away.
        int unbindY = this.height - 50;
        // Positioned from the screen height rather than from y, so scrolling does not move them.
        int unbindW = 118;
        addRenderableWidget(Button.builder(Component.literal("Unbind held"), b -> unbindHeld())
            .bounds(cx - unbindW - 2, unbindY, unbindW, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Unbind all"), b -> unbindAll())
            .bounds(cx + 2, unbindY, unbindW, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Back"), b -> onClose())
            .bounds(this.width / 2 - 60, this.height - 26, 120, 20).build());
    }

    /** Lays kind buttons into centered rows. @return next free y. */
    private int flowKinds(List<StructureKind> kinds, int areaX, int y, int areaW) {
        // Layout constants in pixels: row pitch 21 with buttons 19 tall, 16 px of label padding,
        // and a 56 px minimum button width.
        int gap = 6, rowH = 21, pad = 16, minW = 56, btnH = 19;
        int i = 0;
        while (i < kinds.size()) {
            List<StructureKind> row = new ArrayList<StructureKind>();
            List<Integer> widths = new ArrayList<Integer>();
            int rowW = 0;
            for (; i < kinds.size(); i++) {
                // Width is the label width plus 16, but at least 56; a 30 px label gives a 56 px
                // button.
                int w = Math.max(minW, this.font.width(kinds.get(i).displayName) + pad);
                int add = (row.isEmpty() ? 0 : gap) + w;
                // The first button in a row is always accepted, even if it is wider than areaW;
                // without this, an oversized label would never be placed and the outer loop would
                // never end.
                if (!row.isEmpty() && rowW + add > areaW) break;
                rowW += add;
                row.add(kinds.get(i));
                widths.add(w);
            }
            // Splits the spare width evenly, so each row is centered. Example: areaW 300 and rowW
            // 250 start the row 25 px in.
            int x = areaX + (areaW - rowW) / 2;
            for (int k = 0; k < row.size(); k++) {
                StructureKind kind = row.get(k);
                addRenderableWidget(Button.builder(Component.literal(kind.displayName),
                    b -> select(kind)).bounds(x, y, widths.get(k), btnH).build());
                x += widths.get(k) + gap;
            }
            y += rowH;
        }
        return y;
    }

    // -------- phase 2: results --------

    private void buildResults() {
        int cx = this.width / 2;
        int margin = Math.max(14, this.width / 18);
        int usable = this.width - margin * 2;
        // Results start below the title and status line.
        statusY = 34;
        resultsTopY = 50;
        // Result rows appear only for a successful, non-empty search; errors and empty results
        // show just the status line.
        if (result != null && result.error() == null && !result.found().isEmpty()) {
            List<Found> all = result.found();
            int pageSize = pageSize();
            // Ceiling division. Example: 23 hits with a page size of 10 give 3 pages.
            int pages = Math.max(1, (all.size() + pageSize - 1) / pageSize);
            page = Math.max(0, Math.min(page, pages - 1));

            int y = resultsTopY;
            int from = page * pageSize;
            // Example: page 2 with size 10 shows indices 20 to 22 of 23 hits.
            int to = Math.min(all.size(), from + pageSize);
            int bindW = 92;
            for (int i = from; i < to; i++) {
                final Found f = all.get(i);
                addRenderableWidget(Button.builder(Component.literal(describe(f)), b -> announce(f))
                    .bounds(margin, y, usable - bindW - 4, 20).build());
                // Binds this hit to the compass in hand.
                addRenderableWidget(Button.builder(Component.literal("\u00A7bBind"), b -> bind(f))
                    .bounds(margin + usable - bindW, y, bindW, 20).build());
                y += 22;
            }
            if (pages > 1) {
                // From page 0 this can reach -1 (or one past the last page with Next); the clamp
                // above corrects it on the rebuild.
                addRenderableWidget(Button.builder(Component.literal("< Prev"), b -> { page--; rebuild(); })
                    .bounds(cx - 104, y + 2, 100, 20).build());
                addRenderableWidget(Button.builder(Component.literal("Next >"), b -> { page++; rebuild(); })
                    .bounds(cx + 4, y + 2, 100, 20).build());
                y += 24;
            }
            resultLines.add("\u00A77Click a result to put it in chat, or Bind it to the compass you're holding.");
            // Hard floor: never let the hint run off the bottom of the screen.
            statusY = Math.min(y + 6, this.height - 50);
        }

        // Bottom controls — ALWAYS visible, pinned above the floor.
        int unbindY = this.height - 50;
        int unbindW = 118;
        addRenderableWidget(Button.builder(Component.literal("Unbind held"), b -> unbindHeld())
            .bounds(cx - unbindW - 2, unbindY, unbindW, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Unbind all"), b -> unbindAll())
            .bounds(cx + 2, unbindY, unbindW, 20).build());
        addRenderableWidget(Button.builder(Component.literal("< Back"), b -> {
            // Clearing the selection also makes any search still in flight drop its answer,
            // because the callback's kind check then fails.
            selected = null;
            result = null;
            rebuild();
        }).bounds(cx - 60, this.height - 26, 120, 20).build());
    }

    /** Bind this structure's position to the held compass. */
    private void bind(Found f) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        // Bindings are keyed by the hotbar slot index, so the binding follows the slot rather than
        // one particular compass.
        int slot = mc.player.getInventory().getSelectedSlot();
        if (!mc.player.getInventory().getItem(slot).is(Items.COMPASS)) {
            toast("\u00A7cHold a compass in your hand first.");
            return;
        }
        BlockPos p = f.pos();
        String label = f.kind().displayName + " (" + p.getX() + ", " + fmtY(f) + ", " + p.getZ() + ")";
        CompassBindings.bind(slot, new CompassBindings.Binding(label, p.getX(), p.getY(), p.getZ(),
            BlocksScreen.dimensionId(f.kind().dim)));
        toast("\u00A7aBound to " + label);
    }

    /** Remove the bind on the compass you're holding. */
    private void unbindHeld() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        int slot = mc.player.getInventory().getSelectedSlot();
        // Checked first, so the player gets a message instead of a silent no-op.
        if (CompassBindings.get(slot) == null) {
            toast("\u00A77That slot has no binding.");
            return;
        }
        CompassBindings.unbind(slot);
        toast("\u00A7aUnbound the held compass.");
    }

    /** Remove every compass binding at once. */
    private void unbindAll() {
        // unbindAll returns how many bindings it removed, and that count picks the message.
        int n = CompassBindings.unbindAll();
        toast(n == 0 ? "\u00A77Nothing was bound." : "\u00A7aUnbound " + n + " compass(es).");
    }

    /** Game-chat feedback. */
    private void toast(String msg) {
        Minecraft mc = Minecraft.getInstance();
        // Messages are dropped silently when there is no player.
        if (mc.player != null) mc.player.sendSystemMessage(Component.literal("\u00A76[VeinSim] " + msg));
    }

    private String describe(Found f) {
        BlockPos p = f.pos();
        // The distance is rounded to whole blocks for display only.
        int blocks = (int) Math.round(f.distance());
        return "\u00A7f" + p.getX() + ", " + fmtY(f) + ", " + p.getZ()
            + "  \u00A77(" + blocks + " blocks " + compass(f) + ")";
    }

    /** Fixed-depth structures report an approximate height. */
    private static String fmtY(Found f) {
        // Kinds with fixed depth show "~" in place of the Y value, in labels, chat lines and the
        // clipboard alike.
        return f.kind().depth == StructureKind.Depth.FIXED ? "~" : String.valueOf(f.pos().getY());
    }

    private String compass(Found f) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return "away";
        // Direction is measured from the same origin the search used (from originFor with the
        // Nether flag), not from the raw player position.
        BlockPos origin = StructureFinder.originFor(f.kind(), mc.player.blockPosition(), inNether());
        int dx = f.pos().getX() - origin.getX();
        int dz = f.pos().getZ() - origin.getZ();
        // A 32-block dead zone on each axis. Example: dx = 100, dz = -10 gives "E"; dx = 20, dz =
        // -20 gives "away".
        String ns = dz < -32 ? "N" : dz > 32 ? "S" : "";
        String ew = dx > 32 ? "E" : dx < -32 ? "W" : "";
        String dir = ns + ew;
        return dir.isEmpty() ? "away" : dir;
    }

    /** Copies the location to the clipboard, posts it to chat and closes. */
    private void announce(Found f) {
        BlockPos p = f.pos();
        String line = "\u00A76" + f.kind().displayName + " \u00A7f" + p.getX() + " " + fmtY(f) + " " + p.getZ();
        Minecraft mc = Minecraft.getInstance();
        // The clipboard gets plain space-separated coordinates with no color codes or name; the
        // chat line adds both.
        mc.keyboardHandler.setClipboard(p.getX() + " " + fmtY(f) + " " + p.getZ());
        if (mc.player != null) mc.player.sendSystemMessage(Component.literal(line));
        // Closing with a null screen goes around onClose, so this path neither saves nor returns
        // to ConfigScreen.
        mc.setScreenAndShow(null);
    }

    // -------- selection + search --------

    private void select(StructureKind kind) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        long seed = config.worldSeed;
        // A seed of 0 counts as unset: no search starts, and a result carrying an error is built
        // so the results phase shows the message.
        if (seed == 0L) {
            selected = kind;
            result = new StructureFinder.Result(kind, config.structureMode, List.of(),
                "No world seed set \u2014 try /seed, or /VeinSim seed <seed>.");
            rebuild();
            return;
        }
        selected = kind;
        result = null;
        searching = true;
        page = 0;
        // Rebuilds before the search starts so the results phase shows the searching status at
        // once.
        rebuild();
        // Search runs in the background; the callback rebuilds the screen.
        BlockPos origin = StructureFinder.originFor(kind, mc.player.blockPosition(), inNether());
        // The number captured here lets the callback detect a newer select() call, even for the
        // same kind.
        int search = ++searches;
        StructureFinder.searchAsync(kind, seed, origin, config.structureMode,
            config.clampedStructureRadius(), r -> {
                // Ignore stale results if the user already left or picked another kind, or picked
                // this one again since.
                if (selected != kind || search != searches) return;
                result = r;
                searching = false;
                rebuild();
            });
    }

    private boolean inNether() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null && mc.player.level().dimension() == Level.NETHER;
    }

    private void setMode(Mode mode) {
        config.structureMode = mode;
        // Each click saves the config straight away.
        ConfigManager.save();
        nearestBtn.setMessage(Component.literal(mode == Mode.NEAREST ? "\u00A7a[ NEAREST ]" : "NEAREST"));
        radiusBtn.setMessage(Component.literal(mode == Mode.RADIUS ? "\u00A7a[ IN RADIUS ]" : "IN RADIUS"));
        // The stepper reads "n/a" in nearest mode — radius is meaningless then.
        radiusStepper.setMessage(radiusLabel());
    }

    private Component radiusLabel() {
        if (config.structureMode == Mode.NEAREST) {
            return Component.literal("\u00A78Radius: n/a in nearest mode");
        }
        int r = config.clampedStructureRadius();
        return Component.literal("Radius: " + r + " chunks (" + (r * 16) + " blocks)");
    }

    private void changeRadius(int delta) {
        int[] presets = VeinSimConfig.STRUCTURE_RADIUS_PRESETS;
        int idx = 0;
        // Finds the current radius among the presets; if it matches none, idx stays 0, so "+"
        // jumps to presets[1] and "−" to presets[0].
        for (int i = 0; i < presets.length; i++) if (presets[i] == config.structureRadiusChunks) idx = i;
        // Clamped at both ends, so pressing at the first or last preset leaves the value as it is.
        idx = Math.max(0, Math.min(presets.length - 1, idx + delta));
        config.structureRadiusChunks = presets[idx];
        ConfigManager.save();
        radiusStepper.setMessage(radiusLabel());
    }

    private void rebuild() {
        // Widgets must be cleared first, or init() would add a second copy of every button.
        clearWidgets();
        init();
    }

    @Override
    public void extractRenderState(net.minecraft.client.gui.GuiGraphicsExtractor g, int mx, int my, float delta) {
        extractMenuBackground(g);
        if (selected == null) {
            // The picker title moves with the scroll offset; the seed line and headers already
            // carry it in their stored y values.
            g.centeredText(this.font, Component.literal("\u00A7lVeinSim \u2014 Structures"), this.width / 2, 12 - scroll, 0xFFFFFFFF);
            g.centeredText(this.font, Component.literal(seedLine()), this.width / 2, seedLineY, 0xFFAAAAAA);
            for (int i = 0; i < headerRows.size(); i++) {
                int[] row = headerRows.get(i);
                g.centeredText(this.font, Component.literal(headerText.get(i)), row[0], row[1], 0xFFFFAA00);
            }
        } else {
            // The results phase never scrolls; its title and status sit at fixed heights.
            g.centeredText(this.font, Component.literal("\u00A7l" + selected.displayName), this.width / 2, 12, 0xFFFFFFFF);
            g.centeredText(this.font, Component.literal(statusLine()), this.width / 2, 24, 0xFFAAAAAA);
            for (int i = 0; i < resultLines.size(); i++) {
                g.centeredText(this.font, Component.literal(resultLines.get(i)), this.width / 2,
                    statusY + i * 11, 0xFF888888);
            }
        }
        // The superclass draws the widgets after this text.
        super.extractRenderState(g, mx, my, delta);
    }

    private String seedLine() {
        if (config.worldSeed == 0L) {
            return "\u00A7c\u26a0 No seed set \u2014 try /seed, or /VeinSim seed <seed>";
        }
        // Adds a note while the finder reports that it is not ready yet.
        String prep = StructureFinder.isReady() ? "" : "  \u00A78(preparing worldgen\u2026)";
        return "\u00A77Seed: \u00A7f" + config.worldSeed + prep;
    }

    private String statusLine() {
        if (searching) return "\u00A7eSearching\u2026";
        // A null result also counts as searching, covering the moment before the first callback.
        if (result == null) return "\u00A7eSearching\u2026";
        if (result.error() != null) return "\u00A7c" + result.error();
        if (result.found().isEmpty()) {
            return config.structureMode == Mode.RADIUS
                ? "\u00A77None within " + config.clampedStructureRadius() + " chunks."
                : "\u00A77None found within search range.";
        }
        if (result.mode() == Mode.NEAREST) return "\u00A77Nearest of this kind:";
        // Reaching MAX_RESULTS marks the count with "+ (capped)", since more matches may exist.
        String capped = result.found().size() >= StructureFinder.MAX_RESULTS ? "+ (capped)" : "";
        return "\u00A77" + result.found().size() + capped + " within "
            + config.clampedStructureRadius() + " chunks:";
    }

    @Override
    public void onClose() {
        // Saves again on close, then returns to ConfigScreen instead of closing to the game.
        ConfigManager.save();
        Minecraft.getInstance().setScreenAndShow(new ConfigScreen());
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while this screen is open.
        return false;
    }

}
