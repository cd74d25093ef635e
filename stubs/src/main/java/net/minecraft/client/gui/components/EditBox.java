// Stand-in for Minecraft's text field: a value typed at its end, with hint, limit and responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private static final int KEY_BACKSPACE = 259;

    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        if (value.length() > maxLength) value = value.substring(0, maxLength);
        boolean changed = !value.equals(this.value);
        this.value = value;
        if (changed && responder != null) responder.accept(value);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value);
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    /** The cursor is always at the end already. */
    public void moveCursorToEnd(boolean select) {
    }

    /** The value; while empty, the hint (else the label) in brackets. */
    @Override
    protected String label() {
        return value.isEmpty() ? "[" + (hint != null ? hint : getMessage()).getString() + "]" : value;
    }

    /**
     * Typed characters are only ever appended at the end, because this stub keeps no cursor;
     * Minecraft's real text field inserts them at the cursor and replaces any selection.
     */
    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!isFocused() || !active || !visible) return false;
        if (Character.isISOControl(event.codepoint())) return false;
        String next = value + Character.toString(event.codepoint());
        if (next.length() <= maxLength) setValue(next);
        return true;
    }

    /**
     * Only backspace is handled here, and it always deletes the last code point; the real text
     * field also handles the delete, arrow, home, end and selection keys.
     */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!isFocused() || !active || !visible || event.key() != KEY_BACKSPACE) return false;
        if (!value.isEmpty()) setValue(value.substring(0, value.offsetByCodePoints(value.length(), -1)));
        return true;
    }
}
