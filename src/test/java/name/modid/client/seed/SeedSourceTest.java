/*
 * Checks where the mod's world seed comes from: a singleplayer world, a server's reply to /seed, a
 * seed saved for a server, and seeds set or dropped by hand. It also checks that each /VeinSim
 * subcommand answers in chat. step clears chat, runs console lines, waits four ticks and returns
 * the config worldSeed followed by the shown chat lines joined with " | ", so one string shows
 * both the seed and what the mod said. Server replies are faked by firing the GAME receive event
 * with a literal "Seed: [n]" message.
 */
package name.modid.client.seed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import host.Host;
import name.modid.InHost;
import name.modid.client.config.ConfigManager;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

class SeedSourceTest {

    /** Runs console lines, lets a few ticks pass, and answers the seed the mod then holds and the
     *  chat lines that arrived meanwhile. */
    static String step(String... lines) throws Exception {
        Host.onClient(() -> {
            // Chat is cleared first, so each result holds only the lines from this step.
            Minecraft.getInstance().gui.getChat().clearMessages();
            return null;
        });
        for (String line : lines) Host.command(line);
        Host.waitTicks(4);
        // For example "999 Seed from the server | ...": the seed is the first word, which the
        // asserts check with startsWith.
        return Host.onClient(() -> ConfigManager.getConfig().worldSeed + " "
                + String.join(" | ", Minecraft.getInstance().gui.getChat().shownLines()));
    }

    /** The seed from the singleplayer server, from /seed (not from an unasked message), saved
     *  for the server, from another server's own reply to /seed (a negative one), and set and
     *  dropped by hand where the server does not answer. */
    public static class Sources implements Callable<List<String>> {
        @Override
        public List<String> call() throws Exception {
            Host.onClient(() -> {
                // Cleared, so no seed is already saved for the servers used below.
                ConfigManager.getConfig().serverSeeds.clear();
                return null;
            });
            List<String> out = new ArrayList<>();
            out.add(step("join 12345"));
            out.add(step("op on", "connect seeds.example 999"));
            Host.onClient(() -> {
                // An unasked reply, sent before /seed; the seed is expected to stay 0.
                ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(Component.literal("Seed: [5]"), false);
                return null;
            });
            // A step with no lines only clears chat and waits.
            out.add(step());
            // Once /seed is sent, the server's own answer of 999 is expected to be taken.
            out.add(step("/seed"));
            // Reconnecting to the same server is expected to load the saved 999.
            out.add(step("connect seeds.example 999"));
            out.add(step("op off", "connect other.example 555", "/seed"));
            Host.onClient(() -> {
                // A negative reply, expected to be read as -4172.
                ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(Component.literal("Seed: [-4172]"), false);
                return null;
            });
            out.add(step());
            out.add(step("/VeinSim seed 42"));
            out.add(step("/VeinSim forget"));
            return out;
        }
    }

    @Test
    void seedComesFromTheWorldTheServerOrThePlayer() throws Exception {
        List<String> out = InHost.run(Sources.class);
        assertTrue(out.get(0).startsWith("12345 ") && out.get(0).contains("Seed from this world"), out.get(0));
        assertTrue(out.get(1).startsWith("0 "), out.get(1));
        assertTrue(out.get(2).startsWith("0 "), out.get(2));
        assertTrue(out.get(3).startsWith("999 ") && out.get(3).contains("Seed from the server"), out.get(3));
        assertTrue(out.get(4).startsWith("999 ") && out.get(4).contains("saved for this server"), out.get(4));
        assertTrue(out.get(5).startsWith("0 "), out.get(5));
        assertTrue(out.get(6).startsWith("-4172 "), out.get(6));
        assertTrue(out.get(7).startsWith("42 "), out.get(7));
        assertTrue(out.get(8).startsWith("0 "), out.get(8));
    }

    /** Each /VeinSim command answers in chat and none reaches the server. */
    public static class Commands implements Callable<List<String>> {
        @Override
        public List<String> call() throws Exception {
            step("op on", "join 12345");
            List<String> out = new ArrayList<>();
            // "report" appears twice, before and after "report on", so the second one shows the
            // Checked summary.
            for (String command : List.of("guide", "report", "report on", "report", "report maybe", "bedrock",
                    "bedrock crack", "inspect", "seed x", "crack", "test", "nonsense")) {
                out.add(command + " -> " + step("/VeinSim " + command));
            }
            return out;
        }
    }

    @Test
    void commandsAnswerInChat() throws Exception {
        List<String> out = InHost.run(Commands.class);
        String all = String.join("\n", out);
        assertTrue(out.get(0).contains("To get the seed"), all);
        assertTrue(out.get(1).contains("Mismatch reporting is off"), all);
        assertTrue(out.get(2).contains("Mismatch reporting on"), all);
        assertTrue(out.get(3).contains("Checked "), all);
        assertTrue(out.get(5).contains("Overworld floor blocks"), all);
        assertTrue(out.get(6).contains("No Nether bedrock seen yet"), all);
        assertTrue(out.get(4).contains("Usage: /VeinSim report"), all);
        assertTrue(out.get(7).contains("Looking at the chunks around you"), all);
        assertTrue(out.get(8).contains("Usage: /VeinSim seed"), all);
        assertTrue(out.get(9).contains("Need at least"), all);
        assertTrue(out.get(11).contains("Usage: /VeinSim guide"), all);
        // No answer may hold the game's unknown-command text, which would mean the game's own
        // parser handled the line.
        for (String line : out) assertTrue(!line.contains("Unknown or incomplete command"), all);
        // Twelve commands, one result each.
        assertEquals(12, out.size());
    }
}
