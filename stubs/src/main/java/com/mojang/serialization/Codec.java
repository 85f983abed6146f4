// Stand-in for DFU's Codec: converts values to and from a Gson JsonElement tree.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public interface Codec<A> {
    Codec<String> STRING = of(JsonPrimitive::new, JsonElement::getAsString);
    Codec<Integer> INT = of(JsonPrimitive::new, JsonElement::getAsInt);
    Codec<Long> LONG = of(JsonPrimitive::new, JsonElement::getAsLong);
    Codec<Float> FLOAT = of(JsonPrimitive::new, JsonElement::getAsFloat);
    Codec<Boolean> BOOL = of(JsonPrimitive::new, JsonElement::getAsBoolean);

    JsonElement write(A value);

    A read(JsonElement json);

    static <A> Codec<A> of(Function<? super A, ? extends JsonElement> writer, Function<JsonElement, ? extends A> reader) {
        return new Codec<>() {
            @Override
            public JsonElement write(A value) { return writer.apply(value); }

            @Override
            public A read(JsonElement json) { return reader.apply(json); }
        };
    }

    /**
     * This stub ignores the ops argument and always produces a Gson JsonElement cast to T, unlike
     * DFU, where a codec encodes through whatever DynamicOps it is given. parse likewise casts its
     * input to JsonElement, so a non-JSON input comes back as an error result.
     */
    @SuppressWarnings("unchecked")
    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        try {
            return DataResult.success((T) write(value));
        } catch (RuntimeException e) {
            return DataResult.error(() -> "Failed to encode " + value + ": " + e.getMessage());
        }
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        try {
            return DataResult.success(read((JsonElement) input));
        } catch (RuntimeException e) {
            return DataResult.error(() -> "Failed to decode " + input + ": " + e.getMessage());
        }
    }

    default Codec<List<A>> listOf() {
        return of(list -> {
            JsonArray array = new JsonArray();
            for (A element : list) array.add(write(element));
            return array;
        }, json -> {
            List<A> list = new ArrayList<>();
            for (JsonElement element : json.getAsJsonArray()) list.add(read(element));
            return list;
        });
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(value -> write(from.apply(value)), json -> to.apply(read(json)));
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.of((value, out) -> out.add(name, write(value)), in -> {
            if (!in.has(name)) throw new IllegalArgumentException("No key " + name);
            return read(in.get(name));
        });
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return MapCodec.of((value, out) -> {
            if (!value.equals(defaultValue)) out.add(name, write(value));
        }, in -> in.has(name) ? read(in.get(name)) : defaultValue);
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return of(map -> {
            JsonObject object = new JsonObject();
            map.forEach((k, v) -> object.add(keyCodec.write(k).getAsString(), valueCodec.write(v)));
            return object;
        }, json -> {
            Map<K, V> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                map.put(keyCodec.read(new JsonPrimitive(e.getKey())), valueCodec.read(e.getValue()));
            }
            return map;
        });
    }
}
