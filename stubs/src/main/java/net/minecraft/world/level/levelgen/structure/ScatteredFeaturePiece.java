// Stand-in for Minecraft's fixed-layout structure pieces (temples, huts, camps …): a box from
// the start chunk's corner, filled from the structure's layout data. Containers get their loot
// table with a seed drawn from the placing random, suspicious blocks theirs the same way.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BrushableBlockEntity;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.storage.loot.LootTable;

public class ScatteredFeaturePiece extends StructurePiece {
    /** A box of one block, relative to the piece's corner; table is the loot table or null. */
    public record Fill(BlockPos from, BlockPos to, Block block, ResourceKey<LootTable> table) {}

    private final List<Fill> layout;

    public ScatteredFeaturePiece(BoundingBox box, List<Fill> layout) {
        super(box);
        this.layout = layout;
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
                            RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot) {
        for (Fill f : layout) {
            for (int x = f.from().getX(); x <= f.to().getX(); x++) {
                for (int y = f.from().getY(); y <= f.to().getY(); y++) {
                    for (int z = f.from().getZ(); z <= f.to().getZ(); z++) {
                        BlockPos pos = new BlockPos(boundingBox.minX() + x, boundingBox.minY() + y, boundingBox.minZ() + z);
                        if (!chunkBox.isInside(pos)) continue;
                        level.setBlock(pos, f.block().defaultBlockState(), 2);
                        if (f.table() == null) continue;
                        if (level.getBlockEntity(pos) instanceof BrushableBlockEntity b) {
                            b.setLootTable(f.table(), random.nextLong());
                        } else {
                            RandomizableContainer.setBlockEntityLootTable(level, random, pos, f.table());
                        }
                    }
                }
            }
        }
    }
}
