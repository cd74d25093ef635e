package name.modid.client.scan;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

/**
 * Finds the blocks of interest in loaded chunks: a block is wanted when {@code colorOf} gives it
 * a colour. Kept per chunk, so a chunk is scanned once when it loads, dropped when it unloads,
 * and single blocks are updated as they change.
 */
public final class BlockScanner {

    /** One block found, and the colour it is drawn in (0xRRGGBB). */
    public record Hit(int x, int y, int z, Block block, int color) {}

    private final Function<Block, Integer> colorOf;
    private final Map<Long, Map<Long, Hit>> byChunk = new ConcurrentHashMap<>();

    public BlockScanner(Function<Block, Integer> colorOf) {
        this.colorOf = colorOf;
    }

    public void scan(LevelChunk chunk) {
        Map<Long, Hit> hits = new ConcurrentHashMap<>();
        int bx = chunk.getPos().getMinBlockX(), bz = chunk.getPos().getMinBlockZ();
        LevelChunkSection[] sections = chunk.getSections();
        for (int si = 0; si < sections.length; si++) {
            LevelChunkSection section = sections[si];
            if (section.hasOnlyAir() || !section.maybeHas(s -> colorOf.apply(s.getBlock()) != null)) continue;
            int by = chunk.getMinY() + si * 16;
            for (int i = 0; i < 4096; i++) {
                int x = i & 0xF, z = (i >> 4) & 0xF, y = i >> 8;
                Block block = section.getBlockState(x, y, z).getBlock();
                Integer color = colorOf.apply(block);
                if (color != null) hits.put(BlockPos.asLong(bx + x, by + y, bz + z), new Hit(bx + x, by + y, bz + z, block, color));
            }
        }
        byChunk.put(ChunkPos.asLong(chunk.getPos().getMinBlockX() >> 4, chunk.getPos().getMinBlockZ() >> 4), hits);
    }

    public void forget(int cx, int cz) {
        byChunk.remove(ChunkPos.asLong(cx, cz));
    }

    public void onBlockChanged(BlockPos pos, BlockState state) {
        Map<Long, Hit> hits = byChunk.get(ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4));
        if (hits == null) return;
        Integer color = colorOf.apply(state.getBlock());
        if (color == null) hits.remove(pos.asLong());
        else hits.put(pos.asLong(), new Hit(pos.getX(), pos.getY(), pos.getZ(), state.getBlock(), color));
    }

    public List<Hit> hits() {
        List<Hit> out = new ArrayList<>();
        for (Map<Long, Hit> hits : byChunk.values()) out.addAll(hits.values());
        return out;
    }

    public void clear() {
        byChunk.clear();
    }
}
