// Stand-in for Minecraft's tick access that drops every scheduled tick.
package net.minecraft.world.ticks;

public final class BlackholeTickAccess {
    private static final Object EMPTY = new Object();

    private BlackholeTickAccess() {}

    /**
     * A bare Object here, not Minecraft's tick-dropping LevelTickAccess.
     */
    public static Object emptyLevelList() {
        return EMPTY;
    }
}
