// Stand-in for Minecraft's structure: the biomes it generates in, its generation step, and its
// pieces from the start chunk's corner, on its heightmap (the surface, or the sea floor for what
// stands under water) or at a fixed height: a box of a fixed size filled from its layout data, or
// pieces built from its templates (one template turned a random way; an outpost's tower joined to
// its base plate at the plate's jigsaw). It generates where the biome at the chunk's centre is one
// of its biomes.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.QuartPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.structures.IglooPieces;
import net.minecraft.world.level.levelgen.structure.structures.OceanRuinPieces;
import net.minecraft.world.level.levelgen.structure.structures.OceanRuinStructure;
import net.minecraft.world.level.levelgen.structure.structures.ShipwreckPieces;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class Structure {
    private final HolderSet<Biome> biomes;
    /** The height the structure stands at, or null for the height of its heightmap. */
    private final Integer y;
    private final Heightmap.Types heightmap;
    private final int sizeX, sizeY, sizeZ;
    private final GenerationStep.Decoration step;
    private final List<ScatteredFeaturePiece.Fill> layout;
    /** The kind of template piece ("shipwreck", "igloo", "ocean_ruin", "outpost"), or null. */
    private final String piece;
    private final List<Identifier> templates;
    /** The pool an outpost plate's jigsaw names where a tower joins it. */
    private static final String TOWERS = "minecraft:pillager_outpost/towers";

    public Structure(HolderSet<Biome> biomes, Integer y, Heightmap.Types heightmap, int sizeX, int sizeY, int sizeZ,
                     GenerationStep.Decoration step, List<ScatteredFeaturePiece.Fill> layout, String piece, List<Identifier> templates) {
        this.biomes = biomes;
        this.y = y;
        this.heightmap = heightmap;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;
        this.step = step;
        this.layout = layout;
        this.piece = piece;
        this.templates = templates;
    }

    public HolderSet<Biome> biomes() {
        return biomes;
    }

    public GenerationStep.Decoration step() {
        return step;
    }

    public StructureStart generate(Holder<Structure> self, ResourceKey<Level> dimension, RegistryAccess registries,
                                   ChunkGenerator generator, BiomeSource biomeSource, RandomState randomState,
                                   StructureTemplateManager templateManager, long seed, ChunkPos chunk, int references,
                                   LevelHeightAccessor heights, Predicate<Holder<Biome>> validBiome) {
        int x = chunk.getMiddleBlockX(), z = chunk.getMiddleBlockZ();
        // references is unused here, whereas Minecraft keeps it in the start it returns.
        int base = y != null ? y : generator.getBaseHeight(x, z, heightmap, heights, randomState);
        Holder<Biome> biome = biomeSource.getNoiseBiome(QuartPos.fromBlock(x), QuartPos.fromBlock(base),
                QuartPos.fromBlock(z), randomState.sampler());
        if (!validBiome.test(biome)) return StructureStart.INVALID_START;
        BlockPos corner = new BlockPos(chunk.getMinBlockX(), base, chunk.getMinBlockZ());
        if (piece != null) return new StructureStart(this, chunk, templatePieces(templateManager, seed, chunk, corner));
        BoundingBox box = new BoundingBox(corner.getX(), base, corner.getZ(),
                corner.getX() + sizeX - 1, base + sizeY - 1, corner.getZ() + sizeZ - 1);
        return new StructureStart(this, chunk, List.of(new ScatteredFeaturePiece(box, layout)));
    }

    private List<StructurePiece> templatePieces(StructureTemplateManager manager, long seed, ChunkPos chunk, BlockPos corner) {
        WorldgenRandom random = new WorldgenRandom(new LegacyRandomSource(0L));
        random.setLargeFeatureSeed(seed, chunk.x(), chunk.z());
        Rotation rotation = Rotation.values()[random.nextInt(4)];
        Identifier id = templates.get(random.nextInt(templates.size()));
        return switch (piece) {
            case "shipwreck" -> List.of(new ShipwreckPieces.ShipwreckPiece(manager, id, corner, rotation, false));
            case "igloo" -> List.of(new IglooPieces.IglooPiece(manager, id, corner, rotation, 0));
            case "ocean_ruin" -> List.of(new OceanRuinPieces.OceanRuinPiece(manager, id, corner, rotation, 1f,
                    OceanRuinStructure.Type.WARM, false));
            default -> {
                // The first template is the base plate; a tower joins it where the plate's jigsaw
                // for the towers' pool faces, the tower's own jigsaw against it.
                Identifier tower = templates.get(1 + random.nextInt(templates.size() - 1));
                StructurePlaceSettings settings = new StructurePlaceSettings().setRotation(rotation);
                StructureTemplate.StructureBlockInfo entrance = manager.get(templates.getFirst()).orElseThrow()
                        .filterBlocks(BlockPos.ZERO, settings, Blocks.JIGSAW).stream()
                        .filter(j -> TOWERS.equals(j.nbt().getStringOr("pool", ""))).findFirst().orElseThrow();
                BlockPos joint = manager.get(tower).orElseThrow().filterBlocks(BlockPos.ZERO, settings, Blocks.JIGSAW).getFirst().pos();
                BlockPos towerAt = entrance.pos().relative(entrance.state().facing()).subtract(joint);
                yield List.of(new TemplateStructurePiece(manager, templates.getFirst(), corner, rotation),
                        new TemplateStructurePiece(manager, tower, corner.offset(towerAt.getX(), towerAt.getY(), towerAt.getZ()), rotation));
            }
        };
    }
}
