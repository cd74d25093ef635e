// Stand-in for Minecraft's ocean ruin pieces: a ruin is one template piece.
package net.minecraft.world.level.levelgen.structure.structures;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.TemplateStructurePiece;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * One template piece; integrity, biomeType and isLarge are ignored, though Minecraft drops blocks
 * by integrity.
 */
public class OceanRuinPieces {

    public static class OceanRuinPiece extends TemplateStructurePiece {
        public OceanRuinPiece(StructureTemplateManager manager, Identifier id, BlockPos pos, Rotation rotation,
                              float integrity, OceanRuinStructure.Type biomeType, boolean isLarge) {
            super(manager, id, pos, rotation);
        }
    }
}
