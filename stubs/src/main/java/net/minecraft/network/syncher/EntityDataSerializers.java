// Stand-in for Minecraft 1.21.1's EntityDataSerializers (plain host).
package net.minecraft.network.syncher;

import net.minecraft.network.codec.*;
import org.joml.Vector3f;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> INT = EntityDataSerializer.forValueType(ByteBufCodecs.VAR_INT);
    public static final EntityDataSerializer<Boolean> BOOLEAN = EntityDataSerializer.forValueType(ByteBufCodecs.BOOL);
    public static final EntityDataSerializer<Vector3f> VECTOR3 = new EntityDataSerializer<>() {
        public StreamCodec<io.netty.buffer.ByteBuf, Vector3f> codec() {
            return StreamCodec.of((b, v) -> b.writeFloat(v.x).writeFloat(v.y).writeFloat(v.z), b -> new Vector3f(b.readFloat(), b.readFloat(), b.readFloat()));
        }
        public Vector3f copy(Vector3f v) { return new Vector3f(v); }
    };
}
