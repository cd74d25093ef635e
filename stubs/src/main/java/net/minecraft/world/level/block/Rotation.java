// Stand-in for Minecraft's rotation: a quarter turn count about the vertical axis, and the
// horizontal direction it turns a direction into.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;

    /** Horizontal directions in clockwise order, seen from above. */
    private static final Direction[] CLOCKWISE = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};

    /** The direction turned by this rotation; up and down stay as they are. */
    public Direction rotate(Direction direction) {
        for (int i = 0; i < CLOCKWISE.length; i++) {
            if (CLOCKWISE[i] == direction) return CLOCKWISE[(i + ordinal()) % 4];
        }
        return direction;
    }
}
