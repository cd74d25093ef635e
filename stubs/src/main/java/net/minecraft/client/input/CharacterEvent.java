// Stand-in for Minecraft's typed character event: the character's code point.
package net.minecraft.client.input;

/**
 * Carries no modifier keys, unlike Minecraft's event.
 */
public record CharacterEvent(int codepoint) {
}
