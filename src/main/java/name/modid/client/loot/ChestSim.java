/*
 * Simulates how a structure generates so that its loot containers, or every block of one chosen
 * kind, can be listed without a running server. The public entry points look up a structure start
 * and hand it to place. place builds a World, whose proxy acts as a WorldGenLevel, and has the
 * start place itself chunk by chunk into that proxy. Each chunk is generated lazily from noise and
 * surface the first time it is touched, and every setBlock writes into those chunks and keeps
 * block entities and watched positions up to date. containersOf and blocks then read that recorded
 * state back out, and terrain and earlierFeatures expose the same World for standalone terrain
 * queries and ore decoration.
 */
package name.modid.client.loot;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import name.modid.VeinSim;
import name.modid.client.ore.FeatureIndices;
import name.modid.client.ore.OrePredictor;
import name.modid.client.structure.StructureFinder;
import name.modid.client.structure.StructureKind;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BrushableBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.PalettedContainerFactory;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomSupport;
import net.minecraft.world.level.levelgen.WorldGenerationContext;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.XoroshiroRandomSource;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Places a structure's pieces into a virtual world built from generated terrain and reports the containers
 * (and brushable blocks) it creates, with their loot tables and loot seeds.
 */
public final class ChestSim {

    private ChestSim() {}

    /** A container: its position, loot table, loot seed and block id path. */
    public record Container(BlockPos pos, ResourceKey<LootTable> table, long seed, String block) {}

    /** Containers for the structure at {@code kind} whose piece origin is chunk {@code startChunk}; empty if none. */
    public static List<Container> containers(StructureKind kind, long seed, ChunkPos startChunk) {
        // A null start means no structure of this kind has its origin in startChunk, so the caller
        // gets an immutable empty list.
        StructureStart start = StructureFinder.startAt(kind, seed, startChunk);
        if (start == null) return List.of();
        return containers(kind.dim, seed, start);
    }

    /** Containers from a structure start that was already found. */
    public static List<Container> containers(StructureKind.Dim dim, long seed, StructureStart start) {
        // A null watch block turns off position tracking, so only block entities are collected.
        return containersOf(place(dim, seed, start, null));
    }

    /**
     * All positions the structure places a block of {@code target} in, e.g. {@link Blocks#SUSPICIOUS_SAND}.
     */
    public static List<BlockPos> blocks(StructureKind kind, long seed, ChunkPos startChunk, Block target) {
        // Same lookup as containers, but the result comes from the watched positions rather than
        // from block entities.
        StructureStart start = StructureFinder.startAt(kind, seed, startChunk);
        if (start == null) return List.of();
        World w = place(kind.dim, seed, start, target);
        java.util.List<BlockPos> out = new java.util.ArrayList<>();
        // watched holds packed longs in first-insertion order, and only positions whose last
        // written state was target remain, so a block that a later piece overwrote is left out.
        for (long k : w.watched) out.add(BlockPos.of(k));
        return out;
    }

    /**
     * A standalone terrain world: {@code getBlockState} returns generated blocks (noise and surface), and
     * {@code setBlock} records changes on top of them.
     */
    public static LevelReader terrain(StructureKind.Dim dim, long seed) {
        // No structure is placed and nothing is watched: the proxy answers reads from generated
        // chunks, and writes stay in this World's chunk map.
        return new World(dim, seed,
                StructureFinder.dimensionView(dim, seed),
                StructureFinder.fullRegistryAccess()).level;
    }

    /**
     * Decorates the given chunk and its eight neighbours with the ore features listed in {@link World#decorate},
     * if {@code terrain} is a world made by this class; otherwise does nothing.
     */
    public static void earlierFeatures(LevelReader terrain, int cx, int cz) {
        // Only a proxy whose handler is a World made here is decorated, so any other LevelReader
        // is ignored silently.
        if (Proxy.isProxyClass(terrain.getClass())
                && Proxy.getInvocationHandler(terrain) instanceof World w) {
            // The 3x3 chunk area around (cx, cz) is decorated, and decorate skips any chunk it has
            // already done, so overlapping calls do not place ores twice.
            for (int dx = -1; dx <= 1; dx++)
                for (int dz = -1; dz <= 1; dz++) w.decorate(cx + dx, cz + dz);
        }
    }

