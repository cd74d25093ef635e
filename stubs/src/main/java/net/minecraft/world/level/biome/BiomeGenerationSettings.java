// Stand-in for Minecraft's biome generation settings: the placed features of each step.
package net.minecraft.world.level.biome;

import java.util.List;

import net.minecraft.core.HolderSet;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public record BiomeGenerationSettings(List<HolderSet<PlacedFeature>> features) {
    public boolean hasFeature(PlacedFeature feature) {
        for (HolderSet<PlacedFeature> step : features) {
            for (var h : step.holders()) {
                if (h.value() == feature) return true;
            }
        }
        return false;
    }
}
