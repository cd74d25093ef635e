package name.modid.client.screen;

import java.util.ArrayList;
import java.util.List;

import name.modid.client.config.KeyNames;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class GuideScreen extends Screen implements VeinSimScreen {

    private final List<FormattedCharSequence> lines = new ArrayList<>();
    private int scroll;
    private int maxScroll;

    public GuideScreen() {
        super(Component.literal("VeinSim Guide"));
        GuiScaleLock.apply();
    }

    private static List<String> text() {
        String overlayKey = KeyNames.overlayKey();
        String menuKey = KeyNames.menuKey();
        return List.of(
                // ---- getting started
                "§6Getting started",
                "§fPress §e" + overlayKey + "§f to show ores through walls; press it again to hide them. §e" + menuKey + "§f opens the menu.",
                "§7Pick which ores are shown under Find → Ores. Range is how many chunks around you; Boxes caps how many are drawn.",
                "",

                // ---- servers and the seed
                "§6Servers and the seed",
                "§fWithout anti-xray, VeinSim just shows the real ores — nothing to set up. It checks by itself when you join.",
                "§fWith anti-xray, ores are predicted from the world seed. In singleplayer the seed is known at once; on a server try §eAsk server§f, or the §dSeed Cracker§f: walk around the Overworld and then the Nether, and a checklist in chat ticks itself off until the seed is found.",
                "§7On servers that fake ores, buried blocks are disguises — VeinSim ignores them, and dug-out ones confirm the rest.",
                "",

                // ---- find: searches
                "§6Find",
                "§bStructures§f / §bBiomes§f — the nearest of each, from the seed, with Chat and Compass buttons.",
                "§bBlocks§f — Highlighter: outline any block (Containers lights up every chest and shulker box). Scanner: the exact spawner, portal frame, vault… inside the nearest structures.",
                "§bItems§f — which chests hold an item, and how many. Valuables near you are looked for by themselves once the seed is known; searches are kept.",
                "§6Ores§f — the ore toggles. Emeralds and ancient debris are found beyond your range when none are in it.",
                "",

                // ---- good to know
                "§6Good to know",
                "§7Only unopened chests hold their predicted loot. Vault rewards cannot be predicted.",
                "§7Commands: /VeinSim guide, seed <number>, forget, crack, report on.",
                "§cMany servers ban x-ray tools. Check a server's rules before using VeinSim there.");
    }

    @Override
    protected void init() {
        lines.clear();
        // Word-wrap to the window width, measured in pixels.
        int w = Math.min(width - 40, 420);
        for (String s : text()) {
            if (s.isEmpty()) {
                lines.add(FormattedCharSequence.EMPTY);
            } else {
                lines.addAll(font.split(Component.literal(s), w));
            }
        }
        int visible = (height - 72) / 11;
        maxScroll = Math.max(0, lines.size() - visible);
        scroll = Math.min(scroll, maxScroll);

        addRenderableWidget(Button.builder(Component.literal("Back"),
                b -> onClose()).bounds(width / 2 - 50, height - 24, 100, 20).build());
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        scroll = Math.max(0, Math.min(maxScroll, scroll - (int) Math.signum(scrollY) * 2));
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
        extractMenuBackground(g);
        g.centeredText(font, Component.literal("§lVeinSim — Guide"), width / 2, 8, 0xFFFFFFFF);

        // Centred on the same width init() wrapped to, so wrap and draw agree.
        int w = Math.min(width - 40, 420);
        int x = (width - w) / 2;
        int y = 26;
        for (int i = scroll; i < lines.size() && y < height - 46; i++, y += 11) {
            g.text(font, lines.get(i), x, y, 0xFFFFFFFF);
        }
        if (scroll < maxScroll) {
            g.centeredText(font, Component.literal("§8▼ scroll for more"), width / 2, height - 36, 0xFF888888);
        }
        super.extractRenderState(g, mx, my, delta);
    }

    @Override
    public void onClose() {
        Minecraft mc = Minecraft.getInstance();
        mc.setScreenAndShow(new ConfigScreen());
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
