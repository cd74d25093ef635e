package name.modid.client.seed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import name.modid.client.WorldKey;
import name.modid.client.biome.BiomeFinder;
import name.modid.client.config.ConfigManager;
import name.modid.client.config.VeinSimConfig;
import name.modid.client.crack.AutoSpotter;
import name.modid.client.crack.BedrockSpotter;
import name.modid.client.crack.CrackData;
import name.modid.client.crack.CrackRunner;
import name.modid.client.crack.SeedChecklist;
import name.modid.client.loot.LootSearch;
import name.modid.client.ore.OrePredictor;
import name.modid.client.ore.RareOreFinder;
import name.modid.client.scan.Scanners;
import name.modid.client.structure.StructureFinder;
import name.modid.client.xray.AntiXrayDetector;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;

/**
 * Works out the seed of the world being played: from the singleplayer server, from a seed saved
 * for this server, or from the server's reply to {@code /seed}.
 *
 * <p>The reply is recognised by its {@code commands.seed.success} translation key; any other
 * message is only searched for a seed shortly after the player sent {@code /seed}.
 */
public final class SeedSource {
    private SeedSource() {}

    /** How long after a {@code /seed} request a loosely matching message is still taken as its reply. */
    private static final long REQUEST_WINDOW_MS = 15_000;

    /**
     * Case-insensitive "seed", then as few as will do of at most 16 non-digits, so that they leave
     * a minus alone, then an optional minus and 1 to 19 digits. For example, "Seed: [-4172]"
     * captures "-4172". A 19-digit value beyond the long range is dropped later by parse.
     */
    private static final Pattern LOOSE = Pattern.compile("(?i)seed\\D{0,16}?(-?\\d{1,19})");

    /**
     * A value of 0 means nothing was ever requested, so the window check in extractSeed fails for
     * any real clock.
     */
    private static volatile long requestedAt = 0L;
    /** The world key the config seed was verified for; see {@link #isKnown()}. */
    private static volatile String knownFor;

    /**
     * Whether the seed was <em>actually</em> resolved for the world we're in, not merely whatever
     * {@link VeinSimConfig#worldSeed} happens to hold.
     */
    public static boolean isKnown() {
        // A seed of 0 counts as unset, so a world whose seed really is 0 never reports as known.
        return ConfigManager.getConfig().worldSeed != 0L
                && WorldKey.current().equals(knownFor);
    }

    /** Records that the seed is trustworthy for the world we're now in. Call once one is established. */
    public static void markKnown() {
        // Reads the config seed, so call it only after worldSeed has been set; a 0 seed clears the
        // mark instead.
        knownFor = ConfigManager.getConfig().worldSeed != 0L ? WorldKey.current() : null;
    }