    /**
     * Returns the World after every chunk the start's bounding box touches has been placed, so
     * callers can read its block entities or watched set.
     */
    private static World place(StructureKind.Dim dim, long seed, StructureStart start, Block watch) {
        StructureFinder.DimensionView view = StructureFinder.dimensionView(dim, seed);
        RegistryAccess registries = StructureFinder.fullRegistryAccess();
        Structure structure = start.getStructure();
        Registry<Structure> reg = registries.lookupOrThrow(Registries.STRUCTURE);

        // Decoration index for this structure: its position among the same-step structures, in registry order.
        int step = structure.step().ordinal(), index = 0;
        // Walks the registry in its iteration order and counts same-step structures until it
        // reaches this one. For example, with order A(step 4), B(step 5), C(step 4) and structure
        // C, index is 1. If the structure is never reached, index ends as the number of all
        // same-step structures.
        for (Structure s : reg) {
            if (s.step().ordinal() != step) continue;
            if (s == structure) break;
            index++;
        }

        // A fresh World is made for each call, so no chunks or edits carry over between
        // simulations.
        World world = new World(dim, seed, view, registries);
        if (watch != null) world.watch = watch;
        BoundingBox box = start.getBoundingBox();
        // The arithmetic shift floors toward negative infinity, so a box with minX -5 and maxX 20
        // covers chunk columns -1, 0 and 1.
        int minCX = box.minX() >> 4, maxCX = box.maxX() >> 4, minCZ = box.minZ() >> 4, maxCZ = box.maxZ() >> 4;
        for (int cx = minCX; cx <= maxCX; cx++)
            for (int cz = minCZ; cz <= maxCZ; cz++) {
                ChunkPos cp = new ChunkPos(cx, cz);
                // Decoration random seeded per chunk with the structure's feature seed.
                WorldgenRandom rnd = new WorldgenRandom(new XoroshiroRandomSource(RandomSupport.generateUniqueSeed()));
                // The random's starting seed is discarded here, because setDecorationSeed and
                // setFeatureSeed reseed it from the world seed, the chunk corner, index and step
                // alone.
                long decoSeed = rnd.setDecorationSeed(seed, cp.getMinBlockX(), cp.getMinBlockZ());
                rnd.setFeatureSeed(decoSeed, index, step);
                // The clip box spans exactly one chunk column, from one above the minimum height
                // to the maximum height, so each piece writes only the part that falls inside the
                // current chunk.
                BoundingBox chunkBox = new BoundingBox(cp.getMinBlockX(), view.heightAccessor().getMinY() + 1, cp.getMinBlockZ(),
                        cp.getMinBlockX() + 15, view.heightAccessor().getMaxY(), cp.getMinBlockZ() + 15);
                // center must be set before placing, because getRandom creates a new positional
                // random whenever center is a different object from the last one.
                world.center = cp;
                try {
                    // A failure in one chunk is logged and the loop goes on, so the other chunks
                    // still yield their containers.
                    start.placeInChunk(world.level, NO_STRUCTURES, view.generator(), rnd, chunkBox, cp);
                } catch (Throwable t) {
                    VeinSim.LOGGER.warn("[VeinSim] Loot: placing {} in chunk {} failed: {}", structureName(start), cp, t.toString());
                }
            }
        // Boolean.getBoolean is true only when the system property veinsim.lootdebug is set to the
        // text true.
        if (Boolean.getBoolean("veinsim.lootdebug"))
            VeinSim.LOGGER.info("[VeinSim] Loot sim {}: {} blocks set, {} block entities, box {}, pieces {}",
                    structureName(start), world.blocksSet, world.blockEntities.size(), box, start.getPieces().size());
        return world;
    }

