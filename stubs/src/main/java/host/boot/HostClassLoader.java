// Stand-in host: the class loader for game and mod classes. Loads the child-first packages
// itself, passing each class through the mixin transformer; delegates all else to its parent.
package host.boot;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class HostClassLoader extends ClassLoader {
    static {
        registerAsParallelCapable();
    }

    private static final String[] CHILD_FIRST = {
        "net.minecraft.", "com.mojang.", "net.fabricmc.api.", "net.fabricmc.fabric.",
        "net.fabricmc.loader.api.", "name.modid.", "host."
    };

    private final IMixinTransformer transformer;
    private final Map<String, ProtectionDomain> domains = new ConcurrentHashMap<>();

    public HostClassLoader(ClassLoader parent, IMixinTransformer transformer) {
        super("VeinSimHost", parent);
        this.transformer = transformer;
    }

    // True for the classes this loader defines itself (and runs through the mixin transformer).
    public static boolean isChildFirst(String name) {
        if (name.startsWith("host.boot.")) {
            return false;
        }
        for (String prefix : CHILD_FIRST) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike the parent-first delegation of ClassLoader, a name in a child-first package never
     * reaches the parent: the class is defined here from the parent's class file bytes, so it is a
     * different class from any copy the parent itself would load.
     */
    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!isChildFirst(name)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                c = defineHostClass(name);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    private Class<?> defineHostClass(String name) throws ClassNotFoundException {
        URL url = getParent().getResource(name.replace('.', '/') + ".class");
        if (url == null) {
            throw new ClassNotFoundException(name);
        }
        byte[] bytes;
        try (InputStream in = url.openStream()) {
            bytes = in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        byte[] woven = transformer.transformClassBytes(name, name, bytes);
        if (woven != bytes && !name.startsWith("name.modid.")) System.out.println("[Host] Mixins applied to " + name);
        bytes = woven;
        return defineClass(name, bytes, 0, bytes.length, domainFor(url, name));
    }

    // The code source is the jar or class folder the class file came from.
    private ProtectionDomain domainFor(URL url, String name) {
        String s = url.toString();
        if (s.startsWith("jar:") && s.contains("!/")) {
            s = s.substring(4, s.indexOf("!/"));
        } else {
            s = s.substring(0, s.length() - (name.length() + ".class".length()));
        }
        return domains.computeIfAbsent(s, base -> {
            try {
                return new ProtectionDomain(new CodeSource(URI.create(base).toURL(), (Certificate[]) null), null, this, null);
            } catch (MalformedURLException | IllegalArgumentException e) {
                return new ProtectionDomain(new CodeSource(url, (Certificate[]) null), null, this, null);
            }
        });
    }
}
