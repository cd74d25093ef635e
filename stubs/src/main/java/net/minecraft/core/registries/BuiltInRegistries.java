// Stand-in for Minecraft's built-in registries, and the registry that holds them.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    public static final MappedRegistry<Registry<?>> REGISTRY =
            new MappedRegistry<>(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("root")));
    public static final MappedRegistry<Block> BLOCK = register(Registries.BLOCK);
    public static final MappedRegistry<Item> ITEM = register(Registries.ITEM);

    static {
        // The registries are filled as this class loads, and only blocks and items exist here;
        // Minecraft fills many more registries through its bootstrap.
        Blocks.bootstrap(BLOCK);
        Items.bootstrap(ITEM);
    }

    private static <T> MappedRegistry<T> register(ResourceKey<Registry<T>> key) {
        MappedRegistry<T> registry = new MappedRegistry<>(key);
        REGISTRY.register(ResourceKey.create(REGISTRY.key(), key.identifier()), registry);
        return registry;
    }
}
