/*
 * Finds structures near a position whose simulated container loot holds chosen items. A lazily
 * built index maps each item to the structure kinds whose loot tables produced it. run uses that
 * index to pick kinds in the job's dimension and asks StructureFinder for structures one distance
 * band at a time. check then rolls each structure's containers through ChestSim and LootRoller,
 * caching rolls per seed, kind and chunk. Typed searches from start replace the current job and
 * are saved per dimension and item, while autoTick keeps an auto job scanning valuable and tracked
 * items around the player.
 */
package name.modid.client.loot;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import name.modid.client.structure.StructureFinder;
import name.modid.client.structure.StructureKind;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.storage.loot.LootTable;

public final class LootSearch {
    private LootSearch() {}

    /**
     * Loot table path prefixes per kind: a table counts for a kind when its path starts with any
     * listed prefix, so one prefix can cover a family or a whole folder of tables. RUINED_PORTAL
     * and NETHER_RUINED_PORTAL share a prefix, so their items index to both kinds.
     */
    private static final Map<StructureKind, List<String>> TABLES = new EnumMap<>(StructureKind.class);

    static {
        TABLES.put(StructureKind.DESERT_PYRAMID, List.of("chests/desert_pyramid", "archaeology/desert_pyramid"));
        TABLES.put(StructureKind.JUNGLE_TEMPLE, List.of("chests/jungle_temple"));
        TABLES.put(StructureKind.BURIED_TREASURE, List.of("chests/buried_treasure"));
        TABLES.put(StructureKind.SHIPWRECK, List.of("chests/shipwreck_"));
        TABLES.put(StructureKind.RUINED_PORTAL, List.of("chests/ruined_portal"));
        TABLES.put(StructureKind.IGLOO, List.of("chests/igloo_chest"));
        TABLES.put(StructureKind.PILLAGER_OUTPOST, List.of("chests/pillager_outpost"));
        TABLES.put(StructureKind.VILLAGE, List.of("chests/village/"));
        TABLES.put(StructureKind.OCEAN_RUIN, List.of("chests/underwater_ruin_", "archaeology/ocean_ruin_"));
        TABLES.put(StructureKind.TRAIL_RUINS, List.of("archaeology/trail_ruins_"));
        TABLES.put(StructureKind.TRIAL_CHAMBERS,
                List.of("chests/trial_chambers/", "dispensers/trial_chambers/"));
        TABLES.put(StructureKind.ABANDONED_CAMP, List.of("chests/abandoned_camp", "barrels/abandoned_camp"));
        TABLES.put(StructureKind.WOODLAND_MANSION, List.of("chests/woodland_mansion"));
        TABLES.put(StructureKind.ANCIENT_CITY, List.of("chests/ancient_city"));
        TABLES.put(StructureKind.FORTRESS, List.of("chests/nether_bridge"));
        TABLES.put(StructureKind.BASTION_REMNANT, List.of("chests/bastion_"));
        TABLES.put(StructureKind.NETHER_RUINED_PORTAL, List.of("chests/ruined_portal"));
        TABLES.put(StructureKind.END_CITY, List.of("chests/end_city_treasure"));
    }

    /**
     * Kinds that run drops from every auto search, and from typed searches unless they are the
     * only kinds in the dimension that hold the item.
     */
    private static final Set<StructureKind> SLOW = Set.of(
            StructureKind.ANCIENT_CITY, StructureKind.WOODLAND_MANSION);

    public static Set<StructureKind> kinds() { return TABLES.keySet(); }

    /**
     * Stays null until index() finishes building; volatile so other threads see the whole map once
     * it is published. reset does not clear it.
     */
    private static volatile Map<Item, Set<StructureKind>> index;

    /**
     * Non-blocking read that returns an empty map while the index is unbuilt, which autoTick takes
     * as the cue to build it in the background.
     */
    public static Map<Item, Set<StructureKind>> indexIfReady() { Map<Item, Set<StructureKind>> i = index; return i == null ? Map.of() : i; }

