package name.modid.client.crack;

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

class CrackFlowTest {

    /** One region's sightings: the same start again, a worse and a better rival, a tie that drops
     *  both, and the bar a later sighting must clear. */
    public static class Rules implements Callable<List<Object>> {
        @Override
        public List<Object> call() throws Exception {
            // All sightings below fall in one region.
            Host.command("connect rules.example 1");
            return Host.onClient(() -> {
                ConfigManager.getConfig().autoCrack = false;
                ConfigManager.getConfig().crackSightings.clear();
                List<Object> out = new ArrayList<>();
                CrackKind pyramid = CrackKind.DESERT_PYRAMID, igloo = CrackKind.IGLOO;
                out.add(CrackData.add(new Sighting(pyramid, 1, 1), null, CrackData.EXACT));
                // The same start again is not added.
                out.add(CrackData.add(new Sighting(pyramid, 1, 1), null, CrackData.EXACT));
                // A rival with a worse fit is refused.
                out.add(CrackData.add(new Sighting(pyramid, 2, 2), null, CrackData.FIXED_LAYOUT));
                out.add(CrackData.add(new Sighting(igloo, 1, 1), null, CrackData.FIXED_LAYOUT));
                // An igloo with a better fit replaces the first igloo.
                out.add(CrackData.add(new Sighting(igloo, 2, 2), null, CrackData.EXACT));
                // An equal rival ties with the first pyramid and drops both, so only the igloo is
                // left.
                out.add(CrackData.add(new Sighting(pyramid, 3, 3), null, CrackData.EXACT));
                out.add(CrackData.sightings().toString());
                // After the tie, a sighting with the same fit does not clear the bar.
                out.add(CrackData.add(new Sighting(pyramid, 4, 4), null, CrackData.EXACT));
                // A fit of 2.5 clears it.
                out.add(CrackData.add(new Sighting(pyramid, 5, 5), null, 2.5));
                out.add(CrackData.sightings().toString());
                return out;
            });
        }
    }

    @Test
    void sightingsOfOneRegionKeepTheBestFit() throws Exception {
        List<Object> out = InHost.run(Rules.class);
        assertEquals(List.of(true, false, false, true, true, false), out.subList(0, 6));
        assertEquals(List.of(new Sighting(CrackKind.IGLOO, 2, 2)).toString(), out.get(6));
        assertEquals(false, out.get(7));
        assertEquals(true, out.get(8));
        assertEquals(List.of(new Sighting(CrackKind.IGLOO, 2, 2), new Sighting(CrackKind.DESERT_PYRAMID, 5, 5)).toString(),
                out.get(9));
    }

    /** On a server that keeps its seed: /locate answers are recorded (an impossible one is not),
     *  biome samples are taken on the way, and /VeinSim crack finds the seed. */
    public static class Located implements Callable<List<String>> {
        @Override
        public List<String> call() throws Exception {
            // With operator rights, the /locate commands below are answered.
            Host.command("op on");
            Host.onClient(() -> {
                ConfigManager.getConfig().autoCrack = false;
                ConfigManager.getConfig().crackSightings.clear();
                ConfigManager.getConfig().crackBiomes.clear();
                return null;
            });
            Host.command("connect crack.example 12345");
            List<String> out = new ArrayList<>();
            for (String id : List.of("village_plains", "village_desert", "village_savanna", "village_snowy", "village_taiga",
                    "desert_pyramid", "igloo", "swamp_hut", "jungle_pyramid", "shipwreck", "pillager_outpost",
                    "ocean_ruin_warm", "ocean_ruin_cold", "ruined_portal", "ruined_portal_desert", "trail_ruins")) {
                Host.command("/locate structure minecraft:" + id);
            }
            // Gives the /locate answers time to arrive before the injected one.
            Host.waitTicks(3);
            Host.onClient(() -> {
                // A desert pyramid at 480, 0 fits no structure start, so it must be refused with a
                // chat message and not recorded.
                ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(Component.translatable(
                        "commands.locate.structure.success", "minecraft:desert_pyramid", Component.literal("[480, ~, 0]"), 480), false);
                return null;
            });
            // Walking between these points gives the biome samples the crack uses.
            for (int[] at : new int[][] {{0, 0}, {300, 0}, {0, 300}, {300, 300}, {-300, 0}, {0, -300}}) {
                Host.command("goto " + at[0] + " 80 " + at[1]);
                Host.waitTicks(2);
            }
            out.add(Host.onClient(() -> CrackData.sightings().size() + " sightings, " + CrackData.biomes().size() + " biomes"));
            Host.command("/VeinSim crack");
            // Waits for the crack to finish, for at most 6000 rounds of 2 ticks.
            for (int i = 0; i < 6000 && Host.onClient(() -> CrackRunner.running() != null); i++) Host.waitTicks(2);
            Host.waitTicks(3);
            out.add(Host.onClient(() -> String.valueOf(ConfigManager.getConfig().worldSeed)));
            out.addAll(Host.onClient(() -> Minecraft.getInstance().gui.getChat().shownLines()));
            return out;
        }
    }

    @Test
    void locateAnswersAndBiomesCrackTheSeed() throws Exception {
        List<String> out = InHost.run(Located.class);
        String all = String.join("\n", out);
        assertTrue(all.contains("cannot be a structure start"), all);
        assertTrue(all.contains("Seed cracked: 12345"), all);
        // out.get(0) is the count line, so the seed is at index 1.
        assertEquals("12345", out.get(1), all);
    }
}
