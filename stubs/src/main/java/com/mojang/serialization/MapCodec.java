// Stand-in for DFU's MapCodec: reads and writes some of the fields of a JSON object.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.BiConsumer;
import java.util.function.Function;

public interface MapCodec<A> {
    void writeTo(A value, JsonObject out);

    A readFrom(JsonObject in);

    static <A> MapCodec<A> of(BiConsumer<? super A, JsonObject> writer, Function<JsonObject, ? extends A> reader) {
        return new MapCodec<>() {
            @Override
            public void writeTo(A value, JsonObject out) { writer.accept(value, out); }

            @Override
            public A readFrom(JsonObject in) { return reader.apply(in); }
        };
    }

    static <A> MapCodec<A> unit(A value) {
        return of((v, out) -> { }, in -> value);
    }

    default Codec<A> codec() {
        // Decoding non-object JSON throws from getAsJsonObject here, whereas DFU's codec reports
        // an error result.
        return Codec.of(value -> {
            JsonObject out = new JsonObject();
            writeTo(value, out);
            return out;
        }, (JsonElement json) -> readFrom(json.getAsJsonObject()));
    }

    default <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of((value, out) -> writeTo(from.apply(value), out), in -> to.apply(readFrom(in)));
    }

    default <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }
}
