// Stand-in for Minecraft's validatable loot element: a type marker for tables, predicates and modifiers.
package net.minecraft.world.level.storage.loot;

public interface Validatable {
}
