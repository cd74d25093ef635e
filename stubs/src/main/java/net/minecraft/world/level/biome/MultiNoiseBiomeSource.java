// Stand-in for Minecraft's climate-driven biome source: the biome whose ranges lie nearest the
// sampled climate.
package net.minecraft.world.level.biome;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.Holder;

public class MultiNoiseBiomeSource extends BiomeSource {
    private final Climate.ParameterList<Holder<Biome>> parameters;

    private MultiNoiseBiomeSource(Climate.ParameterList<Holder<Biome>> parameters) {
        this.parameters = parameters;
    }

    /**
     * Reads the preset's value at once, where Minecraft keeps the holder and resolves it only when
     * the parameters are needed.
     */
    public static MultiNoiseBiomeSource createFromPreset(Holder<MultiNoiseBiomeSourceParameterList> preset) {
        return new MultiNoiseBiomeSource(preset.value().parameters());
    }

    @Override
    public Set<Holder<Biome>> possibleBiomes() {
        Set<Holder<Biome>> out = new LinkedHashSet<>();
        for (Climate.Entry<Holder<Biome>> e : parameters.values()) out.add(e.value());
        return out;
    }

    @Override
    public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
        return parameters.findValue(sampler.sample(x, y, z));
    }
}
