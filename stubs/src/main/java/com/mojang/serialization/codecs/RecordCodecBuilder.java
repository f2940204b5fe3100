// Stand-in for Minecraft 1.21.1.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.util.Function7;
import com.mojang.serialization.*;
import java.util.List;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    final Function<O, F> getter;
    final MapCodec<F> codec;
    public RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) { this.getter = getter; this.codec = codec; }

    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) { return builder.apply(new Instance<>()).codec.codec(); }

    public static final class Instance<O> {
        /**
         * Only groups of exactly seven fields exist here; the real Instance.group takes one to
         * sixteen.
         */
        public <T1, T2, T3, T4, T5, T6, T7> P7<O, T1, T2, T3, T4, T5, T6, T7> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2,
                RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6, RecordCodecBuilder<O, T7> f7) {
            return new P7<>(List.of(f1, f2, f3, f4, f5, f6, f7));
        }
    }

    /** Seven grouped fields (Products.P7 in the real library): encoded in order, decoded then passed to the constructor. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public record P7<O, T1, T2, T3, T4, T5, T6, T7>(List<RecordCodecBuilder<O, ?>> fields) {
        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function7<T1, T2, T3, T4, T5, T6, T7, O> f) {
            return new RecordCodecBuilder<>(Function.identity(), new MapCodec<O>() {
                public <T> DataResult<T> encode(O o, DynamicOps<T> ops, T map) {
                    DataResult<T> r = DataResult.success(map);
                    for (RecordCodecBuilder b : fields) r = r.flatMap(m -> b.codec.encode(b.getter.apply(o), ops, m));
                    return r;
                }
                public <T> DataResult<O> decode(DynamicOps<T> ops, T map) {
                    Object[] a = new Object[7];
                    // Decoding stops at the first failing field and returns its error; the real
                    // builder still decodes the remaining fields and combines their errors.
                    for (int k = 0; k < 7; k++) {
                        DataResult r = fields.get(k).codec.decode(ops, map);
                        if (r.isError()) return r;
                        a[k] = r.getOrThrow();
                    }
                    return DataResult.success(f.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6]));
                }
            });
        }
    }
}
