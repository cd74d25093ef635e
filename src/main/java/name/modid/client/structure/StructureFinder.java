/*
 * Finds vanilla worldgen structures for a given seed without a running server, and exposes the
 * same generation pieces for biome and terrain map rendering. Vanilla worldgen registries are
 * built lazily from the built-in data pack, once, under a lock. They feed generation contexts that
 * are cached per dimension and seed. A search walks each structure set that holds a wanted
 * structure: ring placements are read directly, while spread placements are scanned cell by cell
 * outward from the origin, and each candidate chunk goes through a weighted structure draw and a
 * generation attempt. Asynchronous entry points queue work on one daemon worker thread, so tasks
 * run one at a time in submission order, and callbacks are handed back to the client thread.
 */
package name.modid.client.structure;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ForkJoinPool;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Stream;

import name.modid.VeinSim;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.QuartPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.VanillaPackResources;
import net.minecraft.server.packs.repository.ServerPacksSource;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagLoader;
import net.minecraft.util.datafix.DataFixers;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.FeatureSorter;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterLists;
import net.minecraft.world.level.biome.TheEndBiomeSource;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.ConcentricRingsStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * Static utility holder; the private constructor keeps it from being instantiated.
 */
public final class StructureFinder {
    private StructureFinder() {}

    /**
     * NEAREST keeps only the closest hit over the whole walk; RADIUS keeps every hit inside the
     * chunk radius, up to a result cap.
     */
    public enum Mode { NEAREST, RADIUS }

    /** One located structure. */
    public record Found(StructureKind kind, BlockPos pos, double distance) {}

    /** Distances are horizontal, measured from the search origin. */
    public record Result(StructureKind kind, Mode mode, List<Found> found, String error) {}

