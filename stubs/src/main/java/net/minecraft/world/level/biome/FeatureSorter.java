// Stand-in for Minecraft's feature ordering: each step's features in one order that keeps
// every biome's own order (here: biomes in turn, each adding the features not yet listed).
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.ToIntFunction;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public final class FeatureSorter {
    /**
     * The repeat flag is ignored and biomes that list shared features in conflicting orders never
     * fail here, unlike Minecraft, which sorts topologically and throws on a feature order cycle.
     */
    public static <T> List<StepFeatureData> buildFeaturesPerStep(List<T> biomes,
            Function<T, List<HolderSet<PlacedFeature>>> features, boolean repeat) {
        List<List<PlacedFeature>> steps = new ArrayList<>();
        for (T biome : biomes) {
            List<HolderSet<PlacedFeature>> perStep = features.apply(biome);
            for (int step = 0; step < perStep.size(); step++) {
                while (steps.size() <= step) steps.add(new ArrayList<>());
                for (Holder<PlacedFeature> f : perStep.get(step).holders()) {
                    if (!steps.get(step).contains(f.value())) steps.get(step).add(f.value());
                }
            }
        }
        List<StepFeatureData> out = new ArrayList<>();
        for (List<PlacedFeature> step : steps) {
            Map<PlacedFeature, Integer> index = new HashMap<>();
            for (int i = 0; i < step.size(); i++) index.put(step.get(i), i);
            out.add(new StepFeatureData(step, f -> index.getOrDefault(f, -1)));
        }
        return out;
    }

    public record StepFeatureData(List<PlacedFeature> features, ToIntFunction<PlacedFeature> indexMapping) {
    }
}
