/*
 * While the local player's wings are deployed, replaces the flying speed computed for that player
 * with the speed held in its wing state. Other players keep the vanilla result, and so do
 * undeployed or missing states.
 */
package com.raldaro.adwings.client.mixin;

import com.raldaro.adwings.client.WingViews;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public abstract class FlightSpeedMixin {

    @Inject(method = "getFlyingSpeed", at = @At("RETURN"), cancellable = true)
    private void adwings$exactSpeed(CallbackInfoReturnable<Float> cir) {
        // The identity check limits the override to the client's own player instance.
        if ((Object) this != Minecraft.getInstance().player) return;
        WingViews.View view = WingViews.local();
        if (view != null && view.state.deployed()) cir.setReturnValue(view.state.flightSpeed());
    }
}
