// Stand-in for Minecraft's noise chunk generator. Terrain is built column by column from
// the climate and terrain noise: the Overworld's height follows continentalness (oceans below
// sea level), the Nether is netherrack with a cave between a floor and a ceiling over a lava
// sea, the End is end stone islands.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;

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
        for (int i = 0; i < column.length; i++) column[i] = baseBlock(x, minY + i, z, random);
        return new NoiseColumn(minY, column);
    }

    /** The block the terrain has at a position, before ores and structures. */
    public BlockState baseBlock(int x, int y, int z, RandomState random) {
        NoiseGeneratorSettings s = settings.value();
        if (bedrock(x, y, z, random)) return Blocks.BEDROCK.defaultBlockState();
        switch (s.terrain()) {
            case "nether" -> {
                int floor = 36 + (int) (14 * random.terrainNoise(1, x / 40.0, z / 40.0));
                int ceiling = 96 + (int) (12 * random.terrainNoise(2, x / 40.0, z / 40.0));
                if (y >= 128) return Blocks.AIR.defaultBlockState();
                if (y < floor || y > ceiling) return Blocks.NETHERRACK.defaultBlockState();
                return (y <= s.seaLevel() ? Blocks.LAVA : Blocks.AIR).defaultBlockState();
            }
            case "end" -> {
                long cx = x >> 4, cz = z >> 4;
                // The main island, and outer islands where the End's biome is midlands or highlands.
                boolean island = cx * cx + cz * cz <= 36 || cx * cx + cz * cz > 4096
                        && random.sampler().sample(x >> 2, 0, z >> 2).erosion() > -0.05f;
                int top = 60 + (int) (8 * random.terrainNoise(4, x / 30.0, z / 30.0));
                return (island && y <= top && y >= top - 20 ? Blocks.END_STONE : Blocks.AIR).defaultBlockState();
            }
            default -> {
                int height = surfaceHeight(x, z, random);
                if (y < height) return (y < 0 ? Blocks.DEEPSLATE : Blocks.STONE).defaultBlockState();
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
}
