// Stand-in for Minecraft's loot item functions. The stand-in's data has no item modifier files,
// so a modifier is read only as far as being a JSON object.
package net.minecraft.world.level.storage.loot.functions;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

public final class LootItemFunctions {
    /**
     * Any object passes, unlike Minecraft, which rejects unknown function types.
     */
    public static final Codec<LootItemFunction> ROOT_CODEC = (ops, json) -> json.isJsonObject()
            ? DataResult.success(new LootItemFunction() {})
            : DataResult.error("An item modifier must be an object: " + json);
}
