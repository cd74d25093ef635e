package name.modid.client;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import name.modid.client.mixin.ChatComponentAccessor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.network.chat.Component;

/**
 * Chat lines that are edited in place instead of printed again, each known by a key. A pinned
 * line stays the newest line in chat: when other messages arrive it moves back below them.
 */
public final class LiveChatLine {

    private static final Map<String, GuiMessage> LINES = new HashMap<>();
    private static final Set<String> PINNED = new HashSet<>();

    private LiveChatLine() {}

    /** Shows the text on the key's line: edited in place when the line is still in chat,
     *  added as a new message otherwise. */
    public static void show(String key, Component text) {
        List<GuiMessage> all = messages();
        int at = indexOf(all, LINES.get(key));
        if (at < 0) {
            Minecraft.getInstance().gui.getChat().addMessage(text);
            LINES.put(key, all.getFirst());
            return;
        }
        GuiMessage line = new GuiMessage(all.get(at).addedTime(), text);
        all.set(at, line);
        LINES.put(key, line);
        chat().veinSim$refresh();
    }

    /** Shows the text on the key's line and keeps that line the newest one in chat. */
    public static void pin(String key, Component text) {
        List<GuiMessage> all = messages();
        int at = indexOf(all, LINES.get(key));
        // Buried under newer messages: taken out and added again at the bottom.
        if (at > 0) remove(key);
        PINNED.add(key);
        show(key, text);
    }

    /** Takes the pinned line out of chat. */
    public static void unpin(String key) {
        if (PINNED.remove(key)) remove(key);
    }

    public static boolean isPinned(String key) {
        return PINNED.contains(key);
    }

    /** Takes the key's line out of chat. */
    public static void remove(String key) {
        PINNED.remove(key);
        GuiMessage line = LINES.remove(key);
        List<GuiMessage> all = messages();
        int at = indexOf(all, line);
        if (at < 0) return;
        all.remove(at);
        chat().veinSim$refresh();
    }

    /** Lets go of the key's line; the line stays in chat as it is. */
    public static void forget(String key) {
        PINNED.remove(key);
        LINES.remove(key);
    }

    /** A progress bar of {@code width} cells and the percentage, for 0..1. */
    public static String bar(double fraction, int width) {
        double f = Math.max(0.0, Math.min(1.0, fraction));
        int full = (int) Math.round(f * width);
        return "§a" + "|".repeat(full) + "§8" + "|".repeat(width - full) + " §f" + (int) Math.round(f * 100) + "%";
    }

    private static ChatComponentAccessor chat() {
        return (ChatComponentAccessor) Minecraft.getInstance().gui.getChat();
    }

    private static List<GuiMessage> messages() {
        return chat().veinSim$allMessages();
    }

    /** Lines are found by identity, since two lines may carry the same text. */
    private static int indexOf(List<GuiMessage> all, GuiMessage line) {
        if (line == null) return -1;
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) == line) return i;
        }
        return -1;
    }
}
