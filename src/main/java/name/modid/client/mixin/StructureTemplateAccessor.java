/*
 * Gives read access to a structure template's private palette list, where each palette holds one
 * set of blocks the template can place.
 */
package name.modid.client.mixin;

import java.util.List;

import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the blocks a structure template can place. */
@Mixin(StructureTemplate.class)
public interface StructureTemplateAccessor {

    @Accessor("palettes")
    List<StructureTemplate.Palette> veinSim$palettes();
}
