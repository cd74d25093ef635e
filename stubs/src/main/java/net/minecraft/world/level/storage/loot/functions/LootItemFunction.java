// Stand-in for Minecraft's loot item function (an item modifier): a type marker.
package net.minecraft.world.level.storage.loot.functions;

import net.minecraft.world.level.storage.loot.Validatable;

public interface LootItemFunction extends Validatable {
}
