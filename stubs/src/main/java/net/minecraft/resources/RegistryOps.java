// Stand-in for Minecraft's registry-aware ops: a format's ops plus the registries that
// references in the data resolve against.
package net.minecraft.resources;

import java.util.Optional;

import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Lifecycle;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;

public final class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;
    private final RegistryInfoLookup lookup;

    private RegistryOps(DynamicOps<T> delegate, RegistryInfoLookup lookup) {
        this.delegate = delegate;
        this.lookup = lookup;
    }

    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, RegistryInfoLookup lookup) {
        return new RegistryOps<>(delegate, lookup);
    }

    /** The elements of a registry, by key, for resolving a reference into it. */
    public <E> Optional<HolderGetter<E>> getter(ResourceKey<? extends Registry<? extends E>> key) {
        return lookup.<E>lookup(key).map(RegistryInfo::getter);
    }

    public record RegistryInfo<T>(HolderLookup.RegistryLookup<T> owner, HolderGetter<T> getter, Lifecycle elementsLifecycle) {
        public static <T> RegistryInfo<T> fromRegistryLookup(HolderLookup.RegistryLookup<T> lookup) {
            // Always stable here; Minecraft takes the lookup's own registry lifecycle.
            return new RegistryInfo<>(lookup, lookup, Lifecycle.stable());
        }
    }

    public interface RegistryInfoLookup {
        <T> Optional<RegistryInfo<T>> lookup(ResourceKey<? extends Registry<? extends T>> key);
    }
}
