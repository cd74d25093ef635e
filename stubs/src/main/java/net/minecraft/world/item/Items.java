// Stand-in for Minecraft's item constants.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class Items {
    /** Every item, by identifier. */
    public static final Map<Identifier, Item> BY_ID = new LinkedHashMap<>();

    public static final Item AIR = register("air");
    public static final Item COMPASS = register("compass");

    /** The item with this identifier, made on first use. */
    public static synchronized Item register(String path) {
        return BY_ID.computeIfAbsent(Identifier.withDefaultNamespace(path), Item::new);
    }
}
