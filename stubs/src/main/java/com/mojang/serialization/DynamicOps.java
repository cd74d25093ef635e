// Stand-in for Mojang's dynamic ops: names the format (here always JSON) a codec reads.
package com.mojang.serialization;

public interface DynamicOps<T> {
}
