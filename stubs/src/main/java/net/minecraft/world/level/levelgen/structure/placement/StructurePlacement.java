// Stand-in for Minecraft's structure placement: which chunks may hold a set's structure.
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

public abstract class StructurePlacement {
    private final BlockPos locateOffset;

    protected StructurePlacement(BlockPos locateOffset) {
        this.locateOffset = locateOffset;
    }

    public abstract boolean isStructureChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ);

    /** The position a locate reports for a structure in this chunk. */
    public BlockPos getLocatePos(ChunkPos chunk) {
        return new BlockPos(chunk.getMinBlockX(), 0, chunk.getMinBlockZ()).offset(
                locateOffset.getX(), locateOffset.getY(), locateOffset.getZ());
    }
}
