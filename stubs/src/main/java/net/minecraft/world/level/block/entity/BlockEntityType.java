// Stand-in for Minecraft's block entity type: the blocks whose states may hold it.
package net.minecraft.world.level.block.entity;

import java.util.Set;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockEntityType<T extends BlockEntity> {
    private final Set<Block> blocks;

    public BlockEntityType(Set<Block> blocks) {
        this.blocks = blocks;
    }

    public boolean isValid(BlockState state) {
        return blocks.contains(state.getBlock());
    }
}
