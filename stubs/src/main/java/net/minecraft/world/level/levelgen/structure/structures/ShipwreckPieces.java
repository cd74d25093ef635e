// Stand-in for Minecraft's shipwreck pieces: a shipwreck is one template piece.
package net.minecraft.world.level.levelgen.structure.structures;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.TemplateStructurePiece;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * One template piece; isBeached is ignored here, though Minecraft uses it to pick the wreck's
 * height.
 */
public class ShipwreckPieces {

    public static class ShipwreckPiece extends TemplateStructurePiece {
        public ShipwreckPiece(StructureTemplateManager manager, Identifier id, BlockPos pos, Rotation rotation, boolean isBeached) {
            super(manager, id, pos, rotation);
        }
    }
}
