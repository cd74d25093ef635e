package name.modid.client.screen;

import com.mojang.blaze3d.platform.InputConstants;

import name.modid.client.VeinSimClient;
import name.modid.client.config.ConfigManager;
import name.modid.client.config.KeyNames;
import name.modid.client.config.VeinSimConfig;
import name.modid.client.ore.OreType;
import name.modid.client.seed.SeedSource;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/**
 * The menu behind the menu key: Find (Structures, Biomes, Blocks, Items, Ores), the Seed Cracker,
 * the Guide, Ask server, and the settings. Every other screen's Back comes here.
 */
public class ConfigScreen extends Screen implements VeinSimScreen {

    private final VeinSimConfig config = ConfigManager.getConfig();
    /** Whether the ore toggles are shown instead of the menu. */
    private boolean ores;
    /** Whether the next key pressed becomes the activation key. */
    private boolean bindingKey;

    public ConfigScreen() {
        super(Component.literal("VeinSim"));
        GuiScaleLock.apply();
    }

    @Override
    protected void init() {
        clearWidgets();
        if (ores) initOres();
        else initMenu();
    }

    private void initMenu() {
        int cx = width / 2, y = 30;
        Minecraft mc = Minecraft.getInstance();
        addRenderableWidget(Button.builder(Component.literal("Structures"), b -> mc.setScreenAndShow(new StructureScreen()))
                .bounds(cx - 155, y, 100, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Biomes"), b -> mc.setScreenAndShow(new BiomeScreen()))
                .bounds(cx - 50, y, 100, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Blocks"), b -> mc.setScreenAndShow(new BlocksScreen()))
                .bounds(cx + 55, y, 100, 20).build());
        y += 24;
        addRenderableWidget(Button.builder(Component.literal("Items"), b -> mc.setScreenAndShow(new ItemsScreen()))
                .bounds(cx - 155, y, 100, 20).build());
        addRenderableWidget(Button.builder(Component.literal("§6Ores"), b -> { ores = true; init(); })
                .bounds(cx - 50, y, 100, 20).build());
        y += 34;
        addRenderableWidget(Button.builder(Component.literal("§dSeed Cracker"), b -> mc.setScreenAndShow(new CrackScreen()))
                .bounds(cx - 155, y, 100, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Guide"), b -> mc.setScreenAndShow(new GuideScreen()))
                .bounds(cx - 50, y, 100, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Ask server"), b -> SeedSource.requestFromServer())
                .bounds(cx + 55, y, 100, 20).build());
        y += 34;
        addRenderableWidget(Button.builder(Component.literal("No fog: " + onOff(config.noFog.active())), b -> {
            config.noFog = config.noFog.active() ? VeinSimConfig.NoFog.OFF : VeinSimConfig.NoFog.ON;
            save();
        }).bounds(cx - 155, y, 150, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Auto-crack: " + onOff(config.autoCrack)), b -> {
            config.autoCrack = !config.autoCrack;
            save();
        }).bounds(cx + 5, y, 150, 20).build());
        y += 24;
        addRenderableWidget(Button.builder(Component.literal("Auto item scan: " + onOff(config.autoItemScan)), b -> {
            config.autoItemScan = !config.autoItemScan;
            save();
        }).bounds(cx - 155, y, 150, 20).build());
        addRenderableWidget(Button.builder(Component.literal(bindingKey ? "Activation key: §e> press a key <"
                : "Activation key: " + KeyNames.overlayKey()), b -> { bindingKey = true; init(); })
                .bounds(cx + 5, y, 150, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
                .bounds(cx - 50, height - 26, 100, 20).build());
    }

    private void initOres() {
        int cx = width / 2, y = 30, i = 0;
        for (OreType type : OreType.values()) {
            if (type.base() != type) continue;
            boolean on = config.isOreEnabled(type);
            addRenderableWidget(Button.builder(Component.literal((on ? "§a● §f" : "§8● §7") + type.displayName), b -> {
                if (!config.disabledOres.remove(type.name())) config.disabledOres.add(type.name());
                save();
            }).bounds(cx - 155 + (i % 3) * 105, y + (i / 3) * 22, 100, 20).build());
            i++;
        }
        y += ((i + 2) / 3) * 22 + 10;
        addRenderableWidget(Button.builder(Component.literal("Range -"), b -> { config.oreRadiusChunks = config.clampedRadius() - 1; save(); })
                .bounds(cx - 155, y, 70, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Range: " + config.clampedRadius() + " chunks"), b -> {})
                .bounds(cx - 80, y, 160, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Range +"), b -> { config.oreRadiusChunks = config.clampedRadius() + 1; save(); })
                .bounds(cx + 85, y, 70, 20).build());
        y += 24;
        addRenderableWidget(Button.builder(Component.literal("Boxes -"), b -> { config.maxBoxes = Math.max(100, config.maxBoxes / 2); save(); })
                .bounds(cx - 155, y, 70, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Boxes: " + config.maxBoxes), b -> {})
                .bounds(cx - 80, y, 160, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Boxes +"), b -> { config.maxBoxes = Math.min(16000, config.maxBoxes * 2); save(); })
                .bounds(cx + 85, y, 70, 20).build());
        addRenderableWidget(Button.builder(Component.literal("< Back"), b -> { ores = false; init(); })
                .bounds(cx - 50, height - 26, 100, 20).build());
    }

    private void save() {
        ConfigManager.save();
        init();
    }

    private static String onOff(boolean on) {
        return on ? "§aON" : "§7OFF";
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (bindingKey && event.key() != InputConstants.KEY_ESCAPE) {
            bindingKey = false;
            config.activationKeyCode = event.key();
            VeinSimClient.activationKey.setKey(InputConstants.Type.KEYSYM.getOrCreate(event.key()));
            save();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
        extractMenuBackground(g);
        g.centeredText(font, Component.literal(ores ? "§lVeinSim — Ores" : "§lVeinSim"), width / 2, 8, 0xFFFFFFFF);
        if (!ores) g.centeredText(font, Component.literal("§7Find"), width / 2, 20, 0xFFAAAAAA);
        super.extractRenderState(g, mx, my, delta);
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().setScreenAndShow(null);
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
