// Stand-in for Minecraft's configured feature. The stand-in's only feature is the ore blob: up
// to size blocks along a short line through the origin, each step clearing a small ball in which
// host blocks turn into ore; a block touching air is skipped by the discard chance.
package net.minecraft.world.level.levelgen.feature;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;

/**
 * Holds only an ore configuration and places only ore blobs, whereas Minecraft's configured
 * feature pairs any feature with its configuration.
 */
public record ConfiguredFeature(OreConfiguration config) {

    public boolean place(WorldGenLevel level, RandomSource random, BlockPos origin) {
        int size = config.size;
        float angle = random.nextFloat() * (float) Math.PI;
        double spread = size / 8.0;
        double x0 = origin.getX() + 0.5 + Math.sin(angle) * spread, x1 = origin.getX() + 0.5 - Math.sin(angle) * spread;
        double z0 = origin.getZ() + 0.5 + Math.cos(angle) * spread, z1 = origin.getZ() + 0.5 - Math.cos(angle) * spread;
        double y0 = origin.getY() + random.nextInt(3) - 1, y1 = origin.getY() + random.nextInt(3) - 1;
        Set<BlockPos> tried = new HashSet<>();
        boolean placed = false;
        for (int i = 0; i < size; i++) {
            double t = (double) i / size;
            double cx = x0 + (x1 - x0) * t, cy = y0 + (y1 - y0) * t, cz = z0 + (z1 - z0) * t;
            // Minecraft's ore radius is ((sin(pi * t) + 1) * e + 1) / 4 with e = nextDouble * size
            // / 16; here the + 1 sits inside the product instead.
            double r = (Math.sin(Math.PI * t) + 1) * (random.nextDouble() * size / 16.0 + 1) / 4;
            for (int x = (int) Math.floor(cx - r); x <= (int) Math.floor(cx + r); x++) {
                for (int y = (int) Math.floor(cy - r); y <= (int) Math.floor(cy + r); y++) {
                    for (int z = (int) Math.floor(cz - r); z <= (int) Math.floor(cz + r); z++) {
                        double dx = x + 0.5 - cx, dy = y + 0.5 - cy, dz = z + 0.5 - cz;
                        if (dx * dx + dy * dy + dz * dz >= r * r) continue;
                        BlockPos pos = new BlockPos(x, y, z);
                        if (!tried.add(pos)) continue;
                        BlockState ore = config.targetStates.get(level.getBlockState(pos).getBlock());
                        if (ore == null) continue;
                        if (config.discardChanceOnAirExposure > 0 && exposed(level, pos)
                                && random.nextFloat() < config.discardChanceOnAirExposure) continue;
                        level.setBlock(pos, ore, 2);
                        placed = true;
                    }
                }
            }
        }
        return placed;
    }

    private static boolean exposed(WorldGenLevel level, BlockPos pos) {
        for (Direction d : Direction.values()) {
            if (level.getBlockState(pos.offset(d.getStepX(), d.getStepY(), d.getStepZ())).isAir()) return true;
        }
        return false;
    }
}
