// Stand-in for Minecraft's structure template: its size and palettes of blocks, each block at a
// position relative to the template's origin, read from a plain JSON file.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class StructureTemplate {
    private final List<Palette> palettes = new ArrayList<>();
    /** The template's extent from its origin, in blocks along x, y and z. */
    private BlockPos size = BlockPos.ZERO;

    /** One way of filling the template: its blocks, each at a position inside the size. */
    public static final class Palette {
        private final List<StructureBlockInfo> blocks;

        private Palette(List<StructureBlockInfo> blocks) {
            this.blocks = blocks;
        }

        public List<StructureBlockInfo> blocks() {
            return blocks;
        }
    }

    /** A block of a template: where, what, and its data (null when it has none). */
    public record StructureBlockInfo(BlockPos pos, BlockState state, CompoundTag nbt) {
    }

    /**
     * Reads {"size":[x,y,z],"palettes":[[entry, ...], ...]}. An entry is
     * {"pos":[x,y,z],"state":"minecraft:id"} or a filled box {"from":[x,y,z],"to":[x,y,z],"state":...},
     * with optional "facing":"north" and "nbt":{"key":"value", ...}. A later entry replaces an
     * earlier one at the same position, so a box can be filled and then carved.
     */
    static StructureTemplate fromJson(JsonObject json) {
        StructureTemplate template = new StructureTemplate();
        template.size = vec(json.getAsJsonArray("size"));
        for (JsonElement palette : json.getAsJsonArray("palettes")) {
            Map<BlockPos, StructureBlockInfo> blocks = new LinkedHashMap<>();
            for (JsonElement e : palette.getAsJsonArray()) {
                JsonObject entry = e.getAsJsonObject();
                Identifier id = Identifier.parse(entry.get("state").getAsString());
                Block block = BuiltInRegistries.BLOCK.getOptional(id)
                        .orElseThrow(() -> new IllegalArgumentException("Template names unknown block " + id));
                BlockState state = block.defaultBlockState();
                if (entry.has("facing")) {
                    state = state.facing(Direction.valueOf(entry.get("facing").getAsString().toUpperCase(Locale.ROOT)));
                }
                CompoundTag nbt = null;
                if (entry.has("nbt")) {
                    nbt = new CompoundTag();
                    for (var value : entry.getAsJsonObject("nbt").entrySet()) {
                        // Every value is stored as a string, so numbers in a template arrive as
                        // text, unlike Minecraft's typed tags.
                        nbt.putString(value.getKey(), value.getValue().getAsString());
                    }
                }
                BlockPos from = vec(entry.getAsJsonArray(entry.has("pos") ? "pos" : "from"));
                BlockPos to = entry.has("to") ? vec(entry.getAsJsonArray("to")) : from;
                for (int x = from.getX(); x <= to.getX(); x++) {
                    for (int y = from.getY(); y <= to.getY(); y++) {
                        for (int z = from.getZ(); z <= to.getZ(); z++) {
                            BlockPos pos = new BlockPos(x, y, z);
                            blocks.put(pos, new StructureBlockInfo(pos, state, nbt));
                        }
                    }
                }
            }
            template.palettes.add(new Palette(List.copyOf(blocks.values())));
        }
        return template;
    }

    private static BlockPos vec(JsonArray a) {
        return new BlockPos(a.get(0).getAsInt(), a.get(1).getAsInt(), a.get(2).getAsInt());
    }

    /**
     * Every block of the palette picked for anchor (the first draw of the settings' random), its
     * position turned by the settings and moved to anchor, its facing turned.
     */
    public List<StructureBlockInfo> placedBlocks(BlockPos anchor, StructurePlaceSettings settings) {
        List<StructureBlockInfo> out = new ArrayList<>();
        if (palettes.isEmpty()) return out;
        Palette palette = palettes.get(settings.getRandom(anchor).nextInt(palettes.size()));
        for (StructureBlockInfo info : palette.blocks()) {
            BlockPos turned = calculateRelativePosition(settings, info.pos());
            BlockState state = info.state();
            // Only facing is turned, while Minecraft rotates the whole state. None of Minecraft's
            // placement processors run here.
            if (state.facing() != null) state = state.facing(settings.getRotation().rotate(state.facing()));
            out.add(new StructureBlockInfo(turned.offset(anchor.getX(), anchor.getY(), anchor.getZ()), state, info.nbt()));
        }
        return out;
    }

    /** The placed blocks of one type; see placedBlocks. */
    public List<StructureBlockInfo> filterBlocks(BlockPos anchor, StructurePlaceSettings settings, Block block) {
        List<StructureBlockInfo> out = new ArrayList<>();
        for (StructureBlockInfo info : placedBlocks(anchor, settings)) {
            if (info.state().getBlock() == block) out.add(info);
        }
        return out;
    }

    /** The position turned by the settings' rotation about the origin, in the x/z plane. */
    public static BlockPos calculateRelativePosition(StructurePlaceSettings settings, BlockPos pos) {
        int x = pos.getX(), y = pos.getY(), z = pos.getZ();
        // This turns about the origin and never mirrors, while Minecraft's transform also applies
        // the settings' mirror and rotation pivot.
        return switch (settings.getRotation()) {
            case NONE -> pos;
            case CLOCKWISE_90 -> new BlockPos(-z, y, x);
            case CLOCKWISE_180 -> new BlockPos(-x, y, -z);
            case COUNTERCLOCKWISE_90 -> new BlockPos(z, y, -x);
        };
    }

    /** The box the template fills when placed at pos under the settings. */
    public BoundingBox getBoundingBox(StructurePlaceSettings settings, BlockPos pos) {
        BlockPos a = calculateRelativePosition(settings, BlockPos.ZERO);
        BlockPos b = calculateRelativePosition(settings,
                new BlockPos(size.getX() - 1, size.getY() - 1, size.getZ() - 1));
        return new BoundingBox(a.getX() + pos.getX(), a.getY() + pos.getY(), a.getZ() + pos.getZ(),
                b.getX() + pos.getX(), b.getY() + pos.getY(), b.getZ() + pos.getZ());
    }
}
