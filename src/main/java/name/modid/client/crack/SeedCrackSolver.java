package name.modid.client.crack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;
import java.util.stream.LongStream;

import name.modid.VeinSim;

/**
 * Recovers structure seeds from structure sightings: first the low bits are narrowed down from
 * the sightings' offsets modulo 4, then the remaining high bits are searched for each candidate.
 */
public final class SeedCrackSolver {
    /**
     * Leaves two cores for the game, but never fewer than one worker on machines with two cores or
     * less.
     */
    private SeedCrackSolver() {}

    /** Leave two cores for the game. */
    private static final int PARALLELISM = Math.max(1, Runtime.getRuntime().availableProcessors() - 2);

    /** The single pool this solver runs on. */
    static final ForkJoinPool POOL = new ForkJoinPool(PARALLELISM);

    /** Number of low seed bits enumerated in the first stage. */
    private static final int LIFT_BITS = 19;

    private static final long MASK48 = (1L << 48) - 1;

    /** Fewest sightings a crack will accept. */
    public static final int MIN_SIGHTINGS = 6;

    /** Most low-bit candidates carried into the full search, for automatic and manual cracks. */
    public static final int AUTOMATIC_LOW_BIT_BUDGET = 8;
    /**
     * 64 candidates, each costing a full 2^29 search in the second stage.
     */
    public static final int MANUAL_LOW_BIT_BUDGET = 1 << 6;

    /** Runs the work on the solver's pool and waits for it. Interruption re-asserts the flag. */
    static <T> T onPool(Supplier<T> work) {
        try {
            // The work is submitted from inside POOL so that the parallel streams it starts run on
            // POOL's threads instead of the common pool.
            return POOL.submit(work::get).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted", e);
        } catch (ExecutionException e) {
            // The task's own failure is rethrown unchecked, without the ExecutionException
            // wrapper.
            throw new IllegalStateException(e.getCause());
        }
    }

    /** Shared with the screen; the worker thread writes it. */
    public static final class Progress {
        public final AtomicBoolean cancelled = new AtomicBoolean();
        public final AtomicLong done = new AtomicLong();
        public volatile long total = 1;
        public volatile String stage = "";
        public double fraction() {
            // A zero total is clamped to 1 so it cannot divide by zero. Done is ticked at the
            // start of each block, so it can run ahead of the finished work; the cap keeps the
            // fraction at 1 or below.
            return Math.min(1.0, (double) done.get() / Math.max(1, total));
        }
    }

    /**
     * worldSeeds is always empty from this class. Error is null exactly when a crack succeeded,
     * and millis is 0 for sightings rejected before any search.
     */
    public record Result(List<Long> structureSeeds, List<Long> worldSeeds, String error, long millis) { }

    private static long regionSeed(long worldSeed, int regionX, int regionZ, int salt) {
        // The int coordinates widen to long before multiplying. Low bits of this sum never depend
        // on higher bits of worldSeed, and the lift stage relies on that.
        return regionX * 341873128712L + regionZ * 132897987541L + worldSeed + salt;
    }

    public static int agreeing(long seed, List<Sighting> sightings) {
        int n = 0;
        for (Sighting s : sightings) {
            int[] o = offsets(seed, s);
            if (o[0] == s.offsetX() && o[1] == s.offsetZ()) n++;
        }
        return n;
    }

    private static int[] offsets(long worldSeed, Sighting s) {
        // A fresh Random per call means no generator is shared between parallel stream threads.
        Random random = new Random();
        random.setSeed(regionSeed(worldSeed, s.regionX(), s.regionZ(), s.kind().salt));
        int range = s.kind().range();
        if (s.kind().spread == CrackKind.Spread.TRIANGULAR) {
            // Triangular spread averages two draws per axis. The draw order x, x, z, z decides
            // which values each axis gets.
            int x = (random.nextInt(range) + random.nextInt(range)) / 2;
            int z = (random.nextInt(range) + random.nextInt(range)) / 2;
            return new int[]{x, z};
        }
        int x = random.nextInt(range);
        int z = random.nextInt(range);
        return new int[]{x, z};
    }

