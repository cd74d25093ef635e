package name.modid.client.mixin;

import name.modid.client.loot.LootShell;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Answers {@code getSeed} directly for the loot loading shell, with the seed
 * {@link LootShell} holds for it.
 */
@Mixin(ServerLevel.class)
public abstract class ShellLevelSeedMixin {

    @Inject(method = "getSeed", at = @At("HEAD"), cancellable = true)
    private void veinSim$shellSeed(CallbackInfoReturnable<Long> cir) {
        // Any other ServerLevel falls through to the game's own getSeed; the shell gets the seed
        // LootShell keeps for it.
        if (LootShell.isShell(this)) cir.setReturnValue(LootShell.seedOf(this));
    }
}
