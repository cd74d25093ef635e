// Stand-in for Minecraft's loot table, read from the stand-in's own plain format:
//
//   {"pools": [{"rolls": [min, max],
//               "entries": [{"item": "minecraft:diamond", "weight": 3, "count": [1, 3]}, ...]}, ...]}
//
// Each pool is rolled a number of times drawn uniformly from rolls; each roll picks one entry
// with chance weight / (sum of the pool's weights) and gives that item, as many as drawn uniformly
// from count. weight defaults to 1 and count to [1, 1]. Items are resolved through the ops'
// item registry; an unknown item is an error.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Rolls each pool a uniformly drawn number of times and picks one entry per roll by walking the
 * weights, while parse builds the pools from JSON and turns unknown items, weights below 1, bad
 * ranges and empty pools into error results. Unlike Minecraft's tables, pools have no conditions,
 * item functions or luck-based bonus rolls, and entries can only name items.
 */
public class LootTable implements Validatable {
    public static final Codec<LootTable> DIRECT_CODEC = LootTable::parse;

    private record Entry(Item item, int weight, int minCount, int maxCount) {
    }

    private record Pool(int minRolls, int maxRolls, List<Entry> entries, int totalWeight) {
    }

    private final List<Pool> pools;

    private LootTable(List<Pool> pools) {
        this.pools = pools;
    }

    /** Rolls every pool, drawing only from the context's random source. */
    public void getRandomItemsRaw(LootContext context, Consumer<ItemStack> output) {
        RandomSource random = context.getRandom();
        for (Pool pool : pools) {
            int rolls = between(random, pool.minRolls(), pool.maxRolls());
            for (int r = 0; r < rolls; r++) {
                int pick = random.nextInt(pool.totalWeight());
                for (Entry e : pool.entries()) {
                    pick -= e.weight();
                    if (pick < 0) {
                        output.accept(new ItemStack(e.item(), between(random, e.minCount(), e.maxCount())));
                        break;
                    }
                }
            }
        }
    }

    private static int between(RandomSource random, int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    private static DataResult<LootTable> parse(DynamicOps<JsonElement> ops, JsonElement json) {
        HolderGetter<Item> items = ops instanceof RegistryOps<JsonElement> r
                ? r.<Item>getter(Registries.ITEM).orElse(null) : BuiltInRegistries.ITEM;
        if (items == null) return DataResult.error("No item registry to resolve items against");
        try {
            List<Pool> pools = new ArrayList<>();
            for (JsonElement p : json.getAsJsonObject().getAsJsonArray("pools")) {
                JsonObject pool = p.getAsJsonObject();
                int[] rolls = range(pool.get("rolls"), "rolls");
                List<Entry> entries = new ArrayList<>();
                int total = 0;
                for (JsonElement en : pool.getAsJsonArray("entries")) {
                    JsonObject entry = en.getAsJsonObject();
                    String name = entry.get("item").getAsString();
                    Identifier id = Identifier.tryParse(name);
                    if (id == null) return DataResult.error("Not an item id: " + name);
                    Holder.Reference<Item> item = items.get(ResourceKey.create(Registries.ITEM, id)).orElse(null);
                    if (item == null) return DataResult.error("Unknown item: " + id);
                    int weight = entry.has("weight") ? entry.get("weight").getAsInt() : 1;
                    if (weight < 1) return DataResult.error("Weight below 1 for " + id);
                    int[] count = entry.has("count") ? range(entry.get("count"), "count") : new int[] {1, 1};
                    entries.add(new Entry(item.value(), weight, count[0], count[1]));
                    total += weight;
                }
                if (entries.isEmpty()) return DataResult.error("A pool without entries");
                pools.add(new Pool(rolls[0], rolls[1], entries, total));
            }
            return DataResult.success(new LootTable(pools));
        } catch (RuntimeException e) {
            return DataResult.error("Malformed loot table: " + e);
        }
    }

    private static int[] range(JsonElement json, String what) {
        JsonArray a = json.getAsJsonArray();
        if (a.size() != 2 || a.get(0).getAsInt() < 0 || a.get(1).getAsInt() < a.get(0).getAsInt())
            throw new IllegalArgumentException(what + " must be [min, max] with 0 <= min <= max: " + json);
        return new int[] {a.get(0).getAsInt(), a.get(1).getAsInt()};
    }
}
