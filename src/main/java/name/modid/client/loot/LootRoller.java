/*
 * Loads loot tables, predicates and item modifiers from resource JSON into private registries
 * once, then simulates drops by rolling a table with a seeded random source. ready() loads lazily
 * under the class lock, and roll, tables and knows each call it first. load builds RegistryOps
 * that route references to the three own registries and parses predicates and modifiers before
 * tables. It then freezes the registries and builds the lookup provider, level and LootContext
 * constructor that roll needs. tables is assigned last, so a non-null map means resolver, shell
 * and contextCtor are already set.
 */
package name.modid.client.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.Lifecycle;

import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import name.modid.VeinSim;
import name.modid.client.structure.StructureFinder;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistrationInfo;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.Validatable;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.functions.LootItemFunctions;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/**
 * The drops themselves.
 *
 * <p>Loot tables, predicates and item modifiers are parsed from the loaded
 * resources into registries of their own. A table is rolled through
 * {@code getRandomItemsRaw} with a {@code LootContext} constructed reflectively
 * around a stand-in level from {@code LootShell}.
 */
public final class LootRoller {

	/**
	 * Stays null until load finishes; volatile so roll can read it outside the lock once ready()
	 * has returned true.
	 */
	private static volatile Map<ResourceKey<LootTable>, LootTable> tables;

	/**
	 * The game's lookups with the own registries swapped in; each LootContext receives it, so
	 * references inside a table resolve to the parsed entries.
	 */
	private static HolderLookup.Provider resolver;
	private static ServerLevel shell;
	private static Constructor<LootContext> contextCtor;
	/**
	 * Counts roll failures without locking; it only decides how much gets logged.
	 */
	private static int failures;

	private LootRoller() {
	}

	/**
	 * Loads the tables on first use. Returns false if loading failed.
	 */
	public static synchronized boolean ready() {
		// If an earlier load threw, tables is still null, so the next call runs load again.
		if (tables != null) {
			return true;
		}
		try {
			load();
			return true;
		} catch (Throwable t) {
			VeinSim.LOGGER.error("[VeinSim] Loot tables could not be loaded", t);
			return false;
		}
	}

	/**
	 * Simulates one drop with random draws from the given seed. Returns an
	 * empty list if the table is unknown or rolling fails.
	 */
	public static List<ItemStack> roll(ResourceKey<LootTable> key, long seed) {
		if (!ready()) {
			return List.of();
		}
		LootTable table = tables.get(key);
		if (table == null) {
			return List.of();
		}
		try {
			// Uses the empty parameter set, no dynamic drops and a luck of 0, so table parts that
			// need context parameters cannot get them.
			LootParams params = new LootParams(shell, new ContextMap.Builder().create(LootContextParamSets.EMPTY), Map.of(), 0F);
			// A fresh RandomSource per call means roll(key, 42) twice draws the same sequence
			// against the same table.
			LootContext context = contextCtor.newInstance(params, RandomSource.create(seed), resolver);
			List<ItemStack> out = new ArrayList<>();
			// Collects the stacks straight into out instead of handing them to a level.
			table.getRandomItemsRaw(context, out::add);
			return out;
		} catch (Throwable t) {
			// Failures 0 and 1 are logged with the full stack trace. From the third failure on,
			// only the exception text is logged.
			if (failures++ < 2) {
				VeinSim.LOGGER.warn("[VeinSim] Rolling {} failed", key.identifier(), t);
			} else {
				VeinSim.LOGGER.warn("[VeinSim] Rolling {} failed: {}", key.identifier(), t.toString());
			}
			return List.of();
		}
	}

	public static Set<ResourceKey<LootTable>> tables() {
		// Returns the loaded map's key view, not a copy.
		return ready() ? tables.keySet() : Set.of();
	}

	public static boolean knows(ResourceKey<LootTable> key) {
		return ready() && tables.containsKey(key);
	}

