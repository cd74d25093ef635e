package name.modid.client.screen;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import name.modid.client.compass.CompassBindings;
import name.modid.client.config.ConfigManager;
import name.modid.client.loot.LootSearch;
import name.modid.client.structure.StructureFinder;
import name.modid.client.structure.StructureKind;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Find → Items: pick an item that structure loot can hold, and list the chests around the player
 * that hold it, nearest first, with how many and what else is inside. A hit goes to chat, or
 * binds the held compass to its chest.
 */
public class ItemsScreen extends Screen implements VeinSimScreen {

    private static final int PAGE = 8;

    private String search = "";
    private Item selected;
    private LootSearch.Job job;
    private int page;
    /** Hits shown when the widgets were last built, to rebuild as more arrive. */
    private int shownHits = -1;
    /** Whether the item index was ready when the picker was built. */
    private boolean indexShown;
    private final List<String> lines = new ArrayList<>();

    public ItemsScreen() {
        super(Component.literal("VeinSim Items"));
        GuiScaleLock.apply();
    }

    @Override
    protected void init() {
        clearWidgets();
        lines.clear();
        if (selected == null) initPicker();
        else initHits();
    }

    private void initPicker() {
        int cx = width / 2, y = 26;
        EditBox box = new EditBox(font, cx - 100, y, 200, 18, Component.literal("Search"));
        box.setValue(search);
        box.setResponder(text -> { search = text; page = 0; init(); });
        addRenderableWidget(box);
        setFocused(box);
        y += 24;
        Map<Item, Set<StructureKind>> index = LootSearch.indexIfReady();
        indexShown = !index.isEmpty();
        if (!indexShown) {
            StructureFinder.background(LootSearch::index);
            lines.add("§7Reading the loot tables…");
        } else {
            List<Item> items = new ArrayList<>();
            for (Item item : index.keySet()) {
                if (LootSearch.idOf(item).getPath().contains(search.trim().toLowerCase(Locale.ROOT))) items.add(item);
            }
            items.sort(Comparator.comparing(i -> LootSearch.idOf(i).getPath()));
            int pages = Math.max(1, (items.size() + PAGE - 1) / PAGE);
            page = Math.min(page, pages - 1);
            for (Item item : items.subList(page * PAGE, Math.min(items.size(), page * PAGE + PAGE))) {
                addRenderableWidget(Button.builder(Component.literal(LootSearch.idOf(item).getPath()), b -> pick(item))
                        .bounds(cx - 100, y, 200, 20).build());
                y += 22;
            }
            if (items.isEmpty()) lines.add("§7No structure loot holds that.");
            pager(pages, y);
        }
        addRenderableWidget(Button.builder(Component.literal("Back"), b -> onClose())
                .bounds(cx - 50, height - 26, 100, 20).build());
    }

    private void pick(Item item) {
        Minecraft mc = Minecraft.getInstance();
        long seed = ConfigManager.getConfig().worldSeed;
        selected = item;
        page = 0;
        if (seed == 0L || mc.player == null) {
            job = null;
        } else {
            StructureKind.Dim dim = dimOf(mc.player.level());
            BlockPos origin = mc.player.blockPosition();
            job = LootSearch.resultsFor(item, dim, origin);
            if (job == null) job = LootSearch.start(item, seed, dim, origin);
        }
        init();
    }

