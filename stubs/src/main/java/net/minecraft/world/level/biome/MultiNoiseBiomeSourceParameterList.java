// Stand-in for Minecraft's named biome parameter list (a dimension's preset).
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

public record MultiNoiseBiomeSourceParameterList(Climate.ParameterList<Holder<Biome>> parameters) {
}
