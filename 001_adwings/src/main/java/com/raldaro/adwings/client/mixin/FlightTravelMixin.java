/*
 * Lets FlightNavigation take over a player's movement on each travel call. When it returns true,
 * vanilla travel is skipped for that call; otherwise normal movement runs with the same input.
 */
package com.raldaro.adwings.client.mixin;

import com.raldaro.adwings.client.FlightNavigation;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Player.class)
public abstract class FlightTravelMixin {

    @Inject(method = "travel", at = @At("HEAD"), cancellable = true)
    private void adwings$directionalTravel(Vec3 input, CallbackInfo ci) {
        if (FlightNavigation.travel((Player) (Object) this, input)) ci.cancel();
    }
}
