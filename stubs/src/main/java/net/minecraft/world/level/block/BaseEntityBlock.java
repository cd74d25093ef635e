// Stand-in for Minecraft's blocks that hold a block entity (containers, suspicious sand and
// gravel): each makes its entity through the given factory, of a type valid for this block.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class BaseEntityBlock extends Block implements EntityBlock {
    /** Makes a block entity of the given type. */
    public interface Factory {
        BlockEntity create(BlockEntityType<?> type, BlockPos pos, BlockState state);
    }

    private final BlockEntityType<?> type;
    private final Factory factory;

    public BaseEntityBlock(Identifier id, Factory factory) {
        super(id);
        // One type per block; Minecraft's suspicious sand and gravel share one.
        this.type = new BlockEntityType<>(Set.of(this));
        this.factory = factory;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return factory.create(type, pos, state);
    }
}
