// Stand-in for Mojang's input constants: GLFW key codes and their display names.
package com.mojang.blaze3d.platform;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;

public final class InputConstants {
    public static final int KEY_V = 86;
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_ENTER = 257;
    public static final int KEY_TAB = 258;
    public static final int KEY_BACKSPACE = 259;

    private static final Map<String, Integer> NAMED = Map.of("ESCAPE", KEY_ESCAPE, "ENTER", KEY_ENTER,
            "TAB", KEY_TAB, "BACKSPACE", KEY_BACKSPACE);

    /** The key code for a name such as V, 7 or ESCAPE; -1 when there is none. */
    public static int codeOf(String name) {
        String n = name.toUpperCase(java.util.Locale.ROOT);
        if (n.length() == 1 && (Character.isLetterOrDigit(n.charAt(0)))) return n.charAt(0);
        return NAMED.getOrDefault(n, -1);
    }

    public enum Type {
        KEYSYM;

        private final Map<Integer, Key> keys = new ConcurrentHashMap<>();

        public Key getOrCreate(int code) {
            return keys.computeIfAbsent(code, Key::new);
        }
    }

    public static final class Key {
        private final int code;

        Key(int code) {
            this.code = code;
        }

        public int getValue() {
            return code;
        }

        /**
         * Gives literal text such as ESCAPE or V, or "Key " and the code outside printable ASCII,
         * where Minecraft's key gives translated text from its key.keyboard name or from the
         * keyboard layout.
         */
        public Component getDisplayName() {
            for (Map.Entry<String, Integer> e : NAMED.entrySet()) {
                if (e.getValue() == code) return Component.literal(e.getKey());
            }
            return Component.literal(code >= 32 && code < 127 ? String.valueOf((char) code) : "Key " + code);
        }
    }
}
