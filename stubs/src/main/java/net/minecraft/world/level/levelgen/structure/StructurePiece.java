// Stand-in for Minecraft's structure piece: the box it fills.
package net.minecraft.world.level.levelgen.structure;

public class StructurePiece {
    protected final BoundingBox boundingBox;

    public StructurePiece(BoundingBox boundingBox) {
        this.boundingBox = boundingBox;
    }

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }
}
