// Stand-in for Mojang's map codec: here only a named constant value, as a type marker.
package com.mojang.serialization;

public final class MapCodec<A> {
    private final A value;

    private MapCodec(A value) {
        this.value = value;
    }

    public static <A> MapCodec<A> unit(A value) {
        return new MapCodec<>(value);
    }

    /** The value a unit codec decodes to. */
    public A value() {
        // Mojang's MapCodec has no such accessor.
        return value;
    }
}
