// Stand-in for Minecraft 1.21.1.
package com.mojang.serialization;

public interface DynamicOps<T> {
    T createString(String v);
    T createInt(int v);
    T createBoolean(boolean v);
    DataResult<String> getStringValue(T in);
    DataResult<Number> getNumberValue(T in);
    DataResult<Boolean> getBooleanValue(T in);
    T emptyMap();
    DataResult<T> mergeToMap(T map, T key, T value);
    DataResult<T> get(T in, String key);
}
