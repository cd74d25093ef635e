// Stand-in for Minecraft's loaded chunk: a chunk that belongs to a level.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk extends ChunkAccess {
    private final Level level;

    /** An empty chunk of the level. */
    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, level, null);
        this.level = level;
    }

    /** A chunk of the level holding a copy of the blocks of another chunk. */
    public LevelChunk(Level level, ChunkAccess from) {
        super(from.getPos(), level, copy(from.getSections()));
        this.level = level;
    }

    private static LevelChunkSection[] copy(LevelChunkSection[] sections) {
        LevelChunkSection[] out = new LevelChunkSection[sections.length];
        for (int i = 0; i < out.length; i++) out[i] = sections[i].copy();
        return out;
    }

    public Level getLevel() {
        return level;
    }

    @Override
    public BlockState setBlockState(BlockPos pos, BlockState state, int flags) {
        // Only stores the block; Minecraft's also updates heightmaps and block entities.
        return super.setBlockState(pos, state, flags);
    }
}