    /** Low-bit candidates whose offsets agree with every liftable sighting modulo 4. */
    private static long[] liftLowBits(List<Sighting> sightings, Progress progress) {
        // Only liftable kinds constrain the low bits; the rest are first checked in the full
        // search.
        List<Sighting> usable = sightings.stream().filter(s -> s.kind().liftable()).toList();
        progress.stage = "Lifting low bits";
        progress.total = 1L << LIFT_BITS;
        progress.done.set(0);

        // Only the 2^19 low seed values are tried, on the premise that offsets modulo 4 of
        // liftable kinds are fixed by these bits alone.
        return onPool(() -> LongStream.range(0, 1L << LIFT_BITS).parallel().filter(low -> {
            // Cancellation filters everything out, so a cancelled lift returns an empty array.
            if (progress.cancelled.get()) return false;
            // One tick of 4096 per block of 4096 values, so done ends at exactly 2^19, the total.
            if ((low & 0xFFF) == 0) progress.done.addAndGet(4096);
            for (Sighting s : usable) {
                int[] o = offsets(low, s);
                if (o[0] % 4 != s.offsetX() % 4) return false;
                if (o[1] % 4 != s.offsetZ() % 4) return false;
            }
            return true;
        }).toArray());
    }

    /** Complete the full seeds for surviving low-bit handles by searching the high bits. */
    private static List<Long> completeSeeds(long[] lowBits, List<Sighting> sightings, Progress progress) {
        // Synchronized because the parallel forEach adds from several threads at once.
        List<Long> out = Collections.synchronizedList(new ArrayList<>());
        // 19 low bits known; the other 29 of the 48 are searched.
        progress.stage = "Searching structure seeds";
        // With the manual budget this is at most 64 × 2^29 = 2^35, well within long.
        progress.total = lowBits.length * (1L << 29);
        progress.done.set(0);
        // One blocking pool run per candidate, so cancellation is also checked between candidates.
        for (long low : lowBits) {
            if (progress.cancelled.get()) break;
            onPool(() -> {
                LongStream.range(0, 1L << 29).parallel().forEach(high -> {
                    if (progress.cancelled.get()) return;
                    // One tick of 2^20 per 2^20 high values, which gives 2^9 ticks per candidate.
                    if ((high & 0xFFFFF) == 0) progress.done.addAndGet(1 << 20);
                    // Since high < 2^29, the seed stays below 2^48, with the known 19 bits
                    // underneath.
                    long seed = (high << LIFT_BITS) | low;
                    for (Sighting s : sightings) {
                        int[] o = offsets(seed, s);
                        // Every sighting, liftable or not, must match exactly; the first miss
                        // rejects the seed.
                        if (o[0] != s.offsetX() || o[1] != s.offsetZ()) return;
                    }
                    out.add(seed);
                });
                return null;
            });
        }
        // Order is not defined, because seeds are added from parallel threads.
        return out;
    }

    /** Crack with the manual low-bit budget. */
    public static Result crack(List<Sighting> sightings, Progress progress) {
        return crack(sightings, progress, MANUAL_LOW_BIT_BUDGET);
    }

    /** The last successful crack, reused when later sightings only add to it. */
    private static volatile List<Sighting> lastSightings = List.of();
    private static volatile List<Long> lastSeeds = List.of();

    /** Drops the cached search. */
    public static synchronized void forget() {
        lastSightings = List.of();
        lastSeeds = List.of();
    }

    private static synchronized void remember(List<Sighting> sightings, List<Long> seeds) {
        // The cache holds copies, so later changes to the caller's lists cannot alter it.
        lastSightings = List.copyOf(sightings);
        lastSeeds = List.copyOf(seeds);
    }

