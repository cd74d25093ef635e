package name.modid.client.render;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.mojang.blaze3d.vertex.VertexConsumer;

import name.modid.client.config.ConfigManager;
import name.modid.client.config.VeinSimConfig;
import name.modid.client.ore.OrePredictor;
import name.modid.client.scan.BlockScanner;
import name.modid.client.scan.Scanners;
import name.modid.client.xray.AntiXrayDetector;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShapeRenderer;
import net.minecraft.world.entity.player.Player;

/**
 * Draws boxes through walls while the overlay is on: the real ores where the server shows them,
 * the predicted ones where it hides them, nearest first within the range and up to the box cap,
 * and the highlighted blocks in their colours.
 */
public final class OreOverlayRenderer {
    private OreOverlayRenderer() {}

    private static boolean active;
    private static RenderType espLines;

    /** One box to draw: a block and its colour (0xRRGGBB). */
    private record Mark(int x, int y, int z, int color) {}

    public static void register() {
        WorldRenderEvents.LAST.register(OreOverlayRenderer::render);
    }

    /** The activation key: shows the overlay, or hides it again. */
    public static void toggle() {
        active = !active;
    }

    public static boolean active() {
        return active;
    }

    /** The line type the boxes are drawn with, made on first use. */
    public static RenderType espLines() {
        if (espLines == null) espLines = RenderType.linesThroughWalls("vein-sim:esp_lines");
        return espLines;
    }

    private static void render(WorldRenderContext context) {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (!active || player == null || mc.level == null) return;
        VeinSimConfig cfg = ConfigManager.getConfig();
        double range = cfg.clampedRadius() * 16.0;

        List<Mark> ores = new ArrayList<>();
        if (AntiXrayDetector.anyHides()) {
            for (OrePredictor.PredictedOre o : OrePredictor.getPredictions()) ores.add(new Mark(o.x(), o.y(), o.z(), o.type().color));
        } else {
            for (BlockScanner.Hit h : Scanners.realOres()) ores.add(new Mark(h.x(), h.y(), h.z(), h.color()));
        }
        ores.removeIf(m -> Math.abs(m.x() + 0.5 - player.getX()) > range || Math.abs(m.z() + 0.5 - player.getZ()) > range);
        ores.sort(Comparator.comparingDouble(m -> distanceSq(m, player)));
        List<Mark> marks = new ArrayList<>(ores.subList(0, Math.min(ores.size(), cfg.maxBoxes)));
        for (BlockScanner.Hit h : Scanners.highlights()) marks.add(new Mark(h.x(), h.y(), h.z(), h.color()));

        VertexConsumer lines = context.consumers().getBuffer(espLines());
        for (Mark m : marks) {
            ShapeRenderer.renderLineBox(lines, m.x(), m.y(), m.z(), m.x() + 1, m.y() + 1, m.z() + 1,
                    (m.color() >> 16 & 0xFF) / 255f, (m.color() >> 8 & 0xFF) / 255f, (m.color() & 0xFF) / 255f, 1f);
        }
    }

    private static double distanceSq(Mark m, Player p) {
        double dx = m.x() + 0.5 - p.getX(), dy = m.y() + 0.5 - p.getY(), dz = m.z() + 0.5 - p.getZ();
        return dx * dx + dy * dy + dz * dz;
    }
}
