// Stand-in for Minecraft's client-side level: the chunks the server has sent.
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.BiomeManager;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess) {
        super(dimension, registryAccess, true);
    }

    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess, LevelHeightAccessor heights,
                       BiomeManager biomeManager) {
        super(dimension, registryAccess, true, heights, biomeManager);
    }
}
