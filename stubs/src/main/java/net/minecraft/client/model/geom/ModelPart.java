// Stand-in for Minecraft 1.21.1's ModelPart: a posed part of an entity model made of boxes.
package net.minecraft.client.model.geom;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Quaternionf;

public final class ModelPart {
    public float x, y, z;
    public float xRot, yRot, zRot;
    public float xScale = 1.0F, yScale = 1.0F, zScale = 1.0F;
    public boolean visible = true;
    public boolean skipDraw;
    private final List<Cube> cubes;
    private final float[] initial = new float[6];

    /**
     * Takes only cubes and has no child parts, so render draws just this part's own boxes, unlike
     * Minecraft, whose parts also draw their children inside the same pose.
     */
    public ModelPart(List<Cube> cubes) {
        this.cubes = List.copyOf(cubes);
    }

    public void setPos(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setRotation(float xRot, float yRot, float zRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        this.zRot = zRot;
    }

    /** Makes the current position and rotation the pose resetPose() returns to. */
    public void setInitialPose() {
        float[] pose = {x, y, z, xRot, yRot, zRot};
        System.arraycopy(pose, 0, initial, 0, 6);
    }

    public void resetPose() {
        setPos(initial[0], initial[1], initial[2]);
        setRotation(initial[3], initial[4], initial[5]);
        xScale = yScale = zScale = 1.0F;
    }

    public void copyFrom(ModelPart other) {
        xScale = other.xScale;
        yScale = other.yScale;
        zScale = other.zScale;
        xRot = other.xRot;
        yRot = other.yRot;
        zRot = other.zRot;
        x = other.x;
        y = other.y;
        z = other.z;
    }

    public boolean isEmpty() {
        return cubes.isEmpty();
    }

    /** Moves to the pivot (model pixels, 16 per block) and turns by z, then y, then x. */
    public void translateAndRotate(PoseStack stack) {
        stack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
            stack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
        if (xScale != 1.0F || yScale != 1.0F || zScale != 1.0F) {
            stack.scale(xScale, yScale, zScale);
        }
    }

    public void render(PoseStack stack, VertexConsumer buffer, int packedLight, int packedOverlay) {
        render(stack, buffer, packedLight, packedOverlay, -1);
    }

    public void render(PoseStack stack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        if (!visible || cubes.isEmpty() || skipDraw) return;
        stack.pushPose();
        translateAndRotate(stack);
        for (Cube cube : cubes) cube.compile(stack.last(), buffer, packedLight, packedOverlay, color);
        stack.popPose();
    }

    /** An axis-aligned box in model pixels, relative to the part's pivot; 6 faces of 4 vertices. */
    public static final class Cube {
        // Per face: the normal, then which corner (min 0 / max 1) each of x, y, z takes at the
        // four vertices, counter-clockwise seen from outside.
        private static final int[][] FACES = {
                {0, -1, 0, 1, 0, 1, 0, 0, 1, 0, 0, 0, 1, 0, 0},
                {0, 1, 0, 1, 1, 0, 0, 1, 0, 0, 1, 1, 1, 1, 1},
                {-1, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 1, 0, 1, 0},
                {0, 0, -1, 1, 0, 0, 0, 0, 0, 0, 1, 0, 1, 1, 0},
                {1, 0, 0, 1, 0, 1, 1, 0, 0, 1, 1, 0, 1, 1, 1},
                {0, 0, 1, 0, 0, 1, 1, 0, 1, 1, 1, 1, 0, 1, 1},
        };
        /**
         * Each face spans the whole texture, with u and v running from 0 to 1, unlike Minecraft,
         * whose cubes map each face to its own region of the skin from texture offsets.
         */
        private static final float[][] UV = {{1, 0}, {0, 0}, {0, 1}, {1, 1}};

        public final float minX, minY, minZ, maxX, maxY, maxZ;

        public Cube(float minX, float minY, float minZ, float sizeX, float sizeY, float sizeZ, float grow) {
            this.minX = minX - grow;
            this.minY = minY - grow;
            this.minZ = minZ - grow;
            this.maxX = minX + sizeX + grow;
            this.maxY = minY + sizeY + grow;
            this.maxZ = minZ + sizeZ + grow;
        }

        public void compile(PoseStack.Pose pose, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
            float[] xs = {minX / 16.0F, maxX / 16.0F};
            float[] ys = {minY / 16.0F, maxY / 16.0F};
            float[] zs = {minZ / 16.0F, maxZ / 16.0F};
            for (int[] face : FACES) {
                for (int vertex = 0; vertex < 4; vertex++) {
                    int corner = 3 + vertex * 3;
                    buffer.addVertex(pose, xs[face[corner]], ys[face[corner + 1]], zs[face[corner + 2]])
                            .setColor(color)
                            .setUv(UV[vertex][0], UV[vertex][1])
                            .setOverlay(packedOverlay)
                            .setLight(packedLight)
                            .setNormal(pose, face[0], face[1], face[2]);
                }
            }
        }
    }
}
