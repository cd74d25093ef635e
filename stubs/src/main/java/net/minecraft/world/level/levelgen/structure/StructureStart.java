// Stand-in for Minecraft's structure start: a structure generated at a chunk, with its pieces,
// placed one chunk at a time.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class StructureStart {
    /**
     * The invalid start has a null chunk here, where Minecraft's has chunk 0, 0.
     */
    public static final StructureStart INVALID_START = new StructureStart(null, null, List.of());

    private final Structure structure;
    private final ChunkPos chunkPos;
    private final List<StructurePiece> pieces;

    public StructureStart(Structure structure, ChunkPos chunkPos, List<StructurePiece> pieces) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.pieces = pieces;
    }

    public boolean isValid() {
        return !pieces.isEmpty();
    }

    public Structure getStructure() {
        return structure;
    }

    public ChunkPos getChunkPos() {
        return chunkPos;
    }

    public List<StructurePiece> getPieces() {
        return pieces;
    }

    /** The box around every piece. */
    public BoundingBox getBoundingBox() {
        BoundingBox box = pieces.getFirst().getBoundingBox();
        for (StructurePiece p : pieces) {
            BoundingBox b = p.getBoundingBox();
            box = new BoundingBox(Math.min(box.minX(), b.minX()), Math.min(box.minY(), b.minY()), Math.min(box.minZ(), b.minZ()),
                    Math.max(box.maxX(), b.maxX()), Math.max(box.maxY(), b.maxY()), Math.max(box.maxZ(), b.maxZ()));
        }
        return box;
    }

    /** Places the pieces' blocks that fall in one chunk's box. */
    public void placeInChunk(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
                             RandomSource random, BoundingBox chunkBox, ChunkPos chunk) {
        // Unlike Minecraft, the structure's afterPlace step is never run once the pieces are
        // placed.
        if (pieces.isEmpty()) return;
        BoundingBox first = pieces.getFirst().getBoundingBox();
        BlockPos pivot = new BlockPos((first.minX() + first.maxX()) / 2, first.minY(), (first.minZ() + first.maxZ()) / 2);
        for (StructurePiece p : pieces) {
            if (p.getBoundingBox().intersects(chunkBox)) p.postProcess(level, structures, generator, random, chunkBox, chunk, pivot);
        }
    }
}
