// Stand-in for Minecraft's structure template manager: templates read from the data pack's
// structure folder.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.datafixers.DataFixer;

import net.minecraft.core.HolderGetter;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.block.Block;

public class StructureTemplateManager {
    private final ResourceManager resources;

    public StructureTemplateManager(ResourceManager resources, Object storage, DataFixer fixer, HolderGetter<Block> blocks) {
        this.resources = resources;
    }
}
