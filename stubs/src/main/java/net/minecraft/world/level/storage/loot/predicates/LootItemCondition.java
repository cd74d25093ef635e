// Stand-in for Minecraft's loot condition. The stand-in's data has no predicate files, so a
// condition is read only as far as being a JSON object.
package net.minecraft.world.level.storage.loot.predicates;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.world.level.storage.loot.Validatable;

public interface LootItemCondition extends Validatable {
    /**
     * Any object passes, unlike Minecraft, which rejects unknown condition types.
     */
    Codec<LootItemCondition> DIRECT_CODEC = (ops, json) -> json.isJsonObject()
            ? DataResult.success(new LootItemCondition() {})
            : DataResult.error("A condition must be an object: " + json);
}
