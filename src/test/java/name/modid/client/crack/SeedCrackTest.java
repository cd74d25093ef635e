package name.modid.client.crack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SeedCrackTest {

    @Test
    void tooFewOrImpossibleSightingsAreRefused() {
        List<Sighting> five = List.of(new Sighting(CrackKind.SHIPWRECK, 3, 5), new Sighting(CrackKind.IGLOO, 40, 7),
                new Sighting(CrackKind.SWAMP_HUT, 70, -20), new Sighting(CrackKind.DESERT_PYRAMID, -30, 9),
                new Sighting(CrackKind.VILLAGE, 2, 2));
        SeedCrackSolver.Result few = SeedCrackSolver.crack(five, new SeedCrackSolver.Progress());
        // Six sightings are the minimum, and the error gives the count found.
        assertEquals("Need at least 6 structures — found 5.", few.error());

        List<Sighting> impossible = new ArrayList<>(five);
        // Offset 22 in a shipwreck region of spacing 24 lies past its range of 20.
        impossible.add(new Sighting(CrackKind.SHIPWRECK, 24 + 22, 0));
        assertTrue(SeedCrackSolver.crack(impossible, new SeedCrackSolver.Progress()).error()
                .startsWith("Impossible sighting"));
    }
}
