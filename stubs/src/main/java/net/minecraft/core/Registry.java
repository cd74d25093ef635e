// Stand-in for Minecraft's registry: values by key, each in a registered holder.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface Registry<T> extends HolderLookup.RegistryLookup<T>, Iterable<T> {
    @Override
    ResourceKey<? extends Registry<T>> key();

    T getValue(ResourceKey<T> key);

    T getValue(Identifier id);

    Identifier getKey(T value);

    Optional<Holder.Reference<T>> get(Identifier id);

    /** The entries a tag names; the stand-in's data binds no tags. */
    default Iterable<Holder<T>> getTagOrEmpty(net.minecraft.tags.TagKey<T> tag) {
        return java.util.List.of();
    }

    /** A registry's tags waiting to be bound; the stand-in's data has none. */
    record PendingTags<T>(Registry<T> registry) {
    }
}
