// Stand-in for Minecraft's structure.
package net.minecraft.world.level.levelgen.structure;

public abstract class Structure {
}
