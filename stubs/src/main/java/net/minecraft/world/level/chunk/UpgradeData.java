// Stand-in for Minecraft's chunk upgrade data: the stand-in's chunks are never upgraded.
package net.minecraft.world.level.chunk;

public final class UpgradeData {
    public static final UpgradeData EMPTY = new UpgradeData();

    private UpgradeData() {}
}
