/*
 * Decides an item-model condition: whether the local player stands near the target bound to the
 * held compass. get takes the binding from CompassBindings.forStack, which returns null for
 * unbound, other-dimension or non-compass stacks, then checks horizontal distance only.
 */
package name.modid.client.compass;

import com.mojang.serialization.MapCodec;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.properties.conditional.ConditionalItemModelProperty;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Conditional property: true while the held bound compass's target is within
 *  {@link #AT_TARGET_RADIUS} blocks of the player (horizontal distance). This is a
 *  coarse 2D proximity signal. */
public record AtTargetProperty() implements ConditionalItemModelProperty {

  public static final Identifier ID = Identifier.fromNamespaceAndPath("vein-sim", "at_target");
  /**
   * The record has no fields, so the unit codec decodes every entry to this one instance.
   */
  public static final MapCodec<AtTargetProperty> MAP_CODEC = MapCodec.unit(new AtTargetProperty());

  private static final double AT_TARGET_RADIUS = 8.0;

  @Override
  public boolean get(ItemStack stack, ClientLevel level, LivingEntity entity, int seed,
                     ItemDisplayContext displayContext) {
    CompassBindings.Binding binding = CompassBindings.forStack(stack);
    if (binding == null) return false;
    Player player = Minecraft.getInstance().player;
    if (player == null) return false;
    // Adding 0.5 measures from the block's center, so target x=10 with player x=13.5 gives dx=3.
    double dx = player.getX() - (binding.x() + 0.5);
    double dz = player.getZ() - (binding.z() + 0.5);
    // Squared distances skip the square root; the radius 8 gives 64, so dx=3, dz=7 (sum 58) counts
    // as at target.
    return dx * dx + dz * dz <= AT_TARGET_RADIUS * AT_TARGET_RADIUS;
  }

  @Override
  public MapCodec<AtTargetProperty> type() {
    return MAP_CODEC;
  }
}
