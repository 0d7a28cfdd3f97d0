// Stand-in for Minecraft 1.21.1's MultiBufferSource: hands out a vertex buffer per RenderType.
// BufferSource records every vertex it is given (per render type) instead of uploading it.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, Recorder> recorders = new LinkedHashMap<>();
        private int unflushed;
        private int batches;

        /**
         * Takes no arguments and has no fixed per-type buffers, unlike Minecraft's, which takes a
         * shared builder and a map of fixed buffers.
         */
        public BufferSource() {
        }

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            // Keeps one recorder per render type for the whole frame, where Minecraft ends the
            // previous shared batch when a different non-fixed type is asked for.
            return recorders.computeIfAbsent(type, Recorder::new);
        }

        /** Ends the batch: every vertex so far counts as drawn. The record stays until reset(). */
        public void endBatch() {
            for (Recorder recorder : recorders.values()) {
                recorder.checkComplete();
                recorder.unflushed = 0;
            }
            unflushed = 0;
            batches++;
        }

        public void endBatch(RenderType type) {
            Recorder recorder = recorders.get(type);
            if (recorder == null) return;
            recorder.checkComplete();
            unflushed -= recorder.unflushed;
            recorder.unflushed = 0;
        }

        /** Forgets everything recorded (call at the start of a frame). */
        public void reset() {
            recorders.clear();
            unflushed = 0;
            batches = 0;
        }

        /** Vertices recorded since reset(), per render type in first-use order. */
        public Map<RenderType, Integer> counts() {
            Map<RenderType, Integer> counts = new LinkedHashMap<>();
            recorders.forEach((type, recorder) -> {
                if (!recorder.vertices.isEmpty()) counts.put(type, recorder.vertices.size());
            });
            return counts;
        }

        public int total() {
            int total = 0;
            for (Recorder recorder : recorders.values()) total += recorder.vertices.size();
            return total;
        }

        public List<Vertex> vertices(RenderType type) {
            Recorder recorder = recorders.get(type);
            return recorder == null ? List.of() : Collections.unmodifiableList(recorder.vertices);
        }

        /** The recorded positions ({x, y, z}, after the pose) for one render type. */
        public List<float[]> positions(RenderType type) {
            List<float[]> positions = new ArrayList<>();
            for (Vertex vertex : vertices(type)) positions.add(new float[] {vertex.x, vertex.y, vertex.z});
            return positions;
        }

        /** Vertices added since the last endBatch(): drawn into the buffer but not flushed yet. */
        public int unflushed() {
            return unflushed;
        }

        /** How many times endBatch() ran since reset(). */
        public int batches() {
            return batches;
        }

        /** One vertex in the entity format: position, colour, texture, overlay, light, normal. */
        public static final class Vertex {
            public float x, y, z;
            public int color;
            public float u, v;
            public int overlay;
            public int light;
            public float normalX, normalY, normalZ;
            int elements;

            @Override
            public String toString() {
                return String.format("(%.4f, %.4f, %.4f) #%08X light=%X", x, y, z, color, light);
            }
        }

        private static final int POSITION = 1, COLOR = 2, UV0 = 4, UV1 = 8, UV2 = 16, NORMAL = 32, ALL = 63;
        private static final String[] ELEMENT_NAMES = {"Position", "Color", "UV0", "UV1", "UV2", "Normal"};

        private final class Recorder implements VertexConsumer {
            final RenderType type;
            final List<Vertex> vertices = new ArrayList<>();
            Vertex building;
            int unflushed;

            Recorder(RenderType type) {
                this.type = type;
            }

            void checkComplete() {
                if (building == null || building.elements == ALL) return;
                List<String> missing = new ArrayList<>();
                for (int i = 0; i < ELEMENT_NAMES.length; i++) {
                    if ((building.elements & 1 << i) == 0) missing.add(ELEMENT_NAMES[i]);
                }
                throw new IllegalStateException("Missing elements in vertex of " + type + ": " + String.join(", ", missing));
            }

            private Vertex set(int element) {
                if (building == null) throw new IllegalStateException("Not building a vertex");
                building.elements |= element;
                return building;
            }

            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                checkComplete();
                building = new Vertex();
                building.x = x;
                building.y = y;
                building.z = z;
                building.elements = POSITION;
                vertices.add(building);
                unflushed++;
                BufferSource.this.unflushed++;
                return this;
            }

            @Override
            public VertexConsumer setColor(int red, int green, int blue, int alpha) {
                set(COLOR).color = (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
                return this;
            }

            @Override
            public VertexConsumer setUv(float u, float v) {
                Vertex vertex = set(UV0);
                vertex.u = u;
                vertex.v = v;
                return this;
            }

            @Override
            public VertexConsumer setUv1(int u, int v) {
                set(UV1).overlay = u & 0xFFFF | (v & 0xFFFF) << 16;
                return this;
            }

            @Override
            public VertexConsumer setUv2(int u, int v) {
                set(UV2).light = u & 0xFFFF | (v & 0xFFFF) << 16;
                return this;
            }

            @Override
            public VertexConsumer setNormal(float x, float y, float z) {
                Vertex vertex = set(NORMAL);
                vertex.normalX = x;
                vertex.normalY = y;
                vertex.normalZ = z;
                return this;
            }
        }
    }
}
