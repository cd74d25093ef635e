package name.modid.client.crack;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.Callable;

import host.Host;
import name.modid.InHost;
import name.modid.client.config.ConfigManager;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

class DetectionTesterTest {

    /** Waits until a chat line holds the text, and gives the chat. */
    static String awaitChat(String text) throws Exception {
        for (int i = 0; i < 1500; i++) {
            String chat = Host.onClient(() -> String.join("\n", Minecraft.getInstance().gui.getChat().shownLines()));
            if (chat.contains(text)) return chat;
            Host.waitTicks(2);
        }
        return Host.onClient(() -> String.join("\n", Minecraft.getInstance().gui.getChat().shownLines()));
    }

    /** With the seed from /seed, /VeinSim test teleports to a structure and scores it; with
     *  operator rights gone, the next visit (key N) never arrives and is not scored. */
    public static class Visits implements Callable<List<String>> {
        @Override
        public List<String> call() throws Exception {
            Host.command("op on");
            Host.onClient(() -> {
                ConfigManager.getConfig().autoCrack = true;
                ConfigManager.getConfig().autoItemScan = false;
                return null;
            });
            Host.command("connect detect.example 4321");
            Host.command("/seed");
            awaitChat("Seed from the server");
            Host.command("/VeinSim test");
            String visited = awaitChat("Score: ");
            Host.command("op off");
            Host.command("key N");
            String refused = awaitChat("Could not teleport");
            Host.command("/VeinSim test");
            return List.of(visited, refused);
        }
    }

    @Test
    void aVisitTeleportsAndIsScoredUnlessTheTeleportIsRefused() throws Exception {
        List<String> out = InHost.run(Visits.class);
        String visited = out.get(0), refused = out.get(1);
        assertTrue(visited.contains("going there…") && visited.contains("Teleported Player to"), visited);
        assertTrue(visited.contains("✓ found") || visited.contains("✗ MISSED"), visited);
        assertTrue(refused.contains("#2 ") && refused.contains("Could not teleport"), refused);
        assertTrue(refused.indexOf("Teleported Player to") == refused.lastIndexOf("Teleported Player to"), refused);
    }
}
