// Stand-in for Minecraft's igloo pieces: an igloo part is one template piece.
package net.minecraft.world.level.levelgen.structure.structures;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.TemplateStructurePiece;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * One template piece; down is ignored here, though Minecraft lowers the piece by it.
 */
public class IglooPieces {

    public static class IglooPiece extends TemplateStructurePiece {
        public IglooPiece(StructureTemplateManager manager, Identifier id, BlockPos pos, Rotation rotation, int down) {
            super(manager, id, pos, rotation);
        }
    }
}
