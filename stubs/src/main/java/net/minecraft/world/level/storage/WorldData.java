// Stand-in for Minecraft's saved world data: the save's name.
package net.minecraft.world.level.storage;

public record WorldData(String getLevelName) {
}
