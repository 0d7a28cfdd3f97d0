package com.raldaro.adwings.client;

import com.raldaro.adwings.FlightVector;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** Owns free-flight motion for the local player while wings are deployed. */
public final class FlightNavigation {
    private FlightNavigation() {}

    /**
     * Wing flight applies only to the local player with wings deployed and the flying ability on,
     * and never in creative, spectator, while riding, or during a teleport cinematic session.
     */
    public static boolean active(Player player) {
        WingViews.View view = WingViews.local();
        return player == Minecraft.getInstance().player
                && view != null && view.state.deployed() && player.getAbilities().flying
                && !player.isCreative() && !player.isSpectator() && !player.isPassenger()
                && !TeleportClientCompat.active(player.getUUID());
    }

    /**
     * Returns false when flight is inactive so the caller runs normal movement; true means this
     * method already moved the player for the tick.
     */
    public static boolean travel(Player player, Vec3 input) {
        if (!active(player)) return false;
        LocalPlayer local = Minecraft.getInstance().player;
        // Jump minus sneak gives +1, -1, or 0 when both or neither are held.
        int vertical = (local.input.jumping ? 1 : 0) - (local.input.shiftKeyDown ? 1 : 0);
        FlightVector.Direction wish = FlightVector.input(
                player.getYRot(), player.getXRot(), input.z, input.x, vertical);
        float speed = WingViews.local().state.flightSpeed();
        player.setDeltaMovement(player.getDeltaMovement().add(
                wish.x() * speed, wish.y() * speed, wish.z() * speed));
        player.move(MoverType.SELF, player.getDeltaMovement());
        // While steering, drag is 0.91 on every axis; with no input, vertical drag is 0.6, so a
        // vertical speed of 1.0 drops to 0.6 after one idle tick and hovering settles quickly.
        boolean steering = input.horizontalDistanceSqr() > 1.0E-5 || vertical != 0;
        player.setDeltaMovement(player.getDeltaMovement().multiply(0.91, steering ? 0.91 : 0.6, 0.91));
        player.resetFallDistance();
        // Wing flight and elytra gliding are never active together.
        if (player.isFallFlying()) player.stopFallFlying();
        player.calculateEntityAnimation(false);
        return true;
    }
}
