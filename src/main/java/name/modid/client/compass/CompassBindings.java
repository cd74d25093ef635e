package name.modid.client.compass;

import java.util.Iterator;
import java.util.Map;

import name.modid.client.WorldKey;
import name.modid.client.config.ConfigManager;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Registry of per-slot compass bindings for this world. Each binding ties a vanilla
 *  compass (Items.COMPASS) in a given player-inventory slot to a target block
 *  position in a specific dimension. */
public final class CompassBindings {

  private CompassBindings() {}

  public record Binding(String label, int x, int y, int z, String dimension) {
    public BlockPos pos() {
      return new BlockPos(x, y, z);
    }
  }

  private static Map<String, Binding> map() {
    return ConfigManager.getConfig().compassBindings;
  }

  /**
   * Keys take the form "<worldKey>#<slot>", so each world keeps its own slot bindings.
   */
  private static String key(int slot) {
    return worldKey() + "#" + slot;
  }

  private static String worldKey() {
    return WorldKey.current();
  }

  public static void bind(int slot, Binding binding) {
    // An existing binding for the slot is overwritten, and every change is saved immediately.
    map().put(key(slot), binding);
    ConfigManager.save();
  }

  public static Binding get(int slot) {
    return map().get(key(slot));
  }

  public static void unbind(int slot) {
    // The config is saved only when a binding was actually removed.
    if (map().remove(key(slot)) != null) {
      ConfigManager.save();
    }
  }

  /** @return number of bindings removed in the current world. */
  public static int unbindAll() {
    // The trailing "#" keeps one world's key from matching a longer key that merely starts with
    // it.
    String prefix = worldKey() + "#";
    int removed = 0;
    // Removal goes through the iterator so the key set can shrink while it is being walked.
    for (Iterator<String> it = map().keySet().iterator(); it.hasNext(); ) {
      if (it.next().startsWith(prefix)) {
        it.remove();
        removed++;
      }
    }
    if (removed > 0) ConfigManager.save();
    return removed;
  }

  public static int countForWorld() {
    String prefix = worldKey() + "#";
    int count = 0;
    for (String k : map().keySet()) {
      if (k.startsWith(prefix)) count++;
    }
    return count;
  }

  /** Reference-compares {@code stack} against the player's inventory contents. Returns -1
   *  if no contents match, or for a null/non-compass stack. */
  public static int slotOf(ItemStack stack) {
    if (stack == null || !stack.is(Items.COMPASS)) return -1;
    Player player = Minecraft.getInstance().player;
    if (player == null) return -1;
    Inventory inv = player.getInventory();
    for (int s = 0; s < inv.getContainerSize(); s++) {
      // This is a reference comparison, so two identical compasses in different slots resolve
      // separately. A copied stack matches no slot.
      if (inv.getItem(s) == stack) return s;
    }
    return -1;
  }

  /** Finds the slot containing this stack, then the binding for that slot — but only
   *  if the binding's dimension matches the player's current dimension. Returns
   *  {@code null} for unbound slots, cross-dim bindings, or a null/non-compass stack. */
  public static Binding forStack(ItemStack stack) {
    int slot = slotOf(stack);
    if (slot < 0) return null;
    Binding b = get(slot);
    if (b == null) return null;
    Player player = Minecraft.getInstance().player;
    if (player == null) return null;
    String here = player.level().dimension().identifier().toString();
    // Bindings from other dimensions are hidden, not deleted.
    return here.equals(b.dimension()) ? b : null;
  }
}
