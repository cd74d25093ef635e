package name.modid.client.mixin;

import name.modid.client.loot.LootShell;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.LootTable;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * For the loot loading shell, hands a table Fabric API looks up back as a
 * direct holder.
 *
 * <p>It is {@code @Pseudo} with {@code require = 0} because Fabric API is not
 * required: without it this matches nothing.
 */
@Pseudo
@Mixin(targets = "net.fabricmc.fabric.impl.loot.LootUtil", remap = false)
public abstract class ShellFabricLootMixin {

    /**
     * With require = 0, a missing target method leaves this injection unapplied instead of failing
     * the mixin.
     */
    @Inject(method = "getEntryOrDirect", at = @At("HEAD"),
            cancellable = true, remap = false, require = 0)
    private static void veinSim$direct(ServerLevel level, LootTable table,
                                       CallbackInfoReturnable<Holder<LootTable>> cir) {
        // Only the shell level is answered here; other levels keep Fabric API's own lookup.
        // Holder.direct wraps the table without any registry entry.
        if (LootShell.isShell(level)) cir.setReturnValue(Holder.direct(table));
    }
}
