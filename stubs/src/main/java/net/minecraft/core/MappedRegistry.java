// Stand-in for Minecraft's registry implementation: entries in registration order. A holder
// handed out by the registration lookup before its entry is registered must be bound by freeze().
package net.minecraft.core;

import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import com.mojang.serialization.Lifecycle;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Set<Identifier> unbound = new HashSet<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /**
     * The lifecycle is ignored here, and so is the RegistrationInfo below; the real registry keeps
     * both.
     */
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Lifecycle lifecycle) {
        this(key);
    }

    public Holder.Reference<T> register(ResourceKey<T> id, T value, RegistrationInfo info) {
        return register(id, value);
    }

    /** A getter that hands out the holder of any key, registered yet or not. */
    public HolderGetter<T> createRegistrationLookup() {
        return id -> {
            synchronized (this) {
                Holder.Reference<T> ref = byId.get(id.identifier());
                if (ref == null) {
                    ref = new Holder.Reference<>(id, null);
                    byId.put(id.identifier(), ref);
                    unbound.add(id.identifier());
                }
                return Optional.of(ref);
            }
        };
    }

    /** Fails if a holder was handed out for a key that was never registered. */
    public synchronized Registry<T> freeze() {
        // Freezing only checks for unbound keys here; the real registry also rejects any register
        // call once it is frozen.
        if (!unbound.isEmpty()) throw new IllegalStateException("Unbound values in registry " + key + ": " + unbound);
        return this;
    }

    /**
     * A key that is already registered is silently rebound to the new value here, whereas the real
     * registry throws on a duplicate key or value.
     */
    public synchronized Holder.Reference<T> register(ResourceKey<T> id, T value) {
        Holder.Reference<T> ref = byId.computeIfAbsent(id.identifier(), k -> new Holder.Reference<>(id, null));
        ref.bindValue(value);
        return register(ref);
    }

    /** Registers a holder made (and bound) elsewhere, so every lookup hands out that holder. */
    public synchronized Holder.Reference<T> register(Holder.Reference<T> ref) {
        unbound.remove(ref.key().identifier());
        byId.put(ref.key().identifier(), ref);
        byValue.put(ref.value(), ref);
        return ref;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> id) {
        return get(id.identifier());
    }

    @Override
    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    @Override
    public T getValue(ResourceKey<T> id) {
        return getValue(id.identifier());
    }

    @Override
    public T getValue(Identifier id) {
        Holder.Reference<T> ref = byId.get(id);
        return ref == null ? null : ref.value();
    }

    public Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(getValue(id));
    }

    @Override
    public Identifier getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.key().identifier();
    }

    @Override
    public Stream<Holder.Reference<T>> listElements() {
        return byId.values().stream();
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().stream().map(Holder.Reference::value).iterator();
    }
}
