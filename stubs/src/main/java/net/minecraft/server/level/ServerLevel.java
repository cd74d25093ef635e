// Stand-in for Minecraft's server-side level: the world seed it generates from.
package net.minecraft.server.level;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final long seed;

    public ServerLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess, long seed) {
        super(dimension, registryAccess, false);
        this.seed = seed;
    }

    public long getSeed() {
        return seed;
    }
}
