// Stand-in for Minecraft's holder set: a plain list of holders.
package net.minecraft.core;

import java.util.List;
import java.util.stream.Stream;

public record HolderSet<T>(List<Holder<T>> holders) {
    public boolean contains(Holder<T> holder) {
        return holders.contains(holder);
    }

    public Stream<Holder<T>> stream() {
        return holders.stream();
    }
}
