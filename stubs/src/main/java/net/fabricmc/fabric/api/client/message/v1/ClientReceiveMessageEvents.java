// Stand-in for Fabric API's client message receive events: a system message from the server
// reached the client (overlay when it is for the action bar).
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.network.chat.Component;

public final class ClientReceiveMessageEvents {
    public static final Event<Game> GAME = Event.create(ls -> (message, overlay) -> ls.forEach(l -> l.onReceiveGameMessage(message, overlay)));

    private ClientReceiveMessageEvents() {}

    public interface Game {
        void onReceiveGameMessage(Component message, boolean overlay);
    }
}
