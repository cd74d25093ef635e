// Stand-in for Minecraft's structure manager: the structure starts a chunk holds. The stand-in's
// own terrain generation places no structures, so it reports none.
package net.minecraft.world.level;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    public StructureManager(Object level, Object worldOptions, Object structureCheck) {
    }

    public List<StructureStart> startsForStructure(ChunkPos pos, Predicate<Structure> matcher) {
        return List.of();
    }

    /**
     * Always true here, unlike Minecraft, which reads the world's structure option.
     */
    public boolean shouldGenerateStructures() {
        return true;
    }
}
