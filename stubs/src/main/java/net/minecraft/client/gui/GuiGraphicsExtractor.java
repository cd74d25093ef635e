// Stand-in for Minecraft's GUI draw list: records the text and widget labels drawn, in order.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    private final List<String> texts = new ArrayList<>();
    private final List<String> widgets = new ArrayList<>();

    public void text(Font font, String text, int x, int y, int color) {
        texts.add(text);
    }

    public void text(Font font, Component text, int x, int y, int color) {
        texts.add(text.getString());
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color) {
        texts.add(text.text());
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        texts.add(text.getString());
    }

    /**
     * Fills, outlines and items are dropped here, where Minecraft's puts them in the frame.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
    }

    public void outline(int x, int y, int width, int height, int color) {
    }

    public void item(ItemStack stack, int x, int y) {
    }

    /** A widget drawn: its label as the host shows it. */
    public void widget(String label) {
        widgets.add(label);
    }

    /** The text drawn, in order. */
    public List<String> texts() {
        return texts;
    }

    /** The widget labels drawn, in order. */
    public List<String> widgets() {
        return widgets;
    }
}
