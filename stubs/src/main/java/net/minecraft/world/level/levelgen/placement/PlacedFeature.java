// Stand-in for Minecraft's placed feature: a configured feature tried count times per chunk, at a
// random column of the chunk and a height drawn uniformly or triangularly from a range, where the
// biome there lists the feature.
package net.minecraft.world.level.levelgen.placement;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public record PlacedFeature(Holder<ConfiguredFeature> feature, int count, boolean triangular, int minY, int maxY) {

    public boolean placeWithBiomeCheck(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        boolean placed = false;
        for (int i = 0; i < count; i++) {
            int x = origin.getX() + random.nextInt(16);
            int z = origin.getZ() + random.nextInt(16);
            int span = maxY - minY;
            int y = triangular ? minY + (random.nextInt(span + 1) + random.nextInt(span + 1)) / 2 : minY + random.nextInt(span + 1);
            BlockPos at = new BlockPos(x, y, z);
            if (!level.getBiome(at).value().getGenerationSettings().hasFeature(this)) continue;
            placed |= feature.value().place(level, random, at);
        }
        return placed;
    }
}
