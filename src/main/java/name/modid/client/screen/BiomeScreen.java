/*
 * Lets the player pick a biome of the world and find its nearest patch, using two views that share
 * one set of fields: a picker and a result view. The picker lists biome entries per dimension,
 * narrowed by a search box and scrolled in whole rows; the result view shows the entry that was
 * clicked. Every state change calls rebuild, which clears all widgets and reruns init, so the
 * layout is recomputed each time from selected, filter, scroll and lists. Biome lists are
 * requested asynchronously at most once per screen instance, and only when a seed is set. Picking
 * an entry starts an asynchronous search whose callback is dropped if the selection has changed. A
 * found position can be copied to clipboard and chat, or bound to the compass in the held hotbar
 * slot.
 */
package name.modid.client.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import name.modid.client.biome.BiomeFinder;
import name.modid.client.compass.CompassBindings;
import name.modid.client.config.ConfigManager;
import name.modid.client.config.VeinSimConfig;
import name.modid.client.structure.StructureFinder;
import name.modid.client.structure.StructureKind;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/** Search for a biome: pick from the world's biome list, get the nearest patch, bind it to a compass
 *  or copy/broadcast its coordinates. */
public class BiomeScreen extends Screen implements VeinSimScreen {

    private final VeinSimConfig config = ConfigManager.getConfig();
    /**
     * Null until the listAsync callback fills it; entries are grouped by dimension.
     */
    private Map<StructureKind.Dim, List<BiomeFinder.Entry>> lists;
    /**
     * Needed because init runs again on every rebuild; without it each rebuild before loading
     * finished would start another request.
     */
    private boolean listRequested;

    /**
     * Non-null switches both init and rendering to the result view, and is compared by identity in
     * the search callback to drop stale results.
     */
    private BiomeFinder.Entry selected;
    private BiomeFinder.Result result;
    private boolean searching;

    /**
     * Kept here because rebuild recreates the edit box, which would otherwise lose the typed text.
     */
    private String filter = "";
    /**
     * Set once the user types; nothing in the screen sets it back to false, so later rebuilds keep
     * focusing the new box.
     */
    private boolean filterFocused;
    private EditBox filterBox;

    private Button radiusStepper;
    /**
     * Recorded during picker layout so rendering draws the seed line under the search box.
     */
    private int seedLineY;
    /** Dimension header positions {x, y} and their text, collected during layout for drawing. */
    private final List<int[]> headerRows = new ArrayList<>();
    /**
     * Parallel to headerRows: index i of each list describes the same header.
     */
    private final List<String> headerText = new ArrayList<>();
    /**
     * Null means the list itself is shown; otherwise this message is drawn at the top of the band.
     */
    private String emptyNote;

    /** y-band the scroll list must stay inside, above the bottom row; scrolled on mouse-wheel. */
    private int bandTop, bandBottom;
    /**
     * Pitch of one button row, and also the unit for each wheel step and for rounding maxScroll.
     */
    private static final int ROW_H = 21;
    private int scroll = 0;
    private int maxScroll = 0;

    public BiomeScreen() {
        super(Component.literal("VeinSim Biomes"));
        GuiScaleLock.apply();
    }

    @Override
    protected void init() {
        headerRows.clear();
        headerText.clear();
        emptyNote = null;
        StructureFinder.warmUp();
        // A seed of 0 is treated as no seed, so no list is requested until one is set.
        if (lists == null && !listRequested && config.worldSeed != 0L) {
            listRequested = true;
            BiomeFinder.listAsync(config.worldSeed, loaded -> {
                lists = loaded;
                rebuild();
            });
        }

        if (selected == null) buildPicker();
        else buildResult();
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Only the picker view scrolls; with nothing to scroll, the event goes to the default
        // handling.
        if (selected != null || maxScroll <= 0) return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        // One notch moves one row, clamped to 0..maxScroll. For example, with scroll 42 and
        // scrollY 1 (wheel up), next is 42 - 21 = 21.
        int next = Math.max(0, Math.min(maxScroll, scroll - (int) Math.round(scrollY) * ROW_H));
        if (next != scroll) {
            scroll = next;
            rebuild();
        }
        return true;
    }

    // ---- Picker view ----------------------------------------------------------------------------

