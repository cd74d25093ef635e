// Stand-in for Minecraft's tag loading. The stand-in's data holds no tags, so each registry's
// pending tags are empty and its lookup is the registry itself.
package net.minecraft.tags;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.packs.resources.ResourceManager;

public final class TagLoader {
    public static List<Registry.PendingTags<?>> loadTagsForExistingRegistries(ResourceManager rm, RegistryAccess access) {
        // Ignores rm, unlike Minecraft: no tags are read.
        return access.registries().<Registry.PendingTags<?>>map(e -> new Registry.PendingTags<>(e.value())).toList();
    }

    public static List<HolderLookup.RegistryLookup<?>> buildUpdatedLookups(RegistryAccess access, List<Registry.PendingTags<?>> tags) {
        return access.registries().<HolderLookup.RegistryLookup<?>>map(RegistryAccess.RegistryEntry::value).toList();
    }
}
