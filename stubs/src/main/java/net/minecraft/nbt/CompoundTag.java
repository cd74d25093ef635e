// Stand-in for Minecraft's compound tag: named string values, as a template's block data holds
// them.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag {
    /**
     * Holds only strings; Minecraft's holds any tag.
     */
    private final Map<String, String> values = new LinkedHashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public String getStringOr(String key, String fallback) {
        return values.getOrDefault(key, fallback);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
