// Stand-in for Minecraft's level: its dimension, registries, side and game time, its height,
// its biomes, and the chunks loaded in it.
package net.minecraft.world.level;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;

public abstract class Level implements LevelHeightAccessor, LevelReader {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    private RegistryAccess registryAccess;
    private final ResourceKey<Level> dimension;
    private final boolean isClientSide;
    protected long gameTime;
    private final LevelHeightAccessor heights;
    private final BiomeManager biomeManager;
    private final Map<Long, LevelChunk> chunks = new ConcurrentHashMap<>();

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean isClientSide) {
        this(dimension, registryAccess, isClientSide, dimension == OVERWORLD
                ? LevelHeightAccessor.create(-64, 384) : LevelHeightAccessor.create(0, 256), null);
    }

    /** A level of the given height whose biomes come from the biome manager (null: none known). */
    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean isClientSide,
                    LevelHeightAccessor heights, BiomeManager biomeManager) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.isClientSide = isClientSide;
        this.heights = heights;
        this.biomeManager = biomeManager;
    }

    private static ResourceKey<Level> key(String name) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace(name));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void tickTime() {
        gameTime++;
    }

    @Override
    public int getMinY() {
        return heights.getMinY();
    }

    @Override
    public int getHeight() {
        return heights.getHeight();
    }

    public int getSectionIndex(int y) {
        return (y >> 4) - (getMinY() >> 4);
    }

    public int getSectionYFromSectionIndex(int index) {
        return index + (getMinY() >> 4);
    }

    /** The loaded chunk, or null. */
    public LevelChunk getChunk(int cx, int cz) {
        return chunks.get(ChunkPos.asLong(cx, cz));
    }

    public boolean hasChunk(int cx, int cz) {
        return chunks.containsKey(ChunkPos.asLong(cx, cz));
    }

    /** Whether the chunk holding this block column is loaded. */
    public boolean hasChunkAt(int x, int z) {
        return hasChunk(x >> 4, z >> 4);
    }

    public boolean isLoaded(BlockPos pos) {
        return hasChunkAt(pos.getX(), pos.getZ());
    }

    /** The block, or air where no chunk is loaded or outside the height. */
    @Override
    public BlockState getBlockState(BlockPos pos) {
        LevelChunk chunk = getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        // Minecraft gives void air outside the build height; this stub gives plain air there and
        // for chunks not loaded.
        if (chunk == null || pos.getY() < getMinY() || pos.getY() > getMaxY()) return Blocks.AIR.defaultBlockState();
        return chunk.getBlockState(pos);
    }

    /** Sets a block through its chunk; false where no chunk is loaded or nothing changed. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        LevelChunk chunk = getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        // A chunk not loaded gives false here, where Minecraft's server level would load the chunk
        // and set the block.
        if (chunk == null || pos.getY() < getMinY() || pos.getY() > getMaxY()) return false;
        return chunk.setBlockState(pos, state, flags) != null;
    }

    /** The first y above the highest block the heightmap counts, or the lowest y where no chunk is loaded. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // Minecraft answers sea level plus one for columns beyond 30,000,000 blocks out; this stub
        // has no such check.
        LevelChunk chunk = getChunk(x >> 4, z >> 4);
        return chunk == null ? getMinY() : chunk.getHeight(type, x & 15, z & 15) + 1;
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        // Minecraft's level always builds a biome manager; a stub level made without one throws
        // here instead.
        if (biomeManager == null) throw new IllegalStateException("No biomes known in " + dimension);
        return biomeManager.getBiome(pos);
    }

    @Override
    public Holder<Biome> getNoiseBiome(int x, int y, int z) {
        return getBiome(new BlockPos(x << 2, y << 2, z << 2));
    }

    public BiomeManager getBiomeManager() {
        return biomeManager;
    }

    /** Loads a chunk into the level, replacing one at its position; answers the one replaced. */
    public LevelChunk loadChunk(LevelChunk chunk) {
        return chunks.put(ChunkPos.asLong(chunk.getPos().x(), chunk.getPos().z()), chunk);
    }

    /** Unloads a chunk; answers it, or null when it was not loaded. */
    public LevelChunk unloadChunk(int cx, int cz) {
        return chunks.remove(ChunkPos.asLong(cx, cz));
    }

    public Collection<LevelChunk> loadedChunks() {
        return chunks.values();
    }
}
