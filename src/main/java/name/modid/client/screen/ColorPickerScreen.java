/*
 * Shows a colour chooser made of a hue/saturation wheel, a brightness bar and a hex text field,
 * all editing one shared HSV state (hue, sat, val). Mouse presses in pick decide whether the wheel
 * or the bar is being dragged, and later drags keep editing that same control. Edits made with the
 * mouse push a new hex string through syncHex, while typed hex flows back through setRgb. Done
 * hands the packed RGB of the current HSV to the callback and returns to the parent screen; Cancel
 * and onClose return without calling it.
 */
package name.modid.client.screen;

import java.util.Locale;
import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Colour-wheel picker — a HSV hue/saturation wheel, a brightness bar, a hex
 * field, and an old-vs-new swatch compare. Returns the packed RGB to an
 * IntConsumer on "Done".
 */
public class ColorPickerScreen extends Screen implements VeinSimScreen {

    private final Screen parent;
    private final String what;
    private final int original;
    private final int fallback;
    private final java.util.function.IntConsumer onPick;

    /**
     * Stored as HSV, not RGB, so the wheel marker and brightness bar can be read and moved
     * directly; rgb() derives the colour on demand.
     */
    private float hue, sat, val; // each 0..1

    private EditBox hexBox;
    /**
     * Set only while syncHex writes the box, so the responder skips re-parsing text it just
     * produced.
     */
    private boolean updatingHex;

    public ColorPickerScreen(Screen parent, String what, int current, int fallback,
                             java.util.function.IntConsumer onPick) {
        super(Component.literal("Pick a colour"));
        this.parent = parent;
        this.what = what;
        // Masking keeps only the low 24 bits, dropping any alpha byte, so the Old swatch and the
        // Default button work on plain RGB.
        this.original = current & 0xFFFFFF;
        this.fallback = fallback & 0xFFFFFF;
        this.onPick = onPick;
        setRgb(original);
        GuiScaleLock.apply();
    }

    private static final int WHEEL_R = 52;     // wheel radius (px)
    private static final int CELL = 2;   // wheel cell size
    private static final int BAR_W = 14;

    private int wheelX, wheelY, barX;

    @Override
    protected void init() {
        int cx = width / 2;
        int top = 34;
        wheelX = cx - 40;
        wheelY = top + WHEEL_R;
        // Leaves a BAR_W-wide gap between the wheel's right edge and the brightness bar.
        barX = wheelX + WHEEL_R + BAR_W;

        int rightX = barX + BAR_W + 14;
        hexBox = new EditBox(this.font, rightX, top + 50, 70, 18, Component.literal("Hex"));
        // Seven characters fit an optional '#' plus six hex digits.
        hexBox.setMaxLength(7);
        hexBox.setValue(hex());
        hexBox.setResponder(text -> {
            if (updatingHex) return;
            String t = text.startsWith("#") ? text.substring(1) : text;
            // Partial input is ignored until exactly six digits are present, and bad digits are
            // swallowed, so typing never throws or resets the colour midway.
            if (t.length() == 6) {
                try { setRgb(Integer.parseInt(t, 16)); } catch (NumberFormatException ignored) {}
            }
        });
        this.addRenderableWidget(hexBox);

        int by = wheelY + WHEEL_R + 14;
        int bw = 70;
        this.addRenderableWidget(Button.builder(Component.literal("Default"), b -> {
            setRgb(fallback);
            syncHex();
        }).bounds(cx - bw - bw / 2 - 6, by, bw, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("§aDone"), b -> {
            onPick.accept(rgb());
            close();
        }).bounds(cx - bw / 2, by, bw, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> close()).bounds(cx + bw / 2 + 6, by, bw, 20).build());
    }

    private void close() { Minecraft.getInstance().setScreenAndShow(parent); }

    @Override public void onClose() { close(); }

    private int rgb() { return hsv(hue, sat, val); }

    private void setRgb(int rgb) {
        float r = ((rgb >> 16) & 0xFF) / 255f;
        float g = ((rgb >> 8) & 0xFF) / 255f;
        float b = (rgb & 0xFF) / 255f;
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float d = max - min;
        float h = 0;
        if (d > 0) {
            // Red is tested first, so ties such as magenta (r = b = 1, g = 0) give (0 - 1) / 1 % 6
            // = -1, then -1/6 ≈ -0.167, wrapped below to 0.833.
            if (max == r) h = ((g - b) / d) % 6;
            else if (max == g) h = (b - r) / d + 2;
            else h = (r - g) / d + 4;
            h /= 6;
            if (h < 0) h += 1;
        }
        hue = h;
        // Black has max 0, so saturation is forced to 0 rather than dividing by zero.
        sat = max == 0 ? 0 : d / max;
        val = max;
    }

    static int hsv(float h, float s, float v) {
        float c = v * s;
        // Scales hue to a sector 0..6; for h = 0.833, hp = 5.0 falls to the default case with x =
        // c, giving r = b = c, magenta again.
        float hp = (h % 1f) * 6f;
        float x = c * (1 - Math.abs((hp % 2) - 1));
        float r = 0, g = 0, b = 0;
        switch ((int) hp) {
            case 0 -> { r = c; g = x; }
            case 1 -> { r = x; g = c; }
            case 2 -> { g = c; b = x; }
            case 3 -> { g = x; b = c; }
            case 4 -> { r = x; b = c; }
            default -> { r = c; b = x; }
        }
        // Adding m lifts every channel by the same amount so the largest one reaches v.
        float m = v - c;
        int R = Math.round((r + m) * 255), G = Math.round((g + m) * 255), B = Math.round((b + m) * 255);
        return (R << 16) | (G << 8) | B;
    }

