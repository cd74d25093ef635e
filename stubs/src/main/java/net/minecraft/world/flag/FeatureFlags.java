// Stand-in for Minecraft's feature flags: the registry of flags, all of them enabled.
package net.minecraft.world.flag;

public final class FeatureFlags {
    public static final Registry REGISTRY = new Registry();

    private FeatureFlags() {}

    public static final class Registry {
        public Object allFlags() {
            return this;
        }
    }
}
