// Stand-in for Minecraft's chunk generator.
package net.minecraft.world.level.chunk;

import java.util.List;
import java.util.function.Supplier;

import com.google.common.base.Suppliers;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.FeatureSorter;
import net.minecraft.world.level.levelgen.RandomSupport;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.XoroshiroRandomSource;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public abstract class ChunkGenerator {
    protected final BiomeSource biomeSource;
    /** The features of each generation step, in the order every biome agrees on. */
    private final Supplier<List<FeatureSorter.StepFeatureData>> featuresPerStep;

    protected ChunkGenerator(BiomeSource biomeSource) {
        this.biomeSource = biomeSource;
        List<Holder<Biome>> biomes = List.copyOf(biomeSource.possibleBiomes());
        this.featuresPerStep = Suppliers.memoize(() -> FeatureSorter.buildFeaturesPerStep(biomes,
                biome -> biome.value().getGenerationSettings().features(), true));
    }

    /**
     * Places the features of a chunk, step by step, each from a random seeded by the chunk's
     * decoration seed, the feature's index in its step and the step.
     */
    public void applyBiomeDecoration(WorldGenLevel level, ChunkPos chunk) {
        BlockPos origin = new BlockPos(chunk.getMinBlockX(), getMinY(), chunk.getMinBlockZ());
        WorldgenRandom random = new WorldgenRandom(new XoroshiroRandomSource(RandomSupport.generateUniqueSeed()));
        long decorationSeed = random.setDecorationSeed(level.getSeed(), origin.getX(), origin.getZ());
        List<FeatureSorter.StepFeatureData> steps = featuresPerStep.get();
        // Minecraft also places the chunk's structure pieces at each step, and tries only the
        // features of biomes in this chunk and its eight neighbours. This stub places no
        // structures and runs every feature of the step, leaving the biome check to
        // placeWithBiomeCheck.
        for (int step = 0; step < steps.size(); step++) {
            List<PlacedFeature> features = steps.get(step).features();
            for (int index = 0; index < features.size(); index++) {
                random.setFeatureSeed(decorationSeed, index, step);
                features.get(index).placeWithBiomeCheck(level, this, random, origin);
            }
        }
    }

    public BiomeSource getBiomeSource() {
        return biomeSource;
    }

    public abstract int getMinY();

    public abstract int getGenDepth();

    public abstract int getSeaLevel();

    public abstract int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random);

    public abstract NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState random);
}