    /**
     * Converts recorded block entities into Containers; the order follows HashMap iteration and is
     * not specified.
     */
    private static List<Container> containersOf(World world) {
        List<Container> out = new ArrayList<>();
        for (var e : world.blockEntities.entrySet()) {
            BlockEntity be = e.getValue();
            BlockPos pos = BlockPos.of(e.getKey());
            // Only the path of the block id is kept, without its namespace.
            String block = be.getBlockState().getBlock().builtInRegistryHolder().key().identifier().getPath();
            if (Boolean.getBoolean("veinsim.lootdebug"))
                VeinSim.LOGGER.info("[VeinSim] Loot sim BE {} at {}: {} table={}", block, pos,
                        be.getClass().getSimpleName(), be instanceof RandomizableContainer c ? c.getLootTable() : "-");
            // Containers that have no loot table set are skipped.
            if (be instanceof RandomizableContainer c && c.getLootTable() != null) {
                out.add(new Container(pos, c.getLootTable(), c.getLootTableSeed(), block));
            } else if (be instanceof BrushableBlockEntity b) {
                // Brushable blocks keep their loot table in private fields, read by reflection.
                ResourceKey<LootTable> table = brushTable(b);
                // A table that cannot be read comes back as null and the block is skipped; a seed
                // that cannot be read becomes 0.
                if (table != null) out.add(new Container(pos, table, brushSeed(b), block));
            }
        }
        return out;
    }

    private static String structureName(StructureStart s) {
        return s.getStructure().getClass().getSimpleName();
    }

    /**
     * Reads the private lootTable field on every call; any reflection failure gives null, not an
     * exception.
     */
    private static ResourceKey<LootTable> brushTable(BrushableBlockEntity b) {
        try {
            java.lang.reflect.Field f = BrushableBlockEntity.class.getDeclaredField("lootTable");
            f.setAccessible(true);
            return (ResourceKey<LootTable>) f.get(b);
        } catch (ReflectiveOperationException e) { return null; }
    }

    /**
     * Reads the private lootTableSeed field; any reflection failure gives 0.
     */
    private static long brushSeed(BrushableBlockEntity b) {
        try {
            java.lang.reflect.Field f = BrushableBlockEntity.class.getDeclaredField("lootTableSeed");
            f.setAccessible(true);
            return f.getLong(b);
        } catch (ReflectiveOperationException e) { return 0L; }
    }

    /** A recorded virtual world: real terrain underneath, local edits on top, block entities by position. */
    private static final class World implements InvocationHandler {
        final long seed;
        final StructureKind.Dim dim;
        final StructureFinder.DimensionView view;
        final RegistryAccess registries;
        final PalettedContainerFactory containerFactory;
        final BiomeManager biomes;
        /**
         * Generated chunks keyed by packed chunk coordinates: cx in the high 32 bits and cz in the
         * low 32 bits.
         */
        final Map<Long, ProtoChunk> chunks = new HashMap<>();
        /**
         * Block entities keyed by BlockPos.asLong; set and blockEntity keep this in step with the
         * written states.
         */
        final Map<Long, BlockEntity> blockEntities = new HashMap<>();
        final WorldGenLevel level;
        /**
         * Chunk currently being placed, which getRandom uses to decide when to reseed.
         */
        ChunkPos center = new ChunkPos(0, 0);
        /**
         * Chunk that random was last made for. It is compared by reference, so it starts as null
         * and the first getRandom call always creates a random.
         */
        ChunkPos randomAt;
        net.minecraft.util.RandomSource random;
        ServerLevel shell;
        /**
         * Static and concurrent, so each warning or no-op message is logged at most once across
         * all World instances.
         */
        static final Set<String> warned = ConcurrentHashMap.newKeySet();
        /**
         * Counts every set call, including those rejected as out of height range.
         */
        int blocksSet;

