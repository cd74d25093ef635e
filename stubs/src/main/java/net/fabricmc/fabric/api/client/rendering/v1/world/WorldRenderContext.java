// Stand-in for Fabric API's world render context: where a frame's lines go.
package net.fabricmc.fabric.api.client.rendering.v1.world;

import net.minecraft.client.renderer.MultiBufferSource;

public interface WorldRenderContext {
    MultiBufferSource consumers();
}
