package name.modid.client.crack;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;

/**
 * Sighting source for operators: records the answer to {@code /locate <structure>} from chat.
 *
 * <p>Needs a server that relays command output. Only the kind and the chunk are recorded.
 */
public final class LocateCapture {
    private LocateCapture() {}

    // Fallback for messages without the translation key: the structure id followed by a
    // bracketed "x, y, z" position whose y may be "~".
    private static final Pattern LOOSE = Pattern.compile("(?i)(minecraft:[a-z_]+).*?\\[\\s*(-?\\d+),\\s*(?:~|-?\\d+),\\s*(-?\\d+)\\s*]");

    /** Bind chat receive events to the capture. Call once at client init. */
    public static void install() {
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            // Action-bar messages are skipped.
            if (overlay) return;
            capture(message);
        });
    }

    private static void capture(Component message) {
        String id = null;
        Integer x = null, z = null;
        // The translation arguments are read rather than the text, which depends on the
        // language; the bracketed pattern is only a fallback.
        if (message.getContents() instanceof TranslatableContents translated
                && translated.getKey().startsWith("commands.locate.structure.success")) {
            // The startsWith check also accepts longer keys with this prefix. Argument 0 holds the
            // structure id and argument 1 the position.
            var args = translated.getArgs();
            if (args.length >= 2) {
                id = plain(args[0]);
                int[] pos = parsePos(plain(args[1]));
                if (pos != null) { x = pos[0]; z = pos[1]; }
            }
        }
        // Also reached when the key matched but its arguments gave no id or position.
        if (id == null || x == null) {
            var matcher = LOOSE.matcher(message.getString());
            // Messages that are not /locate answers end here.
            if (!matcher.find()) return;
            id = matcher.group(1);
            x = Integer.parseInt(matcher.group(2));
            z = Integer.parseInt(matcher.group(3));
        }
        CrackKind kind = kindOf(id);
        if (kind == null) return;
        // The shift floors into the chunk, so block -1 is chunk -1. The y coordinate is never
        // used.
        Sighting sighting = new Sighting(kind, x >> 4, z >> 4);
        // A rejected sighting is reported but not stored.
        if (!sighting.plausible()) {
            say("§c[VeinSim] " + kind.displayName + " at chunk " + sighting.chunkX() + ", "
                    + sighting.chunkZ() + " cannot be a structure start — ignored.");
            return;
        }
        // The message appears only when add returns true.
        if (CrackData.add(sighting)) {
            say("§a[VeinSim] Recorded " + sighting.describe() + "  §7("
                    + CrackData.sightings().size() + " total)");
        }
    }

    private static String plain(Object arg) {
        return arg instanceof Component c ? c.getString() : String.valueOf(arg);
    }

    /** x and z of the first "x, y, z" position in the text, where y may be "~". */
    private static int[] parsePos(String text) {
        var matcher = Pattern.compile("(-?\\d+),\\s*(?:~|-?\\d+),\\s*(-?\\d+)").matcher(text);
        if (!matcher.find()) return null;
        // y is not captured, so groups 1 and 2 are x and z, e.g. "-120, ~, 340" gives {-120, 340}.
        return new int[] { Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)) };
    }

    private static CrackKind kindOf(String id) {
        // Any namespace is dropped, so "minecraft:igloo" and "igloo" map the same way.
        String path = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        return switch (path) {
            case "shipwreck", "shipwreck_beached" -> CrackKind.SHIPWRECK;
            case "ocean_ruin_cold", "ocean_ruin_warm" -> CrackKind.OCEAN_RUIN;
            case "pillager_outpost" -> CrackKind.PILLAGER_OUTPOST;
            case "village_plains", "village_desert", "village_savanna",
                    "village_snowy", "village_taiga" -> CrackKind.VILLAGE;
            case "igloo" -> CrackKind.IGLOO;
            case "desert_pyramid" -> CrackKind.DESERT_PYRAMID;
            case "jungle_pyramid", "jungle_temple" -> CrackKind.JUNGLE_TEMPLE;
            case "swamp_hut" -> CrackKind.SWAMP_HUT;
            case "ruined_portal", "ruined_portal_desert", "ruined_portal_jungle",
                    "ruined_portal_mountain", "ruined_portal_ocean",
                    "ruined_portal_swamp" -> CrackKind.RUINED_PORTAL;
            case "mansion" -> CrackKind.MANSION;
            case "monument" -> CrackKind.MONUMENT;
            case "trial_chambers" -> CrackKind.TRIAL_CHAMBERS;
            case "trail_ruins" -> CrackKind.TRAIL_RUINS;
            // Unknown ids give null, and the message is then ignored.
            default -> path.startsWith("abandoned_camp_") ? CrackKind.ABANDONED_CAMP : null;
        };
    }

    private static void say(String text) {
        Minecraft mc = Minecraft.getInstance();
        // Without a player the message is dropped.
        if (mc.player != null) mc.player.sendSystemMessage(Component.literal(text));
    }
}
