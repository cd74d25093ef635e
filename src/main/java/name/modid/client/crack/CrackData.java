package name.modid.client.crack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import name.modid.client.WorldKey;
import name.modid.client.config.ConfigManager;
import name.modid.client.config.VeinSimConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

/**
 * Per-world seed-cracking evidence kept in the config: structure sightings ({@link Sighting})
 * with their confidence and footprint boxes, and Overworld biome samples.
 */
public final class CrackData {

    private CrackData() {}

    /** The recorded sightings for the current world, oldest first, from the persisted store. */
    public static List<Sighting> sightings() {
        List<VeinSimConfig.StoredSighting> stored = ConfigManager.getConfig().crackSightings.get(WorldKey.current());
        if (stored == null) return List.of();
        List<Sighting> out = new ArrayList<>();
        for (VeinSimConfig.StoredSighting s : stored) {
            try {
                // A stored kind name that matches no constant is skipped instead of failing the
                // whole list.
                out.add(new Sighting(CrackKind.valueOf(s.kind), s.chunkX, s.chunkZ));
            } catch (IllegalArgumentException unknownKind) {
                // unknown kind name: skip
            }
        }
        return out;
    }

    /** The default confidence of a sighting. */
    public static final double EXACT = 2.0;

    /** The confidence of a fixed-layout structure's start. */
    public static final double FIXED_LAYOUT = 1.0;

    /** A challenger replaces a stored sighting of the same region only by beating it this much. */
    private static final double DECISIVE = 0.15;

    /** Adds a sighting at {@link #EXACT} confidence; returns whether it was recorded. */
    public static boolean add(Sighting sighting) { return add(sighting, null); }

    /** {@link #add(Sighting)} carrying the footprint box that identified the structure. */
    public static boolean add(Sighting sighting, int[] box) { return add(sighting, box, EXACT); }

    /**
     * Adds a sighting with its confidence. A sighting in the same region as a stored one of the
     * same kind replaces it only when it fits decisively better; when neither fits decisively
     * better both are dropped and the region is marked contested until a clearly better sighting
     * arrives. Returns whether the stored sightings changed.
     */
    public static boolean add(Sighting sighting, int[] box, double score) {
        RegionKey region = new RegionKey(WorldKey.current(), sighting.kind(),
                sighting.regionX(), sighting.regionZ());
        Double bar = contested.get(region);
        // a contested region only takes a sighting that clearly beats the dropped ones
        if (bar != null && score - bar < DECISIVE) return false;
        List<VeinSimConfig.StoredSighting> stored = ConfigManager.getConfig().crackSightings
                .computeIfAbsent(WorldKey.current(), k -> new ArrayList<>());
        VeinSimConfig.StoredSighting same = null, rival = null;
        // add keeps at most one stored sighting per kind and region, by in-place replacement or by
        // dropping both. So the first match found is the only one.
        for (VeinSimConfig.StoredSighting other : stored) {
            if (!sighting.kind().name().equals(other.kind)) continue;
            Sighting existing = new Sighting(sighting.kind(), other.chunkX, other.chunkZ);
            if (existing.equals(sighting)) { same = other; break; }
            if (existing.regionX() == sighting.regionX() && existing.regionZ() == sighting.regionZ()) {
                rival = other;
                break;
            }
        }
        if (same != null) {
            // the same start re-found keeps its best score and the box taken with it
            if (score > same.score) {
                same.score = score;
                writeBox(same, box);
                ConfigManager.save();
            }
            // Returns false even when the score rose, because the start itself was already
            // counted.
            return false; // the fact was already known; nothing new contributed
        }
        if (rival != null) {
            // For example, an EXACT sighting (2.0) over a stored FIXED_LAYOUT one (1.0) beats it
            // by 1.0 and replaces it.
            if (score - rival.score >= DECISIVE) {
                // a clearly better look at the same region replaces the earlier start
                CrackRunner.say("§7[VeinSim] Replacing an earlier " + sighting.kind().displayName
                        + " in this region — this one fits its blocks better.");
                // Updated in place, so the entry keeps its position in the stored list and any
                // index-based listing.
                rival.chunkX = sighting.chunkX();
                rival.chunkZ = sighting.chunkZ();
                rival.score = score;
                writeBox(rival, box);
                ConfigManager.save();
                return true; // the scoreboard changed; re-solve
            }
            if (rival.score - score >= DECISIVE) {
                return false; // the stored sighting still fits clearly better
            }
            // too close to pick either: drop both and remember the best score as the bar a
            // later sighting of this region has to beat
            contested.merge(region, Math.max(score, rival.score), Math::max);
            // Also saves and makes the solver forget its state, as every removal does.
            removeAll(sighting.kind(), sighting.regionX(), sighting.regionZ());
            CrackRunner.say("§e[VeinSim] Two different " + sighting.kind().displayName
                    + " starts turned up in one region, fitting equally well — only one can be "
                    + "right, so both were dropped. §7(" + sighting.chunkX() * 16 + ", "
                    + sighting.chunkZ() * 16
                    + ") §7— a clearly better look at this region will still be taken.");
            return false;
        }
        // a sighting that beat the bar settles a contested region
        if (bar != null) {
            // The bar is lifted once passed, so later sightings in this region go through the
            // normal same/rival checks.
            contested.remove(region);
            CrackRunner.say("§a[VeinSim] The disputed " + sighting.kind().displayName
                    + " region is settled — this one fits well enough to outrank what was dropped.");
        }
        VeinSimConfig.StoredSighting fresh = new VeinSimConfig.StoredSighting();
        fresh.kind = sighting.kind().name();
        fresh.chunkX = sighting.chunkX();
        fresh.chunkZ = sighting.chunkZ();
        fresh.score = score;
        writeBox(fresh, box);
        stored.add(fresh);
        ConfigManager.save();
        return true;
    }

