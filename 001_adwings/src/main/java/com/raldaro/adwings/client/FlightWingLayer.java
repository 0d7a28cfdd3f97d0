/*
 * Draws wings for any client player whose wing view animates and who is not invisible, as an extra
 * layer on the player renderer. The pose is moved into the body part's transform, so the wings
 * follow the torso, and the configured wing scale is read each frame. The push/pop pair keeps that
 * transform out of later layers.
 */
package com.raldaro.adwings.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;

/** Draws equipped wings on players, including players other than the local one. */
public final class FlightWingLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * One model set per layer instance, reused for every player and frame this layer draws.
     */
    private final WingModels wings = new WingModels();

    public FlightWingLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack stack, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                       float limbSwing, float limbDelta, float partial, float age, float yaw, float pitch) {
        if (!WingViews.animates(player.getUUID()) || player.isInvisible()) return;
        WingViews.View view = WingViews.get(player.getUUID());
        stack.pushPose();
        // Moves the pose to the body part's pivot and rotation, so the wings are anchored to the
        // torso rather than the entity origin.
        getParentModel().body.translateAndRotate(stack);
        float scale = WingsClientConfig.WING_SCALE.get().floatValue();
        wings.render(stack, buffers, light, view, partial, scale);
        stack.popPose();
    }
}
