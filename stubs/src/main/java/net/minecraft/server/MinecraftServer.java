// Stand-in for Minecraft's server: its world data and its levels. Its tasks run at once on the
// caller's thread.
package net.minecraft.server;

import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.WorldData;

public class MinecraftServer {
    private final WorldData worldData;
    private final Map<ResourceKey<Level>, ServerLevel> levels;

    public MinecraftServer(WorldData worldData, Map<ResourceKey<Level>, ServerLevel> levels) {
        this.worldData = worldData;
        this.levels = levels;
    }

    public WorldData getWorldData() {
        return worldData;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public void execute(Runnable task) {
        task.run();
    }
}
