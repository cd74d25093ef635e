// Stand-in for Minecraft's dye colours: the 16 colours, each named as in block and item ids.
package net.minecraft.world.item;

import java.util.Locale;

public enum DyeColor {
    WHITE, ORANGE, MAGENTA, LIGHT_BLUE, YELLOW, LIME, PINK, GRAY,
    LIGHT_GRAY, CYAN, PURPLE, BLUE, BROWN, GREEN, RED, BLACK;

    /** The colour's name in ids, e.g. "light_blue". */
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