    /**
     * Synchronized so concurrent callers build the index once. If LootRoller is not ready it
     * returns an empty map without storing it, so a later call retries. Each matching table is
     * rolled 400 times with seeds s times a fixed multiplier, and every item seen in any roll is
     * recorded. An item that appears in none of those 400 rolls is missing from the index.
     */
    public static synchronized Map<Item, Set<StructureKind>> index() {
        if (index != null) return index;
        if (!LootRoller.ready()) return Map.of();
        Map<Item, Set<StructureKind>> out = new HashMap<>();
        Map<String, Set<Item>> byTable = new HashMap<>();
        for (Map.Entry<StructureKind, List<String>> e : TABLES.entrySet()) {
            for (ResourceKey<LootTable> table : LootRoller.tables()) {
                String path = table.identifier().getPath();
                // Tables whose path contains "/reward" are left out even when they match a kind's
                // prefix.
                if (e.getValue().stream().noneMatch(path::startsWith) || path.contains("/reward")) continue;
                // byTable memoizes per path, so a table matched by two kinds, such as the shared
                // ruined portal prefix, is rolled only once.
                Set<Item> items = byTable.computeIfAbsent(path, p -> {
                    Set<Item> seen = new HashSet<>();
                    for (long s = 1; s <= 400; s++)
                        for (ItemStack st : LootRoller.roll(table, s * -7046029254386353131L)) seen.add(st.getItem());
                    return seen;
                });
                for (Item item : items) out.computeIfAbsent(item, k -> new HashSet<>()).add(e.getKey());
            }
        }
        index = out;
        return out;
    }

    /**
     * count is the wanted item summed over all stacks in one container; contents is the
     * container's full roll; distance is horizontal, from the job origin to the container.
     */
    public record Hit(StructureKind kind, BlockPos structure, BlockPos container, String block,
                       int count, List<ItemStack> contents, double distance) {}

    /**
     * item is null for auto jobs, whose hits all go to byItem; a typed job's single item goes to
     * hits.
     */
    public static final class Job {
        public final Item item;
        public final Set<Item> items;
        public final StructureKind.Dim dim;
        public final BlockPos origin;
        public final int radiusChunks;
        public final boolean auto;
        /**
         * Copy-on-write because pool threads add hits while other threads read the list.
         */
        public final List<Hit> hits = new CopyOnWriteArrayList<>();
        private final Map<Item, List<Hit>> byItem = new ConcurrentHashMap<>();

        public List<Hit> hits(Item which) { return which == item ? hits : byItem.getOrDefault(which, List.of()); }
        public volatile String status = "Looking for structures…";
        /**
         * checked is bumped under the job's monitor in check because several pool threads
         * increment it; total and reachedBlocks are written only by the search thread.
         */
        public volatile int checked, total, reachedBlocks;
        public volatile boolean done, cancelled;

        Job(Item item, Set<Item> items, StructureKind.Dim dim, BlockPos origin, int radiusChunks, boolean auto) {
            this.item = item;
            this.items = items;
            this.dim = dim;
            this.origin = origin;
            this.radiusChunks = radiusChunks;
            this.auto = auto;
        }

        /**
         * Becomes false once launch's finally sets done, which covers failure and early return, or
         * once the job is cancelled.
         */
        public boolean running() { return !done && !cancelled; }
    }

    private static volatile Job current;

    public static Job current() { return current; }

    /**
     * Typed jobs keyed by dimension and item, so results survive while the user switches between
     * items.
     */
    private static final Map<String, Job> SAVED = new ConcurrentHashMap<>();

    /**
     * The dimension's string form, a bar, then the item's registry id.
     */
    private static String key(StructureKind.Dim dim, Item item) { return dim + "|" + idOf(item); }

    /**
     * A saved job wins if it is still running or its origin is under 512 blocks away horizontally.
     * For example, saved at (0,0) with origin (600,0) is 600 away, so the auto job is tried next
     * if it matches dimension and item and is not cancelled. Otherwise the stale saved job,
     * possibly null, is returned.
     */
    public static Job resultsFor(Item item, StructureKind.Dim dim, BlockPos origin) {
        Job saved = SAVED.get(key(dim, item));
        if (saved != null && (saved.running() || horizontal(saved.origin, origin) < AUTO_MOVE_BLOCKS)) return saved;
        Job a = autoJob;
        if (a != null && a.dim == dim && a.items.contains(item) && !a.cancelled) return a;
        return saved;
    }

