package name.modid.client.config;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import name.modid.VeinSim;

import net.fabricmc.loader.api.FabricLoader;

/** Loads and saves {@link VeinSimConfig} as JSON in the game directory's config folder. */
public final class ConfigManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static VeinSimConfig config;

    private ConfigManager() {}

    public static synchronized VeinSimConfig getConfig() {
        if (config == null) load();
        return config;
    }

    /** Reads the file; a missing or unreadable file gives the defaults. */
    public static synchronized void load() {
        Path file = path();
        config = null;
        if (Files.exists(file)) {
            try (Reader in = Files.newBufferedReader(file)) {
                config = GSON.fromJson(in, VeinSimConfig.class);
            } catch (IOException | JsonParseException e) {
                VeinSim.LOGGER.warn("[VeinSim] Could not read {}, using defaults", file, e);
            }
        }
        if (config == null) config = new VeinSimConfig();
    }

    public static synchronized void save() {
        Path file = path();
        try {
            Files.createDirectories(file.getParent());
            try (Writer out = Files.newBufferedWriter(file)) {
                GSON.toJson(getConfig(), out);
            }
        } catch (IOException e) {
            VeinSim.LOGGER.warn("[VeinSim] Could not save {}", file, e);
        }
    }

    private static Path path() {
        return FabricLoader.getInstance().getConfigDir().resolve("vein-sim.json");
    }
}