    public static void install() {
        // Work out the seed on the main thread once the join has gone through.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> client.execute(SeedSource::onJoin));

        // Drop everything that was derived from the disconnected world, so nothing carries over
        // into the next one.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> client.execute(() -> {
            knownFor = null;
            OrePredictor.worldChanged();
            CrackRunner.resetAccepted();
            BedrockSpotter.reset();
            AntiXrayDetector.reset();
            SeedChecklist.reset();
            Scanners.clear();
            RareOreFinder.clear();
            LootSearch.reset();
        }));

        // Catch the server's reply to /seed whenever it arrives.
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            // Overlay (action bar) messages are never taken as a seed reply.
            if (overlay) return;
            Long seed = extractSeed(message);
            if (seed != null) applySeed(seed, "from the server");
        });

        // Note when the player types /seed, so its reply can be matched loosely.
        ClientSendMessageEvents.COMMAND.register(command -> {
            String trimmed = command.trim();
            // The command arrives without its slash; "seed" with arguments counts, but "seeds"
            // does not.
            if (trimmed.equals("seed") || trimmed.startsWith("seed ")) requestedAt = System.currentTimeMillis();
        });
    }

    /**
     * Asks the server for its seed. The reply arrives asynchronously through the receive event.
     */
    public static void requestFromServer() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.getConnection() == null) return;
        // The window opens before sending, so even an immediate reply falls inside it.
        requestedAt = System.currentTimeMillis();
        mc.getConnection().sendCommand("seed");
    }

    /**
     * Records a seed against this server for restoring on a return visit. A seed of 0 forgets it.
     * Singleplayer worlds are not recorded.
     */
    public static void remember(long seed) {
        // Singleplayer seeds are read again from the integrated server on every join, so nothing
        // is stored for them.
        if (WorldKey.isSingleplayer()) return;
        if (seed == 0L) ConfigManager.getConfig().serverSeeds.remove(WorldKey.current());
        else ConfigManager.getConfig().serverSeeds.put(WorldKey.current(), seed);
    }

    private static void onJoin() {
        // The singleplayer server holds the real seed of this exact world.
        IntegratedServer server = Minecraft.getInstance().getSingleplayerServer();
        // The server is null in multiplayer, and the overworld may not exist yet; either falls
        // through to the saved seed.
        if (server != null) {
            ServerLevel overworld = server.overworld();
            if (overworld != null) {
                applySeed(overworld.getSeed(), "from this world");
                return;
            }
        }
        // Otherwise reuse a seed saved for this server.
        VeinSimConfig config = ConfigManager.getConfig();
        Long remembered = config.serverSeeds.get(WorldKey.current());
        if (remembered != null) {
            applySeed(remembered, "saved for this server");
        } else {
            // Nothing established, and the config seed may belong to the world we just left.
            knownFor = null;
            // Saves and clears caches only when a stale seed is actually dropped.
            if (config.worldSeed != 0L) {
                config.worldSeed = 0L;
                ConfigManager.save();
                clearCaches();
            }
        }
    }

    /**
     * Adopts {@code seed} for the world just joined, saves it, and tells the player where it came from.
     */
    public static void applySeed(long seed, String source) {
        VeinSimConfig config = ConfigManager.getConfig();
        // Compared before the overwrite; re-applying the same seed keeps the caches.
        boolean changed = config.worldSeed != seed;
        config.worldSeed = seed;
        // Updates the per-server map before the single save, so both changes persist together.
        remember(seed);
        ConfigManager.save();
        // The seed is verified for this world as of now.
        markKnown();
        if (changed) clearCaches();
        say("\u00a7a[VeinSim] Seed " + source + ": \u00a7f" + seed);
        // With the seed known, recorded cracking progress is no longer needed.
        int forgotten = CrackData.forgetProgress();
        AutoSpotter.reset();
        if (forgotten > 0) say("\u00a77[VeinSim] Cleared " + forgotten + " recorded structure"
                + (forgotten == 1 ? "" : "s") + " \u2014 the seed is known now.");
    }

    private static void clearCaches() {
        OrePredictor.clearCache();
        StructureFinder.clearCache();
        BiomeFinder.clearCache();
    }

    private static void say(String text) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) mc.player.sendSystemMessage(Component.literal(text));
    }

    private static Long extractSeed(Component message) {
        // Vanilla /seed reply: commands.seed.success with the seed as argument 0.
        if (message.getContents() instanceof TranslatableContents tc && "commands.seed.success".equals(tc.getKey())) {
            Object[] arguments = tc.getArgs();
            if (arguments.length > 0) {
                // An argument may be a Component, whose visible text is used, or any other object,
                // whose string form is used.
                Long fromSuccess = parse(arguments[0] instanceof Component c ? c.getString() : String.valueOf(arguments[0]));
                if (fromSuccess != null) return fromSuccess;
            }
        }

        // Any other wording: only trusted shortly after the player asked for the seed.
        if (System.currentTimeMillis() - requestedAt <= REQUEST_WINDOW_MS) {
            Matcher m = LOOSE.matcher(message.getString());
            if (m.find()) return parse(m.group(1));
        }
        return null;
    }

    private static Long parse(String text) {
        // Keeps only digits and minus signs, so "[-4172]" becomes "-4172". A minus that is not
        // leading, as in "12-3", fails to parse and gives null.
        String digits = text.replaceAll("[^0-9-]", "");
        if (digits.isEmpty()) return null;
        try {
            return Long.parseLong(digits);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }
}
