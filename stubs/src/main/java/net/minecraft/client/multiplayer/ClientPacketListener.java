// Stand-in for Minecraft's connection to the server: sends the player's commands (without their
// slash) and chat messages to the server, which the host stands in for.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;

public class ClientPacketListener {
    private final Consumer<String> commands;
    private final Consumer<String> chat;

    public ClientPacketListener(Consumer<String> commands, Consumer<String> chat) {
        this.commands = commands;
        this.chat = chat;
    }

    public void sendCommand(String command) {
        commands.accept(command);
    }

    public void sendChat(String message) {
        chat.accept(message);
    }
}
