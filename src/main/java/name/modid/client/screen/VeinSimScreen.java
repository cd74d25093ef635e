package name.modid.client.screen;

/**
 * Marker for VeinSim screens.
 */
public interface VeinSimScreen {
}
