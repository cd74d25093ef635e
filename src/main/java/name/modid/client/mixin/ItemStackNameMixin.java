/*
 * Replaces an item stack's hover name, at the start of getHoverName, with the label of its compass
 * binding. The game's own naming stays in charge when the stack has a custom name or has no
 * binding.
 */
package name.modid.client.mixin;

import name.modid.client.compass.CompassBindings;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Gives a bound compass the label of its {@link CompassBindings} binding. */
@Mixin(ItemStack.class)
public abstract class ItemStackNameMixin {

    @Inject(method = "getHoverName", at = @At("HEAD"), cancellable = true)
    private void veinSim$nameBoundCompass(CallbackInfoReturnable<Component> cir) {
        ItemStack self = (ItemStack) (Object) this;
        // A custom name takes priority.
        if (self.getCustomName() != null) return;
        CompassBindings.Binding binding = CompassBindings.forStack(self);
        if (binding == null) return;
        // The label becomes a plain literal component, so it is shown as given, without
        // translation.
        cir.setReturnValue(Component.literal(binding.label()));
    }
}
