/*
 * Short-circuits the compass angle calculation at its start. When CompassBindings has a binding
 * for the stack, the result comes from the game's own rotation-towards-target method aimed at the
 * bound position, and the normal calculation is skipped.
 */
package name.modid.client.mixin;

import name.modid.client.compass.CompassBindings;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.properties.numeric.CompassAngleState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Makes a compass that {@link CompassBindings} has bound point at its bound
 *  structure, using the game's own rotation towards a target. */
@Mixin(CompassAngleState.class)
public abstract class CompassAngleStateMixin {

    /**
     * Calls the target class's private rotation helper, so the bound position goes through the
     * game's usual angle math with the owner and game time.
     */
    @Invoker("getRotationTowardsCompassTarget")
    abstract float veinSim$rotationTowards(ItemOwner owner, long gameTime, BlockPos target);

    @Inject(method = "calculate", at = @At("HEAD"), cancellable = true)
    private void veinSim$pointAtBoundStructure(ItemStack stack, ClientLevel level, int seed, ItemOwner owner,
                                               CallbackInfoReturnable<Float> cir) {
        // Without a level there is no game time to pass, so the normal calculation runs instead.
        if (level == null) return;
        CompassBindings.Binding binding = CompassBindings.forStack(stack);
        // Unbound stacks fall through to the game's normal compass behaviour.
        if (binding == null) return;
        cir.setReturnValue(veinSim$rotationTowards(owner, level.getGameTime(), binding.pos()));
    }
}
