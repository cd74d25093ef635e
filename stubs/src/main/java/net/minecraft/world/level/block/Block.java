// Stand-in for Minecraft's block type: its identifier, name, item, default state and registry holder.
package net.minecraft.world.level.block;

import java.util.Locale;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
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

    /** The name shown for the block: its id's path in words, e.g. "Diamond Ore". */
    public Component getName() {
        // A literal name from the id here; Minecraft gives a translatable key.
        StringBuilder name = new StringBuilder();
        for (String word : id.getPath().split("_")) {
            if (word.isEmpty()) continue;
            if (!name.isEmpty()) name.append(' ');
            name.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        return Component.literal(name.toString());
    }

    /** The item of the same id (air's is the empty item). */
    public Item asItem() {
        return Items.register(id.getPath());
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    @Override
    public String toString() {
        return "Block{" + id + "}";
    }
}
