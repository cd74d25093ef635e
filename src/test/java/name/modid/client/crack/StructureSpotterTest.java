package name.modid.client.crack;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import host.Host;
import name.modid.InHost;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class StructureSpotterTest {

    /** "I'm standing at a structure": at an ocean ruin whose corner is off the chunk grid, by
     *  three cobblestones on a chunk corner taken for a jungle temple, and for a village. */
    public static class Spotted implements Callable<List<String>> {
        @Override
        public List<String> call() throws Exception {
            Host.command("join 98765");
            // The ocean ruin at chunk 7, -32 is the one the walking test records.
            Host.command("goto 112 80 -512");
            Host.waitTicks(60);
            List<String> out = new ArrayList<>();
            // The ruin's corner is off the chunk grid, so no sighting is made and a /locate that
            // works is named instead.
            out.add(Host.onClient(() -> StructureSpotter.spot(CrackKind.OCEAN_RUIN).toString()));
            Host.command("goto 2880 80 2880");
            Host.waitTicks(60);
            out.add(Host.onClient(() -> {
                Minecraft mc = Minecraft.getInstance();
                int y = mc.player.blockPosition().getY() + 5;
                // Three cobblestones at block 2880 (chunk 180's corner), five above the player:
                // too little to pin a jungle temple.
                for (int x = 0; x < 3; x++) mc.level.setBlock(new BlockPos(2880 + x, y, 2880), Blocks.COBBLESTONE.defaultBlockState(), 3);
                return StructureSpotter.spot(CrackKind.JUNGLE_TEMPLE).toString();
            }));
            // A village cannot be pinned from its blocks, so a /locate is named instead.
            out.add(Host.onClient(() -> StructureSpotter.spot(CrackKind.VILLAGE).toString()));
            return out;
        }
    }

    @Test
    void spottingRefusesWhatItCannotPinAndNamesALocateThatWorks() throws Exception {
        List<String> out = InHost.run(Spotted.class);
        assertTrue(out.get(0).contains("sighting=null") && out.get(0).contains("/locate structure minecraft:ocean_ruin_cold"), out.get(0));
        assertTrue(out.get(1).contains("sighting=null") && out.get(1).contains("Too little"), out.get(1));
        assertTrue(out.get(2).contains("sighting=null") && out.get(2).contains("/locate structure minecraft:village_plains"), out.get(2));
    }
}
