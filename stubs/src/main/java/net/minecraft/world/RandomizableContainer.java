// Stand-in for Minecraft's container filled from a loot table: the table and its seed, and the
// way structures give a placed container its table, the seed drawn from the placing random.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.storage.loot.LootTable;

public interface RandomizableContainer {
    ResourceKey<LootTable> getLootTable();

    void setLootTable(ResourceKey<LootTable> table);

    long getLootTableSeed();

    void setLootTableSeed(long seed);

    static void setBlockEntityLootTable(LevelReader level, RandomSource random, BlockPos pos, ResourceKey<LootTable> table) {
        if (level.getBlockEntity(pos) instanceof RandomizableContainer container) {
            container.setLootTable(table);
            container.setLootTableSeed(random.nextLong());
        }
    }
}
