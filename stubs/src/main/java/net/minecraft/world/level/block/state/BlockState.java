// Stand-in for Minecraft's block state: a block, and for blocks placed facing a way (jigsaws,
// stairs …) the direction it faces; other properties are not kept.
package net.minecraft.world.level.block.state;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.material.FluidState;

public final class BlockState {
    private static final FluidState EMPTY = new FluidState(true), FLUID = new FluidState(false);

    private final Block block;
    /** The way the block faces, or null when it faces no way. */
    private final Direction facing;
    private final Map<Direction, BlockState> turned;

    public BlockState(Block block) {
        this(block, null, new EnumMap<>(Direction.class));
    }

    private BlockState(Block block, Direction facing, Map<Direction, BlockState> turned) {
        this.block = block;
        this.facing = facing;
        this.turned = turned;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean isAir() {
        return block == Blocks.AIR || block == Blocks.CAVE_AIR || block == Blocks.VOID_AIR;
    }

    /** Whether placing a block here replaces this one: air and fluids. */
    public boolean canBeReplaced() {
        // Only air, water and lava count here; in Minecraft other replaceable blocks, such as
        // short grass, count too.
        return isAir() || block == Blocks.WATER || block == Blocks.LAVA;
    }

    public boolean hasBlockEntity() {
        return block instanceof EntityBlock;
    }

    public FluidState getFluidState() {
        return block == Blocks.WATER || block == Blocks.LAVA ? FLUID : EMPTY;
    }

    /** The way the block faces, or null. */
    public Direction facing() {
        return facing;
    }

    /** The same block facing the given way. */
    public BlockState facing(Direction direction) {
        synchronized (turned) {
            return turned.computeIfAbsent(direction, d -> new BlockState(block, d, turned));
        }
    }

    @Override
    public String toString() {
        return "BlockState{" + block.id() + (facing == null ? "" : "[" + facing + "]") + "}";
    }
}
