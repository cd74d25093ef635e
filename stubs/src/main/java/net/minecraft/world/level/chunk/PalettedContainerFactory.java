// Stand-in for Minecraft's factory of a chunk's block containers: the stand-in's sections hold
// their own palettes, so the factory carries nothing.
package net.minecraft.world.level.chunk;

import net.minecraft.core.RegistryAccess;

public final class PalettedContainerFactory {
    private PalettedContainerFactory() {}

    public static PalettedContainerFactory create(RegistryAccess registries) {
        return new PalettedContainerFactory();
    }
}
