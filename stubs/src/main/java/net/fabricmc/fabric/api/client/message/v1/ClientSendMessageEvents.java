// Stand-in for Fabric API's client message send events: a command or chat message the player
// sends. Any ALLOW listener answering false keeps it from the server; the others are told once
// it goes. Commands come without their slash.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;

public final class ClientSendMessageEvents {
    public static final Event<AllowCommand> ALLOW_COMMAND = Event.create(ls -> command -> {
        for (AllowCommand l : ls) {
            if (!l.allowSendCommandMessage(command)) return false;
        }
        return true;
    });
    public static final Event<Command> COMMAND = Event.create(ls -> command -> ls.forEach(l -> l.onSendCommandMessage(command)));
    public static final Event<AllowChat> ALLOW_CHAT = Event.create(ls -> message -> {
        for (AllowChat l : ls) {
            if (!l.allowSendChatMessage(message)) return false;
        }
        return true;
    });
    public static final Event<Chat> CHAT = Event.create(ls -> message -> ls.forEach(l -> l.onSendChatMessage(message)));

    private ClientSendMessageEvents() {}

    public interface AllowCommand {
        boolean allowSendCommandMessage(String command);
    }

    public interface Command {
        void onSendCommandMessage(String command);
    }

    public interface AllowChat {
        boolean allowSendChatMessage(String message);
    }

    public interface Chat {
        void onSendChatMessage(String message);
    }
}
