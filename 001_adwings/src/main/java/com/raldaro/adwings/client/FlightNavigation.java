package com.raldaro.adwings.client;

import com.raldaro.adwings.FlightVector;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Manual wing flight for the local player: yaw is the heading, pitch sets
 * climb/dive (ignored in hover mode), jump ascends and sneak descends.
 * Creative, spectating, vehicle riding, and teleport transit are left to vanilla.
 */
public final class FlightNavigation {

    /** Whether wing flight handles movement for this player. */
    public static boolean active(Player player) {
        WingViews.View view = WingViews.local();
        return player == Minecraft.getInstance().player
                && view != null
                && view.state.deployed()
                && player.getAbilities().flying
                && !player.isCreative()
                && !player.isSpectator()
                && !player.isPassenger()
                && !TeleportClientCompat.active(player.getUUID());
    }

    /**
     * Applies one tick of flight movement when active, replacing vanilla
     * travel. Returns whether it handled the input.
     */
    public static boolean travel(Player player, Vec3 input) {
        if (!active(player)) return false;

        LocalPlayer local = Minecraft.getInstance().player;
        // +1 while jump is held, -1 while sneak is held, 0 when both or neither are held.
        int vertical = (local.input.jumping ? 1 : 0) - (local.input.shiftKeyDown ? 1 : 0);
        boolean hover = WingViews.local().state.hoverMode();
        FlightVector.Direction move = FlightVector.input(player.getYRot(),
                hover ? 0F : player.getXRot(), input.z, input.x, vertical);

        float speed = WingViews.local().state.flightSpeed();
        Vec3 m = player.getDeltaMovement();
        // In hover mode pitch is ignored, and with no vertical key the vertical momentum is
        // dropped, so the player holds altitude instead of drifting.
        if (hover && vertical == 0) {
            m = new Vec3(m.x, 0, m.z);
        }
        player.setDeltaMovement(m.add(
                move.x() * speed,
                move.y() * speed,
                move.z() * speed));
        // Moves with the full velocity before damping, so this tick's input takes effect at once.
        player.move(MoverType.SELF, player.getDeltaMovement());
        boolean keysDown = input.horizontalDistanceSqr() > 1.0E-5D || vertical != 0;
        // Horizontal speed keeps 91% per tick; vertical speed keeps only 60% once keys are
        // released, so 1.0 falls to about 0.22 after three idle ticks.
        player.setDeltaMovement(player.getDeltaMovement().multiply(0.91D, keysDown ? 0.91D : 0.6D, 0.91D));
        // Wing flight never builds up fall distance, and elytra gliding is cancelled.
        player.resetFallDistance();
        if (player.isFallFlying()) {
            player.stopFallFlying();
        }
        player.calculateEntityAnimation(false);
        return true;
    }

    private FlightNavigation() {}
}
