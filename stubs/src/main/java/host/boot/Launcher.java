// Stand-in host: the launcher. Reads fabric.mod.json files, bootstraps sponge-mixin with
// HostMixinService, and runs host.Host through a HostClassLoader that applies the mixins.
package host.boot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class Launcher {
    private static volatile HostClassLoader loader;

    private Launcher() {
    }

    public static synchronized ClassLoader boot() {
        if (loader != null) {
            return loader;
        }
        ClassLoader parent = Launcher.class.getClassLoader();
        List<String> configs = readMixinConfigs(parent);

        MixinBootstrap.init();
        for (String config : configs) {
            Mixins.addConfiguration(config);
        }
        try {
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot move the mixin environment to its DEFAULT phase", e);
        }

        HostMixinService service = (HostMixinService) MixinService.getService();
        IMixinTransformer transformer = service.getTransformerFactory().createTransformer();
        loader = new HostClassLoader(parent, transformer);
        return loader;
    }

    public static void main(String[] args) throws Throwable {
        ClassLoader l = boot();
        Thread.currentThread().setContextClassLoader(l);
        try {
            Class.forName("host.Host", true, l).getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    // The HostClassLoader once boot() has made it, else null.
    static HostClassLoader hostLoader() {
        return loader;
    }

    private static List<String> readMixinConfigs(ClassLoader parent) {
        List<String> configs = new ArrayList<>();
        try {
            Enumeration<URL> urls = parent.getResources("fabric.mod.json");
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                try (InputStream in = url.openStream()) {
                    JsonObject mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    if (mod.has("mixins")) {
                        for (JsonElement e : mod.getAsJsonArray("mixins")) {
                            // Each entry must be a plain string here, or getAsString fails; Fabric
                            // Loader also accepts objects in this array that name a config
                            // together with the environment it applies to.
                            configs.add(e.getAsString());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return configs;
    }
}
