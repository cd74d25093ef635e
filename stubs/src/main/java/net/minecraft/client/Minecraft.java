// Stand-in for Minecraft's client: the world joined, the open screen, the chat, the clipboard,
// and the client thread's task queue. The host (host.Host) drives its ticks.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;

public class Minecraft {
    /** The window's size in pixels; the GUI is this divided by the GUI scale. */
    private static final int WINDOW_WIDTH = 1280;
    private static final int WINDOW_HEIGHT = 720;

    private static Minecraft instance;

    public final Options options = new Options();
    public final Gui gui = new Gui();
    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;

    private final User user = new User("Player");
    private IntegratedServer singleplayerServer;
    private ServerData currentServer;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile Thread gameThread;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Runs the task on the client thread: now when called from it, else at the next tick. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == gameThread) task.run();
        else tasks.add(task);
    }

    public boolean isSameThread() {
        return Thread.currentThread() == gameThread;
    }

    public void setScreen(Screen next) {
        // Null only closes here; Minecraft would open its title screen when no level is loaded.
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(this, guiWidth(), guiHeight());
    }

    /** Opens the screen (null closes it) as setScreen does. */
    public void setScreenAndShow(Screen next) {
        setScreen(next);
    }

    public void resizeGui() {
        if (screen != null) screen.init(this, guiWidth(), guiHeight());
    }

    public int getGuiScale() {
        int scale = options.guiScale().get();
        // Automatic (0) is taken as 2 here, not worked out from the window size as in Minecraft.
        return scale == 0 ? 2 : scale;
    }

    private int guiWidth() {
        return WINDOW_WIDTH / getGuiScale();
    }

    private int guiHeight() {
        return WINDOW_HEIGHT / getGuiScale();
    }

    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public boolean hasSingleplayerServer() {
        return singleplayerServer != null;
    }

    public ServerData getCurrentServer() {
        return currentServer;
    }

    /** The connection to the server, while in a world. */
    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public User getUser() {
        return user;
    }

    /** Enters a world (or leaves it, with nulls): the host's join and disconnect. */
    public void setWorld(IntegratedServer server, ServerData data, ClientLevel level, LocalPlayer player) {
        this.singleplayerServer = server;
        this.currentServer = data;
        this.level = level;
        this.player = player;
    }

    /** One client tick: the tasks queued before it began (later ones wait for the next tick), the
     *  HUD and level time, the end-of-tick event, then a frame of the open screen. */
    public void runTick() {
        gameThread = Thread.currentThread();
        for (int n = tasks.size(); n > 0; n--) tasks.poll().run();
        gui.tick();
        if (level != null) level.tickTime();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        if (screen != null) screen.extractRenderState(new GuiGraphicsExtractor(), -1, -1, 0f);
    }
}
