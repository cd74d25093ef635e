// Stand-in host: the part of a Fabric client that starts the mod and runs the game. Calls the
// mod's entrypoints from fabric.mod.json, fires CLIENT_STARTED, runs the client thread at 20
// ticks a second, and takes the player's input as console verbs (one a line on standard input,
// see the README). The world joined has a server (HostServer) that answers the player's commands.
// Loaded through host.boot.Launcher's class loader, so the mod's mixins apply.
package host;

import java.io.BufferedReader;
import java.io.IOException;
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
import com.mojang.serialization.MapCodec;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ShapeRenderer;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.fog.FogRenderer;
import net.minecraft.client.renderer.item.properties.conditional.ConditionalItemModelProperties;
import net.minecraft.client.renderer.item.properties.conditional.ConditionalItemModelProperty;
import net.minecraft.client.renderer.item.properties.numeric.CompassAngleState;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.WorldData;

public final class Host {
    private static final long TICK_MS = 50;
    /** Chunks loaded around the player, in each direction. */
    private static final int VIEW = 5;
    /** How far the world is drawn, in blocks; the fog is set up for it. */
    private static final float RENDER_DISTANCE_BLOCKS = 192;

    private static Minecraft mc;
    private static volatile long ticks;
    /** Whether the server answers operator commands (/seed, /locate, /tp). */
    static volatile boolean op = true;
    private static RegistryAccess registries;
    /** The server's dimensions; the one the player is in. */
    private static Map<ResourceKey<Level>, HostWorld> worlds = Map.of();
    private static HostWorld world;
    /** The server of the world joined; null outside a world. */
    private static volatile HostServer server;
    /** Whether the server hides buried ores (a server joined by address does). */
    private static boolean hidesOres;

    private Host() {}

