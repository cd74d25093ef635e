package name.modid.client.ore;

import java.lang.reflect.Field;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import name.modid.VeinSim;
import name.modid.client.WorldKey;
import name.modid.client.structure.StructureFinder;
import name.modid.client.structure.StructureKind;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.FeatureSorter;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/**
 * Where each ore feature sits in its generation step's feature list, per
 * dimension, together with the biomes whose generation settings list it.
 */
public final class FeatureIndices {
    private FeatureIndices() {}

    /**
     * NOT_STARTED until requested, PENDING while a worker runs, then READY or FAILED until the
     * world changes or reset runs.
     */
    public enum State { NOT_STARTED, PENDING, READY, FAILED }

    // The index and biome tables for one dimension, published together along
    // with where they were read from.
    private record Resolved(Map<String, Integer> index, Map<String, Set<ResourceKey<Biome>>> biomes,
                            String source) {}

    /**
     * Both maps and resolvedFor are touched only inside synchronized methods of this class.
     */
    private static final Map<OrePredictor.Dim, Resolved> RESOLVED = new EnumMap<>(OrePredictor.Dim.class);
    private static final Map<OrePredictor.Dim, State> STATE = new EnumMap<>(OrePredictor.Dim.class);
    /**
     * The world the maps belong to; a request from another world clears them first.
     */
    private static String resolvedFor = "";

    public static synchronized State state(OrePredictor.Dim dim) {
        return STATE.getOrDefault(dim, State.NOT_STARTED);
    }

    /** This world's index of the feature in its step, or -1 until it is resolved. */
    public static synchronized int indexOf(OrePredictor.Dim dim, String placed) {
        Resolved r = RESOLVED.get(dim);
        // A feature this world does not index also gives -1, the same as an unresolved dimension.
        return r == null ? -1 : r.index().getOrDefault(placed, -1);
    }

    /**
     * Whether the biome lists the feature. False while the dimension is not
     * resolved or the biome is unknown.
     */
    public static synchronized boolean allows(OrePredictor.Dim dim, String placed,
                                              net.minecraft.resources.ResourceKey<Biome> biome) {
        Resolved r = RESOLVED.get(dim);
        if (r == null || biome == null) return false;
        var set = r.biomes().get(placed);
        return set != null && set.contains(biome);
    }

    /** Drops resolved state, so the next {@link #request} resolves again and a
     *  worker still running finds its world stale and writes nothing back. */
    public static synchronized void reset() {
        RESOLVED.clear();
        STATE.clear();
        resolvedFor = "";
    }

    /** Resolves the indices off the render thread, once per world and dimension. */
    public static synchronized void request(OrePredictor.Dim dim) {
        String world = WorldKey.current();
        // Entering another world drops every dimension's results, so each dimension resolves once
        // per world.
        if (!world.equals(resolvedFor)) {
            RESOLVED.clear();
            STATE.clear();
            resolvedFor = world;
        }
        State current = STATE.getOrDefault(dim, State.NOT_STARTED);
        // PENDING, READY and FAILED all stop here, so a failed dimension is not retried in the
        // same world.
        if (current != State.NOT_STARTED) return;
        STATE.put(dim, State.PENDING);

        // An own world is read from its integrated server's chunk generator;
        // otherwise the vanilla data is replayed in the background.
        IntegratedServer server = Minecraft.getInstance().getSingleplayerServer();
        // The read runs on the server thread through execute; finish then takes this class's lock
        // from there.
        if (server != null) {
            server.execute(() -> finish(dim, world, fromServer(server, dim), "this world's generator"));
        } else {
            StructureFinder.background(() -> finish(dim, world, fromVanilla(dim), "vanilla data"));
        }
    }

    /**
     * Synchronized, so the stale check and the writes happen as one step against a concurrent
     * request or reset.
     */
    private static synchronized void finish(OrePredictor.Dim dim, String world, Tables tables, String source) {
        // A world entered while this ran has its own data; these results are stale.
        if (!world.equals(resolvedFor)) return;
        if (tables == null) {
            STATE.put(dim, State.FAILED);
            return;
        }
        Map<String, Integer> index = tables.index();
        RESOLVED.put(dim, new Resolved(index, tables.biomes(), source));
        STATE.put(dim, State.READY);
        StringBuilder line = new StringBuilder();
        for (OrePredictor.OreSubFeature f : OrePredictor.features()) {
            // Each ore of this dimension is logged as " name=index", with -1 where it was not
            // found.
            if (f.dim() == dim) line.append(' ').append(f.placed()).append('=').append(index.getOrDefault(f.placed(), -1));
        }
        VeinSim.LOGGER.info("[VeinSim] {} ore indices from {}:{}", dim, source, line);
    }

    /** The indices alone, from the vanilla data, computed inline. */
    public static Map<String, Integer> vanillaIndices(OrePredictor.Dim dim) {
        // Runs on the calling thread and never touches the shared maps.
        Tables tables = fromVanilla(dim);
        return tables == null ? null : tables.index();
    }

    /** The indices alone, from the integrated server, computed on the calling thread. */
    public static Map<String, Integer> serverIndices(IntegratedServer server, OrePredictor.Dim dim) {
        // Falls back to the vanilla data when the server cannot be read, so the result may not be
        // the server's own.
        Tables tables = fromServer(server, dim);
        return tables == null ? null : tables.index();
    }

