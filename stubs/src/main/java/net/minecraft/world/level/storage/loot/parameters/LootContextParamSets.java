// Stand-in for Minecraft's loot parameter sets: the names of the parameters a kind of roll needs.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public final class LootContextParamSets {
    public static final Set<String> EMPTY = Set.of();
}
