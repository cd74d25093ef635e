// Stand-in for Minecraft's positional random factory: derives independent random sources from positions and names.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;

public interface PositionalRandomFactory {
    RandomSource at(int x, int y, int z);

    default RandomSource at(BlockPos pos) {
        return at(pos.getX(), pos.getY(), pos.getZ());
    }

    RandomSource fromHashOf(String name);

    default RandomSource fromHashOf(Identifier id) {
        return fromHashOf(id.toString());
    }
}
