// Stand-in for Minecraft's structure template manager: templates read from the data pack's
// structure folder (plain JSON files, structure/<path>.json), each read once and kept.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import com.google.gson.JsonParser;
import com.mojang.datafixers.DataFixer;

import net.minecraft.core.HolderGetter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.block.Block;

public class StructureTemplateManager {
    private static final String FOLDER = "structure";
    private static final String SUFFIX = ".json";

    private final ResourceManager resources;
    private final Map<Identifier, Optional<StructureTemplate>> cache = new ConcurrentHashMap<>();

    public StructureTemplateManager(ResourceManager resources, Object storage, DataFixer fixer, HolderGetter<Block> blocks) {
        // storage, fixer and blocks are ignored. Templates come only from resources, never from
        // the save's generated folder as in Minecraft.
        this.resources = resources;
    }

    /** The template with that id, read from structure/<path>.json, or empty when there is none. */
    public Optional<StructureTemplate> get(Identifier id) {
        return cache.computeIfAbsent(id, this::read);
    }

    private Optional<StructureTemplate> read(Identifier id) {
        Identifier file = Identifier.fromNamespaceAndPath(id.getNamespace(), FOLDER + "/" + id.getPath() + SUFFIX);
        Optional<Resource> resource = resources.getResource(file);
        if (resource.isEmpty()) return Optional.empty();
        try (Reader in = resource.get().openAsReader()) {
            return Optional.of(StructureTemplate.fromJson(JsonParser.parseReader(in).getAsJsonObject()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The ids of every template file in the structure folder. */
    public Stream<Identifier> listTemplates() {
        return resources.listResources(FOLDER, file -> file.getPath().endsWith(SUFFIX)).keySet().stream()
                .map(file -> Identifier.fromNamespaceAndPath(file.getNamespace(),
                        file.getPath().substring(FOLDER.length() + 1, file.getPath().length() - SUFFIX.length())));
    }
}
