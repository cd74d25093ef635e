// Stand-in host: one dimension of the world the server generates from the seed, through the
// stand-in's generator. Chunks are generated on demand: terrain (noise, then surface) for any
// chunk read or written, structures (HostStructures) and features once a chunk is decorated. A
// chunk is ready to be sent once it and its eight neighbours are decorated, since features spill
// over chunk borders. A server that hides ores sends each ore that touches no air as the stone
// around it. Used on the client thread only.
package host;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ForkJoinPool;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.ServerPacksSource;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterLists;
import net.minecraft.world.level.biome.TheEndBiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.PalettedContainerFactory;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldGenerationContext;
import net.minecraft.world.level.levelgen.blending.Blender;

final class HostWorld {
    final ResourceKey<Level> dimension;
    final long seed;
    final RegistryAccess registries;
    final NoiseBasedChunkGenerator generator;
    final RandomState randomState;
    final LevelHeightAccessor heights;
    final BiomeManager biomes;
    private final BiomeSource biomeSource;
    private final Registry<Biome> biomeRegistry;
    private final PalettedContainerFactory containers;
    /**
     * Built with a null level, null world options and a null structure check, where the game's
     * server builds its StructureManager over its level.
     */
    private final StructureManager structures = new StructureManager(null, null, null);
    private final Map<Long, ProtoChunk> chunks = new HashMap<>();
    private final Set<Long> decorated = new HashSet<>();
    /** The level features are placed through: every chunk of the dimension, made on demand. */
    private final WorldGenLevel region = new Region();
    /** The structure starts of the dimension, placed as chunks are decorated. */
    private final HostStructures starts;

    HostWorld(ResourceKey<Level> dimension, RegistryAccess registries, long seed) {
        this.dimension = dimension;
        this.seed = seed;
        this.registries = registries;
        boolean overworld = dimension == Level.OVERWORLD, nether = dimension == Level.NETHER;
        ResourceKey<NoiseGeneratorSettings> settings = overworld ? NoiseGeneratorSettings.OVERWORLD
                : nether ? NoiseGeneratorSettings.NETHER : NoiseGeneratorSettings.END;
        this.biomeRegistry = registries.lookupOrThrow(Registries.BIOME);
        this.biomeSource = overworld || nether
                ? MultiNoiseBiomeSource.createFromPreset(registries.lookupOrThrow(Registries.MULTI_NOISE_BIOME_SOURCE_PARAMETER_LIST)
                        .getOrThrow(overworld ? MultiNoiseBiomeSourceParameterLists.OVERWORLD : MultiNoiseBiomeSourceParameterLists.NETHER))
                : TheEndBiomeSource.create(biomeRegistry);
        Holder<NoiseGeneratorSettings> settingsHolder = registries.lookupOrThrow(Registries.NOISE_SETTINGS).getOrThrow(settings);
        this.generator = new NoiseBasedChunkGenerator(biomeSource, settingsHolder);
        this.randomState = RandomState.create(settingsHolder.value(), registries.lookupOrThrow(Registries.NOISE), seed);
        this.heights = overworld ? LevelHeightAccessor.create(-64, 384) : LevelHeightAccessor.create(0, 256);
        this.biomes = new BiomeManager((x, y, z) -> biomeSource.getNoiseBiome(x, y, z, randomState.sampler()),
                BiomeManager.obfuscateSeed(seed));
        this.containers = PalettedContainerFactory.create(registries);
        this.starts = new HostStructures(this);
    }

    /** The worldgen registries of the built-in data pack, as every world of the host uses them. */
    static RegistryAccess loadRegistries() {
        return RegistryDataLoader.load(new MultiPackResourceManager(PackType.SERVER_DATA,
                        java.util.List.of(ServerPacksSource.createVanillaPackSource())),
                java.util.List.of(), RegistryDataLoader.WORLDGEN_REGISTRIES, ForkJoinPool.commonPool()).join();
    }

