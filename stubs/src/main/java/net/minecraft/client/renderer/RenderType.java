// Stand-in for Minecraft's render type: a name, and whether it is drawn through walls.
package net.minecraft.client.renderer;

public record RenderType(String name, boolean throughWalls) {
    /** Lines drawn without the depth test, so they show through blocks. */
    public static RenderType linesThroughWalls(String name) {
        return new RenderType(name, true);
    }
}
