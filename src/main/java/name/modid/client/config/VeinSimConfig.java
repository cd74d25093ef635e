package name.modid.client.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import name.modid.client.compass.CompassBindings;
import name.modid.client.ore.OreType;
import name.modid.client.structure.StructureFinder;

/** VeinSim's settings and its per-world records, kept by {@link ConfigManager}. Maps keyed by
 *  world hold a {@link name.modid.client.WorldKey} per entry. */
public class VeinSimConfig {

    /** The seed the finders and the predictor work from; 0 while it is unknown. */
    public long worldSeed;
    /** Seeds learnt on servers, by world, so a rejoin knows the seed at once. */
    public Map<String, Long> serverSeeds = new HashMap<>();

    /** Whether the spotters record structures and bedrock by themselves. */
    public boolean autoCrack = true;
    /** Whether valuables near the player are looked for once the seed is known. */
    public boolean autoItemScan = true;
    public NoFog noFog = NoFog.OFF;
    /** The key that shows or hides the ore overlay (a GLFW key code; X). */
    public int activationKeyCode = 88;

    /** Ores left out of the overlay, by {@link OreType} name. */
    public List<String> disabledOres = new ArrayList<>();
    /** How many chunks around the player ores are shown in ("Range"). */
    public int oreRadiusChunks = 4;
    /** The most ore boxes drawn at once ("Boxes"). */
    public int maxBoxes = 2000;
    /** Blocks outlined by the highlighter, by id, and their colours where not the default. */
    public List<String> highlightBlocks = new ArrayList<>();
    public Map<String, Integer> blockColors = new HashMap<>();

    /** The steps of the Structures screen's radius, in chunks, and of the Biomes screen's, in blocks. */
    public static final int[] STRUCTURE_RADIUS_PRESETS = {16, 32, 64, 128, 256};
    public static final int[] BIOME_RADIUS_PRESETS = {1024, 2048, 4096, 8192, 16384};
    /** Structures: the nearest of a kind, or every one in the radius. */
    public StructureFinder.Mode structureMode = StructureFinder.Mode.NEAREST;
    public int structureRadiusChunks = 64;
    public int biomeRadiusBlocks = 4096;

    /** Items whose chests are looked for by the automatic item scan. */
    public List<String> trackedItems = new ArrayList<>();
    /** Compass bindings by "worldKey#slot". */
    public Map<String, CompassBindings.Binding> compassBindings = new HashMap<>();

    /** Structure starts recorded for cracking, and biome samples, by world. */
    public Map<String, List<StoredSighting>> crackSightings = new HashMap<>();
    public Map<String, List<StoredBiome>> crackBiomes = new HashMap<>();

    public boolean isOreEnabled(OreType type) {
        return !disabledOres.contains(type.name());
    }

    public int clampedRadius() {
        return Math.max(1, Math.min(8, oreRadiusChunks));
    }

    public int clampedStructureRadius() {
        return Math.max(STRUCTURE_RADIUS_PRESETS[0], Math.min(STRUCTURE_RADIUS_PRESETS[STRUCTURE_RADIUS_PRESETS.length - 1], structureRadiusChunks));
    }

    public int clampedBiomeRadius() {
        return Math.max(BIOME_RADIUS_PRESETS[0], Math.min(BIOME_RADIUS_PRESETS[BIOME_RADIUS_PRESETS.length - 1], biomeRadiusBlocks));
    }

    public enum NoFog {
        OFF, ON;

        public boolean active() {
            return this == ON;
        }
    }

    /** One recorded structure start, with the box it was seen in when one was taken. */
    public static class StoredSighting {
        public String kind;
        public int chunkX;
        public int chunkZ;
        public double score;
        public int boxMinX, boxMinY, boxMinZ, boxMaxX, boxMaxY, boxMaxZ;

        /** The box is written whole or not at all, so a box left all zero was never taken. */
        public boolean hasBox() {
            return boxMinX != 0 || boxMinY != 0 || boxMinZ != 0 || boxMaxX != 0 || boxMaxY != 0 || boxMaxZ != 0;
        }
    }

    /** The biome found at one position. */
    public static class StoredBiome {
        public int x;
        public int y;
        public int z;
        public String biome;
    }
}
