/*
 * Catalogues the structure kinds a search can target, each carrying a label, its dimension, a
 * depth category with its y prior, and the vanilla structure keys it covers. Callers filter kinds
 * by dimension through of, which keeps declaration order, and use configKey as a stable lowercase
 * identifier. ABANDONED_CAMP passes no keys, so its keys list is empty.
 */
package name.modid.client.structure;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.Structure;

/**
 * Every structure we can scan for, in dimension order. Vanilla gives us one
 * {@link ResourceKey} per kind of structure, except the variants vanilla tracks separately,
 * which {@link #keys()} therefore carries.
 */
public enum StructureKind {
    // ---- Overworld ----
    VILLAGE("Village", Dim.OVERWORLD, Depth.SURFACE, 0,
            BuiltinStructures.VILLAGE_PLAINS, BuiltinStructures.VILLAGE_DESERT,
            BuiltinStructures.VILLAGE_SAVANNA, BuiltinStructures.VILLAGE_SNOWY,
            BuiltinStructures.VILLAGE_TAIGA),
    PILLAGER_OUTPOST("Pillager Outpost", Dim.OVERWORLD, Depth.SURFACE, 0, BuiltinStructures.PILLAGER_OUTPOST),
    DESERT_PYRAMID("Desert Pyramid", Dim.OVERWORLD, Depth.SURFACE, 0, BuiltinStructures.DESERT_PYRAMID),
    JUNGLE_TEMPLE("Jungle Temple", Dim.OVERWORLD, Depth.SURFACE, 0, BuiltinStructures.JUNGLE_TEMPLE),
    IGLOO("Igloo", Dim.OVERWORLD, Depth.SURFACE, 0, BuiltinStructures.IGLOO),
    SWAMP_HUT("Swamp Hut", Dim.OVERWORLD, Depth.SURFACE, 0, BuiltinStructures.SWAMP_HUT),
    WOODLAND_MANSION("Woodland Mansion", Dim.OVERWORLD, Depth.SURFACE, 0, BuiltinStructures.WOODLAND_MANSION),
    TRAIL_RUINS("Trail Ruins", Dim.OVERWORLD, Depth.SURFACE, 0, BuiltinStructures.TRAIL_RUINS),
    OCEAN_MONUMENT("Ocean Monument", Dim.OVERWORLD, Depth.SURFACE, 0, BuiltinStructures.OCEAN_MONUMENT),
    OCEAN_RUIN("Ocean Ruins", Dim.OVERWORLD, Depth.SURFACE, 0,
            BuiltinStructures.OCEAN_RUIN_COLD, BuiltinStructures.OCEAN_RUIN_WARM),
    SHIPWRECK("Shipwreck", Dim.OVERWORLD, Depth.SURFACE, 0,
            BuiltinStructures.SHIPWRECK, BuiltinStructures.SHIPWRECK_BEACHED),
    BURIED_TREASURE("Buried Treasure", Dim.OVERWORLD, Depth.SURFACE, 0, BuiltinStructures.BURIED_TREASURE),
    RUINED_PORTAL("Ruined Portal", Dim.OVERWORLD, Depth.SURFACE, 0,
            BuiltinStructures.RUINED_PORTAL_STANDARD, BuiltinStructures.RUINED_PORTAL_DESERT,
            BuiltinStructures.RUINED_PORTAL_JUNGLE, BuiltinStructures.RUINED_PORTAL_SWAMP,
            BuiltinStructures.RUINED_PORTAL_MOUNTAIN, BuiltinStructures.RUINED_PORTAL_OCEAN),

    /**
     * FIXED kinds give their y here; SURFACE kinds pass 0, which fixedY documents as the value
     * meaning no prior.
     */
    STRONGHOLD("Stronghold", Dim.OVERWORLD, Depth.FIXED, 32, BuiltinStructures.STRONGHOLD),
    MINESHAFT("Mineshaft", Dim.OVERWORLD, Depth.FIXED, 32,
            BuiltinStructures.MINESHAFT, BuiltinStructures.MINESHAFT_MESA),
    /**
     * Negative y values are valid, since the overworld extends below zero.
     */
    ANCIENT_CITY("Ancient City", Dim.OVERWORLD, Depth.FIXED, -51, BuiltinStructures.ANCIENT_CITY),
    TRIAL_CHAMBERS("Trial Chambers", Dim.OVERWORLD, Depth.FIXED, -20, BuiltinStructures.TRIAL_CHAMBERS),
    // Has no vanilla structure key.
    ABANDONED_CAMP("Abandoned Camp", Dim.OVERWORLD, Depth.SURFACE, 0),

    // ---- Nether ----
    FORTRESS("Nether Fortress", Dim.NETHER, Depth.FIXED, 48, BuiltinStructures.FORTRESS),
    BASTION_REMNANT("Bastion Remnant", Dim.NETHER, Depth.FIXED, 48, BuiltinStructures.BASTION_REMNANT),
    NETHER_FOSSIL("Nether Fossil", Dim.NETHER, Depth.FIXED, 48, BuiltinStructures.NETHER_FOSSIL),
    NETHER_RUINED_PORTAL("Ruined Portal (Nether)", Dim.NETHER, Depth.FIXED, 48,
            BuiltinStructures.RUINED_PORTAL_NETHER),

    // ---- The End ----
    END_CITY("End City", Dim.END, Depth.SURFACE, 0, BuiltinStructures.END_CITY);

    /**
     * Each constant's dim is what of compares against.
     */
    public enum Dim { OVERWORLD, NETHER, END }

    /**
     * Where on the column a structure tends to sit.
     */
    public enum Depth {
        /** Rests on whatever is there; no usable prior. */
        SURFACE,
        /** Generates at a narrow, known y band. */
        FIXED
    }

    public final String displayName;
    public final Dim dim;
    public final Depth depth;
    /** The dependable y for a {@link Depth#FIXED} structure, 0 otherwise. */
    public final int fixedY;
    /**
     * Holds every vanilla key the kind matches, so one kind can stand for several variants, such
     * as the five villages.
     */
    private final List<ResourceKey<Structure>> keys;

    /**
     * The annotation is permitted because enum constructors are implicitly private, and the
     * generic array is only read by List.of, never stored or exposed.
     */
    @SafeVarargs
    StructureKind(String displayName, Dim dim, Depth depth, int fixedY, ResourceKey<Structure>... keys) {
        this.displayName = displayName;
        this.dim = dim;
        this.depth = depth;
        this.fixedY = fixedY;
        // List.of copies the varargs into an unmodifiable list and throws on a null element; with
        // no keys it yields an empty list.
        this.keys = List.of(keys);
    }

    public List<ResourceKey<Structure>> keys() {
        return keys;
    }

    /**
     * Locale.ROOT keeps the lowercasing identical on every system locale; for example
     * NETHER_RUINED_PORTAL becomes "nether_ruined_portal".
     */
    public String configKey() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Returns an unmodifiable list in declaration order; for example of(Dim.NETHER) gives
     * FORTRESS, BASTION_REMNANT, NETHER_FOSSIL and NETHER_RUINED_PORTAL.
     */
    public static List<StructureKind> of(Dim dim) {
        return Arrays.stream(values()).filter(k -> k.dim == dim).toList();
    }
}
