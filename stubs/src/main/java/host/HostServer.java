// Stand-in host: the server's side of the connection. Runs the commands the player sends (/seed,
// /locate structure and /tp @s, for an operator only) and echoes the player's chat. Its answers
// wait in an outbox until the client thread takes them at its next tick, as packets arrive. The
// seed is told to no one but an operator asking for it.
package host;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

final class HostServer {
    /** A message for the player (a system message, or a player's chat line), and where a teleport puts the player, or null. */
    record Message(Component text, boolean system, BlockPos teleport) {}

    private final long seed;
    private final String player;
    private final Queue<Message> outbox = new ConcurrentLinkedQueue<>();

    HostServer(long seed, String player) {
        this.seed = seed;
        this.player = player;
    }

    /** Runs a command the player sent (without its slash), in the world the player stands in. */
    void command(String command, HostWorld world, BlockPos from) {
        String[] w = command.strip().split("\\s+");
        String name = w[0].startsWith("minecraft:") ? w[0].substring("minecraft:".length()) : w[0];
        Component answer;
        BlockPos teleport = null;
        // Only /tp @s with three whole numbers is taken. The game's /tp also takes selectors,
        // relative (~) and decimal coordinates, and other forms.
        if (name.equals("tp") && w.length == 5 && w[1].equals("@s") && Host.op
                && String.join(" ", w[2], w[3], w[4]).matches("-?\\d+ -?\\d+ -?\\d+")) {
            teleport = new BlockPos(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
            answer = Component.translatable("commands.teleport.success.location.single", player, w[2], w[3], w[4]);
        } else if (name.equals("seed") && w.length == 1 && Host.op) {
            answer = Component.translatable("commands.seed.success", seed);
        } else if (name.equals("locate") && w.length == 3 && w[1].equals("structure") && Host.op
                && Identifier.tryParse(w[2]) != null) {
            answer = locate(Identifier.parse(w[2]), world, from);
        } else {
            answer = Component.literal("Unknown or incomplete command");
        }
        outbox.add(new Message(answer, true, teleport));
    }

    private static Component locate(Identifier structure, HostWorld world, BlockPos from) {
        BlockPos found = world.locate(structure, from);
        if (found == null) return Component.translatable("commands.locate.structure.not_found", structure.toString());
        long dx = found.getX() - from.getX(), dz = found.getZ() - from.getZ();
        int distance = (int) Math.sqrt(dx * dx + dz * dz);
        return Component.translatable("commands.locate.structure.success", structure.toString(),
                Component.literal("[" + found.getX() + ", ~, " + found.getZ() + "]"), distance);
    }

    /** The player's chat message, sent back to the player as everyone on the server sees it. */
    void chat(String message) {
        outbox.add(new Message(Component.literal("<" + player + "> " + message), false, null));
    }

    /** The next message for the player, or null. */
    Message poll() {
        return outbox.poll();
    }
}
