// Stand-in for Minecraft's resource manager: data files by identifier.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.resources.Identifier;

public interface ResourceManager {
    Optional<Resource> getResource(Identifier id);

    /** The files under a folder whose identifier passes the filter. */
    Map<Identifier, Resource> listResources(String folder, Predicate<Identifier> filter);
}
