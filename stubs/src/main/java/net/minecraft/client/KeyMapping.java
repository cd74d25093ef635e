// Stand-in for Minecraft's key mapping: a key code, a category and the presses not yet consumed.
package net.minecraft.client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    /** Every registered mapping. */
    public static final List<KeyMapping> ALL = new CopyOnWriteArrayList<>();

    private final String name;
    private final Category category;
    private InputConstants.Key key;
    private int clickCount;

    /**
     * Unlike Minecraft's, this constructor does not list the mapping in ALL; only KeyMappingHelper
     * does.
     */
    public KeyMapping(String name, int keyCode, Category category) {
        this.name = name;
        this.category = category;
        this.key = InputConstants.Type.KEYSYM.getOrCreate(keyCode);
    }

    /** A press of the key reaches every mapping bound to it. */
    public static void click(int keyCode) {
        for (KeyMapping m : ALL) {
            if (m.key.getValue() == keyCode) m.clickCount++;
        }
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** Binds the mapping to another key. */
    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public Component getTranslatedKeyMessage() {
        return key.getDisplayName();
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
