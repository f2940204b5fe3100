// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.MultiBufferSource (plain host for the ralronia mod).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.*;
import java.util.*;

public interface MultiBufferSource {
    static BufferSource immediate(ByteBufferBuilder shared) { return new BufferSource(shared, Map.of()); }

    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        protected final ByteBufferBuilder sharedBuffer;
        protected final Map<RenderType, ByteBufferBuilder> fixedBuffers;
        protected final Map<RenderType, BufferBuilder> startedBuilders = new HashMap<>();
        protected RenderType lastSharedType;

        public BufferSource(ByteBufferBuilder shared, Map<RenderType, ByteBufferBuilder> fixed) {
            sharedBuffer = shared;
            fixedBuffers = fixed;
        }

        @Override public VertexConsumer getBuffer(RenderType type) {
            BufferBuilder b = startedBuilders.get(type);
            // Reuses a started builder for any type; Minecraft first ends types that cannot merge
            // consecutive geometry and sorts translucent meshes, which this stub never does.
            if (b != null) return b;
            ByteBufferBuilder buf = fixedBuffers.get(type);
            if (buf == null) { endLastBatch(); buf = sharedBuffer; lastSharedType = type; }
            startedBuilders.put(type, b = new BufferBuilder(buf, type.mode(), type.format()));
            return b;
        }

        public void endLastBatch() { if (lastSharedType != null) endBatch(lastSharedType); }
        public void endBatch() { endLastBatch(); fixedBuffers.keySet().forEach(this::endBatch); }
        public void endBatch(RenderType type) {
            BufferBuilder b = startedBuilders.remove(type);
            if (type == lastSharedType) lastSharedType = null;
            MeshData mesh = b == null ? null : b.build();
            if (mesh != null) type.draw(mesh);
        }
    }
}
