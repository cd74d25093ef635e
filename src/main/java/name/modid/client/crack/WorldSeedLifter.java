package name.modid.client.crack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.IntStream;

import name.modid.VeinSim;
import name.modid.client.structure.StructureFinder;
import name.modid.client.structure.StructureKind;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;

/**
 * Lifts 48-bit structure seeds to full 64-bit level seeds: every value of the top 16 bits is tried
 * against biomes sampled in the world, and the seeds reproducing the most samples win.
 */
public final class WorldSeedLifter {

    public static final int MAX_STRUCTURE_SEEDS = 6;

    /** The share of samples a winner has to reproduce. */
    public static final double MIN_AGREEMENT = 0.60;

    private static final int MIN_AGREED = 4;

    /** The most tied candidates kept. */
    private static final int MAX_TIED = 64;

    private WorldSeedLifter() {}

    /** A biome seen in the world at a position. */
    public record BiomeSample(int x, int y, int z, ResourceKey<Biome> biome) {}

    /**
     * @param seeds the best-agreeing level seeds
     * @param agreed how many biome samples the winners reproduce
     * @param total how many samples were checked
     * @param disagreed the samples the winner does not reproduce, listed only for a single winner
     */
    public record Lifted(List<Long> seeds, int agreed, int total, List<BiomeSample> disagreed) {

        /**
         * Whether exactly one seed wins and it reproduces enough of the samples.
         */
        public boolean decisive() {
            // Example: with 5 samples, 5 × 0.6 rounds up to 3, so the floor of 4 applies. With 20
            // samples, 12 are needed.
            return seeds.size() == 1 && agreed >= Math.max(MIN_AGREED, (int) Math.ceil(total * MIN_AGREEMENT));
        }

        /**
         * Whether several seeds tie at an agreement that would otherwise be enough.
         */
        public boolean plausibleButTied() {
            // Same threshold as decisive, but reached by more than one seed.
            return seeds.size() > 1 && agreed >= Math.max(MIN_AGREED, (int) Math.ceil(total * MIN_AGREEMENT));
        }
    }

    /**
     * Search every level seed under each of the given structure seeds.
     *
     * @param structureSeeds the structure seeds to lift
     * @param samples the biome cells to agree at
     */
    public static Lifted lift(List<Long> structureSeeds, List<BiomeSample> samples,
                              SeedCrackSolver.Progress progress) {
        // With no samples there is no winner at all, and never a decisive one.
        if (samples.isEmpty()) {
            return new Lifted(List.of(), 0, 0, List.of());
        }
        List<BiomeSample> checked = List.copyOf(samples);

        // A candidate is dropped once it can no longer reach the best agreement seen so far, so the
        // true winner is never pruned.
        AtomicInteger bound = new AtomicInteger(0);
        Object lock = new Object();
        // top starts at -1, so the first scored candidate becomes a leader even if it agrees with
        // no sample.
        int[] top = {-1};
        List<Long> leaders = new ArrayList<>();

        progress.stage = "Checking biomes";
        // Each structure seed has 65536 candidates, one for each value of the top 16 bits.
        progress.total = structureSeeds.size() * 65536L;
        progress.done.set(0);

        for (long structureSeed : structureSeeds) {
            // Cancelling stops before the next structure seed; candidates already queued skip
            // their work.
            if (progress.cancelled.get()) break;
            SeedCrackSolver.onPool(() -> {
                IntStream.range(0, 65536).parallel().forEach(high -> {
                    if (progress.cancelled.get()) return;
                    // Every 256th candidate reports 256 at once, so 65536 candidates add exactly
                    // 65536. Because the order is parallel, the count can run ahead of finished
                    // work.
                    if ((high & 0xFF) == 0) progress.done.addAndGet(256);

                    // Only the top 16 bits vary; the structure seed supplies the rest.
                    long candidate = ((long) high << 48) | structureSeed;
                    // bound and the leaders are shared across every structure seed, so the winners
                    // are the best over the whole list.
                    int score = agreement(candidate, checked, bound);
                    // Pruned candidates and candidates whose check failed never join the leaders.
                    if (score < 0) return;

                    bound.accumulateAndGet(score, Math::max);
                    synchronized (lock) {
                        if (score > top[0]) {
                            top[0] = score;
                            leaders.clear();
                            leaders.add(candidate);
                        } else if (score == top[0] && leaders.size() < MAX_TIED) {
                            leaders.add(candidate);
                        }
                    }
                });
                return null;
            });
        }

        // Read under the lock the workers wrote under.
        List<Long> winners;
        int agreed;
        synchronized (lock) {
            winners = List.copyOf(leaders);
            // If nothing was scored, top stays -1 and is reported as 0 agreed.
            agreed = Math.max(0, top[0]);
        }

        // Mismatches are only listed for a single winner.
        List<BiomeSample> disagreed = winners.size() == 1
                ? disagreements(winners.getFirst(), checked)
                : List.of();

        VeinSim.LOGGER.info("[VeinSim] Biome stage: best agreement {} of {} sample(s), {} candidate(s) at that level.",
                agreed, checked.size(), winners.size());
        for (BiomeSample sample : disagreed) {
            VeinSim.LOGGER.info("[VeinSim]   sample at {}, {}, {} says {} — the winning seed generates something else there (a biome edge, most likely).",
                    sample.x(), sample.y(), sample.z(), sample.biome().identifier());
        }
        return new Lifted(winners, agreed, checked.size(), disagreed);
    }

    /**
     * How many samples this seed reproduces, or -1 the moment it cannot still reach {@code bound}.
     */
    private static int agreement(long seed, List<BiomeSample> samples, AtomicInteger bound) {
        try {
            StructureFinder.BiomeView view = StructureFinder.biomeView(StructureKind.Dim.OVERWORLD, seed);
            int agreed = 0;
            int left = samples.size();
            for (BiomeSample sample : samples) {
                left--;
                Holder<Biome> here = view.biomeAt(sample.x(), sample.y(), sample.z());
                if (here.is(sample.biome())) {
                    agreed++;
                } else if (agreed + left < bound.get()) {
                    return -1;
                }
            }
            return agreed;
        } catch (Throwable t) {
            VeinSim.LOGGER.debug("[VeinSim] Biome check failed for candidate", t);
            return -1;
        }
    }

    /**
     * Which samples this seed does <em>not</em> reproduce.
     */
    private static List<BiomeSample> disagreements(long seed, List<BiomeSample> samples) {
        List<BiomeSample> out = new ArrayList<>();
        try {
            StructureFinder.BiomeView view = StructureFinder.biomeView(StructureKind.Dim.OVERWORLD, seed);
            for (BiomeSample sample : samples) {
                Holder<Biome> here = view.biomeAt(sample.x(), sample.y(), sample.z());
                if (!here.is(sample.biome())) out.add(sample);
            }
        } catch (Throwable t) {
            VeinSim.LOGGER.debug("[VeinSim] Could not list biome disagreements", t);
        }
        return out;
    }
}
