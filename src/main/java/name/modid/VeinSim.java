package name.modid;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The common entrypoint. VeinSim is client-only, so this only provides the logger. */
public class VeinSim implements ModInitializer {

    public static final Logger LOGGER = LoggerFactory.getLogger("vein-sim");

    @Override
    public void onInitialize() {
        LOGGER.info("[VeinSim] Loaded.");
    }
}
