// Stand-in for Minecraft's built-in structure keys.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class BuiltinStructures {
    public static final ResourceKey<Structure> PILLAGER_OUTPOST = key("pillager_outpost");
    public static final ResourceKey<Structure> MINESHAFT = key("mineshaft");
    public static final ResourceKey<Structure> MINESHAFT_MESA = key("mineshaft_mesa");
    public static final ResourceKey<Structure> WOODLAND_MANSION = key("mansion");
    public static final ResourceKey<Structure> JUNGLE_TEMPLE = key("jungle_pyramid");
    public static final ResourceKey<Structure> DESERT_PYRAMID = key("desert_pyramid");
    public static final ResourceKey<Structure> IGLOO = key("igloo");
    public static final ResourceKey<Structure> SHIPWRECK = key("shipwreck");
    public static final ResourceKey<Structure> SHIPWRECK_BEACHED = key("shipwreck_beached");
    public static final ResourceKey<Structure> SWAMP_HUT = key("swamp_hut");
    public static final ResourceKey<Structure> STRONGHOLD = key("stronghold");
    public static final ResourceKey<Structure> OCEAN_MONUMENT = key("monument");
    public static final ResourceKey<Structure> OCEAN_RUIN_COLD = key("ocean_ruin_cold");
    public static final ResourceKey<Structure> OCEAN_RUIN_WARM = key("ocean_ruin_warm");
    public static final ResourceKey<Structure> FORTRESS = key("fortress");
    public static final ResourceKey<Structure> NETHER_FOSSIL = key("nether_fossil");
    public static final ResourceKey<Structure> END_CITY = key("end_city");
    public static final ResourceKey<Structure> BURIED_TREASURE = key("buried_treasure");
    public static final ResourceKey<Structure> BASTION_REMNANT = key("bastion_remnant");
    public static final ResourceKey<Structure> VILLAGE_PLAINS = key("village_plains");
    public static final ResourceKey<Structure> VILLAGE_DESERT = key("village_desert");
    public static final ResourceKey<Structure> VILLAGE_SAVANNA = key("village_savanna");
    public static final ResourceKey<Structure> VILLAGE_SNOWY = key("village_snowy");
    public static final ResourceKey<Structure> VILLAGE_TAIGA = key("village_taiga");
    public static final ResourceKey<Structure> RUINED_PORTAL_STANDARD = key("ruined_portal");
    public static final ResourceKey<Structure> RUINED_PORTAL_DESERT = key("ruined_portal_desert");
    public static final ResourceKey<Structure> RUINED_PORTAL_JUNGLE = key("ruined_portal_jungle");
    public static final ResourceKey<Structure> RUINED_PORTAL_SWAMP = key("ruined_portal_swamp");
    public static final ResourceKey<Structure> RUINED_PORTAL_MOUNTAIN = key("ruined_portal_mountain");
    public static final ResourceKey<Structure> RUINED_PORTAL_OCEAN = key("ruined_portal_ocean");
    public static final ResourceKey<Structure> RUINED_PORTAL_NETHER = key("ruined_portal_nether");
    public static final ResourceKey<Structure> ANCIENT_CITY = key("ancient_city");
    public static final ResourceKey<Structure> TRAIL_RUINS = key("trail_ruins");
    public static final ResourceKey<Structure> TRIAL_CHAMBERS = key("trial_chambers");

    private static ResourceKey<Structure> key(String name) {
        return ResourceKey.create(Registries.STRUCTURE, Identifier.withDefaultNamespace(name));
    }
}
