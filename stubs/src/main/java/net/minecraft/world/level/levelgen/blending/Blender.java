// Stand-in for Minecraft's blender of old and new terrain: the stand-in never blends.
package net.minecraft.world.level.levelgen.blending;

public final class Blender {
    private static final Blender EMPTY = new Blender();

    private Blender() {}

    public static Blender empty() {
        return EMPTY;
    }
}
