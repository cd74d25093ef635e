// Stand-in host: the part of a Fabric client that starts the mod and runs the game. Calls the
// mod's entrypoints from fabric.mod.json, fires CLIENT_STARTED, runs the client thread at 20
// ticks a second, and takes the player's input as console verbs (one a line on standard input,
// see the README). Loaded through host.boot.Launcher's class loader, so the mod's mixins apply.
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.WorldData;

public final class Host {
    private static final long TICK_MS = 50;

    private static Minecraft mc;
    private static volatile long ticks;
    /** Whether the server answers operator commands (/seed, /locate). */
    static volatile boolean op = true;

    private Host() {}

    public static void main(String[] args) throws Exception {
        start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.equals("quit")) break;
            try {
                command(line);
            } catch (RuntimeException e) {
                System.out.println("[Host] " + line + ": " + e);
            }
        }
        System.out.println("[Host] Quit.");
        System.exit(0);
    }

    /** Starts the game once: the entrypoints, CLIENT_STARTED, then the client thread. */
    public static synchronized void start() throws Exception {
        if (mc != null) return;
        mc = new Minecraft();
        List<String> main = new ArrayList<>(), client = new ArrayList<>();
        Enumeration<URL> mods = Host.class.getClassLoader().getResources("fabric.mod.json");
        while (mods.hasMoreElements()) {
            try (Reader r = new InputStreamReader(mods.nextElement().openStream(), StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                JsonObject entry = json.getAsJsonObject("entrypoints");
                System.out.println("[Host] Loading mod " + json.get("id").getAsString());
                if (entry == null) continue;
                if (entry.has("main")) entry.getAsJsonArray("main").forEach(e -> main.add(e.getAsString()));
                if (entry.has("client")) entry.getAsJsonArray("client").forEach(e -> client.add(e.getAsString()));
            }
        }
        for (String name : main) ((ModInitializer) instance(name)).onInitialize();
        for (String name : client) ((ClientModInitializer) instance(name)).onInitializeClient();
        Thread thread = new Thread(Host::loop, "Render thread");
        thread.setDaemon(true);
        thread.start();
        onClient(() -> {
            ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(mc);
            return null;
        });
        System.out.println("[Host] Client started.");
    }

    private static Object instance(String name) throws ReflectiveOperationException {
        return Class.forName(name, true, Host.class.getClassLoader()).getDeclaredConstructor().newInstance();
    }

    private static void loop() {
        long next = System.currentTimeMillis();
        while (true) {
            try {
                mc.runTick();
            } catch (RuntimeException | LinkageError e) {
                System.out.println("[Host] Tick failed: " + e);
                e.printStackTrace(System.out);
            }
            ticks++;
            next += TICK_MS;
            long sleep = next - System.currentTimeMillis();
            if (sleep > 0) {
                try {
                    Thread.sleep(sleep);
                } catch (InterruptedException e) {
                    return;
                }
            } else {
                next = System.currentTimeMillis();
            }
        }
    }

    /** Runs the task on the client thread and waits for its answer. */
    public static <T> T onClient(Callable<T> task) throws Exception {
        CompletableFuture<T> done = new CompletableFuture<>();
        mc.execute(() -> {
            try {
                done.complete(task.call());
            } catch (Throwable t) {
                done.completeExceptionally(t);
            }
        });
        try {
            return done.get();
        } catch (ExecutionException e) {
            throw e.getCause() instanceof Exception ex ? ex : new RuntimeException(e.getCause());
        }
    }

    /** Waits until the client thread has run this many more ticks. */
    public static void waitTicks(long n) throws InterruptedException {
        long until = ticks + n;
        while (ticks < until) Thread.sleep(5);
    }

    /** Carries out one console verb. */
    public static void command(String line) throws Exception {
        String[] w = line.split("\\s+");
        switch (w[0]) {
            case "wait" -> waitTicks(Long.parseLong(w[1]));
            case "join" -> onClient(() -> join(Long.parseLong(w[1]), null));
            case "connect" -> onClient(() -> join(Long.parseLong(w[2]), new ServerData("Server", w[1])));
            case "op" -> op = w[1].equals("on");
            case "key" -> onClient(() -> key(w[1]));
            case "screen" -> onClient(() -> {
                System.out.println("[Screen] " + (mc.screen == null ? "none" : mc.screen.getTitle().getString()));
                return null;
            });
            case "chatlog" -> onClient(() -> {
                mc.gui.getChat().shownLines().forEach(l -> System.out.println("[Chatlog] " + l));
                return null;
            });
            case "goto" -> onClient(() -> {
                mc.player.setPos(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
                return null;
            });
            case "hold" -> onClient(() -> {
                Identifier id = Identifier.parse(w[1]);
                mc.player.getInventory().setItem(mc.player.getInventory().getSelectedSlot(),
                        new ItemStack(Items.register(id.getPath())));
                return null;
            });
            case "slot" -> onClient(() -> {
                mc.player.getInventory().setSelectedSlot(Integer.parseInt(w[1]));
                return null;
            });
            default -> System.out.println("[Host] Unknown verb: " + w[0]);
        }
    }

    private static Void join(long seed, ServerData server) {
        if (mc.level != null) leave();
        RegistryAccess registries = new RegistryAccess.ImmutableRegistryAccess(java.util.stream.Stream.empty());
        Map<ResourceKey<Level>, ServerLevel> levels = new HashMap<>();
        for (ResourceKey<Level> dim : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(dim, new ServerLevel(dim, registries, seed));
        }
        WorldData data = new WorldData("World " + seed);
        IntegratedServer integrated = server == null ? new IntegratedServer(data, levels) : null;
        ClientLevel level = new ClientLevel(Level.OVERWORLD, registries);
        LocalPlayer player = new LocalPlayer(level);
        player.setPos(0.5, 80, 0.5);
        mc.setWorld(integrated, server, level, player);
        System.out.println("[Host] Joined " + (server == null ? data.getLevelName() : server.ip));
        return null;
    }

    private static void leave() {
        mc.setScreen(null);
        mc.setWorld(null, null, null, null);
    }

    private static Void key(String name) {
        int code = InputConstants.codeOf(name);
        if (code == InputConstants.KEY_ESCAPE && mc.screen != null) mc.screen.onClose();
        else KeyMapping.click(code);
        return null;
    }
}
