package name.modid.client.crack;

/**
 * One remembered structure position.
 * @param chunkX absolute chunk X
 * @param chunkZ absolute chunk Z
 */
public record Sighting(CrackKind kind, int chunkX, int chunkZ) {

    /** The placement region the chunk lies in. */
    public int regionX() { return Math.floorDiv(chunkX, kind.spacing); }
    public int regionZ() { return Math.floorDiv(chunkZ, kind.spacing); }

    /** Offset of the chunk within its region, i.e. floorMod(chunk, spacing). */
    public int offsetX() { return chunkX - regionX() * kind.spacing; }
    /**
     * Floor division keeps the offset in [0, spacing) for negative chunks: with spacing 32, chunk
     * -5 gives region -1 and offset 27.
     */
    public int offsetZ() { return chunkZ - regionZ() * kind.spacing; }

    /** A structure start's offset within its region is always below the kind's range. */
    public boolean plausible() {
        // Offsets are never negative, so only the upper bound is checked.
        return offsetX() < kind.range() && offsetZ() < kind.range();
    }

    public String describe() {
        return kind.displayName + " @ chunk " + chunkX + ", " + chunkZ
            + "  (block " + (chunkX * 16) + ", " + (chunkZ * 16) + ")";
    }
}
