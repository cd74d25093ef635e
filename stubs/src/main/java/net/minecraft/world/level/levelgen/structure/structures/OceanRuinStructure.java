// Stand-in for Minecraft's ocean ruin structure: only its warm and cold kinds.
package net.minecraft.world.level.levelgen.structure.structures;

public class OceanRuinStructure {

    public enum Type {
        WARM, COLD
    }
}
