// Stand-in for Minecraft's item owner: what holds an item, with its position and facing.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public interface ItemOwner {
    Level level();

    double getX();

    double getZ();

    float getVisualRotationYInDegrees();
}
