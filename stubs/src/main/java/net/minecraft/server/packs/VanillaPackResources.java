// Stand-in for Minecraft's built-in data pack: the stand-in's data files on the class path,
// under data/<namespace>/<path>.
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

public class VanillaPackResources {
    private static final String ROOT = "data/minecraft/";

    /** Every file of the pack under the folder, by identifier ("minecraft:folder/name.json"). */
    public Map<Identifier, URL> listResources(PackType type, String folder) {
        Map<Identifier, URL> out = new LinkedHashMap<>();
        try {
            // The type argument is never read: files always come from data/minecraft/, so
            // CLIENT_RESOURCES also lists data files, whereas Minecraft's packs read assets/ for
            // client resources.
            Enumeration<URL> roots = VanillaPackResources.class.getClassLoader().getResources(ROOT + folder);
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("jar")) {
                    JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        String name = e.nextElement().getName();
                        if (name.startsWith(ROOT + folder + "/") && !name.endsWith("/")) {
                            out.put(Identifier.withDefaultNamespace(name.substring(ROOT.length())),
                                    VanillaPackResources.class.getClassLoader().getResource(name));
                        }
                    }
                } else {
                    Path base = Path.of(root.toURI());
                    try (Stream<Path> files = Files.walk(base)) {
                        for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                            String rel = folder + "/" + base.relativize(p).toString().replace('\\', '/');
                            out.put(Identifier.withDefaultNamespace(rel), p.toUri().toURL());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    public InputStream open(Identifier id) throws IOException {
        InputStream in = VanillaPackResources.class.getClassLoader().getResourceAsStream("data/" + id.getNamespace() + "/" + id.getPath());
        if (in == null) throw new IOException("No data file " + id);
        return in;
    }
}