    private String hex() { return String.format(Locale.ROOT, "#%06X", rgb()); }

    private void syncHex() { updatingHex = true; hexBox.setValue(hex()); updatingHex = false; }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (pick(event.x(), event.y(), true)) return true;
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        // Dragging continues the control chosen at press time even when the pointer leaves it.
        if (dragging != 0) { pick(event.x(), event.y(), false); return true; }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) { dragging = 0; return super.mouseReleased(event); }

    private int dragging; // 0 none, 1 wheel, 2 bar

    private boolean pick(double mx, double my, boolean press) {
        double dx = mx - wheelX, dy = my - wheelY;
        boolean onWheel = dx * dx + dy * dy <= WHEEL_R * WHEEL_R;
        boolean onBar = mx >= barX && mx < barX + BAR_W && my >= wheelY - WHEEL_R - 2 && my <= wheelY + WHEEL_R + 2;
        // The choice is fixed only on a press; the wheel wins where both regions overlap.
        if (press) dragging = onWheel ? 1 : (onBar ? 2 : 0);

        if (dragging == 1) {
            // atan2 gives -π..π; dividing by 2π, adding 1 and taking % 1 maps it to 0..1. Screen y
            // grows downward, so hue runs clockwise, matching the marker drawn with cos/sin.
            hue = (float) ((Math.atan2(dy, dx) / (2 * Math.PI) + 1) % 1);
            // Saturation is clamped so a drag outside the circle pins it to the rim.
            sat = (float) Math.min(1, Math.sqrt(dx * dx + dy * dy) / WHEEL_R);
            syncHex();
            return true;
        }
        if (dragging == 2) {
            // The bar top is brightness 1 and the bottom 0; a click at wheelY gives 1 - 52/104 =
            // 0.5, and values past either end are clamped.
            val = (float) Math.max(0, Math.min(1, 1 - (my - (wheelY - WHEEL_R)) / (2.0 * WHEEL_R)));
            syncHex();
            return true;
        }
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
        extractMenuBackground(g);
        g.centeredText(this.font, Component.literal("§lColour for " + what), this.width / 2, 12, 0xFFFFFFFF);

        // Wheel cells
        for (int y = -WHEEL_R; y < WHEEL_R; y += CELL) {
            for (int x = -WHEEL_R; x < WHEEL_R; x += CELL) {
                // Sample the cell centre so edge cells are included only when their centre lies
                // inside WHEEL_R.
                double cx = x + CELL / 2.0, cy = y + CELL / 2.0;
                double d = Math.sqrt(cx * cx + cy * cy);
                if (d > WHEEL_R) continue;
                float h = (float) ((Math.atan2(cy, cx) / (2 * Math.PI) + 1) % 1);
                float s = (float) Math.min(1, d / WHEEL_R);
                int c = hsv(h, s, val);
                // Opaque alpha is OR-ed in because hsv returns only 24-bit RGB.
                g.fill(wheelX + x, wheelY + y, wheelX + x + CELL, wheelY + y + CELL, 0xFF000000 | c);
            }
        }
        // Hue/sat marker
        int markerX = wheelX + (int) Math.round(Math.cos(hue * 2 * Math.PI) * sat * WHEEL_R);
        int markerY = wheelY + (int) Math.round(Math.sin(hue * 2 * Math.PI) * sat * WHEEL_R);
        g.outline(markerX - 3, markerY - 3, 7, 7, 0xFF000000);
        g.outline(markerX - 2, markerY - 2, 5, 5, 0xFFFFFFFF);

        // Brightness bar
        g.fillGradient(barX, wheelY - WHEEL_R, barX + BAR_W, wheelY + WHEEL_R, 0xFF000000 | hsv(hue, sat, 1f), 0xFF000000);
        g.outline(barX - 1, wheelY - WHEEL_R - 1, BAR_W + 2, 2 * WHEEL_R + 2, 0xFF808080);
        int vy = wheelY - WHEEL_R + Math.round((1 - val) * 2 * WHEEL_R);
        g.fill(barX - 3, vy - 1, barX + BAR_W + 3, vy + 1, 0xFFFFFFFF);

        // Old vs new swatches
        int sx = barX + BAR_W + 14, sy = wheelY - WHEEL_R;
        g.text(this.font, "§7New", sx, sy, 0xFFFFFFFF);
        g.fill(sx, sy + 10, sx + 32, sy + 30, 0xFF000000 | rgb());
        g.text(this.font, "§7Old", sx + 38, sy, 0xFFFFFFFF);
        g.fill(sx + 38, sy + 10, sx + 70, sy + 30, 0xFF000000 | original);
        g.text(this.font, "§7Hex", sx, sy + 40, 0xFFFFFFFF);

        // Called last so the widgets draw over the wheel and swatches.
        super.extractRenderState(g, mx, my, delta);
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
