// Stand-in for Minecraft's compass angle: the needle's turn (0..1) towards a target, here the
// world origin for an unbound compass.
package net.minecraft.client.renderer.item.properties.numeric;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemStack;

public class CompassAngleState {

    public float calculate(ItemStack stack, ClientLevel level, int seed, ItemOwner owner) {
        if (level == null || owner == null) return 0.0f;
        // This always aims at the world origin; the real compass aims at the spawn point or a
        // lodestone, and spins when it has no target.
        return getRotationTowardsCompassTarget(owner, level.getGameTime(), BlockPos.ZERO);
    }

    private float getRotationTowardsCompassTarget(ItemOwner owner, long gameTime, BlockPos target) {
        double towards = Math.atan2(target.getZ() + 0.5 - owner.getZ(), target.getX() + 0.5 - owner.getX()) / (2 * Math.PI);
        double facing = (owner.getVisualRotationYInDegrees() + 90.0) / 360.0;
        double turn = (towards - facing) % 1.0;
        return (float) (turn < 0 ? turn + 1.0 : turn);
    }
}