    public static void main(String[] args) throws Exception {
        start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.equals("quit")) {
                try {
                    onClient(() -> {
                        if (mc.level != null) leave();
                        return null;
                    });
                } catch (Exception e) {
                    System.out.println("[Host] quit: " + e);
                }
                break;
            }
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
                // Each entrypoint is read as a class name and built through its no-argument
                // constructor; Fabric Loader also accepts Class::member references and objects
                // naming a language adapter, which fail here.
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
                receive();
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
        if (line.startsWith("/")) {
            onClient(() -> sendCommand(line.substring(1)));
            return;
        }
        String[] w = line.split("\\s+");
        switch (w[0]) {
            case "chat" -> onClient(() -> sendChat(line.substring("chat".length()).strip()));
            case "wait" -> waitTicks(Long.parseLong(w[1]));
            case "join" -> onClient(() -> join(Long.parseLong(w[1]), null));
            case "connect" -> onClient(() -> join(Long.parseLong(w[2]), new ServerData("Server", w[1])));
            case "op" -> op = w[1].equals("on");
            case "key" -> onClient(() -> key(w[1]));
            case "screen" -> onClient(() -> {
                ScreenConsole.print(mc.screen);
                return null;
            });
            case "click" -> onClient(() -> {
                String label = line.substring("click".length()).strip();
                if (mc.screen == null) System.out.println("[Host] No screen open.");
                else if (!ScreenConsole.click(mc.screen, label)) System.out.println("[Host] No widget: " + label);
                return null;
            });
            case "type" -> onClient(() -> {
                if (mc.screen == null) System.out.println("[Host] No screen open.");
                else ScreenConsole.type(mc.screen, line.substring("type".length()).strip());
                return null;
            });
            case "scroll" -> onClient(() -> {
                if (mc.screen == null) System.out.println("[Host] No screen open.");
                else ScreenConsole.scroll(mc.screen, Integer.parseInt(w[1]));
                return null;
            });
            case "chatlog" -> onClient(() -> {
                mc.gui.getChat().shownLines().forEach(l -> System.out.println("[Chatlog] " + l));
                return null;
            });
            case "goto" -> onClient(() -> {
                mc.player.setPos(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
                return loadAround();
            });
            case "dim" -> onClient(() -> dim(switch (w[1]) {
                case "nether" -> Level.NETHER;
                case "end" -> Level.END;
                default -> Level.OVERWORLD;
            }));
            case "break" -> onClient(() -> mine(new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]))));
            case "render" -> onClient(Host::render);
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

    private static Void join(long seed, ServerData data) {
        if (mc.level != null) leave();
        if (registries == null) registries = HostWorld.loadRegistries();
        Map<ResourceKey<Level>, ServerLevel> levels = new HashMap<>();
        worlds = new HashMap<>();
        for (ResourceKey<Level> dim : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            HostWorld w = new HostWorld(dim, registries, seed);
            worlds.put(dim, w);
            levels.put(dim, new ServerLevel(dim, registries, seed, new ServerChunkCache(w.generator)));
        }
        WorldData worldData = new WorldData("World " + seed);
        IntegratedServer integrated = data == null ? new IntegratedServer(worldData, levels) : null;
        hidesOres = data != null;
        world = worlds.get(Level.OVERWORLD);
        HostServer joined = new HostServer(seed, mc.getUser().getName());
        server = joined;
        ClientPacketListener connection = new ClientPacketListener(
                command -> joined.command(command, world, mc.player.blockPosition()), joined::chat);
        ClientLevel level = new ClientLevel(Level.OVERWORLD, registries, world.heights, world.biomes);
        LocalPlayer player = new LocalPlayer(level, connection);
        player.setPos(0.5, world.surfaceY(0, 0), 0.5);
        mc.setWorld(integrated, data, level, player);
        System.out.println("[Host] Joined " + (data == null ? worldData.getLevelName() : data.ip));
        loadAround();
        // Passes null as the packet sender, where Fabric gives JOIN listeners a usable sender.
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, null, mc);
        return null;
    }

    private static void leave() {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(mc.getConnection(), mc);
        mc.setScreen(null);
        unloadAll();
        server = null;
        mc.setWorld(null, null, null, null);
    }

    /** The player sends a command typed in chat, unless a listener keeps it back. */
    private static Void sendCommand(String command) {
        if (mc.getConnection() == null) {
            System.out.println("[Host] Not in a world.");
            return null;
        }
        // Only ALLOW_COMMAND and COMMAND fire here; Fabric also runs MODIFY_COMMAND, which may
        // change the command, and COMMAND_CANCELED when a listener blocks it.
        if (!ClientSendMessageEvents.ALLOW_COMMAND.invoker().allowSendCommandMessage(command)) return null;
        ClientSendMessageEvents.COMMAND.invoker().onSendCommandMessage(command);
        mc.getConnection().sendCommand(command);
        return null;
    }

    /** The player sends a chat message, unless a listener keeps it back. */
    private static Void sendChat(String message) {
        if (mc.getConnection() == null) {
            System.out.println("[Host] Not in a world.");
            return null;
        }
        // Only ALLOW_CHAT and CHAT fire here; Fabric also runs MODIFY_CHAT, which may change the
        // message, and CHAT_CANCELED when a listener blocks it.
        if (!ClientSendMessageEvents.ALLOW_CHAT.invoker().allowSendChatMessage(message)) return null;
        ClientSendMessageEvents.CHAT.invoker().onSendChatMessage(message);
        mc.getConnection().sendChat(message);
        return null;
    }

    /**
     * Messages the server sent since the last tick reach the chat; system messages through GAME
     * first. A teleport moves the player to the block's centre, and the chunks around arrive.
     */
    private static void receive() {
        HostServer from = server;
        if (from == null) return;
        for (HostServer.Message m; (m = from.poll()) != null; ) {
            if (m.teleport() != null) {
                mc.player.setPos(m.teleport().getX() + 0.5, m.teleport().getY(), m.teleport().getZ() + 0.5);
                loadAround();
            }
            // System messages go to GAME without ALLOW_GAME or MODIFY_GAME first, and players'
            // chat lines fire no CHAT event, unlike Fabric's receive events.
            if (m.system()) ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(m.text(), false);
            mc.gui.getChat().addMessage(m.text());
        }
    }

    /** Moves the player to another dimension, at the same coordinates. */
    private static Void dim(ResourceKey<Level> dimension) {
        unloadAll();
        world = worlds.get(dimension);
        ClientLevel level = new ClientLevel(dimension, registries, world.heights, world.biomes);
        mc.player.setLevel(level);
        mc.setWorld(mc.getSingleplayerServer(), mc.getCurrentServer(), level, mc.player);
        System.out.println("[Host] In " + dimension.identifier());
        return loadAround();
    }

    /** Loads the chunks in view of the player and unloads those out of it, with their events. */
    private static Void loadAround() {
        int pcx = mc.player.blockPosition().getX() >> 4, pcz = mc.player.blockPosition().getZ() >> 4;
        for (LevelChunk chunk : List.copyOf(mc.level.loadedChunks())) {
            if (Math.abs(chunk.getPos().x() - pcx) > VIEW || Math.abs(chunk.getPos().z() - pcz) > VIEW) unload(chunk);
        }
        for (int cx = pcx - VIEW; cx <= pcx + VIEW; cx++) {
            for (int cz = pcz - VIEW; cz <= pcz + VIEW; cz++) {
                if (mc.level.hasChunk(cx, cz)) continue;
                LevelChunk chunk = world.send(mc.level, cx, cz, hidesOres);
                mc.level.loadChunk(chunk);
                ClientChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(mc.level, chunk);
            }
        }
        return null;
    }

    private static void unloadAll() {
        if (mc.level != null) List.copyOf(mc.level.loadedChunks()).forEach(Host::unload);
    }

    private static void unload(LevelChunk chunk) {
        mc.level.unloadChunk(chunk.getPos().x(), chunk.getPos().z());
        ClientChunkEvents.CHUNK_UNLOAD.invoker().onChunkUnload(mc.level, chunk);
    }

    /** The player mines a block: it becomes air, and blocks it hid from the client are sent. */
    private static Void mine(BlockPos pos) {
        world.setBlock(pos, Blocks.AIR.defaultBlockState());
        mc.level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        for (Direction d : Direction.values()) {
            BlockPos n = pos.offset(d.getStepX(), d.getStepY(), d.getStepZ());
            BlockState real = world.getBlockState(n);
            if (mc.level.isLoaded(n) && mc.level.getBlockState(n) != real) mc.level.setBlock(n, real, 3);
        }
        return null;
    }

    /** Draws one frame of the world and prints the boxes drawn, the held item and the fog. */
    private static Void render() throws IOException {
        // A frame is drawn only when the render verb asks for one, not on every pass of the loop
        // as in Minecraft.
        ShapeRenderer.newFrame();
        WorldRenderContext context = () -> type -> () -> type;
        WorldRenderEvents.LAST.invoker().onLast(context);
        List<ShapeRenderer.Box> boxes = ShapeRenderer.newFrame();
        System.out.println("[Render] " + boxes.size() + " boxes");
        for (ShapeRenderer.Box b : boxes) {
            System.out.printf("[Render] %s %d %d %d #%08x%n", b.renderType(), (int) b.minX(), (int) b.minY(), (int) b.minZ(), b.argb());
        }
        if (mc.player != null) heldItem(mc.player.getInventory().getSelectedItem());
        FogData fog = new FogRenderer().setupFog(RENDER_DISTANCE_BLOCKS);
        System.out.printf("[Render] fog environmental %.1f %.1f render distance %.1f %.1f%n",
                fog.environmentalStart, fog.environmentalEnd, fog.renderDistanceStart, fog.renderDistanceEnd);
        return null;
    }

    /** Prints the held item's name and, from its item model definition, the model drawn for it. */
    private static void heldItem(ItemStack stack) throws IOException {
        if (stack.isEmpty()) {
            System.out.println("[Render] held nothing");
            return;
        }
        System.out.println("[Render] held " + stack.getHoverName().getString().replaceAll("§.", ""));
        Identifier id = stack.getItem().id();
        URL url = Host.class.getClassLoader().getResource(
                "assets/" + id.getNamespace() + "/items/" + id.getPath() + ".json");
        if (url == null) return;
        JsonObject definition;
        try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            definition = JsonParser.parseReader(r).getAsJsonObject();
        }
        System.out.println("[Render] model " + itemModel(definition.getAsJsonObject("model"), stack));
    }

    /** Evaluates an item model node for the stack: the id of the model it comes to. */
    private static String itemModel(JsonObject node, ItemStack stack) {
        String type = Identifier.parse(node.get("type").getAsString()).toString();
        switch (type) {
            case "minecraft:model" -> {
                return node.get("model").getAsString();
            }
            case "minecraft:condition" -> {
                Identifier property = Identifier.parse(node.get("property").getAsString());
                MapCodec<? extends ConditionalItemModelProperty> codec = ConditionalItemModelProperties.ID_MAPPER.get(property);
                if (codec == null) throw new IllegalStateException("Unknown condition property: " + property);
                boolean on = codec.value().get(stack, mc.level, mc.player, 0, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND);
                System.out.println("[Render] condition " + property + " " + on);
                return itemModel(node.getAsJsonObject(on ? "on_true" : "on_false"), stack);
            }
            case "minecraft:range_dispatch" -> {
                Identifier property = Identifier.parse(node.get("property").getAsString());
                if (!property.equals(Identifier.withDefaultNamespace("compass"))) {
                    throw new IllegalStateException("Unknown range property: " + property);
                }
                float needle = new CompassAngleState().calculate(stack, mc.level, 0, mc.player);
                System.out.printf("[Render] compass needle %.4f%n", needle);
                float value = needle * (node.has("scale") ? node.get("scale").getAsFloat() : 1f);
                // The entry with the highest threshold not above the value, else the fallback.
                JsonObject chosen = node.has("fallback") ? node.getAsJsonObject("fallback") : null;
                float best = Float.NEGATIVE_INFINITY;
                if (node.has("entries")) {
                    for (JsonElement e : node.getAsJsonArray("entries")) {
                        float threshold = e.getAsJsonObject().get("threshold").getAsFloat();
                        if (threshold <= value && threshold >= best) {
                            best = threshold;
                            chosen = e.getAsJsonObject().getAsJsonObject("model");
                        }
                    }
                }
                return chosen == null ? "none" : itemModel(chosen, stack);
            }
            // Only model, condition and compass range_dispatch nodes are evaluated; Minecraft's
            // other item model types, such as select, composite and special, throw here.
            default -> throw new IllegalStateException("Unknown item model type: " + type);
        }
    }

    /** A key goes to the open screen (Escape closes it there), else to the key mappings. */
    private static Void key(String name) {
        int code = InputConstants.codeOf(name);
        if (mc.screen != null) ScreenConsole.key(mc.screen, code);
        else KeyMapping.click(code);
        return null;
    }
}