    private void buildPicker() {
        int cx = width / 2;
        // Margin scales with width but never drops below 14; width 480 gives 26, and width 200
        // gives 11, so 14 is used.
        int margin = Math.max(14, width / 18);
        int usable = width - 2 * margin;
        int barW = Math.min(usable, 360);
        int y = 22;

        // Row 1: search radius stepper.
        int bw = 22;
        addRenderableWidget(Button.builder(Component.literal("\u2212"), b -> changeRadius(-1))
                .bounds(cx - barW / 2, y, bw, 20).build());
        // The middle button only shows the radius: it is inactive and has a no-op action, and its
        // width is barW minus the two 22-wide buttons and their 2-pixel gaps.
        radiusStepper = Button.builder(radiusLabel(), b -> { })
                .bounds(cx - barW / 2 + bw + 2, y, barW - 2 * (bw + 2), 20).build();
        radiusStepper.active = false;
        addRenderableWidget(radiusStepper);
        addRenderableWidget(Button.builder(Component.literal("+"), b -> changeRadius(1))
                .bounds(cx + barW / 2 - bw, y, bw, 20).build());
        y += 23;

        // Row 2: search.
        filterBox = new EditBox(font, cx - barW / 2, y, barW, 18, Component.literal("Search"));
        filterBox.setMaxLength(48);
        filterBox.setValue(filter);
        filterBox.setHint(Component.literal("Search biomes…"));
        // Unchanged text is ignored so no rebuild happens. A real change resets scroll to the top
        // and rebuilds, which replaces this box, so focus is restored below.
        filterBox.setResponder(value -> {
            if (value.equals(filter)) return;
            filter = value;
            filterFocused = true;
            scroll = 0;
            rebuild();
        });
        addRenderableWidget(filterBox);
        if (filterFocused) {
            setFocused(filterBox);
            filterBox.setFocused(true);
            filterBox.moveCursorToEnd(false);
        }
        y += 21;

        seedLineY = y;
        y += 14;

        // ---- biome list: scrollable ----
        bandTop = y;
        // Leaves 56 pixels at the bottom for the unbind row at height - 50 and the back button at
        // height - 26.
        bandBottom = height - 56;

        if (config.worldSeed == 0L) {
            emptyNote = "§cNo world seed set — join a world or run /VeinSim seed <seed>.";
        } else if (lists == null) {
            emptyNote = "§7Preparing worldgen…";
        } else {
            // Layout runs in content coordinates shifted up by scroll; anything falling outside
            // the band is not built at all.
            int cy = bandTop - scroll;
            int shown = 0;
            for (StructureKind.Dim dim : StructureKind.Dim.values()) {
                List<BiomeFinder.Entry> matching = matching(dim);
                if (matching.isEmpty()) continue;
                if (visible(cy, 13)) {
                    headerRows.add(new int[] { cx, cy });
                    headerText.add(switch (dim) {
                        case OVERWORLD -> "§6§l── Overworld ──";
                        case NETHER -> "§c§l── Nether ──";
                        case END -> "§d§l── End ──";
                    });
                }
                cy += 13;
                cy = flowEntries(matching, margin, cy, usable - 10);
                cy += 4;
                // Counts every match, including off-screen ones, so the "Nothing matches" note
                // appears only when the filter matches no entry in any dimension.
                shown += matching.size();
            }
            if (shown == 0) emptyNote = "§7Nothing matches \"" + filter + "\".";

            // Total scrollable height, so we know how far down the list can go.
            int contentHeight = (cy + scroll) - bandTop;
            maxScroll = Math.max(0, contentHeight - (bandBottom - bandTop));
            maxScroll = ((maxScroll + ROW_H - 1) / ROW_H) * ROW_H; // whole rows only
            // Re-clamps scroll after a filter change or resize has shrunk the content.
            scroll = Math.max(0, Math.min(scroll, maxScroll));
        }

        addUnbindRow(cx);
        addRenderableWidget(Button.builder(Component.literal("Back"), b -> onClose())
                .bounds(cx - 60, height - 26, 120, 20).build());
    }

    /** True if a widget at (y, h) is fully inside the scroll band, so it can be drawn and clicked. */
    private boolean visible(int y, int h) {
        // A partly visible item counts as hidden, so a row is either fully built or left out.
        return y >= bandTop && y + h <= bandBottom;
    }

