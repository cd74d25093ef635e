package name.modid.client.scan;

import java.util.ArrayList;
import java.util.List;

import name.modid.client.config.ConfigManager;
import name.modid.client.config.VeinSimConfig;
import name.modid.client.ore.OrePredictor;
import name.modid.client.ore.OreType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * The two scanners of the loaded chunks: the real ore blocks, and the blocks the player
 * highlights (config highlightBlocks, in their blockColors).
 */
public final class Scanners {
    private Scanners() {}

    private static final BlockScanner ORES = new BlockScanner(b -> {
        OreType t = OrePredictor.variantOf(b);
        return t == null ? null : t.color;
    });

    private static final BlockScanner HIGHLIGHTS = new BlockScanner(b -> {
        String id = idOf(b);
        return ConfigManager.getConfig().highlightBlocks.contains(id) ? colorOf(id, b) : null;
    });

    /** The real ore blocks of the enabled ores. */
    public static List<BlockScanner.Hit> realOres() {
        VeinSimConfig cfg = ConfigManager.getConfig();
        List<BlockScanner.Hit> out = new ArrayList<>();
        for (BlockScanner.Hit h : ORES.hits()) {
            if (cfg.isOreEnabled(OrePredictor.variantOf(h.block()))) out.add(h);
        }
        return out;
    }

    public static List<BlockScanner.Hit> highlights() {
        return HIGHLIGHTS.hits();
    }

    public static String idOf(Block block) {
        return BuiltInRegistries.BLOCK.getKey(block).toString();
    }

    /** The colour the player picked for a block, or its default. */
    public static int colorOf(String id, Block block) {
        return ConfigManager.getConfig().blockColors.getOrDefault(id, defaultColor(block));
    }

    /** An ore's own colour; any other block gets a bright colour of its own, from its id. */
    public static int defaultColor(Block block) {
        OreType ore = OrePredictor.variantOf(block);
        if (ore != null) return ore.color;
        float hue = Math.floorMod(idOf(block).hashCode(), 360) / 360f;
        return java.awt.Color.HSBtoRGB(hue, 0.75f, 1f) & 0xFFFFFF;
    }

    public static void chunkLoaded(LevelChunk chunk) {
        ORES.scan(chunk);
        HIGHLIGHTS.scan(chunk);
    }

    public static void chunkUnloaded(LevelChunk chunk) {
        int cx = chunk.getPos().getMinBlockX() >> 4, cz = chunk.getPos().getMinBlockZ() >> 4;
        ORES.forget(cx, cz);
        HIGHLIGHTS.forget(cx, cz);
    }

    /** Scans the loaded chunks again, after the highlighted blocks or their colours changed. */
    public static void refresh() {
        HIGHLIGHTS.clear();
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        for (LevelChunk chunk : level.loadedChunks()) HIGHLIGHTS.scan(chunk);
    }

    public static void onBlockChanged(Level level, BlockPos pos, BlockState state) {
        ORES.onBlockChanged(pos, state);
        HIGHLIGHTS.onBlockChanged(pos, state);
    }

    public static void clear() {
        ORES.clear();
        HIGHLIGHTS.clear();
    }
}
