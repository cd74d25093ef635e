// Stand-in for Minecraft's mouse button event: where the mouse was and which button (0 = left).
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
