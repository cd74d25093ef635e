package name.modid.client.screen;

import net.minecraft.client.Minecraft;

/**
 * Holds VeinSim's screens at a fixed GUI scale. The player's own scale is
 * saved first and put back once no VeinSim screen is open any more.
 */
public final class GuiScaleLock {

    private static final int TARGET_SCALE = 3;

    private static Integer saved;

    private GuiScaleLock() {}

    /** Turns the VeinSim scale on. A no-op when it already is on, or when the
     * player's scale already is the target. */
    public static void apply() {
        if (saved != null) return;
        Minecraft mc = Minecraft.getInstance();
        int current = mc.options.guiScale().get();
        if (current == TARGET_SCALE) return;
        saved = current;
        mc.options.guiScale().set(TARGET_SCALE);
        mc.resizeGui();
    }

    /** Puts the player's own scale back. */
    public static void restore() {
        if (saved == null) return;
        Minecraft mc = Minecraft.getInstance();
        int restoring = saved;
        saved = null;
        mc.options.guiScale().set(restoring);
        mc.resizeGui();
    }

    /** Restores the player's scale as soon as the open screen is no longer a
     * VeinSim one. */
    public static void tick() {
        if (saved == null) return;
        if (!(Minecraft.getInstance().screen instanceof VeinSimScreen)) restore();
    }
}
