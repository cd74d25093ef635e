package name.modid.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import host.Host;
import name.modid.InHost;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

class LiveChatLineTest {

    /** After the start: the client entrypoint has run, and a live line is edited in place and
     *  removed through the woven chat accessor. */
    public static class EditedInPlace implements Callable<List<String>> {
        @Override
        public List<String> call() throws Exception {
            Host.command("join 12345");
            return Host.onClient(() -> {
                ChatComponent chat = Minecraft.getInstance().gui.getChat();
                // Cleared so lines from earlier probes do not enter the list. shownLines lists the
                // oldest line first.
                chat.clearMessages();
                List<String> out = new ArrayList<>();
                // Shows that the client entrypoint has run: the key binding it registers exists
                // and is named.
                out.add("menu key " + VeinSimClient.configKey.getTranslatedKeyMessage().getString());
                chat.addMessage(Component.literal("before"));
                LiveChatLine.show("test", Component.literal("one"));
                chat.addMessage(Component.literal("after"));
                // Showing the same id again rewrites "one" where it stood, between "before" and
                // "after", instead of adding a new line.
                LiveChatLine.show("test", Component.literal("two"));
                out.addAll(chat.shownLines());
                // Removing the id leaves the lines around it in place.
                LiveChatLine.remove("test");
                out.add("|");
                out.addAll(chat.shownLines());
                return out;
            });
        }
    }

    @Test
    void startWeavesTheChatAccessorAndEditsInPlace() throws Exception {
        // "two" sits where "one" was. After the removal only the two plain lines remain.
        assertEquals(List.of("menu key V", "before", "two", "after", "|", "before", "after"),
                InHost.run(EditedInPlace.class));
    }

    /** A pinned line moves back below newer messages; a forgotten one stays where it is. */
    public static class Pinned implements Callable<List<String>> {
        @Override
        public List<String> call() throws Exception {
            Host.command("join 12345");
            return Host.onClient(() -> {
                ChatComponent chat = Minecraft.getInstance().gui.getChat();
                chat.clearMessages();
                LiveChatLine.pin("pin", Component.literal("pinned 1"));
                chat.addMessage(Component.literal("news"));
                // Pinning again after "news" moves the pinned line back below it.
                LiveChatLine.pin("pin", Component.literal("pinned 2"));
                LiveChatLine.show("kept", Component.literal("kept"));
                // Once forgotten, the id no longer refers to the line, so the remove below leaves
                // "kept" in place.
                LiveChatLine.forget("kept");
                LiveChatLine.remove("kept");
                List<String> out = new ArrayList<>(chat.shownLines());
                out.add(String.valueOf(LiveChatLine.isPinned("pin")));
                // Unpinning takes the pinned line out of chat and clears the pinned flag.
                LiveChatLine.unpin("pin");
                out.addAll(chat.shownLines());
                out.add(String.valueOf(LiveChatLine.isPinned("pin")));
                // Half of four cells: two filled, two empty, then the percentage.
                out.add(LiveChatLine.bar(0.5, 4));
                return out;
            });
        }
    }

    @Test
    void pinnedLineStaysNewestAndForgottenLineStays() throws Exception {
        // "kept" survives both checks. "pinned 2" is gone after the unpin.
        assertEquals(List.of("news", "pinned 2", "kept", "true", "news", "kept", "false", "§a||§8|| §f50%"),
                InHost.run(Pinned.class));
    }
}
