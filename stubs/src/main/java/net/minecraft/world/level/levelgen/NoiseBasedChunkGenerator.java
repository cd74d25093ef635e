// Stand-in for Minecraft's noise chunk generator. Terrain is built column by column from
// the climate and terrain noise: the Overworld's height follows continentalness (oceans below
// sea level), the Nether is netherrack with a cave between a floor and a ceiling over a lava
// sea, the End is end stone islands. Filling a chunk adds the Overworld's noise veins (copper
// in granite, iron in tuff), and its surface turns the top stone into grass, sand or snow.
package net.minecraft.world.level.levelgen;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.blending.Blender;

public class NoiseBasedChunkGenerator extends ChunkGenerator {
    private final Holder<NoiseGeneratorSettings> settings;

    public NoiseBasedChunkGenerator(BiomeSource biomeSource, Holder<NoiseGeneratorSettings> settings) {
        super(biomeSource);
        this.settings = settings;
    }

    public Holder<NoiseGeneratorSettings> generatorSettings() {
        return settings;
    }

    @Override
    public int getMinY() {
        return settings.value().minY();
    }

    @Override
    public int getGenDepth() {
        return settings.value().height();
    }

    @Override
    public int getSeaLevel() {
        return settings.value().seaLevel();
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        NoiseColumn column = getBaseColumn(x, z, level, random);
        int top = getMinY() + getGenDepth() - 1;
        for (int y = top; y >= getMinY(); y--) {
            BlockState s = column.getBlock(y);
            boolean counts = type == Heightmap.Types.WORLD_SURFACE_WG ? !s.isAir() : !s.isAir() && !s.is(Blocks.WATER) && !s.is(Blocks.LAVA);
            if (counts) return y + 1;
        }
        return getMinY();
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState random) {
        int minY = getMinY();
        BlockState[] column = new BlockState[getGenDepth()];
        int[] shape = shape(x, z, random);
        for (int i = 0; i < column.length; i++) column[i] = baseBlock(x, minY + i, z, random, shape);
        return new NoiseColumn(minY, column);
    }

    /**
     * A column's terrain shape, worked out once per column: the Nether's floor and ceiling, the
     * End's island top (or none), the Overworld's surface height.
     */
    private int[] shape(int x, int z, RandomState random) {
        switch (settings.value().terrain()) {
            case "nether" -> {
                return new int[] {36 + (int) (14 * random.terrainNoise(1, x / 40.0, z / 40.0)),
                        96 + (int) (12 * random.terrainNoise(2, x / 40.0, z / 40.0))};
            }
            case "end" -> {
                long cx = x >> 4, cz = z >> 4;
                // The main island, and outer islands where the End's biome is midlands or highlands.
                boolean island = cx * cx + cz * cz <= 36 || cx * cx + cz * cz > 4096
                        && random.sampler().sample(x >> 2, 0, z >> 2).erosion() > -0.05f;
                return new int[] {island ? 60 + (int) (8 * random.terrainNoise(4, x / 30.0, z / 30.0)) : Integer.MIN_VALUE};
            }
            default -> {
                return new int[] {surfaceHeight(x, z, random)};
            }
        }
    }

    /** The block the terrain has at a position, before ores and structures. */
    private BlockState baseBlock(int x, int y, int z, RandomState random, int[] shape) {
        NoiseGeneratorSettings s = settings.value();
        // Bedrock comes with the base terrain here; in Minecraft the surface rules place it, after
        // the noise fill.
        if (bedrock(x, y, z, random)) return Blocks.BEDROCK.defaultBlockState();
        switch (s.terrain()) {
            case "nether" -> {
                if (y >= 128) return Blocks.AIR.defaultBlockState();
                if (y < shape[0] || y > shape[1]) return Blocks.NETHERRACK.defaultBlockState();
                return (y <= s.seaLevel() ? Blocks.LAVA : Blocks.AIR).defaultBlockState();
            }
            case "end" -> {
                return (y <= shape[0] && y >= shape[0] - 20 ? Blocks.END_STONE : Blocks.AIR).defaultBlockState();
            }
            default -> {
                if (y < shape[0]) return (y < 0 ? Blocks.DEEPSLATE : Blocks.STONE).defaultBlockState();
                return (y <= s.seaLevel() ? Blocks.WATER : Blocks.AIR).defaultBlockState();
            }
        }
    }