    private List<BiomeFinder.Entry> matching(StructureKind.Dim dim) {
        List<BiomeFinder.Entry> all = lists.getOrDefault(dim, List.of());
        if (filter.isBlank()) return all;
        // The needle is lowercased and trimmed; it is matched against the lowercased display name
        // or the key's path, which is compared as stored.
        String needle = filter.toLowerCase(Locale.ROOT).trim();
        return all.stream().filter(e ->
                e.displayName().toLowerCase(Locale.ROOT).contains(needle)
                        || e.key().identifier().getPath().contains(needle)).toList();
    }

    /** Lay several entries out as centered rows within areaW, each width sized to its own label.
     *  Buttons outside the scroll band are skipped (not built) so the list never draws over the
     *  buttons below it. Returns the y below the laid-out rows. */
    private int flowEntries(List<BiomeFinder.Entry> entries, int areaX, int y, int areaW) {
        final int gap = 6, pad = 16, minW = 56, btnH = 19;
        int i = 0;
        while (i < entries.size()) {
            List<BiomeFinder.Entry> row = new ArrayList<>();
            List<Integer> widths = new ArrayList<>();
            int rowW = 0;
            // Greedy packing: the first entry of a row is always taken, even if wider than areaW,
            // so each pass consumes at least one entry. For example, with areaW 300 and widths of
            // 100, rows hold 100 + 106 = 206, since a third would reach 312.
            for (; i < entries.size(); i++) {
                int w = Math.max(minW, font.width(entries.get(i).displayName()) + pad);
                int add = (row.isEmpty() ? 0 : gap) + w;
                if (!row.isEmpty() && rowW + add > areaW) break;
                rowW += add;
                row.add(entries.get(i));
                widths.add(w);
            }
            // A hidden row still advances y, so the positions of later rows do not depend on
            // scroll.
            if (visible(y, btnH)) {
                // Centres the row; with the 206-wide row above, x starts (300 - 206) / 2 = 47
                // pixels into the area.
                int x = areaX + (areaW - rowW) / 2;
                for (int k = 0; k < row.size(); k++) {
                    BiomeFinder.Entry entry = row.get(k);
                    addRenderableWidget(Button.builder(Component.literal(entry.displayName()), b -> select(entry))
                            .bounds(x, y, widths.get(k), btnH).build());
                    x += widths.get(k) + gap;
                }
            }
            y += ROW_H;
        }
        return y;
    }

    // ---- Result view ----------------------------------------------------------------------------

    private void buildResult() {
        int cx = width / 2;
        int margin = Math.max(14, width / 18);
        int usable = width - 2 * margin;

        // The coordinate and Bind buttons appear only for a successful result that has a position.
        if (result != null && result.error() == null && result.found() != null) {
            BiomeFinder.Found found = result.found();
            int bindW = 92;
            // Click the label to put the coordinates in chat (and your clipboard); Bind pins a compass.
            addRenderableWidget(Button.builder(Component.literal(describe(found)), b -> announce(found))
                    .bounds(margin, 52, usable - bindW - 4, 20).build());
            addRenderableWidget(Button.builder(Component.literal("§bBind"), b -> bind(found))
                    .bounds(margin + usable - bindW, 52, bindW, 20).build());
        }

        addUnbindRow(cx);
        // Clearing selected makes any search still running discard its result when it arrives.
        addRenderableWidget(Button.builder(Component.literal("< Back"), b -> {
            selected = null;
            result = null;
            rebuild();
        }).bounds(cx - 60, height - 26, 120, 20).build());
    }

