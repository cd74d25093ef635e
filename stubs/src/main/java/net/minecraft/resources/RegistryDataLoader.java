// Stand-in for Minecraft's data-driven registry loading. Each worldgen registry is one plain
// JSON file of the data pack, data/minecraft/<registry>.json, an object from entry name to entry;
// an entry names the entries of other registries it refers to, and those are resolved to
// holders, bound once every file is read.
package net.minecraft.resources;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.BiFunction;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterList;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.ScatteredFeaturePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.ConcentricRingsStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;

public final class RegistryDataLoader {

    /** A registry read from data, and how one entry is read. */
    public record RegistryData<T>(ResourceKey<? extends Registry<T>> key, BiFunction<JsonObject, Loading, T> reader) {
    }

    /**
     * Seven registries are read here, where Minecraft's worldgen list has many more. Minecraft
     * reads each entry through its codec, not through a hand-written reader of a simpler JSON
     * shape.
     */
    public static final List<RegistryData<?>> WORLDGEN_REGISTRIES = List.of(
            new RegistryData<>(Registries.NOISE_SETTINGS, RegistryDataLoader::noiseSettings),
            new RegistryData<>(Registries.NOISE, (json, l) -> json),
            new RegistryData<>(Registries.PLACED_FEATURE, RegistryDataLoader::placedFeature),
            new RegistryData<>(Registries.BIOME, RegistryDataLoader::biome),
            new RegistryData<>(Registries.STRUCTURE, RegistryDataLoader::structure),
            new RegistryData<>(Registries.STRUCTURE_SET, RegistryDataLoader::structureSet),
            new RegistryData<>(Registries.MULTI_NOISE_BIOME_SOURCE_PARAMETER_LIST, RegistryDataLoader::parameterList));

    /**
     * The existing lookups are never used. Names resolve only against entries read in this same
     * call, and blocks resolve straight through BuiltInRegistries, whereas Minecraft resolves into
     * the lookups it is given.
     */
    public static CompletableFuture<RegistryAccess.Frozen> load(ResourceManager resources,
            List<HolderLookup.RegistryLookup<?>> existing, List<RegistryData<?>> registries, Executor executor) {
        return CompletableFuture.supplyAsync(() -> {
            Loading loading = new Loading();
            List<RegistryAccess.RegistryEntry<?>> out = new ArrayList<>();
            for (RegistryData<?> data : registries) out.add(read(resources, data, loading));
            // The first holder that is named but never read ends the load with an exception,
            // whereas Minecraft gathers every loading error and reports them together.
            loading.checkBound();
            return new RegistryAccess.ImmutableRegistryAccess(out.stream());
        }, executor);
    }

    private static <T> RegistryAccess.RegistryEntry<T> read(ResourceManager resources, RegistryData<T> data, Loading loading) {
        MappedRegistry<T> registry = new MappedRegistry<>(data.key());
        // One file per registry is read, in the minecraft namespace only. Minecraft reads one file
        // per entry from that registry's folder in every namespace.
        Identifier file = Identifier.withDefaultNamespace(data.key().identifier().getPath() + ".json");
        Optional<Resource> resource = resources.getResource(file);
        if (resource.isPresent()) {
            try (Reader in = resource.get().openAsReader()) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(in).getAsJsonObject().entrySet()) {
                    ResourceKey<T> key = ResourceKey.create(data.key(), Identifier.parse(e.getKey()));
                    Holder.Reference<T> ref = loading.holder(key);
                    T value = data.reader().apply(e.getValue().getAsJsonObject(), loading);
                    ref.bindValue(value);
                    registry.register(ref);
                    loading.bound.add(key);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return new RegistryAccess.RegistryEntry<>(data.key(), registry);
    }

    /** Holders by key, made when first named and bound when their entry is read. */
    public static final class Loading {
        private final Map<ResourceKey<?>, Holder.Reference<?>> holders = new HashMap<>();
        private final List<ResourceKey<?>> bound = new ArrayList<>();

        @SuppressWarnings("unchecked")
        <T> Holder.Reference<T> holder(ResourceKey<T> key) {
            return (Holder.Reference<T>) holders.computeIfAbsent(key, k -> new Holder.Reference<>(key, null));
        }

        <T> Holder<T> holder(ResourceKey<? extends Registry<T>> registry, String name) {
            return holder(ResourceKey.create(registry, Identifier.parse(name)));
        }

        <T> HolderSet<T> holders(ResourceKey<? extends Registry<T>> registry, JsonArray names) {
            List<Holder<T>> list = new ArrayList<>();
            for (JsonElement n : names) list.add(holder(registry, n.getAsString()));
            return new HolderSet<>(list);
        }

        void checkBound() {
            for (ResourceKey<?> key : holders.keySet()) {
                if (!bound.contains(key)) throw new IllegalStateException("Data names a missing entry: " + key);
            }
        }
    }

    private static NoiseGeneratorSettings noiseSettings(JsonObject json, Loading l) {
        return new NoiseGeneratorSettings(json.get("min_y").getAsInt(), json.get("height").getAsInt(),
                json.get("sea_level").getAsInt(), json.get("legacy_random_source").getAsBoolean(),
                json.get("terrain").getAsString());
    }

    /** An ore feature: "ore" maps host block to ore block; "height" is [uniform|trapezoid, min, max]. */
    private static PlacedFeature placedFeature(JsonObject json, Loading l) {
        Map<Block, BlockState> targets = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("ore").entrySet()) {
            targets.put(BuiltInRegistries.BLOCK.getValue(Identifier.parse(e.getKey())),
                    BuiltInRegistries.BLOCK.getValue(Identifier.parse(e.getValue().getAsString())).defaultBlockState());
        }
        OreConfiguration ore = new OreConfiguration(targets, json.get("size").getAsInt(),
                json.has("discard") ? json.get("discard").getAsFloat() : 0f);
        JsonArray height = json.getAsJsonArray("height");
        return new PlacedFeature(Holder.direct(new ConfiguredFeature(ore)), json.get("count").getAsInt(),
                height.get(0).getAsString().equals("trapezoid"), height.get(1).getAsInt(), height.get(2).getAsInt());
    }

