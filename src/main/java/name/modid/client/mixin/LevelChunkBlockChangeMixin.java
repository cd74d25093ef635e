package name.modid.client.mixin;

import name.modid.client.ore.OrePredictor;
import name.modid.client.ore.RareOreFinder;
import name.modid.client.scan.Scanners;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Catches every block change that happens on the client with a single mixin
 * and passes it on to the ore predictor, the scanners and the rare ore finder.
 */
@Mixin(LevelChunk.class)
public abstract class LevelChunkBlockChangeMixin {

    @Shadow public abstract Level getLevel();

    /**
     * At RETURN the return value is the state that was replaced, which the ore predictor needs
     * along with the new state.
     */
    @Inject(method = "setBlockState", at = @At("RETURN"))
    private void veinSim$blockChanged(BlockPos pos, BlockState state, int flags,
                                      CallbackInfoReturnable<BlockState> cir) {
        BlockState before = cir.getReturnValue();
        if (before == null) return;          // nothing happened
        Level level = getLevel();
        if (!level.isClientSide()) return;   // server-side levels are not tracked
        // The ore predictor is the only listener given the previous state as well as the new one.
        OrePredictor.onBlockChanged(level, pos, before, state);
        Scanners.onBlockChanged(level, pos, state);
        RareOreFinder.onBlockChanged(pos, state);
    }
}
