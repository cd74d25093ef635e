package name.modid.client;

import com.mojang.blaze3d.platform.InputConstants;

import name.modid.VeinSim;
import name.modid.client.biome.BiomeSmokeTest;
import name.modid.client.compass.AtTargetProperty;
import name.modid.client.config.ConfigManager;
import name.modid.client.crack.AutoSpotter;
import name.modid.client.crack.BedrockSpotter;
import name.modid.client.crack.CrackData;
import name.modid.client.crack.CrackGuide;
import name.modid.client.crack.CrackRunner;
import name.modid.client.crack.CrackSmokeTest;
import name.modid.client.crack.DetectionTester;
import name.modid.client.crack.LocateCapture;
import name.modid.client.crack.SeedChecklist;
import name.modid.client.crack.ShapeSmokeTest;
import name.modid.client.loot.LootSearch;
import name.modid.client.ore.MismatchReport;
import name.modid.client.ore.OrePredictor;
import name.modid.client.ore.RareOreFinder;
import name.modid.client.render.OreOverlayRenderer;
import name.modid.client.scan.Scanners;
import name.modid.client.seed.SeedSource;
import name.modid.client.screen.ConfigScreen;
import name.modid.client.screen.GuiScaleLock;
import name.modid.client.structure.StructureSmokeTest;
import name.modid.client.xray.AntiXrayDetector;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.item.properties.conditional.ConditionalItemModelProperties;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** The client entrypoint: registers the keys and joins every part to the game's events. */
public class VeinSimClient implements ClientModInitializer {

    public static final KeyMapping.Category CATEGORY =
            KeyMapping.Category.register(Identifier.fromNamespaceAndPath("vein-sim", "main"));

    /** The menu key; null until registered. */
    public static KeyMapping configKey;
    /** Shows or hides the ore overlay; rebound from the menu. */
    public static KeyMapping activationKey;

    @Override
    public void onInitializeClient() {
        configKey = KeyMappingHelper.registerKeyMapping(
                new KeyMapping("key.vein-sim.config", InputConstants.KEY_V, CATEGORY));

        activationKey = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.vein-sim.activate",
                ConfigManager.getConfig().activationKeyCode, CATEGORY));
        OreOverlayRenderer.register();
        ConditionalItemModelProperties.ID_MAPPER.put(AtTargetProperty.ID, AtTargetProperty.MAP_CODEC);
        ClientChunkEvents.CHUNK_LOAD.register((level, chunk) -> {
            BedrockSpotter.chunkArrived(level, chunk);
            AutoSpotter.chunkArrived(chunk.getPos().x(), chunk.getPos().z());
            Scanners.chunkLoaded(chunk);
            AntiXrayDetector.chunkLoaded(chunk);
        });
        ClientChunkEvents.CHUNK_UNLOAD.register((level, chunk) -> Scanners.chunkUnloaded(chunk));
        SeedSource.install();
        LocateCapture.install();
        ClientSendMessageEvents.ALLOW_COMMAND.register(VeinSimClient::allowCommand);

        DetectionTester.registerIfEnabled();
        StructureSmokeTest.registerIfEnabled();
        BiomeSmokeTest.registerIfEnabled();
        CrackSmokeTest.registerIfEnabled();
        ShapeSmokeTest.registerIfEnabled();

        ClientTickEvents.END_CLIENT_TICK.register(VeinSimClient::tick);
        VeinSim.LOGGER.info("[VeinSim] Client ready.");
    }

    private static void tick(Minecraft mc) {
        while (configKey.consumeClick()) mc.setScreenAndShow(new ConfigScreen());
        while (activationKey.consumeClick()) OreOverlayRenderer.toggle();
        SeedChecklist.tick();
        BedrockSpotter.tick();
        AutoSpotter.tick();
        RareOreFinder.tick();
        RareOreFinder.showProgress();
        LootSearch.autoTick();
        GuiScaleLock.tick();
        DetectionTester.tick();
        CrackData.sampleHere();
        OrePredictor.tick();
    }

    /** Answers the mod's own /VeinSim commands in chat; they never reach the server. */
    private static boolean allowCommand(String command) {
        String[] w = command.trim().split("\\s+");
        if (!w[0].equalsIgnoreCase("VeinSim")) return true;
        String sub = w.length > 1 ? w[1] : "";
        switch (sub) {
            case "guide" -> CrackGuide.chatSteps().forEach(VeinSimClient::say);
            case "seed" -> {
                Long seed = w.length == 3 ? parse(w[2]) : null;
                if (seed == null || seed == 0L) say("\u00a7c[VeinSim] Usage: /VeinSim seed <number>");
                else SeedSource.applySeed(seed, "set by hand");
            }
            case "forget" -> {
                SeedSource.remember(0L);
                ConfigManager.getConfig().worldSeed = 0L;
                ConfigManager.save();
                SeedSource.markKnown();
                OrePredictor.clearCache();
                say("\u00a7a[VeinSim] Seed forgotten for this world.");
            }
            case "crack" -> {
                if (!CrackRunner.start(false)) say("\u00a7c[VeinSim] A crack is already running.");
            }
            case "report" -> {
                if (w.length == 3 && (w[2].equals("on") || w[2].equals("off"))) {
                    MismatchReport.setEnabled(w[2].equals("on"));
                    say("\u00a7a[VeinSim] Mismatch reporting " + w[2] + ".");
                } else if (w.length == 2) {
                    MismatchReport.summary(VeinSimClient::say);
                } else {
                    say("\u00a7c[VeinSim] Usage: /VeinSim report [on|off]");
                }
            }
            case "bedrock" -> {
                if (w.length == 2) BedrockSpotter.describe(VeinSimClient::say);
                else if (w.length == 3 && w[2].equals("crack")) {
                    String why = BedrockSpotter.start(true);
                    if (why != null) say("\u00a7e[VeinSim] " + why);
                } else say("\u00a7c[VeinSim] Usage: /VeinSim bedrock [crack]");
            }
            case "test" -> DetectionTester.toggle();
            case "inspect" -> AutoSpotter.inspect(VeinSimClient::say);
            default -> say("\u00a7c[VeinSim] Usage: /VeinSim guide | seed <number> | forget | crack"
                    + " | report [on|off] | bedrock [crack] | test | inspect");
        }
        return false;
    }

    private static Long parse(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static void say(String text) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) mc.player.sendSystemMessage(Component.literal(text));
    }
}
