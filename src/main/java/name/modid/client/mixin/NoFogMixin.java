/*
 * Runs after the fog renderer has built its fog data and, while the no-fog setting is active,
 * moves all four fog distances far out so the fog never reaches visible geometry.
 */
package name.modid.client.mixin;

import name.modid.client.config.ConfigManager;

import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.fog.FogRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Pushes the fog out of sight while the no-fog setting is active. */
@Mixin(FogRenderer.class)
public abstract class NoFogMixin {

    /** Fog distance far beyond anything rendered. */
    private static final float FAR = 1_000_000f;

    @Inject(method = "setupFog", at = @At("RETURN"))
    private void veinSim$noFog(CallbackInfoReturnable<FogData> cir) {
        // The setting is checked on every call, so the fog data is returned untouched as soon as
        // the setting goes inactive.
        if (!ConfigManager.getConfig().noFog.active()) return;
        FogData fog = cir.getReturnValue();
        // Both the environmental and the render-distance fog ranges are moved.
        fog.environmentalStart = FAR;
        fog.environmentalEnd = FAR;
        fog.renderDistanceStart = FAR;
        fog.renderDistanceEnd = FAR;
    }
}
