package name.modid.client.crack;

import java.util.Arrays;
import java.util.List;

/**
 * A structure whose placement can be used to crack the seed.
 *
 * <p>{@code range} = {@code spacing − separation} drives the cracking cost, see
 * {@link #bits()}. {@link #liftable()} gates {@link WorldSeedLifter}; some kinds
 * below are searchable, just not liftable.
 */
public enum CrackKind {
    SHIPWRECK("Shipwreck", 24, 4, 165745295),
    DESERT_PYRAMID("Desert Pyramid", 32, 8, 14357617),
    IGLOO("Igloo", 32, 8, 14357618),
    JUNGLE_TEMPLE("Jungle Temple", 32, 8, 14357619),
    SWAMP_HUT("Swamp Hut", 32, 8, 14357620),
    OCEAN_RUIN("Ocean Ruins", 20, 8, 14357621),
    PILLAGER_OUTPOST("Pillager Outpost", 32, 8, 165745296),
    VILLAGE("Village", 34, 8, 10387312),
    RUINED_PORTAL("Ruined Portal", 40, 15, 34222645),
    TRIAL_CHAMBERS("Trial Chambers", 34, 12, 94251327),
    TRAIL_RUINS("Trail Ruins", 34, 8, 83469867),
    ABANDONED_CAMP("Abandoned Camp", 37, 8, 91231127),
    // Triangular-spread kinds: never liftable(), so never joined into candidate world seeds.
    MONUMENT("Ocean Monument", 32, 5, 10387313, Spread.TRIANGULAR),
    MANSION("Woodland Mansion", 80, 20, 10387319, Spread.TRIANGULAR);

    public final String displayName;
    public final int spacing;
    public final int separation;
    public final int salt;
    public final Spread spread;

    /**
     * Kinds declared without a spread are LINEAR.
     */
    CrackKind(String displayName, int spacing, int separation, int salt) {
        this(displayName, spacing, separation, salt, Spread.LINEAR);
    }

    CrackKind(String displayName, int spacing, int separation, int salt, Spread spread) {
        this.displayName = displayName;
        this.spacing = spacing;
        this.separation = separation;
        this.salt = salt;
        this.spread = spread;
    }

    /**
     * For example, Shipwreck gives 24 − 4 = 20 and Ruined Portal gives 40 − 15 = 25.
     */
    public int range() {
        return spacing - separation;
    }

    /** Whether these observations can drive {@link WorldSeedLifter}: only LINEAR
     *  kinds whose range is a multiple of four but not a power of two. */
    public boolean liftable() {
        if (spread != Spread.LINEAR) return false;
        int r = range();
        // r & (r − 1) is zero only for a power of two or zero. So Shipwreck (20) and Desert
        // Pyramid (24) pass, Ruined Portal (25) and Village (26) fail, and a range of 16 would
        // fail.
        return r % 4 == 0 && (r & (r - 1)) != 0;
    }

    /**
     * A proxy for the sweep cost of one measured structure: {@code 2 × log2(range)}.
     */
    public double bits() {
        // Shipwreck: 2 × log2(20) ≈ 8.64. A range of 0 would give negative infinity; every kind
        // above has a positive range.
        return 2.0 * (Math.log(range()) / Math.log(2.0));
    }

    public static List<CrackKind> liftableKinds() {
        // Kinds come back in declaration order, in an unmodifiable list.
        return Arrays.stream(values()).filter(CrackKind::liftable).toList();
    }

    /** How a structure's spots are spread over its regions. */
    public enum Spread { LINEAR, TRIANGULAR }
}
