// Stand-in for Minecraft's loot parameters: the level, the context values, dynamic drops and luck.
package net.minecraft.world.level.storage.loot;

import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.context.ContextMap;

public class LootParams {
    private final ServerLevel level;
    private final ContextMap params;
    private final Map<Identifier, ?> dynamicDrops;
    private final float luck;

    public LootParams(ServerLevel level, ContextMap params, Map<Identifier, ?> dynamicDrops, float luck) {
        this.level = level;
        this.params = params;
        this.dynamicDrops = dynamicDrops;
        this.luck = luck;
    }
}