	private static void load() throws Exception {
		long start = System.currentTimeMillis();

		HolderLookup.Provider lookups = StructureFinder.lookups();

		MappedRegistry<LootTable> registry = new MappedRegistry<>(Registries.LOOT_TABLE, Lifecycle.experimental());
		MappedRegistry<LootItemCondition> predicates = new MappedRegistry<>(Registries.PREDICATE, Lifecycle.experimental());
		MappedRegistry<LootItemFunction> modifiers = new MappedRegistry<>(Registries.ITEM_MODIFIER, Lifecycle.experimental());

		// Pairs each own registry with its registration lookup so that codecs can look up entries
		// by key while parsing.
		Map<ResourceKey<?>, RegistryOps.RegistryInfo<?>> forward = Map.of(
				Registries.LOOT_TABLE, new RegistryOps.RegistryInfo<>(registry, registry.createRegistrationLookup(), Lifecycle.experimental()),
				Registries.PREDICATE, new RegistryOps.RegistryInfo<>(predicates, predicates.createRegistrationLookup(), Lifecycle.experimental()),
				Registries.ITEM_MODIFIER, new RegistryOps.RegistryInfo<>(modifiers, modifiers.createRegistrationLookup(), Lifecycle.experimental()));

		// References into the three own registries resolve against them,
		// all others against the game's lookups.
		RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, new RegistryOps.RegistryInfoLookup() {
			@Override
			@SuppressWarnings("unchecked")
			public <T> Optional<RegistryOps.RegistryInfo<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
				RegistryOps.RegistryInfo<?> own = forward.get(key);
				if (own != null) {
					return Optional.of((RegistryOps.RegistryInfo<T>) own);
				}
				// Every other registry key goes to the game's lookups; an empty Optional means the
				// game has no such registry.
				return lookups.lookup(key).map(l -> RegistryOps.RegistryInfo.fromRegistryLookup(l));
			}
		});

		// Only loot tables are also copied into parsed, which becomes the map that roll reads;
		// predicates and modifiers live only in their registries.
		load(ops, "predicate", LootItemCondition.DIRECT_CODEC, predicates, null);
		load(ops, "item_modifier", LootItemFunctions.ROOT_CODEC, modifiers, null);

		Map<ResourceKey<LootTable>, LootTable> parsed = new HashMap<>();
		load(ops, "loot_table", LootTable.DIRECT_CODEC, registry, parsed);

		// Freezing comes after all three directories are read, so no later registration is
		// expected.
		predicates.freeze();
		modifiers.freeze();
		registry.freeze();

		// The game's lookups, with the three own registries in place of the game's.
		Set<ResourceKey<? extends Registry<? extends Validatable>>> own = Set.of(
				Registries.LOOT_TABLE, Registries.PREDICATE, Registries.ITEM_MODIFIER);
		// Keeps every game registry except loot tables, predicates and item modifiers, and appends
		// the three own registries in their place.
		resolver = HolderLookup.Provider.create(Stream.concat(
				lookups.listRegistryKeys().filter(k -> !own.contains(k)).map(lookups::lookupOrThrow),
				Stream.<HolderLookup.RegistryLookup<?>>of(registry, predicates, modifiers)));

		// The level for LootParams is built once with seed 0 over the full registry access and
		// reused by every roll.
		shell = LootShell.create(0L, StructureFinder.fullRegistryAccess());
		// The constructor is fetched as a declared one and made accessible so roll can call it via
		// reflection regardless of its access modifier.
		contextCtor = LootContext.class.getDeclaredConstructor(
				LootParams.class, RandomSource.class, HolderGetter.Provider.class);
		contextCtor.setAccessible(true);

		tables = parsed;
		VeinSim.LOGGER.info("[VeinSim] Loaded {} loot tables in {} ms", parsed.size(), System.currentTimeMillis() - start);
	}

	// Parses every .json under dir and registers what the codec understands.
	private static <T> void load(RegistryOps<JsonElement> ops, String dir, Codec<T> codec, MappedRegistry<T> into, Map<ResourceKey<T>, T> also) throws Exception {
		// Scans every namespace for files ending in .json under dir.
		Map<Identifier, Resource> found = StructureFinder.resourceManager()
				.listResources(dir, candidate -> candidate.getPath().endsWith(".json"));
		for (Map.Entry<Identifier, Resource> e : found.entrySet()) {
			String path = e.getKey().getPath();
			// For dir "loot_table" and path "loot_table/blocks/stone.json", the substring drops
			// the first 11 and last 5 characters, leaving "blocks/stone".
			Identifier id = Identifier.fromNamespaceAndPath(e.getKey().getNamespace(),
					path.substring(dir.length() + 1, path.length() - ".json".length()));
			// Malformed JSON makes parseReader throw out of load, so ready() reports failure for
			// the whole load, not just this file.
			try (Reader reader = e.getValue().openAsReader()) {
				DataResult<T> result = codec.parse(ops, JsonParser.parseReader(reader));
				// A file the codec rejects is logged at debug level and skipped; only a successful
				// result is registered.
				result.error().ifPresent(err -> VeinSim.LOGGER.debug("[VeinSim] {} {} not understood: {}", dir, id, err.message()));
				result.result().ifPresent(value -> {
					ResourceKey<T> key = ResourceKey.create(into.key(), id);
					into.register(key, value, RegistrationInfo.BUILT_IN);
					if (also != null) {
						also.put(key, value);
					}
				});
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T allocate(Class<T> type) throws Exception {
		Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		Object unsafe = unsafeField.get(null);
		return (T) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, type);
	}
}
