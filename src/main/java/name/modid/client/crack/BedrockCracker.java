package name.modid.client.crack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.LongStream;

import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.PositionalRandomFactory;
import net.minecraft.world.level.levelgen.WorldgenRandom;

/**
 * Recovers nether bedrock random keys, and from them structure seeds, from observed bedrock
 * blocks. Each block is decided by one 48-bit LCG draw compared against a height-dependent
 * threshold; the key is found by a bitwise branch-and-bound over its 48 bits.
 */
public final class BedrockCracker {
    private BedrockCracker() {}

    static final long MASK48 = (1L << 48) - 1;

    // java.util.Random's LCG multiplier and increment.
    private static final long A = 25214903917L;
    private static final long C = 11L;

    /** Number of low key bits resolved by the recursive refinement after the prefix scan. */
    private static final int LOW_BITS = 12;
    /** {@link #A} inverted mod 2{@sup 48}, which steps the LCG backward. */
    private static final long A_INV = 0xdfe05bcb1365L;

    public static final long MASK = (1L << 48) - 1;
    /** Minimum information, in bits, a surface sample must carry before a key search is attempted. */
    public static final double MIN_BITS = 80.0;
    /** Maximum number of observations used for the key search. */
    private static final int SAMPLE = 64;

    /** The nether bedrock layers and the height span over which their probability ramps. */
    public enum Surface {
        NETHER_ROOF("minecraft:bedrock_roof", 122, 127, false),

        NETHER_FLOOR("minecraft:bedrock_floor", 0, 5, true);


        final String randomName;
        /** At or below this the draw is always below the threshold; at or above {@link #falseAtAndAbove} never. */
        final int trueAtAndBelow, falseAtAndAbove;
        /** Whether a block is bedrock when its draw falls below the threshold. */
        final boolean bedrockWhenTrue;

        Surface(final String randomName,
                final int trueAtAndBelow, final int falseAtAndAbove,
                final boolean bedrockWhenTrue) {
            this.randomName = randomName;
            this.trueAtAndBelow = trueAtAndBelow;
            this.falseAtAndAbove = falseAtAndAbove;
            this.bedrockWhenTrue = bedrockWhenTrue;
        }

        long hash() {
            return randomName.hashCode();
        }

        /** Whether a block at {@code y} is neither certainly below nor certainly above the threshold. */
        public boolean informative(final int y) {
            // Roof heights 123 to 126 and floor heights 1 to 4 are informative; outside them the
            // outcome is fixed.
            return y > trueAtAndBelow && y < falseAtAndAbove;
        }

        /**
         * The number of 24-bit draws whose float value falls below the probability at height {@code y}.
         */
        int threshold(final int y) {
            // Find the smallest n with n / 2^24 >= p, so draw < n exactly when the float draw is
            // below p. Example: roof y = 124 gives p = 0.6 and n = 10066330. The long-times-float
            // product is exact, since mid is at most 2^24.
            final double p = net.minecraft.util.Mth.map(y, trueAtAndBelow, falseAtAndAbove, 1.0, 0.0);
            long lo = 0, hi = 1 << 24;
            while (lo < hi) {
                final long mid = (lo + hi) >>> 1;
                if (mid * (1f / (1 << 24)) < p) {
                    lo = mid + 1;
                } else {
                    hi = mid;
                }
            }
            return (int) lo;
        }
    }

    /** One observed block and whether it was bedrock. */
    public record Observation(int x, int y, int z, boolean bedrock) {
    }

    /** Total information, in bits, carried by the informative observations of a surface. */
    public static double bits(final Surface surface, final List<Observation> obs) {
        double b = 0;
        for (final Observation o : obs) {
            if (surface.informative(o.y())) {
                // Converts nats to bits; e.g. an outcome with probability 0.6 adds about 0.74
                // bits.
                b += rarity(surface, o) / Math.log(2);
            }
        }
        return b;
    }

    private static double rarity(final Surface surface, final Observation o) {
        // Probability that a draw falls below the threshold; the cost is -ln of the observed outcome's probability.
        final double p = surface.threshold(o.y()) / (double) (1 << 24);
        final boolean wantTrue = o.bedrock() == surface.bedrockWhenTrue;
        return -Math.log(wantTrue ? p : 1 - p);
    }