    private void initHits() {
        int cx = width / 2, y = 40;
        if (job == null) {
            lines.add("§cNo world seed set — join a world or run /VeinSim seed <seed>.");
        } else {
            List<LootSearch.Hit> hits = new ArrayList<>(job.hits(selected));
            hits.sort(Comparator.comparingDouble(LootSearch.Hit::distance));
            shownHits = hits.size();
            lines.add("§7" + job.status);
            int pages = Math.max(1, (hits.size() + PAGE - 1) / PAGE);
            page = Math.min(page, pages - 1);
            for (LootSearch.Hit h : hits.subList(page * PAGE, Math.min(hits.size(), page * PAGE + PAGE))) {
                BlockPos p = h.container();
                String label = h.count() + "× in " + h.kind().displayName + " " + h.block() + " at " + p.getX() + " "
                        + p.getY() + " " + p.getZ() + " (" + Math.round(h.distance()) + " blocks)";
                Button line = Button.builder(Component.literal("§f" + label), b -> announce(h, label))
                        .bounds(cx - 155, y, 260, 20).build();
                line.setTooltip(Tooltip.create(Component.literal(contents(h))));
                addRenderableWidget(line);
                addRenderableWidget(Button.builder(Component.literal("§bBind"), b -> bind(h, label))
                        .bounds(cx + 109, y, 46, 20).build());
                y += 22;
            }
            pager(pages, y);
        }
        addRenderableWidget(Button.builder(Component.literal("< Back"), b -> { selected = null; job = null; init(); })
                .bounds(cx - 60, height - 26, 120, 20).build());
    }

    private void pager(int pages, int y) {
        if (pages <= 1) return;
        addRenderableWidget(Button.builder(Component.literal("< Prev"), b -> { page = Math.max(0, page - 1); init(); })
                .bounds(width / 2 - 104, y + 2, 100, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Next >"), b -> { page++; init(); })
                .bounds(width / 2 + 4, y + 2, 100, 20).build());
    }

    private static String contents(LootSearch.Hit h) {
        List<String> out = new ArrayList<>();
        for (ItemStack s : h.contents()) out.add(s.getCount() + " " + LootSearch.idOf(s.getItem()).getPath());
        return String.join(", ", out);
    }

    private static StructureKind.Dim dimOf(Level level) {
        return level.dimension() == Level.NETHER ? StructureKind.Dim.NETHER
                : level.dimension() == Level.END ? StructureKind.Dim.END : StructureKind.Dim.OVERWORLD;
    }

    /** Posts the chest to chat and closes, as the other Find screens do. */
    private void announce(LootSearch.Hit h, String label) {
        Minecraft mc = Minecraft.getInstance();
        BlockPos p = h.container();
        mc.keyboardHandler.setClipboard(p.getX() + " " + p.getY() + " " + p.getZ());
        if (mc.player != null) {
            mc.player.sendSystemMessage(Component.literal("§6" + LootSearch.idOf(selected).getPath() + " §f" + label));
        }
        mc.setScreenAndShow(null);
    }

    /** Binds the held compass to the chest. */
    private void bind(LootSearch.Hit h, String label) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        int slot = mc.player.getInventory().getSelectedSlot();
        if (!mc.player.getInventory().getItem(slot).is(Items.COMPASS)) {
            mc.player.sendSystemMessage(Component.literal("§6[VeinSim] §cHold a compass in your hand first."));
            return;
        }
        BlockPos p = h.container();
        CompassBindings.bind(slot, new CompassBindings.Binding(LootSearch.idOf(selected).getPath() + " (" + p.getX()
                + ", " + p.getY() + ", " + p.getZ() + ")", p.getX(), p.getY(), p.getZ(),
                mc.player.level().dimension().identifier().toString()));
        mc.player.sendSystemMessage(Component.literal("§6[VeinSim] §aBound to " + label));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
        // The index and new hits arrive in the background; the widgets are rebuilt when they do.
        if (selected == null ? !indexShown && !LootSearch.indexIfReady().isEmpty()
                : job != null && job.hits(selected).size() != shownHits) init();
        extractMenuBackground(g);
        g.centeredText(font, Component.literal(selected == null ? "§lVeinSim — Items"
                : "§lVeinSim — " + LootSearch.idOf(selected).getPath()), width / 2, 8, 0xFFFFFFFF);
        int y = selected == null ? height - 50 : 26;
        for (String line : lines) {
            g.centeredText(font, Component.literal(line), width / 2, y, 0xFFFFFFFF);
            y += 11;
        }
        super.extractRenderState(g, mx, my, delta);
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().setScreenAndShow(new ConfigScreen());
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
