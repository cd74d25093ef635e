/*
 * Tests the cracker against a seed given on the command line. Once the client has started, a
 * daemon thread gathers structure sightings near spawn for that seed and samples its biomes. It
 * then times the biome setup and runs SeedCrackSolver and then WorldSeedLifter, logging under
 * [CRACK] whether the known seed survived each stage. Each stage only runs if the one before it
 * succeeded, so a short gather or a solver error ends the run early.
 */
package name.modid.client.crack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import name.modid.VeinSim;
import name.modid.client.structure.StructureFinder;
import name.modid.client.structure.StructureKind;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

/**
 * Measures seed cracking against a known world seed, and whether the answer it
 * reports is the right one.
 *
 * <p>Gathers ten structure sightings near spawn of a chosen world, runs
 * {@link SeedCrackSolver}, and checks the known seed is among them.
 *
 * <p>Runs only while {@code -Dveinsim.cracktest=<seed>} is set.
 */
public final class CrackSmokeTest {
    private static final String PROPERTY = "veinsim.cracktest";

    private CrackSmokeTest() {}

    /**
     * Returns quietly when the property is absent, and logs and returns when it is not a number;
     * surrounding whitespace is trimmed first. The work waits for CLIENT_STARTED and runs on its
     * own daemon thread, so it neither blocks the client nor keeps the JVM alive.
     */
    public static void registerIfEnabled() {
        String value = System.getProperty(PROPERTY);
        if (value == null) return;
        long seed;
        try { seed = Long.parseLong(value.trim()); }
        catch (NumberFormatException e) {
            VeinSim.LOGGER.error("[CRACK] -D{} must be a seed, got '{}'", PROPERTY, value);
            return;
        }
        ClientLifecycleEvents.CLIENT_STARTED.register(client -> {
            Thread t = new Thread(() -> run(seed), "VeinSim crack test");
            t.setDaemon(true);
            t.start();
        });
    }

    private static void run(long seed) {
        VeinSim.LOGGER.info("[CRACK] target seed {}", seed);

        List<Sighting> sightings = gather(seed);
        // gather stops as soon as it has ten, so a normal run passes exactly ten sightings on.
        if (sightings.size() < 10) {
            VeinSim.LOGGER.error("[CRACK] only gathered {} sightings, need 10", sightings.size());
            return;
        }
        for (Sighting s : sightings) VeinSim.LOGGER.info("[CRACK] sighting {}", s.describe());
        List<WorldSeedLifter.BiomeSample> biomes = sampleBiomes(seed);
        VeinSim.LOGGER.info("[CRACK] {} biome samples", biomes.size());

        // Time the biome setup per candidate to estimate the cost of the biome stage.
        long probe = System.currentTimeMillis();
        // Builds 50 biome views for seeds seed through seed+49 and averages their cost. The
        // estimate multiplies by 65536 upper-bit candidates per 48-bit structure seed and divides
        // by the core count; for example, 0.5 ms × 65536 is about 32.8 s, or about 4 s on 8 cores.
        for (int i = 0; i < 50; i++) StructureFinder.biomeView(StructureKind.Dim.OVERWORLD, seed + i);
        double perCheck = (System.currentTimeMillis() - probe) / 50.0;
        VeinSim.LOGGER.info("[CRACK] biome setup {} ms per candidate -> {} s per structure seed on {} cores",
            String.format("%.2f", perCheck),
            String.format("%.0f", perCheck * 65536 / 1000.0 / Runtime.getRuntime().availableProcessors()),
            Runtime.getRuntime().availableProcessors());

        SeedCrackSolver.Progress progress = new SeedCrackSolver.Progress();
        long start = System.currentTimeMillis();
        // No low-bit budget is passed here, unlike the runs started by CrackRunner.
        SeedCrackSolver.Result result = SeedCrackSolver.crack(sightings, progress);
        if (result.error() != null) {
            VeinSim.LOGGER.error("[CRACK] stage 1-2 failed: {}", result.error());
            return;
        }
        // Structure seeds carry only the low 48 bits, so the true seed is masked before the
        // contains check; a seed of -1 becomes 0xFFFFFFFFFFFF.
        long truth = seed & 0xFFFFFFFFFFFFL;
        VeinSim.LOGGER.info("[CRACK] {} structure seeds in {} ms; correct one present: {}",
            result.structureSeeds().size(), result.millis(),
            result.structureSeeds().contains(truth));

        // The minute figure assumes about 13 s per structure seed, using integer division: 12
        // seeds give 156 / 60 = 2 minutes.
        if (result.structureSeeds().size() > WorldSeedLifter.MAX_STRUCTURE_SEEDS) {
            VeinSim.LOGGER.error("[CRACK] {} structure seeds is over the biome-stage cap of 6 — would take {} minutes; needs more sightings",
                result.structureSeeds().size(), result.structureSeeds().size() * 13 / 60);
            return;
        }

        long liftStart = System.currentTimeMillis();
        WorldSeedLifter.Lifted lifted = WorldSeedLifter.lift(result.structureSeeds(), biomes, progress);
        List<Long> worldSeeds = lifted.seeds();
        long liftMs = System.currentTimeMillis() - liftStart;
        VeinSim.LOGGER.info("[CRACK] {} world seeds in {} ms ({} of {} biome samples agreed): {}",
            worldSeeds.size(), liftMs, lifted.agreed(), lifted.total(),
            worldSeeds.size() <= 4 ? worldSeeds.toString() : "(many)");

        // Counts as correct only if exactly one full 64-bit seed survives and it matches; two
        // survivors that include the right one still count as incorrect.
        boolean correct = worldSeeds.size() == 1 && worldSeeds.getFirst() == seed;
        VeinSim.LOGGER.info("[CRACK] RESULT correct={} decisive={} total={} ms",
            correct, lifted.decisive(), System.currentTimeMillis() - start);
    }

