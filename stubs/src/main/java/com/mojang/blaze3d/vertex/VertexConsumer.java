// Stand-in for Mojang's vertex consumer: the stand-in renderer takes shapes, not vertices, so
// a consumer only names the render type it draws with.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.RenderType;

public interface VertexConsumer {
    RenderType renderType();
}
