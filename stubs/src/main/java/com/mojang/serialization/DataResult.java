// Stand-in for Mojang's data result: a decoded value, or an error message.
package com.mojang.serialization;

import java.util.Optional;

public final class DataResult<R> {
    private final R value;
    private final Error<R> error;

    private DataResult(R value, Error<R> error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    /**
     * Takes the message itself, where Mojang's DataResult.error takes a Supplier of it.
     */
    public static <R> DataResult<R> error(String message) {
        return new DataResult<>(null, new Error<>(message));
    }

    public Optional<R> result() {
        return Optional.ofNullable(value);
    }

    public Optional<Error<R>> error() {
        return Optional.ofNullable(error);
    }

    public record Error<R>(String message) {
    }
}
