// Stand-in for Minecraft's structure: the biomes it generates in, and one box of a fixed size
// at the chunk's centre, on the surface or at a fixed height. It generates where the biome
// there is one of its biomes.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.QuartPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class Structure {
    private final HolderSet<Biome> biomes;
    /** The height the structure stands at, or null for the surface. */
    private final Integer y;
    private final int sizeX, sizeY, sizeZ;

    public Structure(HolderSet<Biome> biomes, Integer y, int sizeX, int sizeY, int sizeZ) {
        this.biomes = biomes;
        this.y = y;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;
    }

    public HolderSet<Biome> biomes() {
        return biomes;
    }

    public StructureStart generate(Holder<Structure> self, ResourceKey<Level> dimension, RegistryAccess registries,
                                   ChunkGenerator generator, BiomeSource biomeSource, RandomState randomState,
                                   StructureTemplateManager templates, long seed, ChunkPos chunk, int references,
                                   LevelHeightAccessor heights, Predicate<Holder<Biome>> validBiome) {
        int x = chunk.getMiddleBlockX(), z = chunk.getMiddleBlockZ();
        int base = y != null ? y : generator.getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, heights, randomState);
        Holder<Biome> biome = biomeSource.getNoiseBiome(QuartPos.fromBlock(x), QuartPos.fromBlock(base),
                QuartPos.fromBlock(z), randomState.sampler());
        if (!validBiome.test(biome)) return StructureStart.INVALID_START;
        BoundingBox box = new BoundingBox(x - sizeX / 2, base, z - sizeZ / 2,
                x - sizeX / 2 + sizeX - 1, base + sizeY - 1, z - sizeZ / 2 + sizeZ - 1);
        return new StructureStart(this, chunk, List.of(new StructurePiece(box)));
    }
}
