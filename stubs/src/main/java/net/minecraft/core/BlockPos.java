// Stand-in for Minecraft's block position.
package net.minecraft.core;

public class BlockPos {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);

    private int x;
    private int y;
    private int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return new BlockPos(x + dx, y + dy, z + dz);
    }

    public BlockPos relative(Direction d) {
        return offset(d.getStepX(), d.getStepY(), d.getStepZ());
    }

    public BlockPos subtract(BlockPos o) {
        return offset(-o.getX(), -o.getY(), -o.getZ());
    }

    public BlockPos above() {
        return offset(0, 1, 0);
    }

    public BlockPos below() {
        return offset(0, -1, 0);
    }

    public double distSqr(BlockPos o) {
        double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public long asLong() {
        return asLong(x, y, z);
    }

    public static long asLong(int x, int y, int z) {
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
    }

    public static BlockPos of(long packed) {
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }

    /** Positions in a square spiral out from the centre (the centre first), up to radius
     *  steps away, turning from the first direction to the second. The returned position is
     *  reused between steps. */
    public static Iterable<MutableBlockPos> spiralAround(BlockPos center, int radius, Direction first, Direction second) {
        return () -> new java.util.Iterator<>() {
            private final MutableBlockPos pos = new MutableBlockPos();
            private final Direction[] turns = {first, second,
                    opposite(first), opposite(second)};
            private int x, z, leg, legLength = 1, stepInLeg, legsAtLength;
            private boolean started;

            @Override
            public boolean hasNext() {
                return !started || Math.max(Math.abs(nextX()), Math.abs(nextZ())) <= radius;
            }

            private int nextX() {
                return x + turns[leg % 4].getStepX();
            }

            private int nextZ() {
                return z + turns[leg % 4].getStepZ();
            }

            @Override
            public MutableBlockPos next() {
                if (started) {
                    x = nextX();
                    z = nextZ();
                    if (++stepInLeg == legLength) {
                        stepInLeg = 0;
                        leg++;
                        if (++legsAtLength == 2) {
                            legsAtLength = 0;
                            legLength++;
                        }
                    }
                }
                started = true;
                pos.set(center.getX() + x, center.getY(), center.getZ() + z);
                return pos;
            }
        };
    }

    private static Direction opposite(Direction d) {
        for (Direction o : Direction.values()) {
            if (o.getStepX() == -d.getStepX() && o.getStepY() == -d.getStepY() && o.getStepZ() == -d.getStepZ()) return o;
        }
        throw new IllegalArgumentException(d.toString());
    }

    public BlockPos immutable() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockPos p && p.x == x && p.y == y && p.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
    }

    /** A position that can be moved. */
    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            super(0, 0, 0);
        }

        public MutableBlockPos set(int x, int y, int z) {
            setRaw(x, y, z);
            return this;
        }

        public MutableBlockPos setWithOffset(BlockPos pos, Direction d) {
            return set(pos.getX() + d.getStepX(), pos.getY() + d.getStepY(), pos.getZ() + d.getStepZ());
        }

        @Override
        public BlockPos immutable() {
            return new BlockPos(getX(), getY(), getZ());
        }
    }

    void setRaw(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
