// Stand-in for Minecraft's conditional item model property types: the codec of each, by id.
// Item model definitions name a type by its id; the host looks it up here.
package net.minecraft.client.renderer.item.properties.conditional;

import java.util.HashMap;
import java.util.Map;

import com.mojang.serialization.MapCodec;

import net.minecraft.resources.Identifier;

public final class ConditionalItemModelProperties {
    public static final Map<Identifier, MapCodec<? extends ConditionalItemModelProperty>> ID_MAPPER = new HashMap<>();

    private ConditionalItemModelProperties() {}
}