    /**
     * Re-tests only the previous survivors against the newly added sightings.
     * Returns {@code null} when {@code sightings} is not a superset of what was last cracked, so
     * the caller falls through to a full search.
     */
    private static List<Long> narrowPrevious(List<Sighting> sightings) {
        List<Sighting> before = lastSightings;
        List<Long> seeds = lastSeeds;
        // An empty cache means nothing to narrow. With any sighting removed, old survivors may
        // miss seeds that fit the smaller set, so a full search is needed. Matching uses record
        // equality on kind and chunk.
        if (before.isEmpty() || !sightings.containsAll(before)) return null;
        List<Sighting> added = sightings.stream().filter(s -> !before.contains(s)).toList();
        // Same sightings again: the cached seeds are returned unchanged.
        if (added.isEmpty()) return seeds;
        List<Long> out = new ArrayList<>();
        for (long seed : seeds) {
            boolean fits = true;
            for (Sighting s : added) {
                int[] o = offsets(seed, s);
                if (o[0] != s.offsetX() || o[1] != s.offsetZ()) { fits = false; break; }
            }
            if (fits) out.add(seed);
        }
        return out;
    }

    public static Result crack(List<Sighting> sightings, Progress progress, int lowBitBudget) {
        long t0 = System.currentTimeMillis();
        // Refuse impossible sightings before searching.
        List<Sighting> bad = sightings.stream().filter(s -> !s.plausible()).toList();
        // Checked first, since a sighting at or past the range can never match and would make
        // every stage come up empty.
        if (!bad.isEmpty())
            return new Result(List.of(), List.of(), "Impossible sighting: " + bad.getFirst().describe()
                + " cannot be a structure start. Remove it.", 0);
        long liftable = sightings.stream().filter(s -> s.kind().liftable()).count();
        // Tested before the overall count, so this message wins when both fall short.
        if (liftable < 4) return new Result(List.of(), List.of(),
            "Need at least 4 liftable structures to narrow the low bits.", 0);
        if (sightings.size() < MIN_SIGHTINGS) return new Result(List.of(), List.of(),
            "Need at least " + MIN_SIGHTINGS + " structures — found " + sightings.size() + ".", 0);

        // Sightings only added since the last crack: narrow its result instead of searching again.
        List<Long> reused = narrowPrevious(sightings);
        if (reused != null) {
            long took = System.currentTimeMillis() - t0;
            VeinSim.LOGGER.info("[VeinSim] Crack reused the last search: {} structure seeds in {} ms", reused.size(), took);
            if (reused.isEmpty()) {
                // The bad sighting may be among the earlier ones, so the cache is dropped and the
                // next crack searches in full.
                forget();
                return new Result(List.of(), List.of(),
                    "No seed matches those sightings — one of them is probably off by a chunk.", took);
            }
            remember(sightings, reused);
            return new Result(reused, List.of(), null, took);
        }

        long[] low = liftLowBits(sightings, progress);
        VeinSim.LOGGER.info("[VeinSim] Crack stage 1: {} low-bit candidates", low.length);
        // Checked before the empty test, since a cancelled lift yields no candidates and would
        // otherwise read as no match.
        if (progress.cancelled.get()) return new Result(List.of(), List.of(), "Cancelled.", 0);
        if (low.length == 0) return new Result(List.of(), List.of(),
            "No seed matches those sightings — one of them is probably off by a chunk.", 0);
        // Each candidate costs a 2^29 search; more candidates than the budget means the sightings
        // pin down too little.
        if (low.length > lowBitBudget) return new Result(List.of(), List.of(),
            "Too little to go on (" + low.length + " low-bit candidates). Find more structures.", 0);

        List<Long> seeds = completeSeeds(low, sightings, progress);
        long took = System.currentTimeMillis() - t0;
        VeinSim.LOGGER.info("[VeinSim] Crack stage 2: {} structure seeds in {} ms", seeds.size(), took);
        if (progress.cancelled.get()) return new Result(List.of(), List.of(), "Cancelled.", took);
        if (seeds.isEmpty()) return new Result(List.of(), List.of(),
            "No seed matches those sightings — one of them is probably off by a chunk.", took);

        // Only nonempty, uncancelled results are cached.
        remember(sightings, seeds);
        return new Result(seeds, List.of(), null, took);
    }
}
