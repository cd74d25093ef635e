package name.modid.client.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import name.modid.client.config.ConfigManager;
import name.modid.client.crack.AutoSpotter;
import name.modid.client.crack.CrackData;
import name.modid.client.crack.CrackGuide;
import name.modid.client.crack.CrackKind;
import name.modid.client.crack.CrackRunner;
import name.modid.client.crack.SeedCrackSolver;
import name.modid.client.crack.Sighting;
import name.modid.client.crack.StructureSpotter;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The seed cracker screen: lists recorded structures, offers to record one
 * from where the player is standing, and runs the crack.
 *
 * Two panels: the structure list, and a picker for the structure kind.
 */
public class CrackScreen extends Screen implements VeinSimScreen {

    private boolean picking;
    private String note;
    /** screen ys of the structures list: top and bottom of the visible band */
    private int listTop;
    private int bandBottom;
    /** how far the list is scrolled, in pixels */
    private int scroll = 0;
    private int maxScroll = 0;
    private static final int ROW_H = 22;

    /** where the guide starts and how many lines of it are shown */
    private static final int GUIDE_TOP = 22;
    private static final int GUIDE_LINES = 7;

    public CrackScreen() {
        super(Component.literal("VeinSim Seed Cracker"));
        GuiScaleLock.apply();
    }

    /** Called again whenever the screen is resized, so every button is laid
     * out for the current width. */
    protected void init() {
        if (picking) buildPicker(); else buildList();
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (picking || maxScroll <= 0) return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        int next = Math.max(0, Math.min(maxScroll, scroll - (int) Math.round(scrollY) * ROW_H));
        if (next != scroll) { scroll = next; rebuild(); }
        return true;
    }

    private void buildList() {
        int cx = width / 2;
        int margin = Math.max(14, width / 18);
        int usable = width - 2 * margin;
        int barW = Math.min(usable, 360);
        int y = GUIDE_TOP + GUIDE_LINES * 11 + 30;

        addRenderableWidget(Button.builder(Component.literal("§aI'm standing at a structure…"), b -> {
            picking = true; note = null; rebuild(); }).bounds(cx - barW / 2, y, barW, 20).build());
        y += 23;

        listTop = y;
        bandBottom = height - 56;
        List<Sighting> sightings = CrackData.sightings();
        // Clamped before the rows are laid out, so a row just removed leaves no blank slot.
        int contentHeight = sightings.size() * ROW_H;
        maxScroll = Math.max(0, ((contentHeight - (bandBottom - listTop)) / ROW_H + 1) * ROW_H);
        if (contentHeight <= bandBottom - listTop) maxScroll = 0;
        scroll = Math.max(0, Math.min(scroll, maxScroll));
        int cy = listTop - scroll;
        int removeW = 24;
        for (int i = 0; i < sightings.size(); i++) {
            Sighting s = sightings.get(i);
            if (cy >= listTop && cy + 20 <= bandBottom) {
                Button b = Button.builder(Component.literal("§f" + s.describe()), t -> {})
                        .bounds(margin, cy, usable - removeW - 4, 20).build();
                b.active = false;
                addRenderableWidget(b);
                int index = i;
                addRenderableWidget(Button.builder(Component.literal("§cx"), t -> {
                    CrackData.remove(index); rebuild(); })
                        .bounds(margin + usable - removeW, cy, removeW, 20).build());
            }
            cy += ROW_H;
        }

        int rowY = height - 50;
        int third = (usable - 12) / 3;
        int x0 = margin;
        if (CrackRunner.running() != null) {
            addRenderableWidget(Button.builder(Component.literal("§cStop"), b -> {
                CrackRunner.cancel(); rebuild(); }).bounds(x0, rowY, third, 20).build());
        } else {
            Button crack = Button.builder(Component.literal("§bCrack from structures"), b -> startCrack())
                    .bounds(x0, rowY, third, 20).build();
            crack.active = sightings.size() >= SeedCrackSolver.MIN_SIGHTINGS;
            addRenderableWidget(crack);
        }
        addRenderableWidget(Button.builder(Component.literal("Forget structures"), b -> {
            CrackData.clear(); AutoSpotter.reset(); CrackRunner.clearOutcome(); rebuild();
        }).bounds(x0 + third + 6, rowY, third, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Auto-crack: "
                        + (ConfigManager.getConfig().autoCrack ? "§aON" : "§7OFF")), b -> {
                    ConfigManager.getConfig().autoCrack = !ConfigManager.getConfig().autoCrack;
                    ConfigManager.save(); rebuild(); })
                .bounds(x0 + 2 * (third + 6), rowY, usable - 2 * (third + 6), 20)
                .tooltip(Tooltip.create(Component.literal(
                        "Cracks by itself from Nether bedrock and from structures you pass.")))
                .build());