    /**
     * Real observations: search each structure kind near spawn as the mod does and
     * take the found chunks, until ten plausible sightings are collected.
     */
    private static List<Sighting> gather(long seed) {
        List<Sighting> out = new ArrayList<>();
        List<StructureKind> kinds = List.of(
            StructureKind.SHIPWRECK, StructureKind.OCEAN_RUIN, StructureKind.DESERT_PYRAMID,
            StructureKind.SWAMP_HUT, StructureKind.IGLOO, StructureKind.JUNGLE_TEMPLE,
            StructureKind.PILLAGER_OUTPOST);
        for (StructureKind kind : kinds) {
            // Maps each searched kind to the CrackKind of the same name; any other kind gives null
            // and is skipped.
            CrackKind ck = switch (kind) {
                case SHIPWRECK -> CrackKind.SHIPWRECK;
                case OCEAN_RUIN -> CrackKind.OCEAN_RUIN;
                case DESERT_PYRAMID -> CrackKind.DESERT_PYRAMID;
                case SWAMP_HUT -> CrackKind.SWAMP_HUT;
                case IGLOO -> CrackKind.IGLOO;
                case JUNGLE_TEMPLE -> CrackKind.JUNGLE_TEMPLE;
                case PILLAGER_OUTPOST -> CrackKind.PILLAGER_OUTPOST;
                default -> null;
            };
            if (ck == null) continue;
            CompletableFuture<StructureFinder.Result> future = new CompletableFuture<>();
            // Searches within radius 160 of the origin and hands the result to the future. get
            // waits up to 180 s; a timeout or failure is logged and the loop moves on to the next
            // kind.
            StructureFinder.searchAsync(kind, seed, BlockPos.ZERO,
                StructureFinder.Mode.RADIUS, 160, future::complete);
            try {
                StructureFinder.Result r = future.get(180, TimeUnit.SECONDS);
                for (StructureFinder.Found f : r.found()) {
                    // Converts block coordinates to chunks by arithmetic shift, which floors
                    // negatives: x = -1 gives chunk -1.
                    Sighting s = new Sighting(ck, f.pos().getX() >> 4, f.pos().getZ() >> 4);
                    // Drops sightings that are not plausible and any sighting equal to one already
                    // kept.
                    if (s.plausible() && !out.contains(s)) out.add(s);
                    if (out.size() >= 10) return out;
                }
            } catch (Exception e) {
                VeinSim.LOGGER.error("[CRACK] gathering {} failed", kind, e);
            }
        }
        return out;
    }

    /** Biome observations taken from the true seed. */
    private static List<WorldSeedLifter.BiomeSample> sampleBiomes(long trueSeed) {
        StructureFinder.BiomeView view = StructureFinder.biomeView(StructureKind.Dim.OVERWORLD, trueSeed);
        List<WorldSeedLifter.BiomeSample> out = new ArrayList<>();
        // Fixed x,z points at y 64. A point whose biome holder has no key adds nothing, so fewer
        // than six samples can come back.
        int[][] spots = {{0, 0}, {400, -250}, {-600, 350}, {900, 900}, {-1200, -700}, {150, 1400}};
        for (int[] s : spots) {
            Holder<Biome> b = view.biomeAt(s[0], 64, s[1]);
            b.unwrapKey().ifPresent(key -> out.add(new WorldSeedLifter.BiomeSample(s[0], 64, s[1], key)));
        }
        return out;
    }
}
