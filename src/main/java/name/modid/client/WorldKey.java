package name.modid.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.server.IntegratedServer;

/** Names the world being played, so settings and records can be kept per world: the save
 *  name in singleplayer, the server address in multiplayer. */
public final class WorldKey {

    private WorldKey() {}

    public static String current() {
        Minecraft mc = Minecraft.getInstance();
        IntegratedServer server = mc.getSingleplayerServer();
        if (server != null) return "sp:" + server.getWorldData().getLevelName();
        ServerData data = mc.getCurrentServer();
        // Outside any world (the title screen) every caller shares one key.
        return data != null ? "mp:" + data.ip : "none";
    }

    public static boolean isSingleplayer() {
        return Minecraft.getInstance().hasSingleplayerServer();
    }
}
