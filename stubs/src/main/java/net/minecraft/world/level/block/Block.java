// Stand-in for Minecraft's block type: its identifier and default state.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final Identifier id;
    private final BlockState defaultState;

    public Block(Identifier id) {
        this.id = id;
        this.defaultState = new BlockState(this);
    }

    public Identifier id() {
        return id;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    @Override
    public String toString() {
        return "Block{" + id + "}";
    }
}
