// Stand-in for Fabric API's key mapping registration.
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    public static KeyMapping registerKeyMapping(KeyMapping key) {
        // Duplicate names are added here; Fabric API throws on them.
        KeyMapping.ALL.add(key);
        return key;
    }
}
