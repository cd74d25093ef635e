// Stand-in for Mojang's lifecycle: whether data is stable or experimental.
package com.mojang.serialization;

/**
 * Only stable and experimental here; Mojang's Lifecycle also has deprecated(int).
 */
public final class Lifecycle {
    private static final Lifecycle STABLE = new Lifecycle("stable");
    private static final Lifecycle EXPERIMENTAL = new Lifecycle("experimental");

    private final String name;

    private Lifecycle(String name) {
        this.name = name;
    }

    public static Lifecycle stable() {
        return STABLE;
    }

    public static Lifecycle experimental() {
        return EXPERIMENTAL;
    }

    @Override
    public String toString() {
        return name;
    }
}
