package name.modid.client.loot;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

// Bare ServerLevel instances, allocated without a constructor, that carry only
// registry access so loot tables can be rolled without a loaded world.
public final class LootShell {
    private LootShell() {}

    // The seed each shell was created for; weak keys let discarded shells be collected.
    private static final Map<Object, Long> SEEDS = new WeakHashMap<>();

    /**
     * Synchronized with the other methods because WeakHashMap is not thread-safe.
     */
    public static synchronized ServerLevel create(long seed, RegistryAccess registries) {
        try {
            Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            Object unsafe = unsafeField.get(null);
            // allocateInstance runs no constructor, so every field except registryAccess stays
            // null or zero. Only code that reads registry access can use the shell.
            ServerLevel shell = (ServerLevel) unsafe.getClass()
                    .getMethod("allocateInstance", Class.class).invoke(unsafe, ServerLevel.class);
            Field field = Level.class.getDeclaredField("registryAccess");
            field.setAccessible(true);
            field.set(shell, registries);
            SEEDS.put(shell, seed);
            return shell;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not build a stand-in level", e);
        }
    }

    public static synchronized boolean isShell(Object level) { return level != null && SEEDS.containsKey(level); }

    /**
     * Returns 0 for any level that was not created here.
     */
    public static synchronized long seedOf(Object level) { return SEEDS.getOrDefault(level, 0L); }

}