    /**
     * Reads the tables from the integrated server's chunk generator and
     * registries. Falls back to the vanilla data if the server cannot be read.
     */
    @SuppressWarnings("unchecked")
    private static Tables fromServer(IntegratedServer server, OrePredictor.Dim dim) {
        try {
            // Any dimension other than NETHER is read from the overworld level.
            ServerLevel level = server.getLevel(dim == OrePredictor.Dim.NETHER ? Level.NETHER : Level.OVERWORLD);
            if (level == null) return fromVanilla(dim);
            ChunkGenerator generator = level.getChunkSource().getGenerator();
            // featuresPerStep is private and holds the step lists behind a Supplier.
            Field f = ChunkGenerator.class.getDeclaredField("featuresPerStep");
            // A missing field or denied access lands in the catch below and falls back to the
            // vanilla data.
            f.setAccessible(true);
            Supplier<List<FeatureSorter.StepFeatureData>> supplier =
                    (Supplier<List<FeatureSorter.StepFeatureData>>) f.get(generator);
            Registry<PlacedFeature> registry = level.registryAccess().lookupOrThrow(Registries.PLACED_FEATURE);
            // Features are looked up in the default namespace from this server's registry, since
            // build matches them by identity against this generator's step lists.
            return build(supplier.get(),
                    name -> registry.get(ResourceKey.create(Registries.PLACED_FEATURE, Identifier.withDefaultNamespace(name)))
                            .map(Holder::value).orElse(null),
                    level.registryAccess().lookupOrThrow(Registries.BIOME).listElements().toList());
        } catch (Throwable t) {
            VeinSim.LOGGER.warn("[VeinSim] Could not read ore order from the integrated server; falling back to vanilla data", t);
            return fromVanilla(dim);
        }
    }

    /** The per-feature indices and the biome allowances, from one pass. */
    record Tables(Map<String, Integer> index, Map<String, Set<ResourceKey<Biome>>> biomes) {}

    /** The tables from the vanilla feature data of the dimension, or null if it cannot be read. */
    private static Tables fromVanilla(OrePredictor.Dim dim) {
        try {
            StructureFinder.FeatureSteps s = StructureFinder.featureSteps(
                    dim == OrePredictor.Dim.NETHER ? StructureKind.Dim.NETHER : StructureKind.Dim.OVERWORLD);
            return build(s.steps(), s.byName(), s.biomes());
        } catch (Throwable t) {
            VeinSim.LOGGER.error("[VeinSim] Could not work out the ore feature order", t);
            // A null result makes finish mark the dimension FAILED.
            return null;
        }
    }

    private static Tables build(List<FeatureSorter.StepFeatureData> steps,
                                java.util.function.Function<String, PlacedFeature> byName,
                                List<Holder.Reference<Biome>> biomes) {
        Map<String, Integer> out = new HashMap<>();
        Map<String, Set<ResourceKey<Biome>>> allow = new HashMap<>();
        for (OrePredictor.OreSubFeature f : OrePredictor.features()) {
            PlacedFeature placed = byName.apply(f.placed());
            // A step past the end of the list is treated like an unknown feature rather than
            // letting get throw.
            if (placed == null || f.step() >= steps.size()) {
                VeinSim.LOGGER.warn("[VeinSim] Ore feature {} is not in this game's data", f.placed());
                continue;
            }
            List<PlacedFeature> list = steps.get(f.step()).features();
            int index = -1;
            // Compared by identity, and the first match wins if a feature appears twice in the
            // step.
            for (int i = 0; i < list.size(); i++) if (list.get(i) == placed) { index = i; break; }
            if (index < 0) {
                VeinSim.LOGGER.warn("[VeinSim] Ore feature {} is not in generation step {}", f.placed(), f.step());
                continue;
            }
            out.put(f.placed(), index);
            // An empty set means no biome lists the feature, so allows answers false for every
            // biome.
            Set<ResourceKey<Biome>> listingBiomes = new HashSet<>();
            for (Holder.Reference<Biome> biome : biomes) {
                if (biome.value().getGenerationSettings().hasFeature(placed)) listingBiomes.add(biome.key());
            }
            allow.put(f.placed(), listingBiomes);
            // Warn when the game's ore configuration differs from the predictor's table.
            if (placed.feature().value().config() instanceof OreConfiguration ore
                    && (ore.size != f.size() || ore.discardChanceOnAirExposure != f.discardChance())) {
                VeinSim.LOGGER.warn("[VeinSim] {} is size {} discard {} in this game, {} / {} in VeinSim's table",
                        f.placed(), ore.size, ore.discardChanceOnAirExposure, f.size(), f.discardChance());
            }
        }
        // Other features of the ore steps, indexed as well although the
        // predictor's list does not contain them.
        String[][] earlier = {{"ore_dirt", "6"}, {"ore_gravel", "6"},
                {"ore_gravel_nether", "7"}, {"ore_blackstone", "7"},
                {"ore_magma", "7"}, {"ore_soul_sand", "7"}};
        // These enter the index only, never the biome table, and a missing one is skipped without
        // a warning.
        for (String[] e : earlier) {
            PlacedFeature placed = byName.apply(e[0]);
            int step = Integer.parseInt(e[1]);
            if (placed == null || step >= steps.size()) continue;
            List<PlacedFeature> list = steps.get(step).features();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) == placed) { out.put(e[0], i); break; }
            }
        }
        return new Tables(out, allow);
    }
}
