// Stand-in for Minecraft 1.21.1's InventoryScreen: only its static helpers that draw a living
// entity into a GUI box (through the entity render dispatcher, into the GUI's buffer source).
package net.minecraft.client.gui.screens.inventory;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class InventoryScreen {
    /** A standing humanoid's height in blocks; the entity is centred on half of it. */
    private static final float ENTITY_HEIGHT = 1.8F;
    private static final float DEG = (float) (Math.PI / 180.0);

    private InventoryScreen() {
    }

    /**
     * Draws the entity centred in the box, turned by the two angle components (each a tangent:
     * sideways offset over distance), then restores the entity's rotations.
     */
    public static void renderEntityInInventoryFollowsAngle(GuiGraphics graphics, int x1, int y1, int x2, int y2,
                                                           int scale, float yOffset, float angleXComponent,
                                                           float angleYComponent, LivingEntity entity) {
        float centreX = (x1 + x2) / 2.0F;
        float centreY = (y1 + y2) / 2.0F;
        graphics.enableScissor(x1, y1, x2, y2);
        float turn = (float) Math.atan(angleXComponent);
        float tilt = (float) Math.atan(angleYComponent);
        // Z by pi turns the model upright in GUI space, where y grows downwards.
        Quaternionf pose = new Quaternionf().rotateZ((float) Math.PI);
        Quaternionf camera = new Quaternionf().rotateX(tilt * 20.0F * DEG);
        pose.mul(camera);
        float oldBody = entity.yBodyRot;
        float oldYaw = entity.getYRot();
        float oldPitch = entity.getXRot();
        float oldHeadPrevious = entity.yHeadRotO;
        float oldHead = entity.yHeadRot;
        try {
            entity.yBodyRot = 180.0F + turn * 20.0F;
            entity.setYRot(180.0F + turn * 40.0F);
            entity.setXRot(-tilt * 20.0F);
            entity.yHeadRot = entity.getYRot();
            entity.yHeadRotO = entity.getYRot();
            float entityScale = entity.getScale();
            Vector3f translate = new Vector3f(0.0F, ENTITY_HEIGHT / 2.0F + yOffset * entityScale, 0.0F);
            renderEntityInInventory(graphics, centreX, centreY, scale / entityScale, translate, pose, camera, entity);
        } finally {
            entity.yBodyRot = oldBody;
            entity.setYRot(oldYaw);
            entity.setXRot(oldPitch);
            entity.yHeadRotO = oldHeadPrevious;
            entity.yHeadRot = oldHead;
            graphics.disableScissor();
        }
    }

    /**
     * Draws the entity at (x, y) on the screen, scaled (GUI pixels per block), moved by
     * {@code translate} in its own blocks and turned by {@code pose}. The camera orientation only
     * matters for facing name tags, which are recorded rather than drawn here.
     */
    public static void renderEntityInInventory(GuiGraphics graphics, float x, float y, float scale,
                                               Vector3f translate, Quaternionf pose,
                                               @Nullable Quaternionf cameraOrientation, LivingEntity entity) {
        PoseStack stack = graphics.pose();
        stack.pushPose();
        try {
            stack.translate(x, y, 50.0);
            stack.scale(scale, scale, -scale);
            stack.translate(translate.x, translate.y, translate.z);
            stack.mulPose(pose);
            Minecraft.getInstance().getEntityRenderDispatcher().render(entity, 0.0, 0.0, 0.0, 0.0F, 1.0F, stack,
                    graphics.bufferSource(), LightTexture.FULL_BRIGHT);
            graphics.flush();
        } finally {
            stack.popPose();
        }
    }
}
