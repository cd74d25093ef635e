package name.modid.client.crack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import name.modid.client.structure.StructureFinder;
import name.modid.client.structure.StructureKind;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

import org.junit.jupiter.api.Test;

class SeedCrackTest {

    private static final long SEED = -4172144997902289642L;
    private static final long MASK48 = (1L << 48) - 1;

    /** Structures StructureFinder places for the seed, as the player would record them. */
    private static List<Sighting> sightings() throws Exception {
        List<Sighting> out = new ArrayList<>();
        for (CrackKind kind : List.of(CrackKind.DESERT_PYRAMID, CrackKind.IGLOO, CrackKind.JUNGLE_TEMPLE,
                CrackKind.SWAMP_HUT, CrackKind.PILLAGER_OUTPOST, CrackKind.SHIPWRECK, CrackKind.OCEAN_RUIN)) {
            List<StructureFinder.Found> found = StructureFinder.searchBand(StructureKind.valueOf(kind.name()), SEED,
                    BlockPos.ZERO, 0, 64).get();
            for (StructureFinder.Found f : found.subList(0, Math.min(2, found.size()))) {
                out.add(new Sighting(kind, f.pos().getX() >> 4, f.pos().getZ() >> 4));
            }
        }
        return out;
    }

    @Test
    void structuresCrackToTheStructureSeedAndBiomesLiftItToTheWorldSeed() throws Exception {
        SeedCrackSolver.Result cracked = SeedCrackSolver.crack(sightings(), new SeedCrackSolver.Progress(),
                SeedCrackSolver.AUTOMATIC_LOW_BIT_BUDGET);
        assertNull(cracked.error());
        assertTrue(cracked.structureSeeds().contains(SEED & MASK48), cracked.toString());

        StructureFinder.BiomeView view = StructureFinder.biomeView(StructureKind.Dim.OVERWORLD, SEED);
        List<WorldSeedLifter.BiomeSample> samples = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            int x = (i % 4) * 300 - 450, z = (i / 4) * 300 - 300;
            Holder<Biome> biome = view.biomeAt(x, 64, z);
            samples.add(new WorldSeedLifter.BiomeSample(x, 64, z, biome.unwrapKey().orElseThrow()));
        }
        WorldSeedLifter.Lifted lifted = WorldSeedLifter.lift(List.of(SEED & MASK48), samples,
                new SeedCrackSolver.Progress());
        assertTrue(lifted.decisive(), lifted.toString());
        assertEquals(List.of(SEED), lifted.seeds());
    }

    @Test
    void tooFewOrImpossibleSightingsAreRefused() {
        List<Sighting> five = List.of(new Sighting(CrackKind.SHIPWRECK, 3, 5), new Sighting(CrackKind.IGLOO, 40, 7),
                new Sighting(CrackKind.SWAMP_HUT, 70, -20), new Sighting(CrackKind.DESERT_PYRAMID, -30, 9),
                new Sighting(CrackKind.VILLAGE, 2, 2));
        SeedCrackSolver.Result few = SeedCrackSolver.crack(five, new SeedCrackSolver.Progress());
        assertEquals("Need at least 6 structures — found 5.", few.error());

        List<Sighting> impossible = new ArrayList<>(five);
        // Offset 22 in a shipwreck region of spacing 24 lies past its range of 20.
        impossible.add(new Sighting(CrackKind.SHIPWRECK, 24 + 22, 0));
        assertTrue(SeedCrackSolver.crack(impossible, new SeedCrackSolver.Progress()).error()
                .startsWith("Impossible sighting"));
    }
}
