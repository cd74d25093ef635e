package name.modid.client.crack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import host.Host;
import name.modid.InHost;
import name.modid.client.config.ConfigManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;

import org.junit.jupiter.api.Test;

class BedrockSpotterTest {

    /** Joins a server that keeps its seed, with auto-crack on and nothing remembered or recorded. */
    static void connectUnknown(String address, long seed) throws Exception {
        // Operator rights are taken away first, so the seed cannot come from commands.
        Host.command("op off");
        Host.onClient(() -> {
            ConfigManager.getConfig().autoCrack = true;
            // Remembered seeds, sightings and biome samples are cleared, so the seed must come
            // from what this visit loads.
            ConfigManager.getConfig().serverSeeds.clear();
            ConfigManager.getConfig().crackSightings.clear();
            ConfigManager.getConfig().crackBiomes.clear();
            return null;
        });
        Host.command("connect " + address + " " + seed);
    }

    /** A server that keeps its seed, auto-crack on: a look at the Nether, then the Overworld,
     *  and the bedrock the chunks hold gives the seed. */
    public static class Walked implements Callable<List<String>> {
        @Override
        public List<String> call() throws Exception {
            connectUnknown("bedrock.example", 4242);
            Host.command("dim nether");
            // Waits in the Nether until the roof is done and the Overworld is wanted, or the seed
            // is already known. The cap is 24000 rounds of 2 ticks.
            for (int i = 0; i < 24000 && !Host.onClient(BedrockSpotter::awaitingOverworld)
                    && ConfigManager.getConfig().worldSeed == 0L; i++) {
                Host.waitTicks(2);
            }
            Host.command("dim overworld");
            // Then waits up to 6000 rounds of 2 ticks in the Overworld for the seed.
            for (int i = 0; i < 6000 && Host.onClient(() -> ConfigManager.getConfig().worldSeed == 0L); i++) Host.waitTicks(2);
            return Host.onClient(() -> List.of(String.valueOf(ConfigManager.getConfig().worldSeed),
                    String.join("\n", Minecraft.getInstance().gui.getChat().shownLines())));
        }
    }

    @Test
    void netherThenOverworldBedrockCrackTheSeed() throws Exception {
        List<String> out = InHost.run(Walked.class);
        // The chat lines serve as the failure message, to show how far the crack got.
        assertEquals("4242", out.get(0), out.get(1));
        assertTrue(out.get(1).contains("4242"), out.get(1));
    }

    /** Nine Nether chunks whose roof fits no seed arrive one by one, and each is asked to be
     *  cracked: the ninth still comes in once the eight the store holds have all been tried. */
    public static class Refilled implements Callable<List<String>> {
        @Override
        public List<String> call() throws Exception {
            connectUnknown("refill.example", 4242);
            Host.onClient(() -> {
                // Auto-crack is off so that only the start(true) call below begins each crack.
                ConfigManager.getConfig().autoCrack = false;
                return null;
            });
            List<String> out = new ArrayList<>();
            for (int i = 0; i < 9; i++) {
                int cx = i;
                out.add(Host.onClient(() -> {
                    // Every chunk gets a fresh Nether level, so only the chunk handed to
                    // chunkArrived is seen.
                    ClientLevel nether = new ClientLevel(Level.NETHER, Minecraft.getInstance().level.registryAccess());
                    LevelChunk chunk = new LevelChunk(nether, new ChunkPos(cx, 0));
                    // A full layer of netherrack at Y 123 and no bedrock: a roof that fits no
                    // seed.
                    for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++)
                        chunk.setBlockState(new BlockPos(cx * 16 + x, 123, z), Blocks.NETHERRACK.defaultBlockState(), 3);
                    BedrockSpotter.chunkArrived(nether, chunk);
                    return String.valueOf(BedrockSpotter.start(true));
                }));
                // Waits until each crack has finished, so the next chunk arrives after this one
                // has been tried.
                for (int t = 0; t < 600 && Host.onClient(BedrockSpotter::running); t++) Host.waitTicks(2);
            }
            return out;
        }
    }

    @Test
    void aFullStoreOfTriedChunksTakesNewOnes() throws Exception {
        // All nine starts must give null, the ninth included, after the eight the store holds have
        // all been tried.
        assertEquals(java.util.Collections.nCopies(9, "null"), InHost.run(Refilled.class));
    }
}
