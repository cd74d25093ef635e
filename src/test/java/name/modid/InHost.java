package name.modid;

import java.util.concurrent.Callable;

import host.boot.Launcher;

/**
 * Runs a probe inside the stand-in host, where the mod's mixins are woven: the probe class is
 * loaded again through the host's class loader, so everything it touches is the woven game.
 * A probe is a public static class with a public constructor, and answers in java.* types.
 */
public final class InHost {

    private InHost() {}

    /**
     * The probe class comes from another loader, so the cast to Callable<T> cannot be checked.
     * Callable itself is a java.* type, so it is the same class in both loaders.
     */
    @SuppressWarnings("unchecked")
    public static <T> T run(Class<? extends Callable<T>> probe) throws Exception {
        ClassLoader loader = Launcher.boot();
        // Host is started through the host's loader, not this test's copy of it.
        Class.forName("host.Host", true, loader).getMethod("start").invoke(null);
        Class<?> woven = Class.forName(probe.getName(), true, loader);
        // Results must be java.* types so the caller can read them across the two loaders.
        return ((Callable<T>) woven.getDeclaredConstructor().newInstance()).call();
    }
}