    /**
     * Bedrock layers (the Overworld's and Nether's floor, the Nether's roof): each block of a layer's five rows is bedrock by a draw from the layer's
     * positional random against a chance that ramps linearly across the rows (the Nether roof is
     * the floor's rule turned upside down).
     */
    private boolean bedrock(int x, int y, int z, RandomState random) {
        int min = getMinY();
        if (settings.value().terrain().equals("end")) return false;
        if (y >= min && y < min + 5) return draw("bedrock_floor", x, y, z, random) < Mth.map(y, min, min + 5, 1.0, 0.0);
        if (settings.value().terrain().equals("nether") && y > 122 && y <= 127) {
            return !(draw("bedrock_roof", x, y, z, random) < Mth.map(y, 122, 127, 1.0, 0.0));
        }
        return false;
    }

    private static float draw(String layer, int x, int y, int z, RandomState random) {
        return random.getOrCreateRandomFactory(Identifier.withDefaultNamespace(layer)).at(x, y, z).nextFloat();
    }

    /** The Overworld's first row of air (or water) above ground. */
    private int surfaceHeight(int x, int z, RandomState random) {
        float c = random.sampler().sample(x >> 2, 16, z >> 2).continentalness();
        float hills = random.terrainNoise(5, x / 50.0, z / 50.0);
        int sea = settings.value().seaLevel();
        if (c < -0.1f) return sea + (int) ((c + 0.1f) * 50) + (int) (2 * hills);
        return sea + 2 + (int) ((c + 0.1f) * 30) + (int) (10 * Math.max(0, hills));
    }

    private static final Identifier ORE_VEINS = Identifier.withDefaultNamespace("ore_veins");

