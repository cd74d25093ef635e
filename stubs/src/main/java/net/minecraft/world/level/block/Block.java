// Stand-in for Minecraft's block type: its identifier, default state and registry holder.
package net.minecraft.world.level.block;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final Identifier id;
    private final BlockState defaultState;
    private final Holder.Reference<Block> holder;

    public Block(Identifier id) {
        this.id = id;
        this.defaultState = new BlockState(this);
        this.holder = new Holder.Reference<>(ResourceKey.create(Registries.BLOCK, id), this);
    }

    public Holder.Reference<Block> builtInRegistryHolder() {
        return holder;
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
