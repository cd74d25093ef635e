package name.modid.client;

import com.mojang.blaze3d.platform.InputConstants;

import name.modid.VeinSim;
import name.modid.client.biome.BiomeSmokeTest;
import name.modid.client.config.ConfigManager;
import name.modid.client.ore.OrePredictor;
import name.modid.client.render.OreOverlayRenderer;
import name.modid.client.scan.Scanners;
import name.modid.client.screen.GuiScaleLock;
import name.modid.client.structure.StructureSmokeTest;
import name.modid.client.xray.AntiXrayDetector;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

/** The client entrypoint: registers the keys and joins every part to the game's events. */
public class VeinSimClient implements ClientModInitializer {

    public static final KeyMapping.Category CATEGORY =
            KeyMapping.Category.register(Identifier.fromNamespaceAndPath("vein-sim", "main"));

    /** The menu key; null until registered. */
    public static KeyMapping configKey;
    /** Shows or hides the ore overlay. */
    private static KeyMapping activationKey;

    @Override
    public void onInitializeClient() {
        configKey = KeyMappingHelper.registerKeyMapping(
                new KeyMapping("key.vein-sim.config", InputConstants.KEY_V, CATEGORY));

        activationKey = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.vein-sim.activate",
                ConfigManager.getConfig().activationKeyCode, CATEGORY));
        OreOverlayRenderer.register();
        ClientChunkEvents.CHUNK_LOAD.register((level, chunk) -> {
            Scanners.chunkLoaded(chunk);
            AntiXrayDetector.chunkLoaded(chunk);
        });
        ClientChunkEvents.CHUNK_UNLOAD.register((level, chunk) -> Scanners.chunkUnloaded(chunk));

        StructureSmokeTest.registerIfEnabled();
        BiomeSmokeTest.registerIfEnabled();

        ClientTickEvents.END_CLIENT_TICK.register(VeinSimClient::tick);
        VeinSim.LOGGER.info("[VeinSim] Client ready.");
    }

    private static void tick(Minecraft mc) {
        while (activationKey.consumeClick()) OreOverlayRenderer.toggle();
        GuiScaleLock.tick();
        OrePredictor.tick();
    }
}