        World(StructureKind.Dim dim, long seed, StructureFinder.DimensionView view, RegistryAccess registries) {
            this.seed = seed;
            this.view = view;
            this.registries = registries;
            this.containerFactory = PalettedContainerFactory.create(registries);
            this.biomes = new BiomeManager(view.resolver(), BiomeManager.obfuscateSeed(seed));
            this.dim = dim;
            // Every call on the returned level, whether as WorldGenLevel or
            // OrePredictor.SimTerrain, is sent to invoke on this handler.
            this.level = (WorldGenLevel) Proxy.newProxyInstance(WorldGenLevel.class.getClassLoader(),
                    new Class<?>[]{WorldGenLevel.class, OrePredictor.SimTerrain.class}, this);
        }

        ProtoChunk chunk(int cx, int cz) {
            // The key packs the two ints without overlap; for example cx 1 and cz -1 give
            // 0x00000001FFFFFFFF, because the mask keeps cz's sign out of the high half.
            return chunks.computeIfAbsent(((long) cx << 32) ^ (cz & 0xFFFFFFFFL), k -> {
                ProtoChunk c = new ProtoChunk(new ChunkPos(cx, cz), UpgradeData.EMPTY,
                        view.heightAccessor(), containerFactory, null);
                // The generated ground of that chunk: noise fill, then biome surface.
                view.generator().fillFromNoise(Blender.empty(),
                        view.randomState(), NO_STRUCTURES, c).join();
                // join waits for the noise fill to finish before the surface is built, so the
                // chunk is complete when computeIfAbsent stores it.
                view.generator().buildSurface(c,
                        new WorldGenerationContext(view.generator(), view.heightAccessor()),
                        view.randomState(), NO_STRUCTURES, biomes,
                        StructureFinder.registryAccess().lookupOrThrow(Registries.BIOME), Blender.empty());
                return c;
            });
        }

