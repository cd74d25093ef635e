// Stand-in for Minecraft's chat: every message, newest first, and the lines shown from them.
// Each message prints to standard output as it arrives.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.network.chat.Component;

public class ChatComponent {
    private final Gui gui;
    private final List<GuiMessage> allMessages = new ArrayList<>();
    private final List<String> trimmedMessages = new ArrayList<>();

    public ChatComponent(Gui gui) {
        this.gui = gui;
    }

    public void addMessage(Component message) {
        // Unlike Minecraft, which drops the oldest messages past a history limit, this stub keeps
        // every one.
        allMessages.addFirst(new GuiMessage(gui.getGuiTicks(), message));
        System.out.println("[CHAT] " + plain(message.getString()));
        refreshTrimmedMessages();
    }

    private void refreshTrimmedMessages() {
        trimmedMessages.clear();
        for (GuiMessage m : allMessages) trimmedMessages.add(plain(m.content().getString()));
    }

    /** The shown lines, oldest first. */
    public List<String> shownLines() {
        return trimmedMessages.reversed();
    }

    public void clearMessages() {
        allMessages.clear();
        refreshTrimmedMessages();
    }

    private static String plain(String s) {
        return s.replaceAll("§.", "");
    }
}
