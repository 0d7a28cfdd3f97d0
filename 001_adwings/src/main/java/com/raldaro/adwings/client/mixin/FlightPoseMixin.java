/*
 * Runs after the player model has finished its vanilla animation setup and hands the entity, the
 * model and a partial tick to WingViews.pose, so wing posing is applied on top of the vanilla limb
 * angles.
 */
package com.raldaro.adwings.client.mixin;

import com.raldaro.adwings.client.WingViews;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PlayerModel.class, priority = 900)
public abstract class FlightPoseMixin {

    /**
     * The TAIL injection runs after vanilla has set every limb angle. The clamp keeps the fraction
     * between 0 and 1; for example, age 105.4 with tickCount 105 gives 0.4.
     */
    @Inject(
        method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V",
        at = @At("TAIL"))
    private void adwings$pose(LivingEntity entity, float moveOld, float moveAmount, float age,
                              float netHeadYaw, float headPitch, CallbackInfo ci) {
        // The fraction of age past the whole tick count is the partial tick
        WingViews.pose(entity, (PlayerModel<?>) (Object) this,
                Mth.clamp(age - entity.tickCount, 0.0F, 1.0F));
    }

}
