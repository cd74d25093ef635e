// Stand-in for Minecraft's ring placement (strongholds): count structures on rings around the
// origin, the first ring distance chunks out, spread structures on it, at angles drawn from the
// level seed.
package net.minecraft.world.level.levelgen.structure.placement;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

public class ConcentricRingsStructurePlacement extends StructurePlacement {
    private final int distance;
    private final int spread;
    private final int count;

    public ConcentricRingsStructurePlacement(BlockPos locateOffset, int distance, int spread, int count) {
        super(locateOffset);
        this.distance = distance;
        this.spread = spread;
        this.count = count;
    }

    /** The ring chunks for a level seed. */
    public List<ChunkPos> positions(long seed) {
        List<ChunkPos> out = new ArrayList<>();
        RandomSource random = RandomSource.create(seed);
        double angle = random.nextDouble() * Math.PI * 2;
        int ring = 0, onRing = 0, perRing = spread;
        for (int i = 0; i < count; i++) {
            double dist = 4 * distance + distance * ring * 6 + (random.nextDouble() - 0.5) * distance * 2.5;
            // No biome search moves these positions, unlike Minecraft, which shifts each ring
            // position to a preferred biome nearby.
            out.add(new ChunkPos((int) Math.round(Math.cos(angle) * dist), (int) Math.round(Math.sin(angle) * dist)));
            angle += Math.PI * 2 / perRing;
            if (++onRing == perRing) {
                ring++;
                onRing = 0;
                perRing += 2 * perRing / (ring + 1);
                angle += random.nextDouble() * Math.PI * 2;
            }
        }
        return out;
    }

    @Override
    public boolean isStructureChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ) {
        return state.getRingPositionsFor(this).contains(new ChunkPos(chunkX, chunkZ));
    }
}
