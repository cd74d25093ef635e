// Stand-in for Minecraft's fog setup: fog starts near the end of the render distance.
package net.minecraft.client.renderer.fog;

public class FogRenderer {

    public FogData setupFog(float renderDistanceBlocks) {
        FogData fog = new FogData();
        // A fixed 90% of the distance, ignoring the fluids, weather and effects that Minecraft's
        // fog considers.
        fog.environmentalStart = renderDistanceBlocks * 0.9f;
        fog.environmentalEnd = renderDistanceBlocks;
        fog.renderDistanceStart = renderDistanceBlocks * 0.9f;
        fog.renderDistanceEnd = renderDistanceBlocks;
        return fog;
    }
}
