/*
 * Checks the loot simulation for a desert pyramid. The nested Callable finds the nearest pyramid
 * for seed 12345, lists its containers, and rolls loot from the first chest. It packs each
 * observation into a map of plain strings, lists and numbers, which the test method gets back from
 * InHost.run and asserts on. The same start chunk is reused for seed 777, so any change in
 * container seeds comes from the world seed and not from the place.
 */
package name.modid.client.loot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import name.modid.InHost;
import name.modid.client.structure.StructureFinder;
import name.modid.client.structure.StructureKind;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.loot.LootTable;

import org.junit.jupiter.api.Test;

class ChestSimTest {

    /**
     * Blocks for up to 60 seconds until the search callback completes the future, then takes the
     * first found entry; get throws on timeout and getFirst throws if nothing was found within
     * radius 100.
     */
    static ChunkPos nearest(StructureKind kind, long seed) throws Exception {
        CompletableFuture<StructureFinder.Result> done = new CompletableFuture<>();
        StructureFinder.searchAsync(kind, seed, BlockPos.ZERO, StructureFinder.Mode.NEAREST, 100, done::complete);
        // The found block position is turned into its chunk, which ChestSim.containers and
        // ChestSim.blocks take as the structure start.
        return new ChunkPos(done.get(60, TimeUnit.SECONDS).found().getFirst().pos());
    }

    /**
     * Turns each stack into "count item", so two rolls compare by content with List.equals rather
     * than by ItemStack identity.
     */
    static List<String> items(List<ItemStack> stacks) {
        List<String> out = new ArrayList<>();
        for (ItemStack s : stacks) out.add(s.getCount() + " " + s.getItem());
        return out;
    }

    /** A found pyramid's containers with their tables and seeds, its suspicious sand, and the
     *  loot rolled from them; the same pyramid of another seed. */
    public static class Pyramid implements Callable<Map<String, Object>> {
        @Override
        public Map<String, Object> call() throws Exception {
            ChunkPos start = nearest(StructureKind.DESERT_PYRAMID, 12345L);
            List<ChestSim.Container> containers = ChestSim.containers(StructureKind.DESERT_PYRAMID, 12345L, start);
            // Only the seeds of this list are used, to show that container seeds depend on the
            // world seed.
            List<ChestSim.Container> otherSeed = ChestSim.containers(StructureKind.DESERT_PYRAMID, 777L, start);
            // orElseThrow fails the probe if no container has the block name "chest".
            ChestSim.Container chest = containers.stream().filter(c -> c.block().equals("chest")).findFirst().orElseThrow();
            // A table id that the test expects to roll nothing.
            ResourceKey<LootTable> unknown = ResourceKey.create(Registries.LOOT_TABLE, Identifier.parse("minecraft:chests/nowhere"));
            List<String> tables = new ArrayList<>();
            for (ChestSim.Container c : containers) tables.add(c.block() + " " + c.table().identifier());
            // Map.of rejects null values, so every entry must be non-null; "roll" and "again"
            // repeat the same table and seed to show that rolls are repeatable, and "other" shifts
            // the seed by one.
            return Map.of("tables", tables,
                    "seeds", containers.stream().map(ChestSim.Container::seed).toList(),
                    "otherSeeds", otherSeed.stream().map(ChestSim.Container::seed).toList(),
                    "sand", ChestSim.blocks(StructureKind.DESERT_PYRAMID, 12345L, start, Blocks.SUSPICIOUS_SAND).size(),
                    "roll", items(LootRoller.roll(chest.table(), chest.seed())),
                    "again", items(LootRoller.roll(chest.table(), chest.seed())),
                    "other", items(LootRoller.roll(chest.table(), chest.seed() + 1)),
                    "unknown", items(LootRoller.roll(unknown, chest.seed())),
                    "shellSeed", LootShell.create(4242L, StructureFinder.fullRegistryAccess()).getSeed());
        }
    }

    @Test
    void pyramidContainersRollTheirLoot() throws Exception {
        Map<String, Object> out = InHost.run(Pyramid.class);
        @SuppressWarnings("unchecked") List<String> tables = (List<String>) out.get("tables");
        assertTrue(tables.contains("chest minecraft:chests/desert_pyramid"), tables.toString());
        assertTrue(tables.contains("suspicious_sand minecraft:archaeology/desert_pyramid"), tables.toString());
        assertNotEquals(out.get("seeds"), out.get("otherSeeds"));
        // Exactly two suspicious sand blocks are expected at this seed and start.
        assertEquals(2, out.get("sand"));
        assertFalse(((List<?>) out.get("roll")).isEmpty());
        assertEquals(out.get("roll"), out.get("again"));
        assertNotEquals(out.get("roll"), out.get("other"));
        // List.of() equals any empty list, so an empty roll passes whatever list type it comes in.
        assertEquals(List.of(), out.get("unknown"));
        // The shell must report the seed it was created with.
        assertEquals(4242L, out.get("shellSeed"));
    }
}