    // ---- context -----------------------------------------------------------

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        // There is only one worker thread, so registry warm-up, context building and searches
        // submitted here never overlap, and each queued task waits for the ones ahead of it.
        Thread t = new Thread(r, "VeinSim-StructureFinder");
        // Daemon, so a pending or running search does not keep the JVM alive on exit.
        t.setDaemon(true); return t;
    });

    /**
     * Volatile so the double-checked read in registries() sees a fully built provider;
     * resourceManager and registryAccess are written before it and become visible through the same
     * write.
     */
    private static volatile HolderLookup.Provider registries;
    /**
     * Held only around the first build, so concurrent first callers build once.
     */
    private static final Object REGISTRY_LOCK = new Object();
    /**
     * Assigned as a side effect of buildRegistries; read through resourceManager() and
     * templates().
     */
    private static ResourceManager resourceManager;
    private static RegistryAccess.Frozen registryAccess; // loaded worldgen registries

    /**
     * Double-checked lazy init: after the first build, the unsynchronized read returns at once,
     * and the second read under the lock stops a thread that was waiting from building again.
     */
    private static HolderLookup.Provider registries() {
        HolderLookup.Provider local = registries;
        if (local == null) {
            synchronized (REGISTRY_LOCK) {
                if ((local = registries) == null) {
                    long t0 = System.currentTimeMillis();
                    local = buildRegistries();
                    registries = local;
                    VeinSim.LOGGER.info("[VeinSim] Built vanilla worldgen registries in {} ms",
                            System.currentTimeMillis() - t0);
                }
            }
        }
        return local;
    }

    /**
     * Builds the vanilla worldgen registries from the built-in data pack, without starting a server.
     */
    private static HolderLookup.Provider buildRegistries() {
        VanillaPackResources packs = ServerPacksSource.createVanillaPackSource();
        ResourceManager rm = new MultiPackResourceManager(
                PackType.SERVER_DATA, List.of(packs));
        resourceManager = rm;
        // Built-in registries get their tags first so the worldgen data loaded next can resolve
        // tag references; the worldgen registries' own tags are loaded afterwards and both lookup
        // lists are merged into one provider.
        RegistryAccess.Frozen frozen = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
        List<HolderLookup.RegistryLookup<?>> lookups = TagLoader.buildUpdatedLookups(
                frozen, TagLoader.loadTagsForExistingRegistries(rm, frozen));
        // join blocks until the parallel load on the common pool finishes; if it throws,
        // registries stays null and the next call builds again.
        RegistryAccess.Frozen loaded = RegistryDataLoader.load(
                rm, lookups, RegistryDataLoader.WORLDGEN_REGISTRIES, ForkJoinPool.commonPool()).join();
        registryAccess = loaded;
        // Load and bind the tags of the freshly loaded worldgen registries.
        List<Registry.PendingTags<?>> pendingTags =
                TagLoader.loadTagsForExistingRegistries(rm, loaded);
        Stream<HolderLookup.RegistryLookup<?>> all =
                Stream.concat(lookups.stream(), TagLoader.buildUpdatedLookups(loaded, pendingTags).stream());
        return HolderLookup.Provider.create(all);
    }

    /** The loaded vanilla worldgen registries. */
    public static RegistryAccess registryAccess() { registries(); return registryAccess; }

    /** True once the worldgen registries are built. */
    public static boolean isReady() { return registries != null; }

    /**
     * First call pays the full registry construction; kick it off on the single worker so later
     * searches don't have to wait for it.
     */
    public static void warmUp() { if (registries == null) WORKER.submit(StructureFinder::registries); }

    /**
     * Everything one dimension-and-seed pair needs for placement checks, generation attempts and
     * height queries, built together by buildContext.
     */
    private record Ctx(RandomState randomState, BiomeSource biomeSource, Climate.Sampler sampler,
                       ChunkGeneratorStructureState state, HolderLookup.RegistryLookup<Structure> structures,
                       NoiseBasedChunkGenerator generator, LevelHeightAccessor heightAccessor,
                       ResourceKey<Level> levelKey) {}

    /**
     * Generation contexts keyed by dimension and seed. Cleared by {@link #clearCache()}.
     */
    private static final Map<String, Ctx> CTX_CACHE = new ConcurrentHashMap<>();

    /** Drop cached generation contexts. */
    public static void clearCache() { CTX_CACHE.clear(); }

    /**
     * The key joins dimension name and seed, e.g. "OVERWORLD@42"; computeIfAbsent runs
     * buildContext at most once per key, and other threads asking for that key while it builds
     * wait for it.
     */
    private static Ctx context(StructureKind.Dim dim, long seed) {
        return CTX_CACHE.computeIfAbsent(dim.name() + "@" + seed, k -> buildContext(dim, seed));
    }

    /**
     * The biome source built here is a fresh instance, separate from the seed-independent one
     * cached for biomeView and featureSteps.
     */
    private static Ctx buildContext(StructureKind.Dim dim, long seed) {
        HolderLookup.Provider reg = registries();
        ResourceKey<NoiseGeneratorSettings> settingsKey = switch (dim) {
            case OVERWORLD -> NoiseGeneratorSettings.OVERWORLD;
            case NETHER -> NoiseGeneratorSettings.NETHER;
            case END -> NoiseGeneratorSettings.END;
        };
        // RandomState carries the seed, so it is built per context rather than shared across
        // seeds.
        RandomState randomState = randomState(reg, settingsKey, seed);
        HolderGetter<Biome> biomeReg = reg.lookupOrThrow(Registries.BIOME);
        BiomeSource biomeSource = switch (dim) {
            case OVERWORLD -> MultiNoiseBiomeSource.createFromPreset(
                    reg.lookupOrThrow(Registries.MULTI_NOISE_BIOME_SOURCE_PARAMETER_LIST)
                            .getOrThrow(MultiNoiseBiomeSourceParameterLists.OVERWORLD));
            case NETHER -> MultiNoiseBiomeSource.createFromPreset(
                    reg.lookupOrThrow(Registries.MULTI_NOISE_BIOME_SOURCE_PARAMETER_LIST)
                            .getOrThrow(MultiNoiseBiomeSourceParameterLists.NETHER));
            case END -> TheEndBiomeSource.create(biomeReg);
        };
        NoiseBasedChunkGenerator chunkGenerator = new NoiseBasedChunkGenerator(
                biomeSource,
                reg.lookupOrThrow(Registries.NOISE_SETTINGS).getOrThrow(settingsKey));
        ChunkGeneratorStructureState state = ChunkGeneratorStructureState.createForNormal(
                randomState, seed, biomeSource, reg.lookupOrThrow(Registries.STRUCTURE_SET));
        // Concentric-ring (stronghold) positions are computed lazily; block here so ring
        // searches can read them.
        state.ensureStructuresGenerated();
        // Vertical bounds for height queries: the overworld spans Y -64 to 319 (384 blocks), and
        // the Nether and End span Y 0 to 255.
        int minY = switch (dim) {
            case OVERWORLD -> -64;
            case NETHER, END -> 0;
        };
        int height = switch (dim) {
            case OVERWORLD -> 384;
            case NETHER, END -> 256;
        };
        LevelHeightAccessor heights = LevelHeightAccessor.create(minY, height);
        ResourceKey<Level> levelKey = switch (dim) {
            case OVERWORLD -> Level.OVERWORLD;
            case NETHER -> Level.NETHER;
            case END -> Level.END;
        };
        // The sampler comes from the same random state, so biome lookups through the context
        // follow this seed.
        return new Ctx(randomState, biomeSource, sampler(randomState), state,
                reg.lookupOrThrow(Registries.STRUCTURE), chunkGenerator, heights, levelKey);
    }

    /** The pieces map rendering needs, taken from one cached generation context. */
    public record DimensionView(BiomeSource biomeSource, RandomState randomState,
                                 LevelHeightAccessor heightAccessor, NoiseBasedChunkGenerator generator,
                                 HolderLookup.Provider registries) {
        /** Resolves quart biome cells to holders. */
        public BiomeManager.NoiseBiomeSource resolver() { return StructureFinder.resolver(biomeSource, randomState); }

        /** Vanilla heightmap estimate (no blocks read) for terrain shading without chunks. */
        public int surfaceY(int blockX, int blockZ) {
            return generator.getBaseHeight(blockX, blockZ, Heightmap.Types.WORLD_SURFACE_WG, heightAccessor, randomState);
        }

        /** Full base column at the given block position. */
        public NoiseColumn column(int blockX, int blockZ) {
            return generator.getBaseColumn(blockX, blockZ, heightAccessor, randomState);
        }
    }

    /** Biome lookups without any chunk data. */
    public record BiomeView(BiomeSource biomeSource, RandomState randomState) {
        /**
         * Converts block coordinates to quart cells of 4 blocks, flooring negatives, so block (10,
         * 64, -5) becomes quart (2, 16, -2); a new resolver is built on each call.
         */
        public Holder<Biome> biomeAt(int blockX, int blockY, int blockZ) {
            return StructureFinder.resolver(biomeSource, randomState)
                    .getNoiseBiome(QuartPos.fromBlock(blockX), QuartPos.fromBlock(blockY), QuartPos.fromBlock(blockZ));
        }
    }

    public static Climate.Sampler sampler(RandomState randomState) {
        return randomState.sampler();
    }

    /**
     * The sampler is read once and captured, so the returned resolver reuses it for every cell it
     * is asked about.
     */
    public static BiomeManager.NoiseBiomeSource resolver(BiomeSource source, RandomState randomState) {
        Climate.Sampler sampler = sampler(randomState);
        return (x, y, z) -> source.getNoiseBiome(x, y, z, sampler);
    }

    /**
     * Combines the dimension's noise settings, the noise parameter registry and the seed; nothing
     * is cached here.
     */
    private static RandomState randomState(HolderLookup.Provider reg,
                                           ResourceKey<NoiseGeneratorSettings> settingsKey,
                                           long seed) {
        return RandomState.create(reg.lookupOrThrow(Registries.NOISE_SETTINGS).getOrThrow(settingsKey).value(),
                reg.lookupOrThrow(Registries.NOISE), seed);
    }

    /**
     * Per-dimension biome sources with no seed in them; the seed only enters through the sampler
     * passed at lookup time.
     */
    private static final Map<StructureKind.Dim, BiomeSource> BIOME_SOURCES = new ConcurrentHashMap<>();

    /**
     * Biome-only view (no chunk generator or structure state): cheaper to build than {@link #context},
     * and sufficient for resolving biome cells for the map overlays.
     */
    public static BiomeView biomeView(StructureKind.Dim dim, long seed) {
        // Each call builds a new RandomState, which costs noise setup; only the biome source is
        // reused.
        HolderLookup.Provider reg = registries();
        ResourceKey<NoiseGeneratorSettings> settingsKey = switch (dim) {
            case OVERWORLD -> NoiseGeneratorSettings.OVERWORLD;
            case NETHER -> NoiseGeneratorSettings.NETHER;
            case END -> NoiseGeneratorSettings.END;
        };
        return new BiomeView(biomeSource(dim, reg), randomState(reg, settingsKey, seed));
    }

    /** Cached biome source per dimension (independent of the seed). */
    private static BiomeSource biomeSource(StructureKind.Dim dim, HolderLookup.Provider reg) {
        // computeIfAbsent builds each dimension's source at most once; the preset lookups throw if
        // the parameter list is missing from the registries.
        return BIOME_SOURCES.computeIfAbsent(dim, d -> switch (d) {
            case OVERWORLD -> MultiNoiseBiomeSource.createFromPreset(
                    reg.lookupOrThrow(Registries.MULTI_NOISE_BIOME_SOURCE_PARAMETER_LIST)
                            .getOrThrow(MultiNoiseBiomeSourceParameterLists.OVERWORLD));
            case NETHER -> MultiNoiseBiomeSource.createFromPreset(
                    reg.lookupOrThrow(Registries.MULTI_NOISE_BIOME_SOURCE_PARAMETER_LIST)
                            .getOrThrow(MultiNoiseBiomeSourceParameterLists.NETHER));
            case END -> TheEndBiomeSource.create(reg.lookupOrThrow(Registries.BIOME));
        });
    }

    // ---- full structure generation ----------------------------------------

    private static StructureTemplateManager templates;
    /**
     * Once set, templates() stops retrying and keeps returning null.
     */
    private static boolean templatesUnavailable;
    /**
     * Count of generation attempts that threw, used to limit warning logs.
     */
    private static int genFailures;

    /** Worldgen feature steps for {@code dim}, independent of any loaded chunks. */
    public record FeatureSteps(List<FeatureSorter.StepFeatureData> steps,
                               Function<String, PlacedFeature> byName,
                               List<Holder.Reference<Biome>> biomes) {}

    /** Extract a dimension's ordered worldgen features from registry + biome data, without needing live chunks. */
    public static FeatureSteps featureSteps(StructureKind.Dim dim) {
        // The steps come only from the dimension's possible biomes, while the returned biome list
        // holds every biome in the registry.
        HolderLookup.Provider reg = registries();
        BiomeSource source = biomeSource(dim, reg);
        List<FeatureSorter.StepFeatureData> steps = FeatureSorter.buildFeaturesPerStep(
                List.copyOf(source.possibleBiomes()),
                biome -> biome.value().getGenerationSettings().features(), true);
        HolderGetter<PlacedFeature> features =
                reg.lookupOrThrow(Registries.PLACED_FEATURE);
        // A bare name is resolved in the default minecraft namespace, so name "x" looks up
        // minecraft:x; an unknown name gives null rather than throwing.
        Function<String, PlacedFeature> byName =
                name -> features.get(ResourceKey.create(Registries.PLACED_FEATURE,
                        Identifier.withDefaultNamespace(name))).map(Holder::value).orElse(null);
        return new FeatureSteps(steps, byName, reg.lookupOrThrow(Registries.BIOME).listElements().toList());
    }

    /** Run {@code task} on the single worker thread. */
    public static void background(Runnable task) { WORKER.submit(task); }

    /** Density/surface context for map rendering. */
    public static DimensionView dimensionView(StructureKind.Dim dim, long seed) {
        // Shares the cached search context, so the first call for a dimension and seed pays the
        // full context build, including the blocking ring-position computation.
        Ctx ctx = context(dim, seed);
        return new DimensionView(ctx.biomeSource(), ctx.randomState(), ctx.heightAccessor(),
                ctx.generator(), registries());
    }

    /**
     * Runs after any tasks already queued on the worker; onDone is called once, on the client
     * thread through Minecraft.execute, with either the hits or an empty list plus an error
     * message.
     */
    public static void searchAsync(StructureKind kind, long seed, BlockPos origin, Mode mode,
                                   int radiusChunks, Consumer<Result> onDone) {
        WORKER.submit(() -> {
            Result result;
            try {
                result = search(kind, seed, origin, mode, radiusChunks);
            } catch (Throwable t) {
                VeinSim.LOGGER.error("[VeinSim] Structure search failed for {}", kind, t);
                result = new Result(kind, mode, List.of(), "Search failed: " + t);
            }
            // Copied into an effectively final local so the lambda can capture it.
            Result finalResult = result;
            Minecraft.getInstance().execute(() -> onDone.accept(finalResult));
        });
    }

    /** Converts the player's position into the target dimension's coordinates (Nether scales by 8). */
    public static BlockPos originFor(StructureKind kind, BlockPos playerPos, boolean playerInNether) {
        return originFor(kind.dim, playerPos, playerInNether);
    }

    /**
     * Overworld to Nether divides by 8 with truncation toward zero, so (100, 70, -20) becomes (12,
     * 70, -2); Nether to overworld multiplies, so (12, 70, -2) becomes (96, 70, -16). The End
     * counts as a non-Nether target, so overworld and End positions pass through unchanged.
     */
    public static BlockPos originFor(StructureKind.Dim dim, BlockPos playerPos, boolean playerInNether) {
        boolean targetNether = dim == StructureKind.Dim.NETHER;
        if (targetNether == playerInNether) return playerPos;
        return targetNether
                ? new BlockPos(playerPos.getX() / 8, playerPos.getY(), playerPos.getZ() / 8)
                : new BlockPos(playerPos.getX() * 8, playerPos.getY(), playerPos.getZ() * 8);
    }

    // ---- search ------------------------------------------------------------

    // Default limits for interactive searches.
    private static final int CANDIDATE_BUDGET = 200_000, MAX_NEAREST_RINGS = 256;
    /**
     * Wall-clock limit in milliseconds from the start of one search; this deadline and the
     * candidate budget are checked only by the spread walk, so ring placements are never cut
     * short.
     */
    private static final long SEARCH_DEADLINE_MS = 10_000;

    /**
     * Result cap for RADIUS mode in interactive searches; NEAREST trims to one hit regardless.
     */
    public static final int MAX_RESULTS = 200;

    /**
     * Interactive search: no inner radius, with the default result cap, budget and deadline.
     */
    private static Result search(StructureKind kind, long seed, BlockPos origin, Mode mode, int radiusChunks) {
        return search(kind, seed, origin, mode, 0, radiusChunks, MAX_RESULTS, CANDIDATE_BUDGET, SEARCH_DEADLINE_MS);
    }

    /**
     * Radius search on the worker for hits between {@code innerChunks} and {@code outerChunks},
     * with its own candidate budget and time cap and no result cap. Completes exceptionally on failure.
     */
    public static CompletableFuture<List<Found>> searchBand(StructureKind kind, long seed, BlockPos origin,
                                                            int innerChunks, int outerChunks) {
        // The future is completed on the worker thread, so dependent stages attached without an
        // executor may run there too.
        CompletableFuture<List<Found>> future = new CompletableFuture<>();
        WORKER.submit(() -> {
            try {
                // Bands drop hits at or inside the inner radius and keep those on the outer one,
                // so consecutive bands such as 0–64 then 64–128 chunks never report the same
                // position twice; this call allows 20,000,000 candidate cells and 180,000 ms.
                future.complete(search(kind, seed, origin, Mode.RADIUS, innerChunks, outerChunks,
                        Integer.MAX_VALUE, 20_000_000, 180_000).found());
            } catch (Throwable t) {
                future.completeExceptionally(t);
            }
        });
        return future;
    }

    private static Result search(StructureKind kind, long seed, BlockPos origin, Mode mode, int innerChunks,
                                 int radiusChunks, int cap, int candidateBudget, long deadlineMs) {
        Ctx ctx = context(kind.dim, seed);
        List<Found> found = new ArrayList<>();
        // A one-element array, so every spread walk in this search draws down the same budget.
        int[] budget = {candidateBudget};
        // One absolute deadline shared by every set walked.
        long deadline = System.currentTimeMillis() + deadlineMs;
        // Only sets containing one of the wanted structures are walked.
        var wanted = new HashSet<ResourceKey<Structure>>(kind.keys());
        for (Holder<StructureSet> holder : ctx.state().possibleStructureSets()) {
            StructureSet set = holder.value();
            if (!containsAny(set, wanted)) continue;
            StructurePlacement placement = set.placement();
            // Ring placements come from precomputed positions, spread placements need a cell walk,
            // and sets with any other placement type contribute nothing.
            if (placement instanceof ConcentricRingsStructurePlacement rings) {
                collectRingPositions(ctx, kind, rings, origin, mode, innerChunks, radiusChunks, found);
            } else if (placement instanceof RandomSpreadStructurePlacement spread) {
                collectSpreadPositions(ctx, kind, set, wanted, spread, origin, mode, innerChunks, radiusChunks, found, budget, deadline);
            }
        }
        // Sorting before trimming means NEAREST takes the closest hit over all sets, and RADIUS
        // keeps the closest cap hits.
        found.sort(Comparator.comparingDouble(Found::distance));
        if (mode == Mode.NEAREST) {
            found = found.isEmpty() ? found : new ArrayList<>(found.subList(0, 1));
        } else if (found.size() > cap) {
            found = new ArrayList<>(found.subList(0, cap));
        }
        // A null error marks success; an empty list then means nothing was found within the
        // limits.
        return new Result(kind, mode, found, null);
    }

    // ---- structure template manager (for full generation checks) ----------

    public static StructureTemplateManager templates() {
        // Needs resourceManager, which is only assigned by registries(); after a failure the flag
        // is set and every later call returns null without retrying.
        if (templates == null && !templatesUnavailable) {
            try {
                HolderLookup.Provider reg = registries();
                templates = new StructureTemplateManager(resourceManager, null,
                        DataFixers.getDataFixer(), reg.lookupOrThrow(Registries.BLOCK));
            } catch (Throwable t) {
                templatesUnavailable = true;
                VeinSim.LOGGER.warn("[VeinSim] Full structure check unavailable, falling back to placement + biome only", t);
            }
        }
        return templates;
    }

    /**
     * A holder with no key never matches, so a directly bound structure counts as not wanted.
     */
    private static boolean containsAny(StructureSet set, Set<ResourceKey<Structure>> wanted) {
        for (StructureSet.StructureSelectionEntry entry : set.structures()) {
            if (entry.structure().unwrapKey().map(wanted::contains).orElse(false)) return true;
        }
        return false;
    }

    /**
     * Pairs the drawn structure with its start; a null start means the draw was accepted without a
     * verified generation.
     */
    private record Generated(Holder<Structure> holder, StructureStart start) {}

    /**
     * The start a normal generation pass would build at this chunk, or null.
     */
    public static StructureStart startAt(StructureKind kind, long seed, ChunkPos chunk) {
        // The chunk is taken as given, with no placement-rule check; only the weighted draw and
        // generation decide. When templates are unavailable or generation throws, the start is
        // null, so this returns null.
        Ctx ctx = context(kind.dim, seed);
        var wanted = new HashSet<ResourceKey<Structure>>(kind.keys());
        for (Holder<StructureSet> setHolder : ctx.state().possibleStructureSets()) {
            if (!containsAny(setHolder.value(), wanted)) continue;
            Generated g = selectStructure(ctx, setHolder.value(), chunk);
            if (g != null && g.start() != null
                    && g.holder().unwrapKey().map(wanted::contains).orElse(false)) return g.start();
        }
        return null;
    }

    /**
     * RegistryAccess combining the built-in registries with the loaded worldgen ones the
     * structures need.
     */
    private static volatile RegistryAccess fullAccess;

    /**
     * Built on first use from the built-in registries followed by the loaded worldgen ones;
     * registryAccess() forces the worldgen registries to exist first.
     */
    public static RegistryAccess fullRegistryAccess() {
        if (fullAccess == null) {
            RegistryAccess builtIn = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
            fullAccess = new RegistryAccess.ImmutableRegistryAccess(
                    Stream.concat(builtIn.registries(), registryAccess().registries()));
        }
        return fullAccess;
    }

    /**
     * Calls registries() first because the manager is only assigned while the registries are
     * built.
     */
    public static ResourceManager resourceManager() { registries(); return resourceManager; }

    /** Lookup provider over the built registries. */
    public static HolderLookup.Provider lookups() { return registries(); }

    /** Weighted draw over the set's structures, seeded by the chunk, retrying until one generates. */
    private static Generated selectStructure(Ctx ctx, StructureSet set, ChunkPos pos) {
        // Copied because failed draws remove entries, and that must not touch the set's own list.
        List<StructureSet.StructureSelectionEntry> entries = new ArrayList<>(set.structures());
        // A single entry skips the seeded draw, so one-structure sets use no random numbers.
        if (entries.size() == 1) return tryGenerate(ctx, entries.getFirst().structure(), pos);

        WorldgenRandom random = new WorldgenRandom(new LegacyRandomSource(0L));
        // Seeded from the level seed and the chunk coordinates (min block X >> 4 is the chunk X),
        // so the same chunk always gives the same draw order.
        random.setLargeFeatureSeed(ctx.state().getLevelSeed(), pos.getMinBlockX() >> 4, pos.getMinBlockZ() >> 4);

        int totalWeight = 0;
        for (StructureSet.StructureSelectionEntry entry : entries) totalWeight += entry.weight();

        while (!entries.isEmpty()) {
            // Weighted pick: with weights 3 and 1 the total is 4. A roll of 2 leaves -1 after the
            // first entry and picks it, while a roll of 3 leaves 0 there and -1 after the second,
            // picking the second.
            int remaining = random.nextInt(totalWeight);
            int index = 0;
            for (StructureSet.StructureSelectionEntry entry : entries) {
                remaining -= entry.weight();
                if (remaining < 0) break;
                index++;
            }
            StructureSet.StructureSelectionEntry selected = entries.get(index);
            Generated g = tryGenerate(ctx, selected.structure(), pos);
            if (g != null) return g;
            // A structure that fails to generate is dropped along with its weight, and the draw
            // repeats on the same random sequence; null comes back once every entry has failed.
            entries.remove(index);
            totalWeight -= selected.weight();
        }
        return null;
    }

    private static Generated tryGenerate(Ctx ctx, Holder<Structure> structure, ChunkPos pos) {
        // There are three outcomes. A valid start gives a Generated with that start. An invalid
        // start gives null, so the caller draws again. Missing templates or a thrown error give a
        // Generated with a null start, which callers accept on placement and biome alone.
        StructureTemplateManager tm = templates();
        if (tm == null) return new Generated(structure, null); // templates unavailable: placement + biome only
        Structure value = structure.value();
        try {
            // Reference count 0 and a biome filter limited to the structure's own biome set are
            // passed, so validity depends on its biome rules at this chunk.
            StructureStart start = value.generate(structure, ctx.levelKey(),
                    fullRegistryAccess(), ctx.generator(),
                    ctx.biomeSource(), ctx.randomState(), tm, ctx.state().getLevelSeed(),
                    pos, 0, ctx.heightAccessor(), value.biomes()::contains);
            return start.isValid() ? new Generated(structure, start) : null;
        } catch (Throwable t) {
            // Post-increment: the check sees 0, 1 and 2 on the first three failures, so only those
            // are logged.
            if (genFailures++ < 3)
                VeinSim.LOGGER.warn("[VeinSim] Generation check failed at {}", pos, t);
            return new Generated(structure, null);
        }
    }

    private static void collectSpreadPositions(Ctx ctx, StructureKind kind, StructureSet set,
                                               Set<ResourceKey<Structure>> wanted,
                                               RandomSpreadStructurePlacement spread, BlockPos origin, Mode mode, int innerChunks,
                                               int radiusChunks, List<Found> out, int[] budget, long deadline) {
        // Walks the spread's placement cells in rings around the origin; each candidate chunk is
        // checked by a generation attempt below before it is kept.
        int spacing = Math.max(1, spread.spacing());
        // Origin block goes to chunk (>> 4), then to placement cell (floorDiv by spacing). With
        // spacing 32 and origin X -100, the chunk is -7 and the cell is -1, because floorDiv keeps
        // negative coordinates in the lower cell.
        int ox = Math.floorDiv(origin.getX() >> 4, spacing), oz = Math.floorDiv(origin.getZ() >> 4, spacing);
        // RADIUS walks radius/spacing rings plus one to reach partly covered cells, so 100 chunks
        // at spacing 32 gives rings 0 to 4; NEAREST goes up to 256 rings unless a hit ends it
        // sooner.
        int maxRing = mode == Mode.RADIUS ? Math.floorDiv(radiusChunks, spacing) + 1 : MAX_NEAREST_RINGS;
        double maxDist = radiusChunks * 16.0;
        // Distances are in blocks, 16 per chunk.
        double minDist = innerChunks * 16.0;
        // Worst case a candidate is ~√2×spacing from origin; skip whole inner rings that cannot hold one.
        int innerStart = 0;
        while (mode == Mode.RADIUS && (innerStart + 2) * spacing * 1.4143 < innerChunks) innerStart++;
        // Early exit for NEAREST: after the ring holding the nearest hit, one more ring can still
        // improve on it; beyond that the walk stops. RADIUS walks every ring in its radius.
        int firstHitRing = -1;
        // With spacing 32 and an inner radius of 200 chunks, the skip loop stops at ring 3,
        // because (3+2)×32×1.4143 ≈ 226 is no longer below 200.
        for (int ring = innerStart; ring <= maxRing; ring++) {
            // Stops once one full ring past the first hit ring has been walked.
            if (mode == Mode.NEAREST && firstHitRing >= 0 && ring > firstHitRing + 1) return;
            // Checked per ring here and per cell below, so a search can stop partway through a
            // ring; hits found so far are kept.
            if (budget[0] <= 0 || System.currentTimeMillis() > deadline) return;
            boolean hitThisRing = false;
            for (int[] cell : ringCells(ring)) {
                // Every cell costs one unit of budget, including cells rejected by the placement
                // or draw checks.
                if (budget[0]-- <= 0) return;
                // Takes the lowest chunk coordinates of the cell and returns the chunk in that
                // cell where a structure of this set may start.
                ChunkPos approx = spread.getPotentialStructureChunk(ctx.state().getLevelSeed(),
                        (ox + cell[0]) * spacing, (oz + cell[1]) * spacing);
                int cx = approx.getMinBlockX() >> 4, cz = approx.getMinBlockZ() >> 4;
                // Rejects chunks the placement rules exclude before the costlier draw and
                // generation attempt.
                if (!spread.isStructureChunk(ctx.state(), cx, cz)) continue;
                // Pick the set's structure for this chunk the way generation would and keep it
                // only if it is one of the wanted ones.
                Generated g = selectStructure(ctx, set, approx);
                if (g == null || !g.holder().unwrapKey().map(wanted::contains).orElse(false)) continue;
                // getLocatePos gives the placement's locate position in the chunk; its Y is
                // replaced below.
                BlockPos pos = spread.getLocatePos(approx);
                // FIXED-depth kinds use kind.fixedY; others use the worldgen surface height at
                // that X/Z, computed from noise.
                int y = kind.depth == StructureKind.Depth.FIXED ? kind.fixedY
                        : ctx.generator().getBaseHeight(pos.getX(), pos.getZ(), Heightmap.Types.WORLD_SURFACE_WG,
                        ctx.heightAccessor(), ctx.randomState());
                BlockPos target = new BlockPos(pos.getX(), y, pos.getZ());
                double distance = horizontalDistance(origin, target);
                // Hits on the inner radius are dropped and hits on the outer one kept; NEAREST
                // keeps everything and relies on the later sort.
                if (mode == Mode.RADIUS && (distance > maxDist || distance <= minDist)) continue;
                out.add(new Found(kind, target, distance));
                hitThisRing = true;
            }
            // Only the first ring with a hit is recorded, which starts the one-ring grace for
            // NEAREST.
            if (hitThisRing && firstHitRing < 0) firstHitRing = ring;
        }
    }

    /**
     * Returns the cells at Chebyshev distance ring from the origin cell: the top and bottom rows
     * in full, then the side columns without their corners, so no cell repeats. Ring 1 gives 8
     * cells and ring n gives 8n.
     */
    private static List<int[]> ringCells(int ring) {
        List<int[]> cells = new ArrayList<>();
        if (ring == 0) {
            cells.add(new int[]{0, 0});
            return cells;
        }
        for (int x = -ring; x <= ring; x++) { cells.add(new int[]{x, -ring}); cells.add(new int[]{x, ring}); }
        for (int z = -ring + 1; z <= ring - 1; z++) { cells.add(new int[]{-ring, z}); cells.add(new int[]{ring, z}); }
        return cells;
    }

    /**
     * Takes every precomputed ring position for the placement with no budget, deadline or
     * generation check; Y is always kind.fixedY, whatever the kind's depth.
     */
    private static void collectRingPositions(Ctx ctx, StructureKind kind, ConcentricRingsStructurePlacement rings,
                                             BlockPos origin, Mode mode, int innerChunks, int radiusChunks, List<Found> out) {
        double maxDist = radiusChunks * 16.0;
        double minDist = innerChunks * 16.0;
        // These positions can be read because buildContext blocked until the structure state
        // computed them.
        for (ChunkPos chunk : ctx.state().getRingPositionsFor(rings)) {
            BlockPos exact = rings.getLocatePos(chunk);
            BlockPos pos = new BlockPos(exact.getX(), kind.fixedY, exact.getZ());
            double distance = horizontalDistance(origin, pos);
            if (mode == Mode.RADIUS && (distance > maxDist || distance <= minDist)) continue;
            out.add(new Found(kind, pos, distance));
        }
    }

    /**
     * Ignores Y: points 3 blocks apart on X and 4 on Z are 5.0 apart whatever their heights.
     */
    private static double horizontalDistance(BlockPos a, BlockPos b) {
        double dx = a.getX() - b.getX(), dz = a.getZ() - b.getZ();
        return Math.sqrt(dx * dx + dz * dz);
    }
}