    /**
     * 625 chunks is 10,000 blocks.
     */
    public static final int MAX_RADIUS_CHUNKS = 625;
    /**
     * Outer radii in chunks of successive rings; run clips each to the job radius. With the auto
     * radius of 96, the rings are 0–32 and 32–96, then 192 clips to 96, which is not beyond the
     * inner radius, so the loop stops.
     */
    private static final int[] BANDS = {32, 96, 192, 320, 480, 625};
    /**
     * Rolled containers keyed by seed, kind and chunk, shared by all jobs and cleared only by
     * reset.
     */
    private static final Map<String, List<Rolled>> CACHE = new ConcurrentHashMap<>();

    /**
     * Half the processors, clamped to 1..6: 8 cores give 4 threads, 2 give 1, 16 give 6. The
     * threads are daemon threads so they never hold the JVM open.
     */
    private static final java.util.concurrent.ExecutorService SIM =
            java.util.concurrent.Executors.newFixedThreadPool(
                    Math.max(1, Math.min(6, Runtime.getRuntime().availableProcessors() / 2)),
                    r -> { Thread t = new Thread(r, "VeinSim-LootSim"); t.setDaemon(true); t.setPriority(Thread.MIN_PRIORITY); return t; });

    private record Rolled(ChestSim.Container container, List<ItemStack> items) {}

    public static Job start(Item item, long seed, StructureKind.Dim dim, BlockPos origin) {
        return start(item, seed, dim, origin, MAX_RADIUS_CHUNKS);
    }

    /**
     * A still-running current job is cancelled with a stopped status before the new one takes its
     * place in current and in SAVED. track adds the item to the tracked list so later auto scans
     * include it.
     */
    public static Job start(Item item, long seed, StructureKind.Dim dim, BlockPos origin, int radiusChunks) {
        Job old = current;
        if (old != null && old.running()) { old.cancelled = true; old.status = "Stopped — checked " + old.checked + " structures."; }
        Job job = new Job(item, Set.of(item), dim, origin, radiusChunks, false);
        current = job;
        SAVED.put(key(dim, item), job);
        track(item);
        launch(job, seed, "VeinSim-LootSearch");
        return job;
    }

