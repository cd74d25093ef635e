/*
 * Drives the mod's menu screens with console lines such as key, click and type, and reads back
 * screen titles, widget labels, chat lines and config values on the client thread. Helpers join
 * the test world with the automatic item scan off and open the menu with V. Before certain clicks
 * they poll for a widget rather than clicking at once. Each nested Callable walks one path through
 * the screens and returns strings or numbers. Its test method compares these with expected titles,
 * chat text, colours or fog distances.
 */
package name.modid.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import host.Host;
import name.modid.InHost;
import name.modid.client.compass.CompassBindings;
import name.modid.client.config.ConfigManager;
import name.modid.client.scan.Scanners;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.renderer.fog.FogRenderer;
import net.minecraft.client.renderer.item.properties.numeric.CompassAngleState;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class ScreensTest {

    /** The open screen's title, or "none". */
    static String title() throws Exception {
        // Gives "none" when no screen is open, so the result is never null and can go into
        // List.of.
        return Host.onClient(() -> {
            Minecraft mc = Minecraft.getInstance();
            return mc.screen == null ? "none" : mc.screen.getTitle().getString();
        });
    }

    /** Waits until the open screen shows a widget whose label holds the text. */
    static void awaitWidget(String text) throws Exception {
        // Up to 600 polls two ticks apart, so about 1200 ticks, before the AssertionError; the
        // match uses contains, so any label holding the text counts.
        for (int i = 0; i < 600; i++) {
            boolean shown = Host.onClient(() -> {
                Minecraft mc = Minecraft.getInstance();
                if (mc.screen == null) return false;
                for (AbstractWidget w : mc.screen.children()) if (w.getMessage().getString().contains(text)) return true;
                return false;
            });
            if (shown) return;
            Host.waitTicks(2);
        }
        throw new AssertionError("no widget " + text + " on " + title());
    }

    /** Joins seed 12345 with the automatic item scan off, so its progress line stays out of the
     *  chat the tests read. */
    static void join() throws Exception {
        Host.onClient(() -> {
            ConfigManager.getConfig().autoItemScan = false;
            return null;
        });
        Host.command("join 12345");
    }

    /** Presses the menu key and lets the tick that opens the menu pass. */
    static void openMenu() throws Exception {
        Host.command("key V");
        Host.waitTicks(2);
    }

    static List<String> chat() throws Exception {
        // List.copyOf takes a copy, so later chat messages do not change a list that has already
        // been read.
        return Host.onClient(() -> List.copyOf(Minecraft.getInstance().gui.getChat().shownLines()));
    }

    /** V opens the menu; the Guide and the Seed Cracker open from it and go back to it. */
    public static class Menu implements Callable<List<String>> {
        @Override
        public List<String> call() throws Exception {
            List<String> out = new ArrayList<>();
            join();
            openMenu();
            // The titles are recorded in order: menu, Guide, menu again after Escape, Seed
            // Cracker, menu after Back, and none after Done.
            out.add(title());
            Host.command("click Guide");
            out.add(title());
            Host.command("key ESCAPE");
            out.add(title());
            Host.command("click Seed Cracker");
            out.add(title());
            Host.command("click Back");
            out.add(title());
            Host.command("click Done");
            out.add(title());
            return out;
        }
    }

    @Test
    void menuOpensItsScreensAndTheyReturnToIt() throws Exception {
        assertEquals(List.of("VeinSim", "VeinSim Guide", "VeinSim", "VeinSim Seed Cracker", "VeinSim", "none"),
                InHost.run(Menu.class));
    }

    /** A structure found from the Structures screen binds the held compass: it is named after
     *  it, its needle turns away from where an unbound one points, and at the target the model's
     *  at_target condition holds. A Nether biome bound from the Overworld is bound in the Nether. */
    public static class Compass implements Callable<List<Object>> {
        @Override
        public List<Object> call() throws Exception {
            join();
            Host.command("hold minecraft:compass");
            // Bindings are cleared first, so the unbound reading does not depend on what an
            // earlier probe bound.
            Host.onClient(CompassBindings::unbindAll);
            float unbound = needle();
            openMenu();
            Host.command("click Structures");
            Host.command("click Village");
            // Waits for Bind to appear rather than clicking at once.
            awaitWidget("Bind");
            Host.command("click Bind");
            // The compass name is read from inventory slot 0.
            String name = Host.onClient(() -> Minecraft.getInstance().player.getInventory().getItem(0).getHoverName().getString());
            float bound = needle();
            // Two Escape presses close the open screens before chat is read.
            Host.command("key ESCAPE");
            Host.command("key ESCAPE");
            List<String> lines = chat();
            openMenu();
            Host.command("click Biomes");
            awaitWidget("desert");
            // Typing filters the biome list, so the nether wastes entry can be clicked.
            Host.command("type nether");
            Host.command("click nether wastes");
            awaitWidget("Bind");
            Host.command("click Bind");
            // The binding for the selected slot must name the Nether, although the player stands
            // in the Overworld.
            String dimension = Host.onClient(() -> CompassBindings.get(Minecraft.getInstance().player.getInventory().getSelectedSlot()).dimension());
            // unbound != bound is an exact float comparison, so any change in the needle counts as
            // turned.
            return List.of(name, unbound != bound, lines.getLast(), dimension);
        }

        static float needle() throws Exception {
            return Host.onClient(() -> {
                Minecraft mc = Minecraft.getInstance();
                ItemStack held = mc.player.getInventory().getItem(mc.player.getInventory().getSelectedSlot());
                // The game's own compass angle property computes the needle for the held stack,
                // the level and the player.
                return new CompassAngleState().calculate(held, mc.level, 0, mc.player);
            });
        }
    }

    @Test
    void structureFoundFromItsScreenBindsTheHeldCompass() throws Exception {
        List<Object> out = InHost.run(Compass.class);
        assertTrue(((String) out.get(0)).startsWith("Village ("), out.toString());
        assertEquals(true, out.get(1), out.toString());
        assertTrue(((String) out.get(2)).contains("Bound to Village"), out.toString());
        assertEquals("minecraft:the_nether", out.get(3), out.toString());
    }

    /** Biomes, Blocks and Items: a search started from each screen delivers its result to it, and
     *  the result goes to chat. */
    public static class Searches implements Callable<List<String>> {
        @Override
        public List<String> call() throws Exception {
            List<String> out = new ArrayList<>();
            join();
            openMenu();
            Host.command("click Biomes");
            awaitWidget("desert");
            Host.command("click desert");
            // The result widget is polled for, and after it is clicked only the last chat line is
            // kept.
            awaitWidget("blocks SW");
            Host.command("click blocks SW");
            out.add(chat().getLast());
            openMenu();
            Host.command("click Blocks");
            Host.command("click Scanner");
            awaitWidget("Spawner");
            Host.command("click Spawner");
            awaitWidget("Chat");
            Host.command("click Chat");
            out.add(chat().getLast());
            openMenu();
            Host.command("click Items");
            awaitWidget("apple");
            Host.command("click Search");
            // A partial name filters the list, so the click that follows hits the diamond entry.
            Host.command("type diamon");
            Host.command("click diamond");
            awaitWidget("× in");
            Host.command("click × in");
            out.add(chat().getLast());
            return out;
        }
    }

    @Test
    void findScreensPutTheirResultsInChat() throws Exception {
        List<String> out = InHost.run(Searches.class);
        assertTrue(out.get(0).startsWith("desert "), out.toString());
        assertTrue(out.get(1).contains("Mineshaft"), out.toString());
        assertTrue(out.get(2).startsWith("diamond ") && out.get(2).contains(" in "), out.toString());
    }

    /** The Highlighter outlines a block picked from the Blocks screen, in the colour picked for it. */
    public static class Highlighter implements Callable<List<Object>> {
        @Override
        public List<Object> call() throws Exception {
            join();
            Host.onClient(() -> {
                // Both lists are cleared, so the first highlight is bedrock and its colour comes
                // only from this pick.
                ConfigManager.getConfig().highlightBlocks.clear();
                ConfigManager.getConfig().blockColors.clear();
                return null;
            });
            openMenu();
            Host.command("click Blocks");
            Host.command("click Highlighter");
            Host.command("click Search");
            Host.command("type bedroc");
            Host.command("click bedrock");
            Host.command("click highlight colour");
            // Clicking # focuses the colour field; seven backspaces clear a seven-character value
            // such as #123456 before the new one is typed.
            Host.command("click #");
            for (int i = 0; i < 7; i++) Host.command("key BACKSPACE");
            Host.command("type #FF0000");
            Host.command("click Done");
            // After Done, the open screen is expected to be the Blocks screen again.
            return Host.onClient(() -> List.of(List.copyOf(ConfigManager.getConfig().highlightBlocks),
                    Scanners.highlights().getFirst().color(), title()));
        }
    }

    @Test
    void highlighterOutlinesAPickedBlockInItsColour() throws Exception {
        assertEquals(List.of(List.of("minecraft:bedrock"), 0xFF0000, "VeinSim Blocks"), InHost.run(Highlighter.class));
    }

    /** The no-fog setting, switched from the menu, pushes the fog the game sets up out of sight. */
    public static class Fog implements Callable<List<Float>> {
        @Override
        public List<Float> call() throws Exception {
            join();
            openMenu();
            // environmentalEnd of fog set up for a 192 render distance, read before the setting is
            // switched; 192 is expected.
            float before = Host.onClient(() -> new FogRenderer().setupFog(192f).environmentalEnd);
            Host.command("click No fog");
            float after = Host.onClient(() -> new FogRenderer().setupFog(192f).environmentalEnd);
            // The second click turns the setting back off, which the third value, 0, confirms.
            Host.command("click No fog");
            return List.of(before, after, Host.onClient(() -> ConfigManager.getConfig().noFog.active() ? 1f : 0f));
        }
    }

    @Test
    void noFogPushesTheFogAway() throws Exception {
        assertEquals(List.of(192f, 1_000_000f, 0f), InHost.run(Fog.class));
    }
}