    /** Six ints, written together or not at all. */
    private static void writeBox(VeinSimConfig.StoredSighting stored, int[] box) {
        // Null or any other length leaves the stored box fields as they were.
        if (box == null || box.length != 6) return;
        stored.boxMinX = box[0];
        stored.boxMinY = box[1];
        stored.boxMinZ = box[2];
        stored.boxMaxX = box[3];
        stored.boxMaxY = box[4];
        stored.boxMaxZ = box[5];
    }

    /**
     * A region whose sightings were dropped because none fitted decisively better; mapped to the
     * score a later sighting has to beat by {@link #DECISIVE}. Kept in memory only.
     */
    private record RegionKey(String world, CrackKind kind, int regionX, int regionZ) {}

    /**
     * Memory only: after a restart the region's dropped sightings stay gone, but no bar applies.
     */
    private static final Map<RegionKey, Double> contested = new HashMap<>();

    /** Forgets every stored sighting of one kind in one region. */
    private static void removeAll(CrackKind kind, int regionX, int regionZ) {
        List<VeinSimConfig.StoredSighting> stored = ConfigManager.getConfig().crackSightings.get(WorldKey.current());
        if (stored == null) return;
        stored.removeIf(s -> {
            if (!kind.name().equals(s.kind)) return false;
            Sighting sighting = new Sighting(kind, s.chunkX, s.chunkZ);
            return sighting.regionX() == regionX && sighting.regionZ() == regionZ;
        });
        ConfigManager.save();
        SeedCrackSolver.forget();
    }