    /**
     * Any Throwable from run becomes the job status and is logged; finally sets done so running()
     * turns false on every exit path.
     */
    private static void launch(Job job, long seed, String thread) {
        Thread t = new Thread(() -> {
            try {
                run(job, seed);
            } catch (Throwable e) {
                job.status = "Search failed: " + e;
                name.modid.VeinSim.LOGGER.error("[VeinSim] Loot search failed", e);
            } finally { job.done = true; }
        }, thread);
        t.setDaemon(true);
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    private record Candidate(StructureKind kind, BlockPos pos, double distance) {}

    /**
     * Holders are gathered across all of the job's items, then filtered to its dimension. If
     * index() returned empty because LootRoller was not ready, this reports that no structure loot
     * gives the item.
     */
    private static void run(Job job, long seed) {
        Map<Item, Set<StructureKind>> index = index();
        Set<StructureKind> holders = new HashSet<>();
        for (Item i : job.items) holders.addAll(index.getOrDefault(i, Set.of()));
        List<StructureKind> kinds = new ArrayList<>();
        for (StructureKind k : holders) if (k.dim == job.dim) kinds.add(k);
        if (kinds.isEmpty()) {
            job.status = holders.isEmpty() ? "No structure loot gives this item."
                    : "Not in this dimension's structures — try " + describeDims(holders) + ".";
            return;
        }
        // Slow kinds are skipped by typed searches unless they are the only ones that
        // could hold the item; auto searches never include them.
        boolean onlySlow = kinds.stream().allMatch(SLOW::contains);
        // An item found only in ancient cities keeps them in a typed search but not an auto one.
        // An item found in ancient cities and villages drops the cities.
        kinds.removeIf(k -> SLOW.contains(k) && (job.auto || !onlySlow));
        // Uses the job's full radius, not the radius actually reached.
        String where = String.format("%,d", job.radiusChunks * 16) + " blocks";
        // Walk outward a band at a time, checking each band's loot before extending.
        int inner = 0;
        for (int band : BANDS) {
            int outer = Math.min(band, job.radiusChunks);
            if (outer <= inner) break;
            if (job.cancelled) return;
            job.status = "Searching within " + String.format("%,d", outer * 16) + " blocks…";
            List<Candidate> found = new ArrayList<>();
            for (StructureKind kind : kinds) {
                try {
                    // searchBand hands back a future that get blocks on. A failed kind is logged
                    // and the other kinds still run.
                    for (StructureFinder.Found f : StructureFinder.searchBand(kind, seed, job.origin, inner, outer).get())
                        found.add(new Candidate(kind, f.pos(), f.distance()));
                } catch (Exception e) {
                    name.modid.VeinSim.LOGGER.warn("[VeinSim] Loot search: {} lookup failed: {}", kind, e.toString());
                }
                if (job.cancelled) return;
            }
            // Nearest first within the band.
            found.sort(java.util.Comparator.comparingDouble(Candidate::distance));
            // total grows as each band is added, so the checked/total progress can fall when a new
            // band starts.
            job.total += found.size();
            // Typed searches roll loot on the shared pool; auto searches stay on this thread.
            if (job.auto) {
                for (Candidate c : found) { if (job.cancelled) return; check(job, seed, c); }
            } else {
                List<java.util.concurrent.Future<?>> work = new ArrayList<>();
                // Each task re-checks cancellation so tasks still queued after a cancel do
                // nothing.
                for (Candidate c : found) work.add(SIM.submit(() -> { if (!job.cancelled) check(job, seed, c); }));
                for (java.util.concurrent.Future<?> f : work) {
                    while (true) {
                        // Waiting in 250 ms slices lets a cancel be noticed mid-band; futures are
                        // cancelled without interrupting, and reachedBlocks is left at the last
                        // finished band.
                        if (job.cancelled) { for (java.util.concurrent.Future<?> w : work) w.cancel(false); return; }
                        try { f.get(250, java.util.concurrent.TimeUnit.MILLISECONDS); break; }
                        catch (java.util.concurrent.TimeoutException ignored) { }
                        catch (Exception e) { name.modid.VeinSim.LOGGER.warn("[VeinSim] Loot search: a structure failed: {}", e.toString()); break; }
                    }
                }
            }
            // Set only after every candidate in the band has been checked.
            job.reachedBlocks = outer * 16;
            inner = outer;
        }
        // Typed jobs count hits; auto jobs sum the per-item lists in byItem.
        int n = job.item != null ? job.hits.size()
                : job.byItem.values().stream().mapToInt(List::size).sum();
        job.status = n == 0
                ? "None in the " + job.total + " structures within " + where + " that can hold it."
                : "Done — checked " + job.total + " structures within " + where + ".";
    }

    /**
     * The shift floors, so x = -1 gives chunk -1. If two threads miss the cache on one key, both
     * roll, but putIfAbsent keeps the first list and both use it. One Hit is made per container
     * per wanted item present.
     */
    private static void check(Job job, long seed, Candidate c) {
        ChunkPos chunk = new ChunkPos(c.pos().getX() >> 4, c.pos().getZ() >> 4);
        String key = seed + "|" + c.kind() + "|" + chunk;
        List<Rolled> rolled = CACHE.get(key);
        if (rolled == null) {
            List<Rolled> out = new ArrayList<>();
            for (ChestSim.Container box : ChestSim.containers(c.kind(), seed, chunk))
                out.add(new Rolled(box, LootRoller.roll(box.table(), box.seed())));
            List<Rolled> had = CACHE.putIfAbsent(key, out);
            rolled = had != null ? had : out;
        }
        for (Rolled r : rolled) {
            for (Item want : job.items) {
                int count = 0;
                for (ItemStack s : r.items()) if (s.getItem() == want) count += s.getCount();
                if (count == 0) continue;
                BlockPos at = r.container().pos();
                Hit hit = new Hit(c.kind(), c.pos(), at, r.container().block(), count, r.items(),
                        horizontal(at, job.origin));
                if (want == job.item) job.hits.add(hit);
                else job.byItem.computeIfAbsent(want, k -> new CopyOnWriteArrayList<>()).add(hit);
            }
        }
        synchronized (job) { job.checked++; }
    }

    /**
     * Ignores Y, so a container straight below the origin has distance 0.
     */
    private static double horizontal(BlockPos a, BlockPos b) {
        double dx = a.getX() - b.getX(), dz = a.getZ() - b.getZ();
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * Distance the player may move before autoTick restarts the auto job; resultsFor also uses it
     * to decide whether a saved job is still near.
     */
    public static final double AUTO_MOVE_BLOCKS = 512;

    /**
     * 96 chunks is 1,536 blocks.
     */
    public static final int AUTO_RADIUS_CHUNKS = 96;

    /**
     * Always part of an auto scan, so track never adds these to the tracked list.
     */
    private static final List<Item> VALUABLE = List.of(
            Items.ENCHANTED_GOLDEN_APPLE, Items.DIAMOND, Items.EMERALD, Items.NETHERITE_INGOT,
            Items.NETHERITE_UPGRADE_SMITHING_TEMPLATE, Items.HEART_OF_THE_SEA, Items.GOLDEN_APPLE,
            Items.DIAMOND_HORSE_ARMOR, Items.ANCIENT_DEBRIS, Items.ENCHANTED_BOOK);

    private static final String CHAT_KEY = "veinsim-items";

    private static volatile Job autoJob;

    public static Job autoJob() { return autoJob; }

    /**
     * Writes the config only when a new id is added.
     */
    private static void track(Item item) {
        name.modid.client.config.VeinSimConfig cfg = name.modid.client.config.ConfigManager.getConfig();
        String id = idOf(item).toString();
        if (VALUABLE.contains(item) || cfg.trackedItems.contains(id)) return;
        cfg.trackedItems.add(id);
        name.modid.client.config.ConfigManager.save();
    }

    /**
     * Valuable items come first, then tracked ids; unparseable or unknown ids are skipped. An item
     * is kept only if some non-slow kind in the dimension holds it, and the linked set drops
     * duplicates such as a tracked valuable. The result is empty until the index is built.
     */
    public static java.util.Set<Item> autoItems(name.modid.client.structure.StructureKind.Dim dim) {
        Map<Item, Set<StructureKind>> index = indexIfReady();
        java.util.Set<Item> out = new java.util.LinkedHashSet<>();
        List<Item> all = new ArrayList<>(VALUABLE);
        for (String id : name.modid.client.config.ConfigManager.getConfig().trackedItems) {
            net.minecraft.resources.Identifier rid = net.minecraft.resources.Identifier.tryParse(id);
            if (rid != null) net.minecraft.core.registries.BuiltInRegistries.ITEM.getOptional(rid).ifPresent(all::add);
        }
        for (Item i : all) {
            for (StructureKind k : index.getOrDefault(i, Set.of()))
                if (k.dim == dim && !SLOW.contains(k)) { out.add(i); break; }
        }
        return out;
    }

    /**
     * autoSeed is the seed the auto job started with, autoTicks counts calls, chatText is the last
     * progress line shown, and indexing stops repeated background index requests.
     */
    private static long autoSeed;
    private static int autoTicks;
    private static String chatText;
    private static boolean indexing;

    /**
     * The progress line is refreshed on each call but resent only when its text changes. A job
     * that finished but still matches dimension, nearby origin, item set and seed is not
     * restarted.
     */
    public static void autoTick() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        Job a = autoJob;
        if (a != null) {
            if (a.running()) {
                String text = "§6[VeinSim] §7Searching for §f" + describeItems(a.items) + " "
                        + (a.total == 0 ? "§8(finding structures…)"
                                        : name.modid.client.LiveChatLine.bar((double) a.checked / a.total, 16));
                if (!text.equals(chatText)) {
                    chatText = text;
                    name.modid.client.LiveChatLine.show(CHAT_KEY, net.minecraft.network.chat.Component.literal(text));
                }
            } else if (chatText != null) {
                chatText = null;
                name.modid.client.LiveChatLine.remove(CHAT_KEY);
            }
        }
        // Everything below runs only on every 40th call.
        if (++autoTicks % 40 != 0) return;
        name.modid.client.config.VeinSimConfig cfg = name.modid.client.config.ConfigManager.getConfig();
        // Disabling the option, leaving the world or losing the seed cancels the auto job and
        // clears its chat line.
        if (!cfg.autoItemScan || mc.player == null || mc.level == null || !name.modid.client.seed.SeedSource.isKnown()) {
            stopAuto();
            return;
        }
        if (indexIfReady().isEmpty()) {
            if (!indexing) {
                indexing = true;
                name.modid.client.structure.StructureFinder.background(() -> { index(); indexing = false; });
            }
            return;
        }
        net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dimension = mc.level.dimension();
        // Any dimension other than the Nether and the End is treated as the Overworld.
        StructureKind.Dim dim = dimension == net.minecraft.world.level.Level.NETHER ? StructureKind.Dim.NETHER
                : dimension == net.minecraft.world.level.Level.END ? StructureKind.Dim.END
                : StructureKind.Dim.OVERWORLD;
        BlockPos here = mc.player.blockPosition();
        java.util.Set<Item> items = autoItems(dim);
        if (a != null && a.dim == dim && horizontal(a.origin, here) < AUTO_MOVE_BLOCKS && items.equals(a.items) && !a.cancelled
                && autoSeed == cfg.worldSeed) return;
        if (items.isEmpty()) { stopAuto(); return; }
        // Cancels the previous auto job and clears its chat line before the new one starts.
        stopAuto();
        Job job = new Job(null, items, dim, here, AUTO_RADIUS_CHUNKS, true);
        autoJob = job;
        autoSeed = cfg.worldSeed;
        launch(job, cfg.worldSeed, "VeinSim-LootAuto");
    }

    /**
     * Cancels but keeps autoJob; resultsFor ignores it once cancelled.
     */
    public static void stopAuto() {
        Job a = autoJob;
        if (a != null && a.running()) a.cancelled = true;
        if (chatText != null) {
            chatText = null;
            name.modid.client.LiveChatLine.remove(CHAT_KEY);
        }
    }

    /**
     * The item index is kept, since it does not depend on seed or position.
     */
    public static void reset() {
        stopAuto();
        autoJob = null;
        Job c = current;
        if (c != null) c.cancelled = true;
        current = null;
        SAVED.clear();
        CACHE.clear();
    }

    /**
     * Shows the first four names, then a count: six items give "a, b, c, d +2 more".
     */
    private static String describeItems(Set<Item> items) {
        List<String> names = new ArrayList<>();
        for (Item i : items) names.add(new ItemStack(i).getHoverName().getString());
        if (names.size() > 4) return String.join(", ", names.subList(0, 4)) + " +" + (names.size() - 4) + " more";
        return String.join(", ", names);
    }

    /**
     * The linked map acts as an ordered set, so each dimension is named once, in first-seen order,
     * joined by " or ".
     */
    private static String describeDims(Set<StructureKind> kinds) {
        LinkedHashMap<String, Boolean> dims = new LinkedHashMap<>();
        for (StructureKind k : kinds)
            dims.put(switch (k.dim) {
                case NETHER -> "the Nether";
                case END -> "the End";
                default -> "the Overworld";
            }, true);
        return String.join(" or ", dims.keySet());
    }

    public static Identifier idOf(Item item) { return BuiltInRegistries.ITEM.getKey(item); }

    /**
     * Builds a loot table key in the default namespace from a bare path such as those in TABLES.
     */
    static ResourceKey<LootTable> key(String path) {
        return ResourceKey.create(Registries.LOOT_TABLE, Identifier.withDefaultNamespace(path));
    }
}