    /** How the height in the position hash is chosen: the block's own y, or a fixed layer height. */
    public enum Mode {
        VANILLA, PAPER_1_18
    }

    /** Progress of a key search: a cancel flag, completed slices and the total slice count. */
    public static final class Progress {
        public final AtomicBoolean cancelled = new AtomicBoolean();
        public final AtomicLong done = new AtomicLong();
        public volatile long total = 1;
    }

    /**
     * One observation as a constraint on the key: the scrambled state after one LCG step must fall
     * in {@code [lo + C, lo + C + len)} mod 2{@sup 48}.
     */
    private record Check(long pos, long lo, long len) {
        /** How likely this check is to reject a key when the low bits below the prefix are still unknown. */
        double power(final long jiggle) {
            // At or below zero the window plus the unknown spread covers every state and the check
            // can never reject; keys() drops such checks.
            return 1.0 - (len + jiggle) / (double) (1L << 48);
        }

        boolean rejects(final long prefix, final long lowMask, final long jiggle) {
            final long s = ((pos ^ prefix) & MASK48) & ~lowMask;
            // Zeroes the unknown low bits, so the true next state is s * A + C + low * A with low
            // at most lowMask. Since low * A never exceeds jiggle (4095 * A is below 2^48), the
            // state lies in [d, d + jiggle] past the window start. It is rejected only when that
            // whole span misses [0, len) without wrapping, so a fitting key is never rejected.
            final long d = (s * A - lo) & MASK48;
            return d >= len && d + jiggle <= MASK48;
        }
    }

    private static Check check(final Surface surface, final Observation o, final Mode mode) {
        // draw < threshold exactly when the 48-bit state is below threshold << 24, because the
        // draw is the state's top 24 bits.
        final long boundary = (long) surface.threshold(o.y()) << 24;
        final boolean wantTrue = o.bedrock() == surface.bedrockWhenTrue;
        final long stateLo = wantTrue ? 0 : boundary;           // start of the states matching the observation
        final long stateLen = wantTrue ? boundary : (1L << 48) - boundary;
        final long pos = mode == Mode.PAPER_1_18
                ? net.minecraft.util.Mth.getSeed(
                        o.x(), surface == Surface.NETHER_ROOF ? 122 : 0, o.z())
                : net.minecraft.util.Mth.getSeed(o.x(), o.y(), o.z());
        // C is folded into lo so rejects() can compare s * A - lo without adding C itself.
        return new Check(pos, (stateLo - C) & MASK48, stateLen);
    }

    private static boolean exact(final Surface surface, final Observation o, final Mode mode, final long k) {
        int hashY = o.y();
        if (mode == Mode.PAPER_1_18) {
            hashY = surface == Surface.NETHER_ROOF ? 122 : 0;
        }
        long state = (Mth.getSeed(o.x(), hashY, o.z()) ^ k) & MASK48;
        state = (state * A + C) & MASK48;
        final int draw = (int) (state >>> 24);
        final boolean gradient = draw < surface.threshold(o.y());
        return (gradient == surface.bedrockWhenTrue) == o.bedrock();
    }

