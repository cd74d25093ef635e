// Stand-in for Minecraft's context map: the parameters a loot roll is given. The mod passes
// none, so the map holds nothing.
package net.minecraft.util.context;

import java.util.Set;

public final class ContextMap {
    private ContextMap() {
    }

    public static class Builder {
        /** The map, given the names of the parameters it must hold (here none can be set). */
        public ContextMap create(Set<String> required) {
            if (!required.isEmpty()) throw new IllegalArgumentException("Missing parameters " + required);
            return new ContextMap();
        }
    }
}
