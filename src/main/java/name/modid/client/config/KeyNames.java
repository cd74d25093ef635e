package name.modid.client.config;

import com.mojang.blaze3d.platform.InputConstants;

import name.modid.client.VeinSimClient;

import net.minecraft.client.KeyMapping;

/** Resolves the player's currently-bound keys to short display strings for use in GUI
 *  instructions. Read live so the text follows any rebinds. */
public final class KeyNames {

  private KeyNames() {}

  /** The "on/off" activation key (configurable). */
  public static String overlayKey() {
    // The config is read on every call, so a changed activation key shows up at once.
    return InputConstants.Type.KEYSYM
        .getOrCreate(ConfigManager.getConfig().activationKeyCode)
        .getDisplayName()
        .getString();
  }

  /** The menu key (keybind for opening the config screen); "V" if not registered yet. */
  public static String menuKey() {
    KeyMapping key = VeinSimClient.configKey;
    // The key mapping is null until it has been registered, so "V" is shown instead.
    return key == null ? "V" : key.getTranslatedKeyMessage().getString();
  }
}