        addRenderableWidget(Button.builder(Component.literal("Back"),
                b -> onClose()).bounds(cx - 60, height - 26, 120, 20).build());
    }

    private void buildPicker() {
        int cx = width / 2;
        int margin = Math.max(14, width / 18);
        int usable = width - 2 * margin;
        int y = 60;
        int gap = 6;
        int pad = 16;
        int btnH = 20;
        List<CrackKind> kinds = CrackKind.liftableKinds();
        int i = 0;
        while (i < kinds.size()) {
            List<CrackKind> row = new ArrayList<>();
            List<Integer> widths = new ArrayList<>();
            int rowW = 0;
            while (i < kinds.size()) {
                int w = Math.max(70, font.width(kinds.get(i).displayName) + pad);
                int add = (row.isEmpty() ? 0 : gap) + w;
                if (!row.isEmpty() && rowW + add > usable) break;
                rowW += add;
                row.add(kinds.get(i));
                widths.add(w);
                i++;
            }
            int x = margin + (usable - rowW) / 2;
            for (int k = 0; k < row.size(); k++) {
                CrackKind kind = row.get(k);
                addRenderableWidget(Button.builder(Component.literal(kind.displayName),
                        b -> record(kind)).bounds(x, y, widths.get(k), btnH).build());
                x += widths.get(k) + gap;
            }
            y += btnH + 2;
        }
        addRenderableWidget(Button.builder(Component.literal("< Back"), b -> {
            picking = false; note = null; rebuild(); }).bounds(cx - 60, height - 26, 120, 20).build());
    }

    private void record(CrackKind kind) {
        StructureSpotter.Spotted spotted = StructureSpotter.spot(kind);
        if (spotted.sighting() == null) {
            note = "§c" + spotted.note();
            rebuild();
            return;
        }
        boolean added = CrackData.add(spotted.sighting());
        note = added ? "§aAdded " + spotted.sighting().describe()
                + (spotted.note() == null ? "" : "  §e" + spotted.note()) : "§7Already had that one.";
        picking = false;
        rebuild();
    }

    private void startCrack() {
        if (!CrackRunner.start(false)) return;
        rebuild();
    }

    private void rebuild() {
        clearWidgets();
        init();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
        extractMenuBackground(g);
        g.centeredText(font, Component.literal("§lVeinSim — Seed Cracker"), width / 2, 8, 0xFFFFFFFF);
        if (picking) {
            g.centeredText(font, Component.literal("§7Which structure are you standing in?"),
                    width / 2, 26, 0xFFAAAAAA);
            g.centeredText(font, Component.literal("§8Most reliable: §f/locate structure minecraft:…§8 — replies are recorded automatically."),
                    width / 2, 40, 0xFF888888);
            if (note != null) g.centeredText(font, Component.literal(note), width / 2, height - 48, 0xFFFFAA00);
        } else {
            java.util.List<String> guide = CrackGuide.screenLines();
            int margin = Math.max(14, width / 18);
            int gy = GUIDE_TOP;
            g.fill(margin - 5, gy - 3, width - margin + 5,
                    gy + GUIDE_LINES * 11 + 1, 0x40000000);
            for (int i = 0; i < guide.size() && i < GUIDE_LINES; i++) {
                g.text(font, Component.literal(guide.get(i)), margin, gy + i * 11, 0xFFFFFFFF);
            }
            int sy = GUIDE_TOP + GUIDE_LINES * 11 + 4;
            g.centeredText(font, Component.literal(statusLine()), width / 2, sy, 0xFFAAAAAA);
            g.centeredText(font, Component.literal(progressLine()), width / 2, sy + 12, 0xFFFFD24A);
            if (note != null) {
                g.centeredText(font, Component.literal(note), width / 2, bandBottom + 4, 0xFFFFAA00);
            }
        }
        super.extractRenderState(g, mx, my, delta);
    }

    private String statusLine() {
        int found = CrackData.sightings().size();
        int biomes = CrackData.biomes().size();
        return "§7" + found + " structure" + (found == 1 ? "" : "s") + " · "
                + biomes + " biome sample" + (biomes == 1 ? "" : "s")
                + " · §f" + String.format(java.util.Locale.ROOT, "%.0f", CrackData.bitsGathered()) + "§7/48 bits";
    }

    private String progressLine() {
        SeedCrackSolver.Progress progress = CrackRunner.running();
        if (progress != null) {
            return "§e" + progress.stage + "  "
                    + String.format(java.util.Locale.ROOT, "%.1f%%", progress.fraction() * 100.0);
        }
        String done = CrackRunner.outcome();
        if (done != null) return done;
        int found = CrackData.sightings().size();
        if (found < SeedCrackSolver.MIN_SIGHTINGS) return "§7Find " + (SeedCrackSolver.MIN_SIGHTINGS - found) + " more — 10 or so is comfortable.";
        int biomes = CrackData.biomes().size();
        if (biomes < 8) return "§eOnly " + biomes + " biome samples — travel a bit further first, or the last 16 bits may not narrow to one.";
        return "§7Ready.";
    }

    @Override
    public void onClose() {
        ConfigManager.save();
        Minecraft.getInstance().setScreenAndShow(new ConfigScreen());
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
