// Stand-in for Minecraft's readable level: blocks, block entities and biomes by position.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelReader {
    BlockState getBlockState(BlockPos pos);

    Holder<Biome> getBiome(BlockPos pos);

    /** The biome of a quart cell. */
    Holder<Biome> getNoiseBiome(int x, int y, int z);

    int getMinY();

    /** The block entity at a position, or null (the stand-in's loaded levels keep none). */
    default BlockEntity getBlockEntity(BlockPos pos) {
        return null;
    }
}
