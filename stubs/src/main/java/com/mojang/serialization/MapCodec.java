// Stand-in for Minecraft 1.21.1.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;

public abstract class MapCodec<A> {
    public abstract <T> DataResult<T> encode(A input, DynamicOps<T> ops, T map);
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, T map);
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return new RecordCodecBuilder<>(getter, this); }
    public Codec<A> codec() {
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A a) { return encode(a, ops, ops.emptyMap()); }
            public <T> DataResult<A> parse(DynamicOps<T> ops, T in) { return decode(ops, in); }
        };
    }
}
