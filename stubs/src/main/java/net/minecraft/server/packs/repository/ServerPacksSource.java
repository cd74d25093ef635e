// Stand-in for Minecraft's source of the built-in data pack.
package net.minecraft.server.packs.repository;

import net.minecraft.server.packs.VanillaPackResources;

public final class ServerPacksSource {
    public static VanillaPackResources createVanillaPackSource() {
        return new VanillaPackResources();
    }
}
