// Stand-in for Minecraft's chunk section: 16x16x16 blocks stored as a palette of the states it
// has held and one palette index per block (x the low 4 bits of the index, z the next 4, y the
// top 4). A section that has only ever held air keeps no index array.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final List<BlockState> palette = new ArrayList<>();
    private short[] indices;
    private int nonAir;

    public LevelChunkSection() {
        palette.add(Blocks.AIR.defaultBlockState());
    }

    public BlockState getBlockState(int x, int y, int z) {
        return indices == null ? palette.get(0) : palette.get(indices[index(x, y, z)]);
    }

    /** Sets a block and answers the state it replaced. */
    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        BlockState before = getBlockState(x, y, z);
        if (before == state) return before;
        int id = palette.indexOf(state);
        if (id < 0) {
            id = palette.size();
            palette.add(state);
        }
        if (indices == null) indices = new short[4096];
        indices[index(x, y, z)] = (short) id;
        if (before.isAir() && !state.isAir()) nonAir++;
        if (!before.isAir() && state.isAir()) nonAir--;
        return before;
    }

    public boolean hasOnlyAir() {
        return nonAir == 0;
    }

    /** Whether any state of the palette matches: true does not promise the section holds one. */
    public boolean maybeHas(Predicate<BlockState> predicate) {
        for (BlockState s : palette) {
            if (predicate.test(s)) return true;
        }
        return false;
    }

    /** A copy holding the same blocks, its palette only the states present. */
    public LevelChunkSection copy() {
        LevelChunkSection out = new LevelChunkSection();
        if (indices == null) return out;
        for (int i = 0; i < 4096; i++) out.setBlockState(i & 15, i >> 8, (i >> 4) & 15, palette.get(indices[i]));
        return out;
    }

    private static int index(int x, int y, int z) {
        return y << 8 | z << 4 | x;
    }
}
