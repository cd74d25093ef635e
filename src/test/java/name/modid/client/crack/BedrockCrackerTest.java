package name.modid.client.crack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import name.modid.client.structure.StructureFinder;
import name.modid.client.structure.StructureKind;

import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class BedrockCrackerTest {

    private static final long SEED = 7046028519381229313L;
    private static final long MASK48 = (1L << 48) - 1;

    /** The bedrock the seed's terrain has in the rows, over a patch of columns. */
    private static List<BedrockCracker.Observation> observe(StructureKind.Dim dim, int fromY, int toY) {
        StructureFinder.DimensionView view = StructureFinder.dimensionView(dim, SEED);
        List<BedrockCracker.Observation> out = new ArrayList<>();
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                NoiseColumn column = view.column(x, z);
                for (int y = fromY; y <= toY; y++) {
                    out.add(new BedrockCracker.Observation(x, y, z, column.getBlock(y).is(Blocks.BEDROCK)));
                }
            }
        }
        return out;
    }

    @Test
    void netherBedrockGivesTheStructureSeedAndOverworldFloorTheTopBits() {
        BedrockCracker.Solved solved = BedrockCracker.solve(observe(StructureKind.Dim.NETHER, 122, 127),
                observe(StructureKind.Dim.NETHER, 0, 5), new BedrockCracker.Progress());
        assertTrue(solved.structureSeeds().contains(SEED & MASK48), solved.toString());
        assertEquals(BedrockCracker.Mode.VANILLA, solved.mode());

        assertEquals(SEED, BedrockCracker.topBits(List.of(SEED & MASK48),
                observe(StructureKind.Dim.OVERWORLD, -64, -59)));
    }
}
