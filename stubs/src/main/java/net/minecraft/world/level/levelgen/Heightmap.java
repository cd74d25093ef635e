// Stand-in for Minecraft's heightmap kinds.
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    /**
     * Minecraft also has the two motion-blocking kinds.
     */
    public enum Types {
        /** The first block from the top that is not air (water counts). */
        WORLD_SURFACE_WG,
        /** The first block from the top that is solid. */
        OCEAN_FLOOR_WG,
        /** As WORLD_SURFACE_WG, in a finished chunk. */
        WORLD_SURFACE,
        /** As OCEAN_FLOOR_WG, in a finished chunk. */
        OCEAN_FLOOR
    }
}
