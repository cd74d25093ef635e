// Stand-in for Minecraft's climate: six noise parameters at each quart position, from smooth
// value noise seeded by the whole world seed, and the parameter ranges a biome claims.
package net.minecraft.world.level.biome;

import java.util.List;

public final class Climate {
    private Climate() {}

    /** The climate at a position; each value lies roughly in -1..1, depth grows downwards. */
    public record TargetPoint(float temperature, float humidity, float continentalness, float erosion,
                              float depth, float weirdness) {
        float get(int i) {
            return switch (i) {
                case 0 -> temperature;
                case 1 -> humidity;
                case 2 -> continentalness;
                case 3 -> erosion;
                case 4 -> depth;
                default -> weirdness;
            };
        }
    }

    /** The ranges of the six parameters a biome claims, in TargetPoint's order. */
    public record ParameterPoint(float[] min, float[] max) {
        /** Squared distance from the point to these ranges; 0 inside all of them. */
        public float fitness(TargetPoint p) {
            // No offset term is added here, unlike Minecraft's fitness, which also counts each
            // point's offset.
            float d = 0;
            for (int i = 0; i < 6; i++) {
                float v = p.get(i);
                float out = v < min[i] ? min[i] - v : v > max[i] ? v - max[i] : 0;
                d += out * out;
            }
            return d;
        }
    }

    /** Biomes with their ranges; the one nearest the point wins, the first on a tie. */
    public record ParameterList<T>(List<Entry<T>> values) {
        public T findValue(TargetPoint p) {
            T best = null;
            float bestFit = Float.MAX_VALUE;
            for (Entry<T> e : values) {
                float fit = e.point().fitness(p);
                if (fit < bestFit) {
                    bestFit = fit;
                    best = e.value();
                }
            }
            return best;
        }
    }

    public record Entry<T>(ParameterPoint point, T value) {
    }

    /** Samples the climate of one seed. */
    public static final class Sampler {
        private final long[] salts = new long[6];

        public Sampler(long seed) {
            for (int i = 0; i < salts.length; i++) salts[i] = mix(seed + 0x9E3779B97F4A7C15L * (i + 1));
        }

        /** Quart coordinates (blocks / 4). Regions are a few hundred blocks across. */
        public TargetPoint sample(int x, int y, int z) {
            // Five values come from seeded value noise and depth from y alone, unlike Minecraft,
            // where density functions give all six.
            float t = noise(salts[0], x / 160.0, z / 160.0);
            float h = noise(salts[1], x / 160.0, z / 160.0);
            float c = noise(salts[2], x / 256.0, z / 256.0);
            float e = noise(salts[3], x / 96.0, z / 96.0);
            float w = noise(salts[5], x / 64.0, z / 64.0);
            // Depth below the usual surface (y 64), in units of 128 blocks.
            float depth = (64 - y * 4) / 128f;
            return new TargetPoint(t, h, c, e, depth, w);
        }
    }

    /** Smooth two-octave value noise in about -1..1 at lattice coordinates. */
    public static float noise(long salt, double x, double z) {
        return (float) (0.7 * octave(salt, x, z) + 0.3 * octave(salt ^ 0x5851F42D4C957F2DL, x * 2.7, z * 2.7)) * 1.6f;
    }

    private static double octave(long salt, double x, double z) {
        long x0 = (long) Math.floor(x), z0 = (long) Math.floor(z);
        double fx = smooth(x - x0), fz = smooth(z - z0);
        double a = lattice(salt, x0, z0), b = lattice(salt, x0 + 1, z0);
        double c = lattice(salt, x0, z0 + 1), d = lattice(salt, x0 + 1, z0 + 1);
        double top = a + (b - a) * fx, bottom = c + (d - c) * fx;
        return top + (bottom - top) * fz;
    }

    private static double smooth(double t) {
        return t * t * (3 - 2 * t);
    }

    private static double lattice(long salt, long x, long z) {
        long h = mix(salt ^ x * 0x632BE59BD9B4E019L ^ z * 0x8CB92BA72F3D8DD7L);
        return (h >>> 11) * 0x1.0p-52 - 1.0;
    }

    /** A 64-bit finalizer: every input bit moves every output bit. */
    public static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }
}
