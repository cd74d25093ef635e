// Stand-in for Minecraft's set of registries, looked up by registry key.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    Stream<RegistryEntry<?>> registries();

    @Override
    <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<? extends T>> key);

    @Override
    default <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry " + key));
    }

    /** Every registry of a registry of registries. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Frozen fromRegistryOfRegistries(Registry<? extends Registry<?>> root) {
        return new ImmutableRegistryAccess(root.listElements()
                .<RegistryEntry<?>>map(h -> new RegistryEntry((ResourceKey) h.value().key(), (Registry) h.value())));
    }

    record RegistryEntry<T>(ResourceKey<? extends Registry<T>> key, Registry<T> value) {
    }

    interface Frozen extends RegistryAccess {
    }

    class ImmutableRegistryAccess implements Frozen {
        private final Map<ResourceKey<?>, RegistryEntry<?>> registries = new LinkedHashMap<>();

        public ImmutableRegistryAccess(Stream<? extends RegistryEntry<?>> entries) {
            // A second entry under the same key replaces the first here, whereas Minecraft builds
            // an immutable map, which rejects duplicate keys.
            entries.forEach(e -> registries.put(e.key(), e));
        }

        @Override
        public Stream<RegistryEntry<?>> registries() {
            return registries.values().stream();
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
            RegistryEntry<?> e = registries.get(key);
            return e == null ? Optional.empty() : Optional.of((Registry<T>) e.value());
        }
    }
}
