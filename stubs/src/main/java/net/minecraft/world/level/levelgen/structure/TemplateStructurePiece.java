// Stand-in for Minecraft's template structure piece: a structure template placed at a position
// under a rotation, writing its blocks and giving its containers their loot tables.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BrushableBlockEntity;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Places a structure template at a fixed position and rotation, and in postProcess writes each
 * placed block inside the chunk box, skipping structure voids and jigsaws, then sets container and
 * brushable loot tables from the block's data.
 */
public class TemplateStructurePiece extends StructurePiece {
    protected final StructureTemplate template;
    protected final StructurePlaceSettings placeSettings;
    protected final BlockPos templatePosition;

    public TemplateStructurePiece(StructureTemplateManager manager, Identifier id, BlockPos templatePosition, Rotation rotation) {
        // A missing template throws here, unlike Minecraft's getOrCreate, which gives an empty
        // template.
        this(manager.get(id).orElseThrow(() -> new IllegalArgumentException("No structure template " + id)),
                new StructurePlaceSettings().setRotation(rotation), templatePosition);
    }

    private TemplateStructurePiece(StructureTemplate template, StructurePlaceSettings settings, BlockPos templatePosition) {
        super(template.getBoundingBox(settings, templatePosition));
        this.template = template;
        this.placeSettings = settings;
        this.templatePosition = templatePosition;
    }

    public StructureTemplate template() {
        return template;
    }

    public StructurePlaceSettings placeSettings() {
        return placeSettings;
    }

    public BlockPos templatePosition() {
        return templatePosition;
    }

    /**
     * Writes the template's blocks inside chunkBox (air too, as templates clear their space;
     * structure voids and jigsaws are left out), then gives containers and suspicious sand or
     * gravel the loot tables their data names.
     */
    @Override
    public void postProcess(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
                            RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot) {
        for (StructureTemplate.StructureBlockInfo info : template.placedBlocks(templatePosition, placeSettings)) {
            Block block = info.state().getBlock();
            if (block == Blocks.STRUCTURE_VOID || block == Blocks.JIGSAW) continue;
            BlockPos pos = info.pos();
            if (pos.getX() < chunkBox.minX() || pos.getX() > chunkBox.maxX()
                    || pos.getY() < chunkBox.minY() || pos.getY() > chunkBox.maxY()
                    || pos.getZ() < chunkBox.minZ() || pos.getZ() > chunkBox.maxZ()) continue;
            level.setBlock(pos, info.state(), 2);
            if (info.nbt() == null) continue;
            if (info.nbt().contains("LootTable")) {
                RandomizableContainer.setBlockEntityLootTable(level, random, pos,
                        lootTable(info.nbt().getStringOr("LootTable", "")));
            }
            if (info.nbt().contains("BrushLootTable")
                    && level.getBlockEntity(pos) instanceof BrushableBlockEntity brushable) {
                brushable.setLootTable(lootTable(info.nbt().getStringOr("BrushLootTable", "")), random.nextLong());
            }
        }
    }

    private static ResourceKey<LootTable> lootTable(String table) {
        return ResourceKey.create(Registries.LOOT_TABLE, Identifier.parse(table));
    }
}
