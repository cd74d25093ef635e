// Stand-in for Minecraft's jigsaw block: the way a jigsaw faces, the side it joins by.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public final class JigsawBlock {
    private JigsawBlock() {}

    public static Direction getFrontFacing(BlockState state) {
        return state.facing();
    }
}
