// Stand-in for Minecraft's chunk while it is generated: empty sections that generation fills.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;

public class ProtoChunk extends ChunkAccess {
    public ProtoChunk(ChunkPos pos, UpgradeData upgrade, LevelHeightAccessor heights,
                      PalettedContainerFactory containers, Object blendingData) {
        // Upgrade, container and blending arguments are ignored.
        super(pos, heights, null);
    }
}
