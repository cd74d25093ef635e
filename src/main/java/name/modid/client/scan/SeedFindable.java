package name.modid.client.scan;

import java.util.List;

import name.modid.client.structure.StructureKind;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** Blocks that only structures place, so the seed tells where they are: each with the
 *  structure kinds that hold it. */
public final class SeedFindable {
    private SeedFindable() {}

    public record Entry(Block block, List<StructureKind> kinds) {}

    public static final List<Entry> ALL = List.of(
            new Entry(Blocks.SPAWNER, List.of(StructureKind.MINESHAFT, StructureKind.FORTRESS,
                    StructureKind.STRONGHOLD, StructureKind.BASTION_REMNANT)),
            new Entry(Blocks.TRIAL_SPAWNER, List.of(StructureKind.TRIAL_CHAMBERS)),
            new Entry(Blocks.VAULT, List.of(StructureKind.TRIAL_CHAMBERS)),
            new Entry(Blocks.SUSPICIOUS_SAND, List.of(StructureKind.DESERT_PYRAMID, StructureKind.OCEAN_RUIN)),
            new Entry(Blocks.SUSPICIOUS_GRAVEL, List.of(StructureKind.TRAIL_RUINS, StructureKind.OCEAN_RUIN)),
            new Entry(Blocks.END_PORTAL_FRAME, List.of(StructureKind.STRONGHOLD)),
            new Entry(Blocks.REINFORCED_DEEPSLATE, List.of(StructureKind.ANCIENT_CITY)));
}
