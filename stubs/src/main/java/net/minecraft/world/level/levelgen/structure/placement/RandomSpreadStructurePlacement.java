// Stand-in for Minecraft's spread placement: one candidate chunk in each region of spacing ×
// spacing chunks, offset from the region's corner by draws below spacing − separation from a
// random seeded by the region and the salt (the average of two draws per axis for the
// triangular spread); a frequency below 1 thins the candidates out.
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.WorldgenRandom;

public class RandomSpreadStructurePlacement extends StructurePlacement {
    private final int spacing;
    private final int separation;
    private final int salt;
    private final boolean triangular;
    private final float frequency;

    public RandomSpreadStructurePlacement(BlockPos locateOffset, int spacing, int separation, int salt,
                                          boolean triangular, float frequency) {
        super(locateOffset);
        this.spacing = spacing;
        this.separation = separation;
        this.salt = salt;
        this.triangular = triangular;
        this.frequency = frequency;
    }

    public int spacing() {
        return spacing;
    }

    public int separation() {
        return separation;
    }

    public ChunkPos getPotentialStructureChunk(long seed, int chunkX, int chunkZ) {
        int regionX = Math.floorDiv(chunkX, spacing), regionZ = Math.floorDiv(chunkZ, spacing);
        WorldgenRandom random = new WorldgenRandom(new LegacyRandomSource(0L));
        random.setLargeFeatureWithSalt(seed, regionX, regionZ, salt);
        int range = spacing - separation;
        int x, z;
        if (triangular) {
            x = (random.nextInt(range) + random.nextInt(range)) / 2;
            z = (random.nextInt(range) + random.nextInt(range)) / 2;
        } else {
            x = random.nextInt(range);
            z = random.nextInt(range);
        }
        return new ChunkPos(regionX * spacing + x, regionZ * spacing + z);
    }

    @Override
    public boolean isStructureChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ) {
        ChunkPos potential = getPotentialStructureChunk(state.getLevelSeed(), chunkX, chunkZ);
        if (potential.x() != chunkX || potential.z() != chunkZ) return false;
        // Only frequency thins candidates here. Minecraft's placement also applies its exclusion
        // zone, which this stub lacks.
        if (frequency >= 1f) return true;
        WorldgenRandom random = new WorldgenRandom(new LegacyRandomSource(0L));
        random.setLargeFeatureWithSalt(state.getLevelSeed(), chunkX, chunkZ, salt);
        return random.nextFloat() < frequency;
    }
}
