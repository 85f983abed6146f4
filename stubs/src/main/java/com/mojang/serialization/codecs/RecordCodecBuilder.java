// Stand-in for DFU's RecordCodecBuilder: a record codec built from named fields, each with its getter.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function4;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> field;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) {
        this.field = field;
        this.getter = getter;
    }

    private void write(O value, JsonObject out) {
        field.writeTo(getter.apply(value), out);
    }

    private F read(JsonObject in) {
        return field.readFrom(in);
    }

    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return builder.apply(new Instance<>()).field;
    }

    private static <O> RecordCodecBuilder<O, O> record(List<RecordCodecBuilder<O, ?>> fields,
            Function<JsonObject, O> reader) {
        MapCodec<O> codec = MapCodec.of((O value, JsonObject out) -> fields.forEach(f -> f.write(value, out)), reader);
        return new RecordCodecBuilder<>(codec, Function.identity());
    }

    /**
     * Only groups of two, three or four fields exist in this stub, while DFU's Instance offers
     * group for one up to sixteen fields.
     */
    public static final class Instance<O> {
        public <F1, F2> Product2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
            return new Product2<>(f1, f2);
        }

        public <F1, F2, F3> Product3<O, F1, F2, F3> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2,
                RecordCodecBuilder<O, F3> f3) {
            return new Product3<>(f1, f2, f3);
        }

        public <F1, F2, F3, F4> Product4<O, F1, F2, F3, F4> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2,
                RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4) {
            return new Product4<>(f1, f2, f3, f4);
        }
    }

    public record Product2<O, F1, F2>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, BiFunction<F1, F2, O> function) {
            return record(List.of(f1, f2), in -> function.apply(f1.read(in), f2.read(in)));
        }
    }

    public record Product3<O, F1, F2, F3>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3) {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function3<F1, F2, F3, O> function) {
            return record(List.of(f1, f2, f3), in -> function.apply(f1.read(in), f2.read(in), f3.read(in)));
        }
    }

    public record Product4<O, F1, F2, F3, F4>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2,
            RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4) {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function4<F1, F2, F3, F4, O> function) {
            return record(List.of(f1, f2, f3, f4), in -> function.apply(f1.read(in), f2.read(in), f3.read(in), f4.read(in)));
        }
    }
}
