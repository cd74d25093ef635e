package name.modid.client.crack;

import java.util.ArrayList;
import java.util.List;

import name.modid.client.WorldKey;
import name.modid.client.config.ConfigManager;
import name.modid.client.seed.SeedSource;

/**
 * The walkthrough shown on the screen and in chat — the same steps, worded once.
 *
 * <p>The steps are kept short and in plain language, and each one describes
 * something the cracker really does.
 */
public final class CrackGuide {
    private CrackGuide() {}

    /** The steps as chat lines; the auto-crack hint only appears when it is off. */
    public static List<String> chatSteps() {
        List<String> out = new ArrayList<>();
        out.add("§6[VeinSim] §fTo get the seed:");
        out.add("§f 1. §7Go to the Nether and stay a few seconds.");
        out.add("§f 2. §7VeinSim cracks the seed from bedrock by itself (about a minute — a bar shows the progress).");
        out.add("§f 3. §7Come back to the Overworld and walk around a little. That finishes it.");
        if (!ConfigManager.getConfig().autoCrack) {
            out.add("§e    Auto-crack is off — turn it on in V → Seed Cracker, or use §f/VeinSim bedrock crack§e.");
        }
        out.add("§7    Stuck? §fV → Seed Cracker§7 shows what is still missing (§f/VeinSim guide§7 too).");
        return out;
    }

    /** The screen: tells you where you are instead of telling you the story. */
    public static List<String> screenLines() {
        List<String> out = new ArrayList<>();
        if (SeedSource.isKnown()) {
            out.add("§a✔ Seed known: §f" + ConfigManager.getConfig().worldSeed + "§a — nothing left to do.");
            return out;
        }
        boolean auto = ConfigManager.getConfig().autoCrack;
        int nether = BedrockSpotter.netherChunks();
        int overworld = BedrockSpotter.overworldChunks();
        boolean awaitingOverworld = BedrockSpotter.awaitingOverworld();
        BedrockCracker.Progress running = BedrockSpotter.progress();
        out.add("§6Fastest way — bedrock:");
        // A step is only checked once it has really been done.
        boolean netherDone = nether > 0 || awaitingOverworld;
        // Step 1 counts as done once a Nether chunk has been read or the Nether half is already
        // cracked; until then it is the current step. The count reads "1 chunk" or "N chunks".
        out.add(mark(netherDone, !netherDone) + "1. Go to the Nether and stay a few seconds"
                + (nether > 0 ? " §8(" + nether + " chunk" + (nether == 1 ? "" : "s") + " read)" : ""));
        String step2;
        if (awaitingOverworld) {
            step2 = "2. Cracked the Nether half";
        } else if (running != null) {
            // 100L keeps the product in long, and Math.max stops a division by zero while total is
            // still 0. For example, 300 done of 1200 shows 25%.
            step2 = "2. Cracking… §e" + (100L * running.done.get() / Math.max(1L, running.total)) + "%";
        } else if (!auto) {
            step2 = "2. §eAuto-crack is off — turn it on below, or /VeinSim bedrock crack";
        } else {
            step2 = "2. VeinSim cracks it by itself (about a minute)";
        }
        // Step 2 is ticked only once the Nether half is cracked, and is current from the moment
        // step 1 is done.
        out.add(mark(awaitingOverworld, netherDone && !awaitingOverworld) + step2);
        // Step 3 is never ticked here, because a known seed returns early above; it is current
        // while the Overworld half is awaited.
        out.add(mark(false, awaitingOverworld) + "3. Come back to the Overworld and walk around a little"
                + (overworld > 0 ? " §8(" + overworld + " chunk" + (overworld == 1 ? "" : "s") + " read)" : ""));
        // The spotter's live status, shown while nothing is cracking yet.
        String status = BedrockSpotter.status();
        // The status is hidden while cracking or waiting on the Overworld, since step 2 or 3
        // already says where things stand.
        if (!status.isEmpty() && running == null && !awaitingOverworld) {
            out.add("§8   " + status);
        }
        out.add("§7Or record structures below (6+)" + (WorldKey.isSingleplayer() ? "." : ", or try §f/seed§7 if the server allows it."));
        return out;
    }

    /**
     * Done wins over current. Each marker ends with the § colour code for the text that follows
     * it.
     */
    private static String mark(boolean done, boolean current) {
        if (done) return "§a✔ §7";
        if (current) return "§e➜ §f";
        return "§8○ §7";
    }
}
