// Stand-in for Fabric API's world render events: the end of a frame's world drawing.
package net.fabricmc.fabric.api.client.rendering.v1.world;

import net.fabricmc.fabric.api.event.Event;

public final class WorldRenderEvents {
    public static final Event<Last> LAST = Event.create(ls -> context -> ls.forEach(l -> l.onLast(context)));

    public interface Last {
        void onLast(WorldRenderContext context);
    }
}
