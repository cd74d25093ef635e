// Stand-in for Minecraft's chunk: a column of 16x16x16 sections from the lowest y of its level,
// bottom to top.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public abstract class ChunkAccess implements LevelHeightAccessor {
    protected final ChunkPos chunkPos;
    protected final LevelHeightAccessor levelHeightAccessor;
    protected final LevelChunkSection[] sections;

    /** A chunk of the given sections, or of empty ones when sections is null. */
    protected ChunkAccess(ChunkPos pos, LevelHeightAccessor heights, LevelChunkSection[] sections) {
        this.chunkPos = pos;
        this.levelHeightAccessor = heights;
        this.sections = sections != null ? sections : new LevelChunkSection[Math.ceilDiv(heights.getHeight(), 16)];
        for (int i = 0; i < this.sections.length; i++) {
            if (this.sections[i] == null) this.sections[i] = new LevelChunkSection();
        }
    }

    public ChunkPos getPos() {
        return chunkPos;
    }

    @Override
    public int getMinY() {
        return levelHeightAccessor.getMinY();
    }

    @Override
    public int getHeight() {
        return levelHeightAccessor.getHeight();
    }

    public LevelChunkSection[] getSections() {
        return sections;
    }

    public LevelChunkSection getSection(int index) {
        return sections[index];
    }

    public int getSectionIndex(int y) {
        return (y >> 4) - (getMinY() >> 4);
    }

    public BlockState getBlockState(BlockPos pos) {
        int index = getSectionIndex(pos.getY());
        if (index < 0 || index >= sections.length) return Blocks.AIR.defaultBlockState();
        return sections[index].getBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
    }

    /** Sets a block; answers the state it replaced, or null when nothing changed. */
    public BlockState setBlockState(BlockPos pos, BlockState state, int flags) {
        int index = getSectionIndex(pos.getY());
        if (index < 0 || index >= sections.length) return null;
        BlockState before = sections[index].setBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15, state);
        return before == state ? null : before;
    }

    /**
     * The y of the highest block the heightmap counts in a column (local x and z), or one below
     * the chunk when there is none: the world-surface kinds count every block but air, the
     * ocean-floor kinds leave out water and lava too.
     */
    public int getHeight(Heightmap.Types type, int x, int z) {
        boolean fluids = type.name().startsWith("WORLD_SURFACE");
        for (int i = sections.length - 1; i >= 0; i--) {
            LevelChunkSection section = sections[i];
            if (section.hasOnlyAir()) continue;
            for (int y = 15; y >= 0; y--) {
                BlockState s = section.getBlockState(x & 15, y, z & 15);
                if (s.isAir()) continue;
                // The ocean-floor kinds count any block but air and fluids; Minecraft counts only
                // blocks that block motion, so short grass is skipped there.
                if (fluids || !s.is(Blocks.WATER) && !s.is(Blocks.LAVA)) return getMinY() + i * 16 + y;
            }
        }
        return getMinY() - 1;
    }
}
