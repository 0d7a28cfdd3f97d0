/*
 * Keeps a client-side record of each player's wing state received from the server and turns it
 * into animation, camera, HUD and input traffic. Payloads arrive through accept, which creates or
 * refreshes a View per player. The client tick then eases each view's open amount, stamina readout
 * and motion, drops views not refreshed for 240 ticks, and sends key presses and analog input back
 * to the server. Rendering code reads views through get, which a temporarily installed preview
 * view overrides, and interpolates with the shared tick counter plus a partial tick. clear resets
 * all of this and restores the camera.
 */
package com.raldaro.adwings.client;

import com.raldaro.adwings.FlightAttitude;
import com.raldaro.adwings.FlightMotion;
import com.raldaro.adwings.WingControlPayload;
import com.raldaro.adwings.WingStatePayload;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class WingViews {
    /**
     * Views keyed by player UUID; entries are added only by accept and removed by the 240-tick
     * timeout or by clear.
     */
    private static final Map<UUID, View> VIEWS = new HashMap<>();
    /**
     * Client tick count since the last clear; it advances only while a world is loaded and the
     * game is unpaused, and is the clock for seenAt, rollStarted and interpolation.
     */
    private static long ticks;
    /**
     * Camera type captured when third-person flight began; null means nothing is waiting to be
     * restored.
     */
    private static CameraType previousCamera;
    private static boolean sentForward, sentSprint;
    /**
     * Last analog amounts sent with an INPUT action; a change in either triggers a new packet.
     */
    private static float sentForwardAmount, sentStrafeAmount;
    private static View previewView;

    private WingViews() {
    }

    public static void accept(WingStatePayload payload) {
        View view = VIEWS.computeIfAbsent(payload.playerId(), __ -> new View(payload));
        view.state = payload;
        view.seenAt = ticks;
        // A roll start is set only when the payload reports a roll and either no roll has started
        // or the previous one has run its full duration, so repeated payloads during a roll don't
        // restart it. The start is backdated by the part already elapsed: duration 20 with 15
        // remaining at tick 100 gives rollStarted 95, so progress reads 0.25.
        if (payload.rollRemaining() > 0 && (view.rollStarted < 0 || ticks - view.rollStarted >= payload.rollDuration())) {
            view.rollStarted = ticks - (payload.rollDuration() - payload.rollRemaining());
        }
    }

    public static View get(UUID id) {
        // A preview view for the same UUID hides the stored one while it is installed.
        return isPreview(id) ? previewView : VIEWS.get(id);
    }

    // The preview view is only set while rendering and is never stored in VIEWS.
    public static boolean isPreview(UUID id) {
        return previewView != null && previewView.state.playerId().equals(id);
    }

    /**
     * Installs view as the preview while render runs; the finally block puts back the previous
     * one, so nested previews unwind in order and a throwing render doesn't leave the preview in
     * place.
     */
    static void withPreview(View view, Runnable render) {
        View previous = previewView;
        previewView = view;
        try {
            render.run();
        } finally {
            previewView = previous;
        }
    }

    public static View local() {
        LocalPlayer p = Minecraft.getInstance().player;
        return p == null ? null : get(p.getUUID());
    }

    public static boolean animates(UUID id) {
        View view = get(id);
        // The tiny threshold lets a fully folded view stop posing the model; teleport
        // compatibility suppresses animation while it reports the player as active.
        return view != null && view.open > .001 && !TeleportClientCompat.active(id);
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            // Without a player or level there is nothing to show, so views and counters are reset
            // and the camera is restored.
            clear();
            return;
        }
        // While paused nothing advances and no input is sent.
        if (mc.isPaused()) {
            return;
        }
        ticks++;
        // Iterates a copy of the keys because stale entries are removed inside the loop.
        for (UUID id : List.copyOf(VIEWS.keySet())) {
            View view = VIEWS.get(id);
            if (ticks - view.seenAt > 240) {
                VIEWS.remove(id);
                continue;
            }
            view.oldOpen = view.open;
            // Opening and closing move 0.125 per tick, so a full transition takes 8 ticks; oldOpen
            // keeps the previous value for interpolation.
            view.open = Mth.clamp(view.open + (view.state.deployed() ? .125f : -.125f), 0, 1);
            // The local player's motion uses live keyboard input for immediate response; other
            // players use the amounts carried in their last payload.
            boolean localInput = id.equals(mc.player.getUUID()) && view.state.deployed();
            view.motion.step(view.state.deployed(),
                    localInput ? mc.player.input.forwardImpulse : view.state.forwardAmount(),
                    localInput ? mc.player.input.leftImpulse : view.state.strafeAmount(),
                    view.state.boosting());
            // Eases the shown stamina 35% toward the real value each tick: from 50 toward 100, the
            // next tick shows 67.5. Within 0.01 it lands on the real value, so easing down to a
            // whole number does not leave the rounded-up readout one above it.
            double gap = view.state.stamina() - view.displayedStamina;
            view.displayedStamina = Math.abs(gap) < .01 ? view.state.stamina() : view.displayedStamina + gap * .35;
        }

        View local = local();
        boolean forward = mc.player.input.forwardImpulse > .1f;
        float forwardAmount = mc.player.input.forwardImpulse;
        float strafeAmount = mc.player.input.leftImpulse;
        boolean sprint = mc.options.keySprint.isDown();
        // All queued presses are drained every tick; presses made while a screen is open are
        // discarded rather than sent later.
        while (WingsClient.TOGGLE.consumeClick()) {
            if (mc.screen == null) {
                PacketDistributor.sendToServer(new WingControlPayload(WingControlPayload.Action.TOGGLE,
                        forward, sprint, forwardAmount, strafeAmount));
            }
        }
        while (WingsClient.HOVER.consumeClick()) {
            if (mc.screen == null) {
                PacketDistributor.sendToServer(new WingControlPayload(WingControlPayload.Action.HOVER_TOGGLE,
                        forward, sprint, forwardAmount, strafeAmount));
            }
        }
        // While deployed, input is sent whenever an amount or the sprint state changes, and every
        // 20 ticks regardless as a refresh.
        if (local != null && local.state.deployed() && (forwardAmount != sentForwardAmount
                || strafeAmount != sentStrafeAmount || sprint != sentSprint || ticks % 20 == 0)) {
            PacketDistributor.sendToServer(new WingControlPayload(WingControlPayload.Action.INPUT,
                    forward, sprint, forwardAmount, strafeAmount));
            sentForward = forward;
            sentSprint = sprint;
            sentForwardAmount = forwardAmount;
            sentStrafeAmount = strafeAmount;
        }
        // Third-person camera while wings are deployed; the previous view is restored afterwards.
        if (!TeleportClientCompat.active(mc.player.getUUID())) {
            boolean cameraWanted = local != null && (local.state.deployed() || local.open > 0)
                    && WingsClientConfig.THIRD_PERSON.get();
            if (cameraWanted) {
                // Only the first wanted tick captures the camera, so the restored view is the one
                // from before flight and not the forced third person. While wings are closing but
                // still partly open, the camera is held unchanged; it is restored once open
                // reaches 0 or the setting is off.
                if (previousCamera == null) previousCamera = mc.options.getCameraType();
                if (local.state.deployed()) mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            } else {
                restoreCamera();
            }
        }

        if (local != null && local.state.deployed()
                && WingsClientConfig.PARTICLES.get() && ticks % (local.state.boosting() ? 2 : 6) == 0) {
            LocalPlayer p = mc.player;
            // (cos yaw, sin yaw) points sideways from the facing direction, so the two particles
            // appear 1.4 blocks to either side at body height, drifting back against 20% of the
            // horizontal velocity and slightly down.
            for (int side : new int[]{-1, 1}) {
                double yaw = Math.toRadians(p.getYRot());
                mc.level.addParticle(ParticleTypes.END_ROD,
                        p.getX() + Math.cos(yaw) * 1.4 * side, p.getY() + 1,
                        p.getZ() + Math.sin(yaw) * 1.4 * side,
                        -p.getDeltaMovement().x * .2, -.025, -p.getDeltaMovement().z * .2);
            }
        }
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
    }

    @SubscribeEvent
    public static void cameraRoll(ViewportEvent.ComputeCameraAngles event) {
        View view = local();
        if (view != null && WingsClientConfig.ROLL_CAMERA.get()
                && !TeleportClientCompat.active(view.state.playerId())) {
            // Adds the barrel-roll spin to whatever roll the camera already has.
            event.setRoll(event.getRoll() + view.visualRoll((float) event.getPartialTick()));
        }
    }

    public static void renderHud(GuiGraphics graphics, DeltaTracker tracker) {
        View view = local();
        // The bar is shown only when the server allows wings for this player, the setting is on
        // and no teleport is active.
        if (view == null || !view.state.allowed() || !WingsClientConfig.SHOW_STAMINA.get()
                || TeleportClientCompat.active(view.state.playerId())) return;

        // Clamped so the 10-pixel frame from x-1 to x+9 stays on screen.
        int x = Mth.clamp(graphics.guiWidth() / 2 + WingsClientConfig.HUD_X.get(),
                1, graphics.guiWidth() - 10);
        int bottom = Mth.clamp(graphics.guiHeight() - WingsClientConfig.HUD_BOTTOM.get(),
                30, graphics.guiHeight() - 1);
        // Leaves at least 12 pixels above the bar for the text drawn at top-10. With a 240-high
        // screen and default settings, bottom is 204, height 48 and top 156.
        int height = Math.min(WingsClientConfig.HUD_HEIGHT.get(), bottom - 12);
        int top = bottom - height;
        // Uses the eased value, and a maximum of at least 1 so a zero maximum can't divide by
        // zero.
        double proportion = Mth.clamp(view.displayedStamina / Math.max(1.0, view.state.maximum()), 0, 1);
        // The inner fill area is height-4 pixels; at half stamina with height 48 that is
        // ceil(44*0.5)=22 pixels, rising from the bottom.
        int fill = (int) Math.ceil((height - 4) * proportion);
        // At or below 20% the warning color wins; otherwise the color tells deployed from folded.
        int color = proportion <= .2 ? 0xFFEB6E55 : view.state.deployed() ? 0xFFFFCF68 : 0xFF79D6CE;
        graphics.fill(x - 1, top - 1, x + 9, bottom + 1, 0xA0000000);
        graphics.fill(x, top, x + 8, bottom, 0xFFDBBE75);
        graphics.fill(x + 1, top + 1, x + 7, bottom - 1, 0xE01A202B);
        graphics.fill(x + 2, bottom - 2 - fill, x + 6, bottom - 2, color);
        // Stamina is rounded up, so any fraction above a whole number shows as the next one; the
        // maximum is truncated.
        String amount = (int) Math.ceil(view.displayedStamina) + "/" + (int) view.state.maximum();
        Font font = Minecraft.getInstance().font;
        // Centered on the bar's middle at x+4, ten pixels above its top.
        graphics.drawString(font, amount, x + 4 - font.width(amount) / 2, top - 10, 0xFFEDE1BC, true);
    }

    /**
     * Blends the vanilla pose toward the flight pose by the view's opacity a: parts set with lerp
     * move toward a target, parts multiplied by 1-a fade to zero, so at a=1 body and head yaw are
     * fully straightened.
     */
    public static void pose(LivingEntity entity, PlayerModel<?> model, float partial) {
        View view = get(entity.getUUID());
        if (!animates(entity.getUUID())) return;
        float a = view.opacity(partial);
        // moving picks between hovering and moving targets: arms swing from -0.2 to 0.35 pitch and
        // spread from 0.45 to 0.18.
        float moving = view.motion.movement(partial);
        model.body.xRot *= 1 - a;
        model.body.yRot *= 1 - a;
        // Head pitch follows 35% of the look pitch, lowered with movement, and is scaled by one
        // minus the barrel-roll alignment.
        model.head.xRot = Mth.lerp(a, model.head.xRot,
                ((float) Math.toRadians(entity.getXRot()) * .35f - moving * .4f)
                        * (1 - FlightAttitude.alignment(view.barrelRollProgress(partial))));
        model.head.yRot *= 1 - a;
        model.head.zRot *= 1 - a;
        model.leftArm.xRot = Mth.lerp(a, model.leftArm.xRot, Mth.lerp(moving, -.2f, .35f));
        model.rightArm.xRot = Mth.lerp(a, model.rightArm.xRot, Mth.lerp(moving, -.2f, .35f));
        model.leftArm.yRot *= 1 - a;
        model.rightArm.yRot *= 1 - a;
        // Folding narrows the arm spread by up to 70%.
        float arms = Mth.lerp(moving, .45f, .18f) * (1 - view.fold(partial) * .7f);
        model.leftArm.zRot = Mth.lerp(a, model.leftArm.zRot, -arms);
        model.rightArm.zRot = Mth.lerp(a, model.rightArm.zRot, arms);
        model.leftLeg.xRot = Mth.lerp(a, model.leftLeg.xRot, Mth.lerp(moving, .1f, -.12f));
        model.rightLeg.xRot = Mth.lerp(a, model.rightLeg.xRot, Mth.lerp(moving, -.1f, -.12f));
        model.leftLeg.yRot *= 1 - a;
        model.rightLeg.yRot *= 1 - a;
        model.leftLeg.zRot = Mth.lerp(a, model.leftLeg.zRot, -.04f);
        model.rightLeg.zRot = Mth.lerp(a, model.rightLeg.zRot, .04f);
        // The outer skin layer parts copy their base parts so they follow the new pose.
        model.hat.copyFrom(model.head);
        model.jacket.copyFrom(model.body);
        model.leftSleeve.copyFrom(model.leftArm);
        model.rightSleeve.copyFrom(model.rightArm);
        model.leftPants.copyFrom(model.leftLeg);
        model.rightPants.copyFrom(model.rightLeg);
    }

    private static void restoreCamera() {
        // Does nothing if no camera was captured; clearing the field lets the next flight capture
        // afresh.
        if (previousCamera != null) {
            Minecraft.getInstance().options.setCameraType(previousCamera);
            previousCamera = null;
        }
    }

    /**
     * Views are cleared together with ticks because seenAt and rollStarted are measured on that
     * counter.
     */
    public static void clear() {
        VIEWS.clear();
        ticks = 0;
        sentForward = sentSprint = false;
        sentForwardAmount = sentStrafeAmount = 0f;
        restoreCamera();
    }

    /**
     * Per-player state shared by the tick handler and rendering; renderers call its methods with a
     * partial tick between 0 and 1.
     */
    public static final class View {
        public WingStatePayload state;
        public float open, oldOpen;
        public double displayedStamina;
        public final FlightMotion motion = new FlightMotion();
        // Tick at which the last state was received.
        private long seenAt;
        /**
         * -1 means no roll has been seen; after a roll ends the value is kept, so progress stays
         * at 1 until the next roll starts.
         */
        private long rollStarted = -1;

        View(WingStatePayload state) {
            this.state = state;
            // Starts at the real stamina so a newly seen player does not ease up from zero.
            displayedStamina = state.stamina();
            seenAt = ticks;
        }

        public float opacity(float partial) {
            return Mth.lerp(partial, oldOpen, open);
        }

        private float rollProgress(float partial) {
            // Fraction of the roll elapsed, clamped to 0..1; a duration below 1 is treated as 1 to
            // avoid dividing by zero.
            return rollStarted < 0 ? 0 : Mth.clamp((ticks + partial - rollStarted)
                    / Math.max(1, state.rollDuration()), 0, 1);
        }

        public float rollAngle(float partial) {
            if (rollStarted < 0) return 0;
            double t = rollProgress(partial);
            // Smoothstep easing over one full turn: t=0.5 gives 180 degrees, t=0.25 gives 56.25.
            return (float) (360 * t * t * (3 - 2 * t));
        }

        public float fold(float partial) {
            // Whichever is larger: how closed the wings are, or the roll's own fold amount.
            return Math.max(1 - opacity(partial), FlightMotion.rollFold(rollProgress(partial)));
        }

        public float tilt(float partial) {
            return motion.tilt(partial);
        }

        public float barrelRollProgress(float partial) {
            return rollProgress(partial);
        }

        public float visualRoll(float partial) {
            return FlightAttitude.spin(rollProgress(partial));
        }

        public float flightPitch(float partial, float lookPitch) {
            return FlightAttitude.pitch(tilt(partial), motion.forward(partial),
                    lookPitch, rollProgress(partial));
        }

        public float flightBank(float partial) {
            return FlightAttitude.bank(motion.bank(partial), rollProgress(partial));
        }

        public float age(float partial) {
            // Same clock as the rest of the view, so it restarts from 0 after clear.
            return ticks + partial;
        }
    }
}
