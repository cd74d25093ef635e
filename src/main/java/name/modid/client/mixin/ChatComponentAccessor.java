package name.modid.client.mixin;

import java.util.List;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.multiplayer.chat.GuiMessage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes {@link ChatComponent}'s message list and the method that rebuilds
 * its trimmed lines from it.
 */
@Mixin(ChatComponent.class)
public interface ChatComponentAccessor {

    /**
     * The returned list is the one the chat reads, so after changing it call veinSim$refresh to
     * rebuild the shown lines.
     */
    @Accessor("allMessages")
    List<GuiMessage> veinSim$allMessages();

    @Invoker("refreshTrimmedMessages")
    void veinSim$refresh();
}