        ProtoChunk chunkAt(BlockPos pos) {
            return chunk(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
        }

        BlockState state(BlockPos pos) {
            // Positions outside the height range return void air without generating a chunk; the
            // maximum Y itself is already outside.
            if (pos.getY() < view.heightAccessor().getMinY() || pos.getY() >= view.heightAccessor().getMaxY())
                return Blocks.VOID_AIR.defaultBlockState();
            return chunkAt(pos).getBlockState(pos);
        }

        /** Chunks already decorated, keyed by chunk. */
        private final java.util.Set<Long> decorated = new java.util.HashSet<>();
        /**
         * Block to track in set; null disables tracking.
         */
        Block watch = null;
        /**
         * Positions whose current state is the watch block; a LinkedHashSet keeps them in the
         * order they first appeared.
         */
        final java.util.Set<Long> watched = new java.util.LinkedHashSet<>();

        /**
         * Places a fixed list of underground ore features onto the built chunk, each with its own feature seed;
         * a chunk is decorated at most once.
         */
        void decorate(int cx, int cz) {
            // Uses the same packed chunk key as chunk(); add returns false for a chunk seen
            // before, which makes decorate a no-op there.
            if (!decorated.add(((long) cx << 32) ^ (cz & 0xFFFFFFFFL))) return;
            boolean nether = dim == StructureKind.Dim.NETHER;
            OrePredictor.Dim od = nether ? OrePredictor.Dim.NETHER : OrePredictor.Dim.OVERWORLD;
            // Passed as the step to setFeatureSeed, together with each feature's index.
            int step = nether ? 7 : 6;
            java.util.List<String> names = nether
                    ? java.util.List.of("ore_gravel_nether", "ore_blackstone", "ore_magma", "ore_soul_sand")
                    : java.util.List.of("ore_dirt", "ore_gravel");
            Registry<net.minecraft.world.level.levelgen.placement.PlacedFeature> placed =
                    registries.lookupOrThrow(Registries.PLACED_FEATURE);
            // Features are placed from the chunk's minimum corner at the lowest build height, the
            // same origin that seeds their random.
            BlockPos origin = new BlockPos(cx << 4, view.heightAccessor().getMinY(), cz << 4);
            for (String n : names) {
                int idx = FeatureIndices.indexOf(od, n);
                var holder = placed.get(ResourceKey.create(Registries.PLACED_FEATURE,
                        net.minecraft.resources.Identifier.withDefaultNamespace(n)));
                // Features with no known index, or missing from the registry, are skipped instead
                // of being placed with a wrong seed.
                if (idx < 0 || holder.isEmpty()) continue;
                // As in place, the random is fully reseeded below, so its starting seed has no
                // effect.
                WorldgenRandom rnd = new WorldgenRandom(new XoroshiroRandomSource(
                        RandomSupport.generateUniqueSeed()));
                long s = rnd.setDecorationSeed(seed, origin.getX(), origin.getZ());
                rnd.setFeatureSeed(s, idx, step);
                try {
                    // Placement writes through the level proxy, so ore blocks land in the recorded
                    // chunks and are also checked against watch.
                    holder.get().value().placeWithBiomeCheck(level, view.generator(), rnd, origin);
                } catch (Throwable t) {
                    // Logged once per feature name, with the stack trace, for the life of the JVM.
                    if (warned.add("decorate/" + n))
                        VeinSim.LOGGER.warn("[VeinSim] Placing {} on built terrain failed", n, t);
                }
            }
        }

        /** Virtual set: tracks watched blocks, writes the chunk and keeps block entities in step. */
        boolean set(BlockPos pos, BlockState state, int flags) {
            // Returns false and writes nothing when the position is outside the height range.
            blocksSet++;
            if (pos.getY() < view.heightAccessor().getMinY() || pos.getY() >= view.heightAccessor().getMaxY())
                return false;
            // An overwrite with any other block removes the position, so watched reflects only
            // final states.
            if (watch != null) {
                if (state.is(watch)) watched.add(pos.asLong());
                else watched.remove(pos.asLong());
            }
            chunkAt(pos).setBlockState(pos, state, flags);
            long key = pos.asLong();
            // An existing block entity is reused when its type still accepts the new state;
            // otherwise a new one is created, or the entry is dropped if the block returns none.
            if (state.hasBlockEntity()) {
                BlockEntity old = blockEntities.get(key);
                if (old == null || !old.getType().isValid(state)) {
                    BlockEntity be = ((net.minecraft.world.level.block.EntityBlock) state.getBlock())
                            .newBlockEntity(pos.immutable(), state);
                    if (be != null) blockEntities.put(key, be); else blockEntities.remove(key);
                } else old.setBlockState(state);
            } else blockEntities.remove(key);
            return true;
        }

        /**
         * Returns the recorded block entity or makes one for the current state. A terrain block
         * that has a block entity gets one here and then appears in blockEntities like a placed
         * one.
         */
        BlockEntity blockEntity(BlockPos pos) {
            BlockEntity be = blockEntities.get(pos.asLong());
            if (be != null) return be;
            // Create the block entity on demand for any block state that has one.
            BlockState state = state(pos);
            if (state.hasBlockEntity()) {
                be = ((net.minecraft.world.level.block.EntityBlock) state.getBlock())
                        .newBlockEntity(pos.immutable(), state);
                // A null result from newBlockEntity is returned without being stored.
                if (be != null) blockEntities.put(pos.asLong(), be);
            }
            return be;
        }

        /**
         * Dispatches by method name and argument count. Cases that do not return, such as getChunk
         * with other argument types or getHeight with other counts, fall out of the switch to the
         * default-method and no-op handling below.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            int argc = args == null ? 0 : args.length;
            switch (name) {
                case "getChunk" -> {
                    // Supports both the (x, z) form and the BlockPos form; extra arguments beyond
                    // these are ignored.
                    if (argc >= 2 && args[0] instanceof Integer x && args[1] instanceof Integer z) return chunk(x, z);
                    if (argc >= 1 && args[0] instanceof BlockPos p) return chunkAt(p);
                }
                case "getBlockState" -> { return state((BlockPos) args[0]); }
                case "getFluidState" -> { return state((BlockPos) args[0]).getFluidState(); }
                case "setBlock" -> { return set((BlockPos) args[0], (BlockState) args[1], (Integer) args[2]); }
                case "removeBlock" -> { return set((BlockPos) args[0], Blocks.AIR.defaultBlockState(), 3); }
                case "destroyBlock" -> { return set((BlockPos) args[0], Blocks.AIR.defaultBlockState(), 3); }
                case "getBlockEntity" -> { if (argc == 1) return blockEntity((BlockPos) args[0]); }
                case "getHeight" -> {
                    if (argc == 3) {
                        int x = (Integer) args[1], z = (Integer) args[2];
                        // The local index uses & 15, so negative coordinates still map correctly:
                        // x -1 gives chunk -1 and column 15. One is added to the value the chunk
                        // reports.
                        return chunk(x >> 4, z >> 4).getHeight((Heightmap.Types) args[0], x & 15, z & 15) + 1;
                    }
                    if (argc == 0) return view.heightAccessor().getHeight();
                }
                case "getMinY" -> { return view.heightAccessor().getMinY(); }
                case "getSeed" -> { return seed; }
                case "getRandom" -> {
                    // One random per placed chunk, made at the first call; later calls draw on.
                    if (randomAt != center) {
                        randomAt = center;
                        random = view.randomState().getOrCreateRandomFactory(
                                net.minecraft.resources.Identifier.withDefaultNamespace("worldgen_region_random"))
                                .at(center.getWorldPosition());
                    }
                    return random;
                }
                case "registryAccess" -> { return registries; }
                // The shell level is built once per World, on first request.
                case "getLevel" -> {
                    if (shell == null) shell = LootShell.create(seed, registries);
                    return shell;
                }
                // Every chunk counts as present, since chunk() generates on demand.
                case "hasChunk", "isLoaded", "hasChunkAt", "hasChunksAt" -> { return true; }
                case "veinSimNether" -> { return dim == StructureKind.Dim.NETHER; }
                case "getBiome" -> { return biomes.getBiome((BlockPos) args[0]); }
                case "getNoiseBiome" -> {
                    return view.resolver().getNoiseBiome((Integer) args[0], (Integer) args[1], (Integer) args[2]);
                }
                case "getBlockTicks", "getFluidTicks" -> {
                    return net.minecraft.world.ticks.BlackholeTickAccess.emptyLevelList();
                }
                case "isClientSide" -> { return false; }
                case "enabledFeatures" -> { return net.minecraft.world.flag.FeatureFlags.REGISTRY.allFlags(); }
                case "addFreshEntity" -> { return true; }
                case "getGameTime" -> { return 0L; }
                case "getDifficulty" -> { return Difficulty.NORMAL; }
                case "hashCode" -> { return System.identityHashCode(proxy); }
                case "equals" -> { return proxy == args[0]; }
                case "toString" -> { return "VeinSim loot world"; }
            }
            // Interface default methods run their own body on the proxy, so any calls they make
            // come back through invoke.
            if (method.isDefault()) return InvocationHandler.invokeDefault(proxy, method, args);
            // Other methods are logged once per name and argument count, then answer zero, false
            // or null.
            if (warned.add(name + "/" + argc))
                VeinSim.LOGGER.info("[VeinSim] Loot world: no-op for {}({} args)", name, argc);
            Class<?> ret = method.getReturnType();
            if (ret == boolean.class) return false;
            if (ret == int.class) return 0;
            if (ret == long.class) return 0L;
            if (ret == float.class) return 0f;
            if (ret == double.class) return 0d;
            return null;
        }
    }

    /**
     * Structure manager passed to generation and placement that reports no existing structure
     * starts and says structures should generate.
     */
    private static final StructureManager NO_STRUCTURES = new StructureManager(null, null, null) {
        @Override
        public java.util.List<StructureStart> startsForStructure(ChunkPos pos, java.util.function.Predicate<Structure> pred) {
            return java.util.List.of();
        }

        @Override
        public boolean shouldGenerateStructures() {
            return true;
        }
    };
}
