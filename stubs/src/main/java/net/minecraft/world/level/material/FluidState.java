// Stand-in for Minecraft's fluid state: whether a block holds water or lava.
package net.minecraft.world.level.material;

public record FluidState(boolean isEmpty) {
}