    /** All 48-bit keys consistent with every informative observation. */
    public static List<Long> keys(final Surface surface, final List<Observation> observations, final Mode mode,
            final Progress progress) {
        final List<Observation> usable = new ArrayList<>();
        for (final Observation o : observations) {
            if (surface.informative(o.y())) {
                usable.add(o);
            }
        }
        if (usable.isEmpty()) {
            return List.of();
        }
        final List<Check> all = new ArrayList<>();
        for (final Observation o : usable) {
            all.add(check(surface, o, mode));
        }
        // For each count of unknown low bits, the strongest checks that can still reject.
        final Check[][] levels = new Check[LOW_BITS + 1][];
        for (int bits = 0; bits <= LOW_BITS; bits++) {
            final long jiggle = ((1L << bits) - 1) * A;
            final List<Check> useful = new ArrayList<>();
            for (final Check c : all) {
                if (c.power(jiggle) > 0.0) {
                    useful.add(c);
                }
            }
            useful.sort(Comparator.comparingDouble(c -> -c.power(jiggle)));
            // The top level gates every one of the 2^36 prefixes, so it keeps at most the 10
            // strongest checks; deeper levels keep up to 24.
            final int cap = bits == LOW_BITS ? 10 : 24;
            levels[bits] = useful.subList(0, Math.min(cap, useful.size())).toArray(new Check[0]);
        }
        // 2^36 prefixes times 2^12 low bits covers all 48 key bits. Each of the 4096 slices scans
        // 2^24 prefixes.
        final long prefixes = 1L << 36;
        final long slices = 1L << 12;
        progress.total = slices;
        progress.done.set(0);
        // Slices run in parallel and add to this list concurrently.
        final List<Long> found = Collections.synchronizedList(new ArrayList<>());
        try {
            SeedCrackSolver.POOL.submit(() -> {
                LongStream.range(0, slices).parallel().forEach(slice -> {
                    // After cancellation the remaining slices are skipped, so the result can be
                    // partial; solve() checks the flag.
                    if (progress.cancelled.get()) {
                        return;
                    }
                    final long start = slice * (prefixes / slices);
                    final long end = start + prefixes / slices;
                    final Check[] top = levels[LOW_BITS];
                    final long topMask = (1L << LOW_BITS) - 1;
                    final long topJiggle = topMask * A;
                    for (long p = start; p < end; p++) {
                        final long prefix = p << LOW_BITS;
                        boolean ok = true;
                        for (final Check c : top) {
                            if (c.rejects(prefix, topMask, topJiggle)) {
                                ok = false;
                                break;
                            }
                        }
                        if (ok) {
                            refine(prefix, LOW_BITS - 1, levels, surface, usable, mode, found);
                        }
                    }
                    progress.done.incrementAndGet();
                });
            }).get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return new ArrayList<>(found);
    }

    private static void refine(final long prefix, final int bit, final Check[][] levels, final Surface surface,
            final List<Observation> usable, final Mode mode, final List<Long> found) {
        // All bits are set. Every usable observation is tested exactly, because the level checks
        // are only a capped subset.
        if (bit < 0) {
            for (final Observation o : usable) {
                if (!exact(surface, o, mode, prefix)) {
                    return;
                }
            }
            found.add(prefix);
            return;
        }
        // Bit `bit` is being fixed, so the bits below it are still unknown, matching levels[bit].
        final long lowMask = (1L << bit) - 1;
        final long jiggle = lowMask * A;
        final Check[] checks = levels[bit];
        for (long b = 0; b <= 1; b++) {
            final long next = prefix | b << bit;
            boolean ok = true;
            for (final Check c : checks) {
                if (c.rejects(next, lowMask, jiggle)) {
                    ok = false;
                    break;
                }
            }
            if (ok) {
                refine(next, bit - 1, levels, surface, usable, mode, found);
            }
        }
    }

    /** Scrambled states whose {@code nextLong()} has the given low 48 bits. */
    static List<Long> reverseNextLong(final long low48) {
        final List<Long> out = new ArrayList<>();
        // nextLong() adds the second int sign-extended, so its low 32 bits equal the second
        // output's 32 bits. The low 16 bits of that state are unseen and enumerated.
        final long second = low48 & 0xffffffffL;
        for (long bottom = 0; bottom < 65536; bottom++) {
            final long s2 = second << 16 | bottom;
            // Steps the LCG back one draw to get the state that produced the first output.
            final long s1 = ((s2 - C) * A_INV) & MASK48;
            final int first = (int) (s1 >>> 16);
            final long value = ((long) first << 32) + (int) second;
            // Recomputes the full value, including any borrow from the sign-extended second int,
            // and keeps the state only if its low 48 bits match. None, one or several states may
            // pass.
            if ((value & MASK48) == (low48 & MASK48)) {
                // Steps back once more to the state before both draws.
                out.add(((s1 - C) * A_INV) & MASK48);
            }
        }
        return out;
    }

    private static long nextLong(final long scrambledState) {
        final long s1 = (scrambledState * A + C) & MASK48;
        final long s2 = (s1 * A + C) & MASK48;
        return ((long) (int) (s1 >>> 16) << 32) + (int) (s2 >>> 16);
    }

    /** The bedrock random key a structure seed gives for a surface. */
    public static long keyFor(final long structureSeed, final Surface surface) {
        final long f1 = nextLong((structureSeed ^ A) & MASK48);
        // hash() is the sign-extended String hash; the mask keeps its low 48 bits.
        final long f2 = nextLong((surface.hash() ^ f1 ^ A) & MASK48);
        return (f2 ^ A) & MASK48;
    }

    /** All structure seeds that produce the given key for a surface. */
    static List<Long> structureSeeds(final long key, final Surface surface) {
        final List<Long> out = new ArrayList<>();
        final long f2 = (key ^ A) & MASK48;
        for (final long s2 : reverseNextLong(f2)) {
            // Only the low 48 bits of f1 are fed forward, so recovering them is enough.
            final long f1low = (s2 ^ A ^ surface.hash()) & MASK48;
            for (final long s1 : reverseNextLong(f1low)) {
                final long structureSeed = (s1 ^ A) & MASK48;
                // Every candidate is confirmed forward, and duplicates from different back-steps
                // are dropped.
                if (keyFor(structureSeed, surface) == key && !out.contains(structureSeed)) {
                    out.add(structureSeed);
                }
            }
        }
        return out;
    }

    public record Solved(List<Long> structureSeeds, Mode mode, String note) {
    }

    /**
     * Tries each mode and both surfaces, starting with the more informative one, and returns the
     * structure seeds that agree with both surfaces' observations.
     */
    public static Solved solve(final List<Observation> roof, final List<Observation> floor, final Progress progress) {
        // The more informative surface is tried first under each mode; modes form the outer loop.
        final Surface first = bits(Surface.NETHER_ROOF, roof) >= bits(Surface.NETHER_FLOOR, floor)
                ? Surface.NETHER_ROOF : Surface.NETHER_FLOOR;
        for (final Mode mode : Mode.values()) {
            for (final Surface primary : List.of(first, opposite(first))) {
                final List<Observation> primaryObs = primary == Surface.NETHER_ROOF ? roof : floor;
                final List<Observation> otherObs = primary == Surface.NETHER_ROOF ? floor : roof;
                final Surface other = opposite(primary);
                // Below MIN_BITS a sample cannot narrow 2^48 keys enough to be worth the search.
                if (bits(primary, sample(primary, primaryObs)) < MIN_BITS) {
                    continue;
                }
                final List<Long> keys = keys(primary, sample(primary, primaryObs), mode, progress);
                if (progress.cancelled.get()) {
                    return new Solved(List.of(), mode, "cancelled");
                }
                final List<Long> seeds = new ArrayList<>();
                for (final long key : keys) {
                    for (final long seed : structureSeeds(key, primary)) {
                        // The key search needs an exact fit only on the sample. Full agreement of
                        // at least 0.97 on both surfaces tolerates a few misread blocks across all
                        // observations. The other surface is skipped when it has no observations.
                        if (agreement(primary, primaryObs, mode, keyFor(seed, primary)) < 0.97
                                || !otherObs.isEmpty() && agreement(other, otherObs, mode, keyFor(seed, other)) < 0.97
                                || seeds.contains(seed)) {
                            continue;
                        }
                        seeds.add(seed);
                    }
                }
                // Returns at the first mode and surface that yield any seed.
                if (!seeds.isEmpty()) {
                    return new Solved(seeds, mode, keys.size() + " key(s)");
                }
            }
        }
        return new Solved(List.of(), Mode.VANILLA, "no key fits");
    }

    private static Surface opposite(final Surface s) {
        return s == Surface.NETHER_ROOF ? Surface.NETHER_FLOOR : Surface.NETHER_ROOF;
    }

    /** Fraction of informative observations the key explains; 1 when there are none. */
    public static double agreement(final Surface surface, final List<Observation> obs, final Mode mode,
            final long key) {
        int n = 0;
        int ok = 0;
        for (final Observation o : obs) {
            if (!surface.informative(o.y())) {
                continue;
            }
            n++;
            if (exact(surface, o, mode, key)) {
                ok++;
            }
        }
        return n == 0 ? 1.0 : (double) ok / n;
    }

    /** The most informative observations of a surface, at most {@link #SAMPLE} of them. */
    static List<Observation> sample(final Surface surface, final List<Observation> obs) {
        final List<Observation> informative = new ArrayList<>();
        for (final Observation o : obs) {
            if (surface.informative(o.y())) {
                informative.add(o);
            }
        }
        // Rarest outcomes first: they carry the most bits and give the checks the most power.
        informative.sort(Comparator.comparingDouble(o -> -rarity(surface, o)));
        return informative.subList(0, Math.min(SAMPLE, informative.size()));
    }

    /**
     * Finds the top 16 bits of the world seed from overworld floor bedrock, or {@code null} when
     * there are too few observations or no candidate wins clearly.
     */
    public static Long topBits(final List<Long> structureSeeds, final List<Observation> overworldFloor) {
        final List<Observation> informative = new ArrayList<>();
        for (final Observation o : overworldFloor) {
            // Only y -63 to -60 are uncertain; the ramp runs from -64 (always bedrock) to -59
            // (never).
            if (o.y() > -64 && o.y() < -59) {
                informative.add(o);
            }
        }
        if (informative.size() < 64) {
            return null;
        }
        final Identifier floorName = Identifier.withDefaultNamespace("bedrock_floor");
        final int n = informative.size();
        // Candidates are abandoned once they exceed 5% misses, e.g. 50 of 1000.
        final int allowed = n / 20;
        // best = {seed, misses}; runnerUp = fewest misses of any other candidate.
        final long[] best = {Long.MIN_VALUE, Long.MIN_VALUE};
        final int[] runnerUp = {Integer.MAX_VALUE};
        final Object lock = new Object();
        for (final long structureSeed : structureSeeds) {
            try {
                SeedCrackSolver.POOL.submit(() -> {
                    LongStream.range(0, 65536).parallel().forEach(top -> {
                        // Valid because structure seeds are masked to 48 bits.
                        final long seed = top << 48 | structureSeed;
                        final PositionalRandomFactory factory = WorldgenRandom.Algorithm.XOROSHIRO.newInstance(seed)
                                .forkPositional().fromHashOf(floorName).forkPositional();
                        int miss = 0;
                        for (final Observation o : informative) {
                            final float f = factory.at(o.x(), o.y(), o.z()).nextFloat();
                            final boolean bedrock = f < Mth.map(o.y(), -64.0, -59.0, 1.0, 0.0);
                            if (bedrock != o.bedrock() && ++miss > allowed) {
                                return;
                            }
                        }
                        synchronized (lock) {
                            // A tie with the best counts as a runner-up, so equal misses fail the
                            // margin test below.
                            if (best[1] != Long.MIN_VALUE && miss >= best[1]) {
                                runnerUp[0] = Math.min(runnerUp[0], miss);
                            } else {
                                if (best[1] != Long.MIN_VALUE) {
                                    runnerUp[0] = (int) Math.min(runnerUp[0], best[1]);
                                }
                                best[0] = seed;
                                best[1] = miss;
                            }
                        }
                    });
                }).get();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        // Only best[1] marks "none"; best[0] may legitimately be any long.
        if (best[1] == Long.MIN_VALUE) {
            return null;
        }
        // Example with n = 1000: the best may miss at most 2 blocks, and the runner-up must miss
        // at least 8 more.
        if (best[1] > Math.max(2, n / 500)) {
            return null;
        }
        final int margin = Math.max(8, n / 250);
        // Candidates that hit the early-abort limit never reach runnerUp, so it can stay unset and
        // the winner is accepted.
        if (runnerUp[0] != Integer.MAX_VALUE && runnerUp[0] - best[1] < margin) {
            return null;
        }
        return best[0];
    }
}
