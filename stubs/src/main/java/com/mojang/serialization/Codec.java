// Stand-in for Mojang's codec: here only the decoding side, from a JSON element (read with the
// given ops, which may resolve registry references) to a value or an error.
package com.mojang.serialization;

import com.google.gson.JsonElement;

@FunctionalInterface
public interface Codec<A> {
    DataResult<A> parse(DynamicOps<JsonElement> ops, JsonElement input);
}
