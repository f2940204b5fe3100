// Stand-in for Minecraft 1.21.1.
package com.mojang.serialization;

import java.util.function.BiFunction;

public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>() {
            public <T> DataResult<T> encode(A a, DynamicOps<T> ops, T map) { return encodeStart(ops, a).flatMap(v -> ops.mergeToMap(map, ops.createString(name), v)); }
            public <T> DataResult<A> decode(DynamicOps<T> ops, T map) { return ops.get(map, name).flatMap(v -> parse(ops, v)); }
        };
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <A> Codec<A> of(BiFunction<DynamicOps, A, Object> enc, BiFunction<DynamicOps, Object, DataResult> dec) {
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A a) { return DataResult.success((T) enc.apply(ops, a)); }
            public <T> DataResult<A> parse(DynamicOps<T> ops, T in) { return dec.apply(ops, in); }
        };
    }
    Codec<String> STRING = of(DynamicOps::createString, DynamicOps::getStringValue);
    Codec<Integer> INT = of(DynamicOps::createInt, (o, t) -> o.getNumberValue(t).map(n -> ((Number) n).intValue()));
    Codec<Boolean> BOOL = of(DynamicOps::createBoolean, DynamicOps::getBooleanValue);
}
