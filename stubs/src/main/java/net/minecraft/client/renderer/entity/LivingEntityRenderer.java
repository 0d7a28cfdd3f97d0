// Stand-in for Minecraft 1.21.1's LivingEntityRenderer: poses the model, records its boxes and
// runs the render layers.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    /** Model space is in pixels with y down; this lifts its origin to 1.501 blocks over the feet. */
    private static final float MODEL_ORIGIN_Y = 1.501F;

    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(EntityRenderDispatcher dispatcher, M model) {
        super(dispatcher);
        this.model = model;
    }

    public final boolean addLayer(RenderLayer<T, M> layer) {
        return layers.add(layer);
    }

    /** The layers added so far, in drawing order. */
    public List<RenderLayer<T, M>> layers() {
        return Collections.unmodifiableList(layers);
    }

    @Override
    public M getModel() {
        return model;
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer,
                       int packedLight) {
        // Minecraft's NeoForge build posts a cancellable RenderLivingEvent.Pre before this and a
        // Post event after; this stub posts neither.
        poseStack.pushPose();
        float bodyYaw = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
        float headYaw = Mth.rotLerp(partialTick, entity.yHeadRotO, entity.yHeadRot);
        float netHeadYaw = Mth.wrapDegrees(headYaw - bodyYaw);
        float headPitch = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());
        float scale = entity.getScale();
        poseStack.scale(scale, scale, scale);
        float ageInTicks = entity.tickCount + partialTick;
        setupRotations(entity, poseStack, ageInTicks, bodyYaw, partialTick, scale);
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        scale(entity, poseStack, partialTick);
        poseStack.translate(0.0F, -MODEL_ORIGIN_Y, 0.0F);
        float limbSwing = 0.0F;
        float limbSwingAmount = 0.0F;
        if (!entity.isPassenger() && entity.isAlive()) {
            limbSwingAmount = Math.min(1.0F, entity.walkAnimationSpeed);
            limbSwing = entity.walkAnimationPosition;
        }
        model.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        if (!entity.isInvisible()) {
            // Always NO_OVERLAY here, so the red hurt tint never shows, and invisible entities are
            // skipped rather than drawn translucent to viewers who can see them, as Minecraft
            // does.
            model.renderToBuffer(poseStack, buffer.getBuffer(model.renderType(getTextureLocation(entity))),
                    packedLight, OverlayTexture.NO_OVERLAY, -1);
        }
        if (!entity.isSpectator()) {
            for (RenderLayer<T, M> layer : layers) {
                layer.render(poseStack, buffer, packedLight, entity, limbSwing, limbSwingAmount, partialTick,
                        ageInTicks, netHeadYaw, headPitch);
            }
        }
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    /** Turns the model to face along the body's yaw. */
    protected void setupRotations(T entity, PoseStack poseStack, float ageInTicks, float rotationYaw,
                                  float partialTick, float scale) {
        // Minecraft also turns dying, sleeping and upside-down entities here; this stub only
        // applies yaw.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - rotationYaw));
    }

    protected void scale(T entity, PoseStack poseStack, float partialTick) {
    }

    /** Names show over others who are visible, not over the local (camera) player. */
    @Override
    protected boolean shouldShowName(T entity) {
        Minecraft minecraft = Minecraft.getInstance();
        // Minecraft tests the camera entity rather than the local player, and also whether the HUD
        // is hidden and whether the entity carries passengers.
        return (minecraft == null || entity != minecraft.player) && !entity.isInvisible();
    }
}
