// Stand-in for Minecraft's template placement settings: the rotation a template is placed under,
// and the random that picks its palette.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Rotation;

public class StructurePlaceSettings {
    private Rotation rotation = Rotation.NONE;
    private RandomSource random;

    public StructurePlaceSettings setRotation(Rotation rotation) {
        this.rotation = rotation;
        return this;
    }

    public Rotation getRotation() {
        return rotation;
    }

    public StructurePlaceSettings setRandom(RandomSource random) {
        this.random = random;
        return this;
    }

    /** The random set with setRandom, or else one seeded from the position. */
    public RandomSource getRandom(BlockPos pos) {
        // A null pos is not special-cased here, while Minecraft then seeds from the clock.
        return random != null ? random : RandomSource.create(Mth.getSeed(pos));
    }
}
