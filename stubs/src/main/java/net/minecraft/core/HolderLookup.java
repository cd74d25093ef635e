// Stand-in for Minecraft's holder lookups: a registry's elements, and a set of registries.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> extends HolderGetter<T> {
    Stream<Holder.Reference<T>> listElements();

    interface RegistryLookup<T> extends HolderLookup<T> {
        ResourceKey<? extends Registry<? extends T>> key();
    }

    interface Provider extends HolderGetter.Provider {
        @Override
        <T> Optional<? extends RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key);

        /** The keys of the registries this provider holds. */
        default Stream<ResourceKey<? extends Registry<?>>> listRegistryKeys() {
            if (this instanceof RegistryAccess access) return access.registries().map(RegistryAccess.RegistryEntry::key);
            throw new UnsupportedOperationException("This provider cannot list its registries");
        }

        default <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
            return this.<T>lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry " + key));
        }

        @SuppressWarnings("unchecked")
        static Provider create(Stream<RegistryLookup<?>> lookups) {
            // A repeated registry key keeps the last lookup here; the real provider throws on
            // duplicate keys while building its map.
            Map<ResourceKey<?>, RegistryLookup<?>> byKey = lookups.collect(
                    Collectors.toMap(RegistryLookup::key, l -> l, (a, b) -> b));
            return new Provider() {
                @Override
                public <T> Optional<RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
                    return Optional.ofNullable((RegistryLookup<T>) byKey.get(key));
                }

                @Override
                public Stream<ResourceKey<? extends Registry<?>>> listRegistryKeys() {
                    return byKey.values().stream().map(RegistryLookup::key);
                }
            };
        }
    }
}