    /** A structure's footprint box. */
    public record Box(CrackKind kind, int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {}

    /** The current world's footprint boxes, replayed from the store. */
    public static List<Box> boxes() {
        List<VeinSimConfig.StoredSighting> stored = ConfigManager.getConfig().crackSightings.get(WorldKey.current());
        if (stored == null) return List.of();
        List<Box> out = new ArrayList<>();
        for (VeinSimConfig.StoredSighting s : stored) {
            if (!s.hasBox()) continue;
            try {
                out.add(new Box(CrackKind.valueOf(s.kind),
                        s.boxMinX, s.boxMinY, s.boxMinZ, s.boxMaxX, s.boxMaxY, s.boxMaxZ));
            } catch (IllegalArgumentException unknownKind) {
                // unknown kind name: skip
            }
        }
        return out;
    }

    /** Removes the sighting at {@code index} in a listing built from the same stored list. */
    public static void remove(int index) {
        List<VeinSimConfig.StoredSighting> stored = ConfigManager.getConfig().crackSightings.get(WorldKey.current());
        // An index outside the stored list is ignored.
        if (stored == null || index < 0 || index >= stored.size()) return;
        stored.remove(index);
        ConfigManager.save();
        SeedCrackSolver.forget();
    }

    /** Forgets everything recorded for the current world. */
    public static void clear() {
        // Only the current world's contested regions are forgotten. Other worlds keep their bars.
        contested.keySet().removeIf(region -> region.world().equals(WorldKey.current()));
        ConfigManager.getConfig().crackSightings.remove(WorldKey.current());
        ConfigManager.getConfig().crackBiomes.remove(WorldKey.current());
        ConfigManager.save();
        SeedCrackSolver.forget();
    }

    /**
     * Forgets this world's recorded sightings and biome samples, returning how many sightings
     * were dropped.
     */
    public static int forgetProgress() {
        // Counted before clearing. Only sightings with a known kind are counted.
        int had = sightings().size();
        clear();
        return had;
    }

    /** Recorded Overworld biome samples for the current world. */
    public static List<WorldSeedLifter.BiomeSample> biomes() {
        List<VeinSimConfig.StoredBiome> stored = ConfigManager.getConfig().crackBiomes.get(WorldKey.current());
        if (stored == null) return List.of();
        List<WorldSeedLifter.BiomeSample> out = new ArrayList<>();
        for (VeinSimConfig.StoredBiome b : stored) {
            // Malformed stored ids are skipped.
            Identifier id = Identifier.tryParse(b.biome);
            if (id == null) continue;
            out.add(new WorldSeedLifter.BiomeSample(b.x, b.y, b.z,
                    ResourceKey.create(Registries.BIOME, id)));
        }
        return out;
    }

    /** Cap per world on recorded biome samples. */
    private static final int MAX_BIOMES = 16;

    /** Records the biome at the player's position, if it is far enough from earlier samples. */
    public static void sampleHere() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        if (mc.level.dimension() != Level.OVERWORLD) return;
        List<VeinSimConfig.StoredBiome> stored = ConfigManager.getConfig().crackBiomes
                .computeIfAbsent(WorldKey.current(), k -> new ArrayList<>());
        if (stored.size() >= MAX_BIOMES) return;
        BlockPos pos = mc.player.blockPosition();
        for (VeinSimConfig.StoredBiome b : stored) {
            int dx = b.x - pos.getX(), dz = b.z - pos.getZ();
            // Horizontal distance only, with height ignored: samples less than 128 blocks apart,
            // 16384 squared, are refused.
            if (dx * dx + dz * dz < 128 * 128) return; // too close to an earlier sample
        }
        Holder<Biome> biome = mc.level.getBiome(pos);
        // an unkeyed biome can't be stored by name: skip
        Optional<ResourceKey<Biome>> key = biome.unwrapKey();
        if (key.isEmpty()) return;
        // only sample well inside a biome, away from its edges
        if (!wellInside(mc, pos, key.get())) return;
        VeinSimConfig.StoredBiome sample = new VeinSimConfig.StoredBiome();
        sample.x = pos.getX();
        sample.y = pos.getY();
        sample.z = pos.getZ();
        sample.biome = key.get().identifier().toString();
        stored.add(sample);
        ConfigManager.save();
    }

    /** Distance from the sample point at which the same biome must still be found. */
    private static final int EDGE_CLEARANCE = 12;

    private static boolean wellInside(Minecraft mc, BlockPos pos, ResourceKey<Biome> here) {
        // Four points 12 blocks away on the X and Z axes must all lie in the same biome.
        int[][] around = {{EDGE_CLEARANCE, 0}, {-EDGE_CLEARANCE, 0}, {0, EDGE_CLEARANCE}, {0, -EDGE_CLEARANCE}};
        for (int[] step : around) {
            BlockPos near = pos.offset(step[0], 0, step[1]);
            // an unloaded neighbour fails the test
            if (!mc.level.hasChunkAt(near.getX(), near.getZ())) return false;
            if (!mc.level.getBiome(near).is(here)) return false;
        }
        // above and below, where inside the level's height
        for (int dy : new int[]{EDGE_CLEARANCE, -EDGE_CLEARANCE}) {
            int y = pos.getY() + dy;
            // A vertical check point outside the level's height is skipped instead of failing the
            // sample.
            if (y < mc.level.getMinY() || y > mc.level.getMaxY()) continue;
            if (!mc.level.getBiome(
                    new BlockPos(pos.getX(), y, pos.getZ())).is(here)) return false;
        }
        return true;
    }

    // -- info ----------------------------------------------------------------------------------

    /** Total recorded evidence in bits (0 bits = nothing). */
    public static double bitsGathered() {
        double bits = 0;
        // Kinds that no longer decode are already left out by sightings().
        for (Sighting s : sightings()) bits += s.kind().bits();
        return bits;
    }
}
