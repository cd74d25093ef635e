// Stand-in for Minecraft's chat message entry.
package net.minecraft.client.multiplayer.chat;

import net.minecraft.network.chat.Component;

/**
 * Has no signature or tag, unlike Minecraft's entry.
 */
public record GuiMessage(int addedTime, Component content) {
}
