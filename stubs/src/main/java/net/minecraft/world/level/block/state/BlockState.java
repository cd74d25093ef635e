// Stand-in for Minecraft's block state: a block (the stand-in's blocks have one state each).
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean isAir() {
        return block == Blocks.AIR || block == Blocks.CAVE_AIR;
    }

    /** Whether placing a block here replaces this one: air and fluids. */
    public boolean canBeReplaced() {
        return isAir() || block == Blocks.WATER || block == Blocks.LAVA;
    }

    @Override
    public String toString() {
        return "BlockState{" + block.id() + "}";
    }
}
