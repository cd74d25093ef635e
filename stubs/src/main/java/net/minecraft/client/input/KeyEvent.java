// Stand-in for Minecraft's key press event: the GLFW key code.
package net.minecraft.client.input;

/**
 * Carries no scancode or modifier keys, unlike Minecraft's event.
 */
public record KeyEvent(int key) {
}