    /** Two unbind buttons on their own row. */
    private void addUnbindRow(int cx) {
        int unbindY = height - 50;
        int half = 118;
        addRenderableWidget(Button.builder(Component.literal("Unbind held"), b -> unbindHeld())
                .bounds(cx - half - 2, unbindY, half, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Unbind all"), b -> unbindAll())
                .bounds(cx + 2, unbindY, half, 20).build());
    }

    private void bind(BiomeFinder.Found found) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        // Bindings are keyed by the selected hotbar slot index, not by the item stack.
        int slot = mc.player.getInventory().getSelectedSlot();
        if (!mc.player.getInventory().getItem(slot).is(Items.COMPASS)) {
            toast("§cHold a compass in your hand first.");
            return;
        }
        BlockPos p = found.pos();
        // The same label is stored in the binding and echoed in the confirmation message.
        String label = found.entry().displayName() + " (" + p.getX() + ", " + p.getY() + ", " + p.getZ() + ")";
        // Records the biome's dimension, whose coordinates the search found.
        CompassBindings.bind(slot, new CompassBindings.Binding(label, p.getX(), p.getY(), p.getZ(),
                BlocksScreen.dimensionId(found.entry().dim())));
        toast("§aBound to " + label);
    }

    private void unbindHeld() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        int slot = mc.player.getInventory().getSelectedSlot();
        // Checked first so an empty slot gets its own message instead of a silent unbind.
        if (CompassBindings.get(slot) == null) {
            toast("§7That slot has no binding.");
            return;
        }
        CompassBindings.unbind(slot);
        toast("§aUnbound the held compass.");
    }

    private void unbindAll() {
        int removed = CompassBindings.unbindAll();
        toast(removed == 0 ? "§7Nothing was bound." : "§aUnbound " + removed + " compass(es).");
    }

    private void toast(String message) {
        Minecraft mc = Minecraft.getInstance();
        // Messages are sent only when a player exists; otherwise they are dropped.
        if (mc.player != null) mc.player.sendSystemMessage(Component.literal("§6[VeinSim] " + message));
    }

    private String describe(BiomeFinder.Found found) {
        BlockPos p = found.pos();
        // Distance is rounded to whole blocks, for example 1234.6 becomes "1235 blocks".
        return "§f" + p.getX() + ", " + p.getY() + ", " + p.getZ()
                + "  §7(" + (int) Math.round(found.distance()) + " blocks " + bearing(found) + ")";
    }

    private String bearing(BiomeFinder.Found found) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return "away";
        // Uses the same originFor call as the search, so the direction is measured from the point
        // the search started from.
        BlockPos origin = StructureFinder.originFor(found.entry().dim(), mc.player.blockPosition(), inNether());
        int dx = found.pos().getX() - origin.getX();
        int dz = found.pos().getZ() - origin.getZ();
        // Offsets within 32 blocks on an axis give no letter; negative z is north. For example, dx
        // 100 and dz -10 give "E", while dx -40 and dz 50 give "SW".
        String ns = dz < -32 ? "N" : dz > 32 ? "S" : "";
        String ew = dx > 32 ? "E" : dx < -32 ? "W" : "";
        String dir = ns + ew;
        return dir.isEmpty() ? "away" : dir;
    }

    private void announce(BiomeFinder.Found found) {
        BlockPos p = found.pos();
        String coords = p.getX() + " " + p.getY() + " " + p.getZ();
        Minecraft mc = Minecraft.getInstance();
        mc.keyboardHandler.setClipboard(coords);
        if (mc.player != null) {
            mc.player.sendSystemMessage(Component.literal("§6" + found.entry().displayName() + " §f" + coords));
        }
        // Closes the screen directly instead of going through onClose, so it does not return to
        // ConfigScreen.
        mc.setScreenAndShow(null);
    }

    // ---- Search ---------------------------------------------------------------------------------

    private void select(BiomeFinder.Entry entry) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        selected = entry;
        result = null;
        // State is set and the view rebuilt before the search starts, so the result view shows
        // "Searching…" while it runs.
        searching = true;
        rebuild();

        BlockPos origin = StructureFinder.originFor(entry.dim(), mc.player.blockPosition(), inNether());
        BiomeFinder.searchAsync(entry, config.worldSeed, origin, config.clampedBiomeRadius(), r -> {
            if (selected != entry) return; // user backed out / picked another biome
            result = r;
            searching = false;
            rebuild();
        });
    }

    private boolean inNether() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null && mc.player.level().dimension() == Level.NETHER;
    }

    // ---- Radius ---------------------------------------------------------------------------------

    private Component radiusLabel() {
        return Component.literal("Search radius: " + config.clampedBiomeRadius() + " blocks");
    }

    /** Step through the preset radius ladder. */
    private void changeRadius(int delta) {
        int[] presets = VeinSimConfig.BIOME_RADIUS_PRESETS;
        // If the stored radius is not one of the presets, idx stays 0, so "+" jumps to presets[1]
        // and "−" to presets[0].
        int idx = 0;
        for (int i = 0; i < presets.length; i++) {
            if (presets[i] == config.biomeRadiusBlocks) idx = i;
        }
        idx = Math.max(0, Math.min(presets.length - 1, idx + delta));
        config.biomeRadiusBlocks = presets[idx];
        ConfigManager.save();
        // Updates the label in place rather than rebuilding, since the list layout does not depend
        // on the radius.
        radiusStepper.setMessage(radiusLabel());
    }

    private void rebuild() {
        // Widgets must be cleared first, because init adds a fresh set every time it runs.
        clearWidgets();
        init();
    }

    // ---- Rendering ------------------------------------------------------------------------------

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
        // Background and text are drawn before super, which draws the widgets on top.
        extractMenuBackground(g);

        if (selected == null) {
            g.centeredText(font, Component.literal("§lVeinSim — Biomes"), width / 2, 8, 0xFFFFFFFF);
            g.centeredText(font, Component.literal(seedLine()), width / 2, seedLineY, 0xFFAAAAAA);
            if (emptyNote != null) g.centeredText(font, Component.literal(emptyNote), width / 2, bandTop + 4, 0xFFAAAAAA);
            for (int i = 0; i < headerRows.size(); i++) {
                int[] at = headerRows.get(i);
                g.centeredText(font, Component.literal(headerText.get(i)), at[0], at[1], 0xFFFFAA00);
            }
            drawScrollBar(g);
        } else {
            g.centeredText(font, Component.literal("§l" + selected.displayName()), width / 2, 12, 0xFFFFFFFF);
            g.centeredText(font, Component.literal(statusLine()), width / 2, 30, 0xFFAAAAAA);
            if (result != null && result.error() == null && result.found() != null) {
                if (!result.found().surface()) {
                    g.centeredText(font, Component.literal("§e⚠ Underground here — that Y is where the biome is, not the surface."),
                            width / 2, 78, 0xFFFFD24A);
                }
                g.centeredText(font, Component.literal("§7Click to put it in chat, or Bind it to the compass you're holding."),
                        width / 2, 90, 0xFF888888);
            }
        }

        super.extractRenderState(g, mx, my, delta);
    }

    /** A thin scrollbar on the right edge, so it is obvious you can scroll. */
    private void drawScrollBar(GuiGraphicsExtractor g) {
        // With nothing to scroll no bar is drawn, which also keeps maxScroll from being a divisor
        // below.
        if (maxScroll <= 0) return;
        int barW = 4;
        int x = width - 8;
        int bandH = bandBottom - bandTop;
        g.fill(x, bandTop, x + barW, bandBottom, 0x40FFFFFF);
        // Thumb size is proportional to visible over total height, with a minimum of 20. For
        // example, bandH 200 and maxScroll 210 give 200*200/410 = 97; at scroll 105 the thumb sits
        // (200 - 97) * 105 / 210 = 51 below bandTop.
        int thumbH = Math.max(20, (int) ((long) bandH * bandH / (bandH + maxScroll)));
        int thumbY = bandTop + (int) ((long) (bandH - thumbH) * scroll / maxScroll);
        g.fill(x, thumbY, x + barW, thumbY + thumbH, 0xC0FFFFFF);
    }

    private String seedLine() {
        if (config.worldSeed == 0L) return "§c⚠ No seed set";
        String prep = StructureFinder.isReady() ? "" : "  §8(preparing worldgen…)";
        return "§7Seed: §f" + config.worldSeed + prep;
    }

    private String statusLine() {
        // Checked in order: pending, error, nothing found within the radius, then success.
        if (searching || result == null) return "§eSearching…";
        if (result.error() != null) return "§c" + result.error();
        if (result.found() == null) return "§7None within " + config.clampedBiomeRadius() + " blocks — try a bigger radius.";
        return "§7Nearest patch of this biome:";
    }

    @Override
    public void onClose() {
        // Saves the config and returns to ConfigScreen instead of closing to the game.
        ConfigManager.save();
        Minecraft.getInstance().setScreenAndShow(new ConfigScreen());
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
