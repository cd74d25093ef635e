// Stand-in for Minecraft's ore configuration: which block each host block becomes, the blob
// size, and the chance a block touching air is left out.
package net.minecraft.world.level.levelgen.feature.configurations;

import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class OreConfiguration {
    public final Map<Block, BlockState> targetStates;
    public final int size;
    public final float discardChanceOnAirExposure;

    public OreConfiguration(Map<Block, BlockState> targetStates, int size, float discardChanceOnAirExposure) {
        this.targetStates = targetStates;
        this.size = size;
        this.discardChanceOnAirExposure = discardChanceOnAirExposure;
    }
}