    /** The chunk as the server sends it to a level: a copy, buried ores hidden where asked. */
    LevelChunk send(Level level, int cx, int cz, boolean hideOres) {
        LevelChunk chunk = new LevelChunk(level, ready(cx, cz));
        if (!hideOres) return chunk;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = heights.getMinY(); y <= heights.getMaxY(); y++) {
            for (int x = cx * 16; x < cx * 16 + 16; x++) {
                for (int z = cz * 16; z < cz * 16 + 16; z++) {
                    pos.set(x, y, z);
                    if (isOre(chunk.getBlockState(pos).getBlock()) && !touchesAir(pos)) {
                        chunk.setBlockState(pos, (dimension == Level.NETHER ? Blocks.NETHERRACK
                                : y < 0 ? Blocks.DEEPSLATE : Blocks.STONE).defaultBlockState(), 3);
                    }
                }
            }
        }
        return chunk;
    }

    private static boolean isOre(Block block) {
        String id = block.id().getPath();
        return id.endsWith("_ore") || id.equals("ancient_debris") || id.startsWith("raw_") && id.endsWith("_block");
    }

    private boolean touchesAir(BlockPos pos) {
        for (Direction d : Direction.values()) {
            if (getBlockState(pos.offset(d.getStepX(), d.getStepY(), d.getStepZ())).isAir()) return true;
        }
        return false;
    }

    /**
     * Where /locate reports the nearest start of the structure around a position in this
     * dimension (the start chunk's locate position, y the structure's bottom), searched ring by
     * ring over 100 chunks around (ring placements whole), or null when there is none.
     */
    BlockPos locate(Identifier structure, BlockPos from) {
        return starts.locate(structure, from);
    }

    /** The first free y above the terrain at a column. */
    int surfaceY(int x, int z) {
        return generator.getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, heights, randomState);
    }

    /** The chunk with its features and its neighbours' features in place. */
    ProtoChunk ready(int cx, int cz) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) decorate(cx + dx, cz + dz);
        }
        return terrain(cx, cz);
    }

    /**
     * Decorates a chunk once: the structure pieces in it whose step comes before or with the
     * features', then its features, then the pieces of later steps.
     */
    private void decorate(int cx, int cz) {
        if (!decorated.add(ChunkPos.asLong(cx, cz))) return;
        terrain(cx, cz);
        ChunkPos pos = new ChunkPos(cx, cz);
        starts.place(region, structures, pos, true);
        generator.applyBiomeDecoration(region, pos);
        starts.place(region, structures, pos, false);
    }

    /** The chunk's terrain: noise and surface, features as far as they are placed yet. */
    private ProtoChunk terrain(int cx, int cz) {
        return chunks.computeIfAbsent(ChunkPos.asLong(cx, cz), k -> {
            ProtoChunk chunk = new ProtoChunk(new ChunkPos(cx, cz), UpgradeData.EMPTY, heights, containers, null);
            generator.fillFromNoise(Blender.empty(), randomState, structures, chunk).join();
            generator.buildSurface(chunk, new WorldGenerationContext(generator, heights), randomState, structures,
                    biomes, biomeRegistry, Blender.empty());
            return chunk;
        });
    }

    BlockState getBlockState(BlockPos pos) {
        if (pos.getY() < heights.getMinY() || pos.getY() > heights.getMaxY()) return Blocks.AIR.defaultBlockState();
        return terrain(pos.getX() >> 4, pos.getZ() >> 4).getBlockState(pos);
    }

    void setBlock(BlockPos pos, BlockState state) {
        terrain(pos.getX() >> 4, pos.getZ() >> 4).setBlockState(pos, state, 3);
    }

    private final class Region implements WorldGenLevel {
        @Override
        public BlockState getBlockState(BlockPos pos) {
            return HostWorld.this.getBlockState(pos);
        }

        @Override
        public boolean setBlock(BlockPos pos, BlockState state, int flags) {
            // Flags are ignored and a write may land in any chunk of the dimension, where the
            // game's WorldGenRegion accepts writes only near the chunk being decorated.
            if (pos.getY() < heights.getMinY() || pos.getY() > heights.getMaxY()) return false;
            HostWorld.this.setBlock(pos, state);
            return true;
        }

        @Override
        public Holder<Biome> getBiome(BlockPos pos) {
            return biomes.getBiome(pos);
        }

        @Override
        public Holder<Biome> getNoiseBiome(int x, int y, int z) {
            return biomeSource.getNoiseBiome(x, y, z, randomState.sampler());
        }

        @Override
        public int getMinY() {
            return heights.getMinY();
        }

        @Override
        public long getSeed() {
            return seed;
        }
    }
}
