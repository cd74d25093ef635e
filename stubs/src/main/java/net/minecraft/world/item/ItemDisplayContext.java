// Stand-in for Minecraft's item display context.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    NONE, GUI, FIRST_PERSON_RIGHT_HAND
}
