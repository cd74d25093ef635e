// Stand-in for Minecraft's server-side level: the world seed it generates from and its chunk
// source.
package net.minecraft.server.level;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final long seed;
    private final ServerChunkCache chunkSource;

    public ServerLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess, long seed) {
        // This leaves the chunk source null, so getChunkSource gives null, which Minecraft's level
        // never does.
        this(dimension, registryAccess, seed, null);
    }

    public ServerLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess, long seed, ServerChunkCache chunkSource) {
        super(dimension, registryAccess, false);
        this.seed = seed;
        this.chunkSource = chunkSource;
    }

    public long getSeed() {
        return seed;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }
}
