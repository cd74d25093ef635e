// Stand-in for Minecraft's resource manager over several packs (later packs win).
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.VanillaPackResources;

public class MultiPackResourceManager implements ResourceManager {
    private final PackType type;
    private final List<VanillaPackResources> packs;

    public MultiPackResourceManager(PackType type, List<VanillaPackResources> packs) {
        this.type = type;
        this.packs = packs;
    }

    @Override
    public Optional<Resource> getResource(Identifier id) {
        int slash = id.getPath().lastIndexOf('/');
        String folder = slash < 0 ? "" : id.getPath().substring(0, slash);
        return Optional.ofNullable(listResources(folder, id::equals).get(id));
    }

    @Override
    public Map<Identifier, Resource> listResources(String folder, Predicate<Identifier> filter) {
        Map<Identifier, Resource> out = new LinkedHashMap<>();
        for (VanillaPackResources pack : packs) {
            for (Map.Entry<Identifier, URL> e : pack.listResources(type, folder).entrySet()) {
                if (filter.test(e.getKey())) out.put(e.getKey(), new Resource(e.getValue()));
            }
        }
        return out;
    }
}
