/*
 * For players that WingViews animates, replaces the player renderer's body rotation step. It
 * rebuilds the yaw, then applies bank, pitch and roll from that player's view around a raised
 * pivot. All other players fall through to vanilla rotations.
 */
package com.raldaro.adwings.client.mixin;

import com.raldaro.adwings.client.WingViews;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PlayerRenderer.class, priority = 900)
public abstract class FlightRendererMixin {

    @Inject(
        method = "setupRotations(Lnet/minecraft/client/player/AbstractClientPlayer;Lcom/mojang/blaze3d/vertex/PoseStack;FFFF)V",
        at = @At("HEAD"),
        cancellable = true)
    private void adwings$flightRoll(AbstractClientPlayer player, PoseStack poseStack, float ageInTicks,
                                    float rotationYaw, float partialTick, float scale, CallbackInfo ci) {
        // Returning here, before any pose change, leaves vanilla setupRotations to run untouched.
        if (!WingViews.animates(player.getUUID())) return;
        WingViews.View view = WingViews.get(player.getUUID());

        // Faces the model along the interpolated look yaw: at partialTick 0.5 between yaw 10 and
        // 30 the rotation is 180 - 20 = 160 degrees.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - Mth.rotLerp(partialTick, player.yRotO, player.getYRot())));
        // Raising before the three rotations and lowering by the same amount afterwards makes them
        // pivot 0.9 blocks above the feet at scale 1.
        poseStack.translate(0.0, 0.9 * scale, 0.0);
        poseStack.mulPose(Axis.ZP.rotationDegrees(view.flightBank(partialTick)));
        // The view turns the interpolated camera pitch into the body pitch.
        poseStack.mulPose(Axis.XP.rotationDegrees(
                view.flightPitch(partialTick, Mth.lerp(partialTick, player.xRotO, player.getXRot()))));
        poseStack.mulPose(Axis.YP.rotationDegrees(view.visualRoll(partialTick)));
        poseStack.translate(0.0, -0.9 * scale, 0.0);
        // Cancelling stops vanilla rotations from being stacked on these.
        ci.cancel();
    }
}
