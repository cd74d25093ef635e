// Stand-in for Minecraft's font: every character 6 pixels wide (§ codes take none), lines 9 high.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    private static final int CHAR_WIDTH = 6;

    public final int lineHeight = 9;

    /**
     * Bold text measures the same as plain here, whereas Minecraft's font adds a pixel to each
     * bold glyph.
     */
    public int width(String text) {
        String plain = text.replaceAll("§.", "");
        return plain.codePointCount(0, plain.length()) * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    /** Word-wraps the text into lines at most maxWidth pixels wide; a too-long word is cut. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String para : text.getString().split("\n", -1)) {
            String line = "";
            for (String word : para.split(" ")) {
                String joined = line.isEmpty() ? word : line + " " + word;
                if (width(joined) <= maxWidth) {
                    line = joined;
                    continue;
                }
                if (!line.isEmpty()) lines.add(new FormattedCharSequence(line));
                line = word;
                while (width(line) > maxWidth && line.length() > 1) {
                    int cut = line.length() - 1;
                    while (cut > 1 && width(line.substring(0, cut)) > maxWidth) cut--;
                    lines.add(new FormattedCharSequence(line.substring(0, cut)));
                    line = line.substring(cut);
                }
            }
            lines.add(new FormattedCharSequence(line));
        }
        return lines;
    }
}
