// Stand-in for the player at the open screen: prints it, and clicks, types, scrolls, presses keys.
package host;

import java.util.List;
import java.util.Locale;
import java.util.function.BiPredicate;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

public final class ScreenConsole {
    private ScreenConsole() {}

    /** Renders the screen once and prints its title, the widgets drawn, then the text drawn. */
    public static void print(Screen screen) {
        if (screen == null) {
            System.out.println("[Screen] none");
            return;
        }
        GuiGraphicsExtractor g = new GuiGraphicsExtractor();
        screen.extractRenderState(g, -1, -1, 0f);
        System.out.println("[Screen] " + plain(screen.getTitle().getString()));
        for (String w : g.widgets()) System.out.println("[Widget] " + plain(w));
        for (String t : g.texts()) System.out.println("[Text] " + plain(t));
    }

    /** Clicks, at its centre, the first active visible widget whose label (see names) is the given
     *  one, else starts with it, else contains it (ignoring case). */
    public static boolean click(Screen screen, String label) {
        if (screen == null) return false;
        String want = label.trim().toLowerCase(Locale.ROOT);
        List<BiPredicate<String, String>> tests =
                List.of(String::equals, String::startsWith, String::contains);
        for (BiPredicate<String, String> test : tests) {
            for (AbstractWidget w : List.copyOf(screen.children())) {
                if (!w.active || !w.visible) continue;
                if (names(w).stream().noneMatch(n -> test.test(n, want))) continue;
                MouseButtonEvent event = new MouseButtonEvent(w.getX() + w.getWidth() / 2.0,
                        w.getY() + w.getHeight() / 2.0, 0);
                screen.mouseClicked(event, false);
                screen.mouseReleased(event);
                return true;
            }
        }
        return false;
    }

    /** Types the text, a character at a time, into the focused text field (else the first). */
    public static void type(Screen screen, String text) {
        if (screen == null) return;
        text.codePoints().forEach(c -> {
            if (!(screen.getFocused() instanceof EditBox)) {
                screen.children().stream().filter(w -> w instanceof EditBox).findFirst()
                        .ifPresent(screen::setFocused);
            }
            screen.charTyped(new CharacterEvent(c));
        });
    }

    /** Wheel notches at the screen's centre, one event each; positive is up. */
    public static void scroll(Screen screen, int amount) {
        if (screen == null) return;
        for (int i = 0; i < Math.abs(amount); i++) {
            screen.mouseScrolled(screen.width / 2.0, screen.height / 2.0, 0, Integer.signum(amount));
        }
    }

    /** A key pressed on the screen: it decides, Escape closing it by default. */
    public static void key(Screen screen, int keyCode) {
        if (screen != null) screen.keyPressed(new KeyEvent(keyCode));
    }

    /** What a widget answers to: its label; a text field also its value; an unlabelled widget its
     *  tooltip. */
    private static List<String> names(AbstractWidget w) {
        String label = w.getMessage().getString();
        if (label.isBlank() && w.getTooltip() != null) label = w.getTooltip().message().getString();
        List<String> names = w instanceof EditBox box ? List.of(label, box.getValue()) : List.of(label);
        return names.stream().map(n -> plain(n).trim().toLowerCase(Locale.ROOT)).toList();
    }

    private static String plain(String s) {
        return s.replaceAll("§.", "");
    }
}
