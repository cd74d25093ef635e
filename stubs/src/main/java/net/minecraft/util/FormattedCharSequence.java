// Stand-in for Minecraft's formatted text run: one line of text, § codes included.
package net.minecraft.util;

public record FormattedCharSequence(String text) {
    public static final FormattedCharSequence EMPTY = new FormattedCharSequence("");
}