    private static Biome biome(JsonObject json, Loading l) {
        List<HolderSet<PlacedFeature>> steps = new ArrayList<>();
        if (json.has("features")) {
            for (JsonElement step : json.getAsJsonArray("features")) {
                steps.add(l.holders(Registries.PLACED_FEATURE, step.getAsJsonArray()));
            }
        }
        return new Biome(new BiomeGenerationSettings(steps));
    }

    private static Structure structure(JsonObject json, Loading l) {
        JsonArray size = json.getAsJsonArray("size");
        List<ScatteredFeaturePiece.Fill> layout = new ArrayList<>();
        if (json.has("layout")) {
            for (JsonElement e : json.getAsJsonArray("layout")) {
                JsonArray f = e.getAsJsonArray();
                layout.add(new ScatteredFeaturePiece.Fill(new BlockPos(f.get(0).getAsInt(), f.get(1).getAsInt(), f.get(2).getAsInt()),
                        new BlockPos(f.get(3).getAsInt(), f.get(4).getAsInt(), f.get(5).getAsInt()),
                        BuiltInRegistries.BLOCK.getValue(Identifier.parse(f.get(6).getAsString())),
                        f.size() > 7 ? ResourceKey.create(Registries.LOOT_TABLE, Identifier.parse(f.get(7).getAsString())) : null));
            }
        }
        List<Identifier> templates = new ArrayList<>();
        if (json.has("templates")) json.getAsJsonArray("templates").forEach(t -> templates.add(Identifier.parse(t.getAsString())));
        return new Structure(l.holders(Registries.BIOME, json.getAsJsonArray("biomes")),
                json.has("y") ? json.get("y").getAsInt() : null,
                Heightmap.Types.valueOf(json.has("heightmap") ? json.get("heightmap").getAsString().toUpperCase(Locale.ROOT)
                        : "WORLD_SURFACE_WG"),
                size.get(0).getAsInt(), size.get(1).getAsInt(), size.get(2).getAsInt(),
                GenerationStep.Decoration.valueOf(json.has("step") ? json.get("step").getAsString().toUpperCase(Locale.ROOT)
                        : "SURFACE_STRUCTURES"), layout, json.has("piece") ? json.get("piece").getAsString() : null, templates);
    }

    private static StructureSet structureSet(JsonObject json, Loading l) {
        List<StructureSet.StructureSelectionEntry> entries = new ArrayList<>();
        for (JsonElement e : json.getAsJsonArray("structures")) {
            JsonObject o = e.getAsJsonObject();
            entries.add(new StructureSet.StructureSelectionEntry(l.holder(Registries.STRUCTURE, o.get("structure").getAsString()),
                    o.has("weight") ? o.get("weight").getAsInt() : 1));
        }
        JsonObject p = json.getAsJsonObject("placement");
        BlockPos offset = BlockPos.ZERO;
        if (p.has("locate_offset")) {
            JsonArray o = p.getAsJsonArray("locate_offset");
            offset = new BlockPos(o.get(0).getAsInt(), o.get(1).getAsInt(), o.get(2).getAsInt());
        }
        // The type is compared without a namespace, so Minecraft's own
        // "minecraft:concentric_rings" falls through to random spread here. Fields such as
        // preferred biomes or exclusion zones are not read.
        if (p.get("type").getAsString().equals("concentric_rings")) {
            return new StructureSet(entries, new ConcentricRingsStructurePlacement(offset,
                    p.get("distance").getAsInt(), p.get("spread").getAsInt(), p.get("count").getAsInt()));
        }
        return new StructureSet(entries, new RandomSpreadStructurePlacement(offset, p.get("spacing").getAsInt(),
                p.get("separation").getAsInt(), p.get("salt").getAsInt(),
                p.has("spread_type") && p.get("spread_type").getAsString().equals("triangular"),
                p.has("frequency") ? p.get("frequency").getAsFloat() : 1f));
    }

    /** Each biome with its ranges: [min, max] per parameter, a missing one spanning everything. */
    private static MultiNoiseBiomeSourceParameterList parameterList(JsonObject json, Loading l) {
        String[] names = {"temperature", "humidity", "continentalness", "erosion", "depth", "weirdness"};
        List<Climate.Entry<Holder<net.minecraft.world.level.biome.Biome>>> entries = new ArrayList<>();
        for (JsonElement e : json.getAsJsonArray("biomes")) {
            JsonObject o = e.getAsJsonObject();
            float[] min = new float[6], max = new float[6];
            for (int i = 0; i < 6; i++) {
                JsonArray range = o.has(names[i]) ? o.getAsJsonArray(names[i]) : null;
                min[i] = range == null ? -10f : range.get(0).getAsFloat();
                max[i] = range == null ? 10f : range.get(1).getAsFloat();
            }
            entries.add(new Climate.Entry<>(new Climate.ParameterPoint(min, max),
                    l.holder(Registries.BIOME, o.get("biome").getAsString())));
        }
        return new MultiNoiseBiomeSourceParameterList(new Climate.ParameterList<>(entries));
    }
}
