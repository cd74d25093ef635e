// Stand-in for Minecraft's singleplayer server.
package net.minecraft.client.server;

import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.WorldData;

public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(WorldData worldData, Map<ResourceKey<Level>, ServerLevel> levels) {
        super(worldData, levels);
    }
}
