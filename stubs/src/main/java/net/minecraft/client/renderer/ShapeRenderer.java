// Stand-in for Minecraft's shape drawing. The stand-in renderer records each box it is handed
// in the frame being drawn; the host prints a frame's boxes.
package net.minecraft.client.renderer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.blaze3d.vertex.VertexConsumer;

public final class ShapeRenderer {
    /** A box drawn in the current frame: world coordinates, colour as 0xAARRGGBB. */
    public record Box(String renderType, double minX, double minY, double minZ, double maxX, double maxY, double maxZ, int argb) {}

    private static final List<Box> FRAME = new CopyOnWriteArrayList<>();

    public static void renderLineBox(VertexConsumer consumer, double minX, double minY, double minZ,
                                     double maxX, double maxY, double maxZ, float r, float g, float b, float a) {
        // Records the box instead of writing line vertices into the consumer, as Minecraft does.
        int argb = Math.round(a * 255) << 24 | Math.round(r * 255) << 16 | Math.round(g * 255) << 8 | Math.round(b * 255);
        FRAME.add(new Box(consumer.renderType().name(), minX, minY, minZ, maxX, maxY, maxZ, argb));
    }

    /** Starts a frame; returns the boxes of the frame drawn before. */
    public static List<Box> newFrame() {
        List<Box> last = List.copyOf(FRAME);
        FRAME.clear();
        return last;
    }
}
