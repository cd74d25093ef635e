// Stand-in for Minecraft's structure template: its palettes of blocks.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

public class StructureTemplate {
    private final List<Palette> palettes = new ArrayList<>();

    public static final class Palette {
    }
}