    /**
     * Fills every block of the chunk from the terrain, with the noise veins in its stone and
     * deepslate.
     */
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState random, StructureManager structures,
                                                        ChunkAccess chunk) {
        PositionalRandomFactory picks = random.getOrCreateRandomFactory(ORE_VEINS);
        long veinSeed = picks.at(0, 0, 0).nextLong();
        int x0 = chunk.getPos().getMinBlockX(), z0 = chunk.getPos().getMinBlockZ();
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int x = x0 + dx, z = z0 + dz;
                int[] shape = shape(x, z, random);
                for (int y = chunk.getMinY(); y <= chunk.getMaxY(); y++) {
                    BlockState s = baseBlock(x, y, z, random, shape);
                    if (s.is(Blocks.STONE) || s.is(Blocks.DEEPSLATE)) s = vein(x, y, z, s, veinSeed, picks);
                    if (!s.isAir()) chunk.getSection(chunk.getSectionIndex(y)).setBlockState(dx, y & 15, dz, s);
                }
            }
        }
        // The chunk is filled on the calling thread and the future is already complete. Minecraft
        // fills on a worker thread and lets nearby structures reshape the terrain, which the
        // ignored blender and structure manager do not do here.
        return CompletableFuture.completedFuture(chunk);
    }

    /**
     * A vein block where a smooth 3D noise lies in a thin band around zero, inside patches of a
     * coarser noise: copper in granite at y 0..50, iron in tuff at y -60..-8. A quarter of a
     * vein's blocks are ore and one in fifty a raw block, picked by the position's random.
     */
    private BlockState vein(int x, int y, int z, BlockState stone, long seed, PositionalRandomFactory picks) {
        if (!settings.value().terrain().equals("overworld")) return stone;
        boolean copper = y >= 0 && y <= 50, iron = y >= -60 && y <= -8;
        if (!copper && !iron) return stone;
        if (noise3(seed + 1, x / 48.0, y / 32.0, z / 48.0) < 0.25) return stone;
        if (Math.abs(noise3(seed, x / 20.0, y / 12.0, z / 20.0)) >= 0.05) return stone;
        float pick = picks.at(x, y, z).nextFloat();
        Block block = pick < 0.02f ? (copper ? Blocks.RAW_COPPER_BLOCK : Blocks.RAW_IRON_BLOCK)
                : pick < 0.27f ? (copper ? Blocks.COPPER_ORE : Blocks.DEEPSLATE_IRON_ORE)
                : copper ? Blocks.GRANITE : Blocks.TUFF;
        return block.defaultBlockState();
    }

    /** Smooth value noise in -1..1 at lattice coordinates. */
    private static double noise3(long seed, double x, double y, double z) {
        long x0 = (long) Math.floor(x), y0 = (long) Math.floor(y), z0 = (long) Math.floor(z);
        double fx = smooth(x - x0), fy = smooth(y - y0), fz = smooth(z - z0);
        double out = 0;
        for (int i = 0; i < 8; i++) {
            int ix = i & 1, iy = i >> 1 & 1, iz = i >> 2;
            double w = (ix == 0 ? 1 - fx : fx) * (iy == 0 ? 1 - fy : fy) * (iz == 0 ? 1 - fz : fz);
            long h = Climate.mix(seed ^ (x0 + ix) * 0x632BE59BD9B4E019L ^ (y0 + iy) * 0x9E3779B97F4A7C15L
                    ^ (z0 + iz) * 0x8CB92BA72F3D8DD7L);
            out += w * ((h >>> 11) * 0x1.0p-52 - 1.0);
        }
        return out;
    }

    private static double smooth(double t) {
        return t * t * (3 - 2 * t);
    }

    /**
     * The Overworld's surface: the top stone of each column turns into grass over three rows of
     * dirt on land, sand on beaches, in deserts and under water, snow in snowy plains. The Nether
     * and the End keep their blocks.
     */
    public void buildSurface(ChunkAccess chunk, WorldGenerationContext context, RandomState random,
                             StructureManager structures, BiomeManager biomes, Registry<Biome> biomeRegistry,
                             Blender blender) {
        // The Nether and the End are skipped; in Minecraft their surface rules still run, giving
        // the Nether its soul sand and gravel.
        if (!settings.value().terrain().equals("overworld")) return;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int x0 = chunk.getPos().getMinBlockX(), z0 = chunk.getPos().getMinBlockZ();
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int x = x0 + dx, z = z0 + dz;
                int top = chunk.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, dx, dz);
                if (top < chunk.getMinY()) continue;
                BlockState above = chunk.getBlockState(pos.set(x, top + 1, z));
                String biome = biomes.getBiome(pos.set(x, top, z)).unwrapKey()
                        .map(k -> k.identifier().getPath()).orElse("");
                Block cover, under;
                if (above.is(Blocks.WATER) || biome.equals("beach") || biome.equals("desert")) {
                    cover = Blocks.SAND;
                    under = Blocks.SAND;
                } else {
                    cover = biome.equals("snowy_plains") ? Blocks.SNOW_BLOCK : Blocks.GRASS_BLOCK;
                    under = Blocks.DIRT;
                }
                for (int y = top; y >= top - 3 && y >= chunk.getMinY(); y--) {
                    LevelChunkSection section = chunk.getSection(chunk.getSectionIndex(y));
                    BlockState s = section.getBlockState(dx, y & 15, dz);
                    if (!s.is(Blocks.STONE) && !s.is(Blocks.DEEPSLATE)) break;
                    section.setBlockState(dx, y & 15, dz, (y == top ? cover : under).defaultBlockState());
                }
            }
        }
    }
}
