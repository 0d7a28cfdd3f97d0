/*
 * Grants and later removes creative-style flight abilities for players whose wings are deployed,
 * and restores their earlier abilities when the wings close. Client control packets enter through
 * control(), and tick() runs stamina steps, automatic closing and periodic state sync for every
 * online player. Each grant saves the player's prior mayfly, flying and speed values in memory and
 * also as a lease compound in persistent data, so recoverGrant at the next login can undo a grant
 * that was never released. A shared tick counter times input idling, fall grace and syncs, and a
 * data-failure flag set by failData blocks flight until clear() resets it.
 */
package com.raldaro.adwings;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;

public final class WingsService {
    /**
     * Key of the persistent-data compound that mirrors an open grant's saved abilities; if it is
     * still present at login, a grant was not released.
     */
    private static final String LEASE = "adwings_flight_lease";

    /**
     * A player has an entry here only while this service has changed their abilities.
     */
    private final Map<UUID, FlightGrant> grants = new HashMap<>();
    /**
     * Last tick, inclusive, through which a player's fall distance is cleared after the wings
     * close in mid-air; protectsFall compares it with clock.
     */
    private final Map<UUID, Long> fallGrace = new HashMap<>();
    /**
     * Counts tick calls, even while data failure stops all other work; only clear() sets it back
     * to zero.
     */
    private long clock;
    private boolean dataFailure;

    public WingPilot pilot(ServerPlayer player) {
        // Callers wrap this lookup in IllegalStateException handlers that switch the service into
        // data failure.
        return WingsData.get(player.server).player(player.getUUID(), WingsConfig.rules());
    }

    public long clock() {
        return clock;
    }

    public void login(ServerPlayer player) {
        try {
            // close releases any in-memory grant first, then recoverGrant undoes a lease left in
            // player data; a malformed lease throws and reaches failData.
            close(player); recoverGrant(player);
            WingPilot pilot = pilot(player);
            // Every login starts with the wings closed.
            pilot.close(clock, WingsConfig.rules());
            sync(player, true);
        } catch (IllegalStateException error) { failData(player.server, error); }
    }

    public void logout(ServerPlayer player) {
        close(player);
        // Dropping the grace entry keeps a rejoining player from carrying a stale window.
        fallGrace.remove(player.getUUID());
    }

    public void control(ServerPlayer player, WingControlPayload packet) {
        if (dataFailure) { message(player, "Wing data needs operator attention; flight is disabled."); return; }
        try {
        WingPilot pilot = pilot(player);
        FlightSettings rules = WingsConfig.rules();
        if (packet.action() == WingControlPayload.Action.TOGGLE) {
            // canStart is checked only when opening, so a player can close their wings anywhere.
            if (!pilot.deployed() && !canStart(player)) { message(player, "You cannot spread your wings here."); return; }
            WingPilot.Toggle result = pilot.toggle(clock, rules, packet.forward(), packet.sprint());
            switch (result) {
                case DENIED -> message(player, "An operator has not enabled your wings.");
                case EMPTY -> message(player, "Not enough stamina to take off.");
                case COOLDOWN -> message(player, "Your wings are still on cooldown.");
                case OPENED -> {
                    open(player, pilot);
                    // open has just stored this grant, so it is not null; the packet's movement
                    // amounts are copied in so the first snapshot shows them.
                    FlightGrant grant = grants.get(player.getUUID());
                    grant.forwardAmount = packet.forwardAmount();
                    grant.strafeAmount = packet.strafeAmount();
                }
                case CLOSED -> releaseGrant(player);
            }
            sync(player, true);
            return;
        }
        if (packet.action() == WingControlPayload.Action.HOVER_TOGGLE) {
            // Hover only changes while the wings are open.
            if (pilot.deployed()) { pilot.toggleHoverMode(); sync(player, true); }
            return;
        }
        // The remaining actions are movement input, which is ignored while the wings are closed.
        if (!pilot.deployed()) return;
        FlightGrant grant = grants.get(player.getUUID());
        // A deployed pilot without a grant has no saved abilities to manage, so the pilot is
        // closed to bring the two back into agreement.
        if (grant == null) { pilot.close(clock, rules); sync(player, true); return; }
        // tick compares lastInput against its 40-tick idle limit.
        grant.lastInput = clock;
        grant.forwardAmount = packet.forwardAmount();
        grant.strafeAmount = packet.strafeAmount();
        WingPilot.Roll result = pilot.input(clock, packet.forward(), packet.sprint(), !player.onGround(), rules);
        if (result == WingPilot.Roll.STARTED) {
            // The roll replaces the current velocity with the look direction scaled by ROLL_SPEED;
            // looking straight up with a speed of 1.5 gives (0, 1.5, 0).
            push(player, player.getLookAngle().normalize().scale(WingsConfig.ROLL_SPEED.get()));
            player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.ENDER_DRAGON_FLAP, SoundSource.PLAYERS, 0.7F, 1.4F);
        } else if (result == WingPilot.Roll.EMPTY) message(player, "Not enough stamina for a barrel roll.");
        applyFlight(player, pilot, grant);
        sync(player, true);
        } catch (IllegalStateException error) { failData(player.server, error); }
    }

    private boolean canStart(ServerPlayer p) {
        // tick also uses this check as the condition for staying open.
        return p.isAlive() && !p.isSpectator() && !p.isCreative() && !p.isPassenger() && !p.isSleeping() && !p.isFallFlying()
                && (WingsConfig.ALLOW_IN_WATER.get() || !p.isInWaterOrBubble()) && !TeleportCompat.active(p.getUUID());
    }

    private void open(ServerPlayer player, WingPilot pilot) {
        // A leftover lease is undone before the snapshot; otherwise the grant would record flight
        // it had already granted as the player's original abilities.
        recoverGrant(player);
        FlightGrant grant = new FlightGrant(player, pilot, clock);
        grants.put(player.getUUID(), grant);
        CompoundTag lease = new CompoundTag();
        lease.putInt("version", 1);
        lease.putBoolean("mayfly", grant.oldMayfly);
        lease.putBoolean("flying", grant.oldFlying);
        lease.putFloat("speed", grant.oldSpeed);
        player.getPersistentData().put(LEASE, lease);
        fallGrace.remove(player.getUUID());
        applyFlight(player, pilot, grant);
        // Adds TAKEOFF_BOOST to the vertical velocity and keeps the horizontal motion.
        push(player, player.getDeltaMovement().add(0, WingsConfig.TAKEOFF_BOOST.get(), 0));
        player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.ENDER_DRAGON_FLAP, SoundSource.PLAYERS, 0.7F, 1.1F);
    }

    private void applyFlight(ServerPlayer player, WingPilot pilot, FlightGrant grant) {
        Abilities abilities = player.getAbilities();
        // The speed is FLIGHT_SPEED, multiplied by SPRINT_SPEED while boosting; 0.05 and 2.0 give
        // 0.1.
        float speed = (float) (WingsConfig.FLIGHT_SPEED.get() * (pilot.boosting(!player.onGround()) ? WingsConfig.SPRINT_SPEED.get() : 1D));
        // This runs every tick, so onUpdateAbilities, which sends the abilities to the client, is
        // called only when a value actually differs.
        boolean changed = !abilities.mayfly || !abilities.flying || Math.abs(abilities.getFlyingSpeed() - speed) > 1.0E-6;
        abilities.mayfly = true; abilities.flying = true; abilities.setFlyingSpeed(speed);
        // managedSpeed lets releaseGrant tell whether something else changed the speed since then.
        grant.managedSpeed = speed; player.fallDistance = 0; if (changed) player.onUpdateAbilities();
    }

    public void tick(MinecraftServer server) {
        // The clock advances before the failure check, so it keeps counting while flight is
        // disabled.
        clock++;
        if (dataFailure) return;
        try {
        FlightSettings rules = WingsConfig.rules();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            WingPilot pilot = pilot(player);
            FlightGrant grant = grants.get(player.getUUID());
            // Closes when the grant holds a different player object under this UUID, when the
            // player can no longer start, when the dimension has changed, or with CLOSE_ON_LANDING
            // when the player is on the ground more than 10 ticks after opening, so takeoff does
            // not close at once.
            if (grant != null && (grant.player != player || !canStart(player)
                    || !grant.dimension.equals(player.level().dimension())
                    || WingsConfig.CLOSE_ON_LANDING.get() && clock - grant.openedAt > 10 && player.onGround())) {
                close(player); grant = null;
            }
            if (grant != null && clock - grant.lastInput > 40) {
                // After more than 40 ticks without input, the pilot gets neutral input and the
                // movement amounts are set to zero.
                pilot.input(clock, false, false, !player.onGround(), rules); grant.strafeAmount = 0; grant.forwardAmount = 0;
            }
            // A true result from step is treated as exhausted stamina: the grant is released and
            // the player is told.
            if (pilot.step(clock, player.onGround(), rules)) {
                releaseGrant(player);
                grant = null;
                message(player, "Your wing stamina is exhausted.");
                sync(player, true);
            }
            // Reapplied every tick, so ability changes made elsewhere are overwritten while
            // flying.
            if (pilot.deployed() && grant != null) applyFlight(player, pilot, grant);
            if (fallGrace.containsKey(player.getUUID())) {
                // Fall distance is cleared each tick until the window ends, the player lands or
                // the player dies; after that the entry is removed.
                if (fallGrace.get(player.getUUID()) >= clock && !player.onGround() && player.isAlive()) player.fallDistance = 0;
                else fallGrace.remove(player.getUUID());
            }
            // Every 5 ticks an unprompted sync goes out; it reaches only the owner unless the
            // wings are deployed.
            if (clock % 5 == 0) sync(player, false);
        }
        } catch (IllegalStateException error) { failData(server, error); }
    }

    public void close(ServerPlayer player) {
        FlightGrant grant = grants.get(player.getUUID());
        if (grant != null) {
            // Only a player with a grant is affected; the pilot is closed before the abilities are
            // restored.
            grant.pilot.close(clock, WingsConfig.rules());
            releaseGrant(player);
            // The sync is skipped during data failure because it would read pilot data again.
            if (!dataFailure) sync(player, true);
        }
    }

    private void releaseGrant(ServerPlayer player) {
        FlightGrant grant = grants.remove(player.getUUID());
        if (grant == null) return;
        // Abilities are restored on the player object stored in the grant, which may differ from
        // the argument.
        ServerPlayer owner = grant.player;
        Abilities abilities = owner.getAbilities();
        // Creative and spectator players keep their own flight abilities.
        if (!owner.isCreative() && !owner.isSpectator()) {
            abilities.mayfly = grant.oldMayfly;
            // Flying is restored only if the player may still fly.
            abilities.flying = grant.oldFlying && owner.mayFly();
        }
        // The old speed is restored only if the speed is still the managed one, so a speed set
        // elsewhere in the meantime is kept.
        if (Math.abs(abilities.getFlyingSpeed() - grant.managedSpeed) < 1.0E-6) abilities.setFlyingSpeed(grant.oldSpeed);
        owner.getPersistentData().remove(LEASE); owner.fallDistance = 0; owner.onUpdateAbilities();
        // Releasing in mid-air starts fall grace lasting ticks(FALL_GRACE) from now.
        if (WingsConfig.SAFE_LANDING.get() && !owner.onGround() && owner.isAlive())
            fallGrace.put(owner.getUUID(), clock + WingsConfig.ticks(WingsConfig.FALL_GRACE.get()));
    }

    // Restores abilities saved in a leftover flight lease; a malformed lease is kept and reported.
    private void recoverGrant(ServerPlayer player) {
        if (!player.getPersistentData().contains(LEASE, Tag.TAG_COMPOUND)) return;
        CompoundTag lease = player.getPersistentData().getCompound(LEASE);
        // A lease must have version 1, the three fields with the right tag types, and a finite
        // speed within 0 to 1; anything else throws and the lease stays in place.
        if (lease.getInt("version") != 1 || !lease.contains("mayfly", Tag.TAG_BYTE) || !lease.contains("flying", Tag.TAG_BYTE)
                || !lease.contains("speed", Tag.TAG_FLOAT) || !Float.isFinite(lease.getFloat("speed"))
                || lease.getFloat("speed") < 0 || lease.getFloat("speed") > 1) {
            throw new IllegalStateException("Unsupported wing flight recovery marker was preserved");
        }
        Abilities abilities = player.getAbilities();
        if (!player.isCreative() && !player.isSpectator()) {
            // Recovery can only remove flight: each flag stays true only if the lease also
            // recorded it as true.
            abilities.mayfly = abilities.mayfly && lease.getBoolean("mayfly");
            abilities.flying = abilities.flying && lease.getBoolean("flying") && player.mayFly();
        }
        abilities.setFlyingSpeed(lease.getFloat("speed"));
        player.getPersistentData().remove(LEASE); player.onUpdateAbilities();
    }

    public boolean protectsFall(ServerPlayer player) {
        // The default of -1 makes a missing entry false, because clock is never negative.
        return fallGrace.getOrDefault(player.getUUID(), -1L) >= clock;
    }

    public void openMenu(ServerPlayer player) {
        WingsNetwork.openMenu(player, snapshot(player, pilot(player)));
    }

    public boolean equip(ServerPlayer player, WingType type) {
        if (dataFailure) return false;
        try {
        boolean selected = pilot(player).select(type);
        if (!selected) message(player, "You have not unlocked " + type.id() + " wings.");
        sync(player, true);
        return selected;
        } catch (IllegalStateException error) { failData(player.server, error); return false; }
    }

    public void sync(ServerPlayer player, boolean immediate) {
        WingPilot pilot = pilot(player);
        WingStatePayload state = snapshot(player, pilot);
        // Immediate or deployed states go through WingsNetwork.tracking; all other states go only
        // to the owner.
        if (immediate || pilot.deployed()) WingsNetwork.tracking(player, state);
        else WingsNetwork.owner(player, state);
    }

    public void syncTo(ServerPlayer viewer, ServerPlayer subject) {
        // The viewer receives the subject's state.
        if (!dataFailure) WingsNetwork.owner(viewer, snapshot(subject, pilot(subject)));
    }

    private WingStatePayload snapshot(ServerPlayer player, WingPilot pilot) {
        FlightSettings rules = WingsConfig.rules();
        FlightGrant grant = grants.get(player.getUUID());
        // Unlocks are sent twice: as an int mask by ordinal, where ordinals 0 and 2 give 5, and as
        // the OR of each type's unlockBit.
        return new WingStatePayload(player.getUUID(), pilot.allowed(rules), pilot.deployed(), pilot.boosting(!player.onGround()),
                pilot.stamina(), pilot.maximum(rules), pilot.rollRemaining(clock), rules.rollDurationTicks(),
                player.getAbilities().getFlyingSpeed(), pilot.forward(), pilot.level(rules), pilot.selected(),
                pilot.unlocked().stream().mapToInt(t -> 1 << t.ordinal()).reduce(0, (a, b) -> a | b),
                grant == null ? 0F : grant.forwardAmount, grant == null ? 0F : grant.strafeAmount,
                pilot.unlocked().stream().mapToLong(WingType::unlockBit).reduce(0L, (a, b) -> a | b), pilot.hoverMode());
    }

    public void stop(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) close(player);
    }

    /**
     * Resets all state, including the failure flag; this is the only way to enable flight again
     * after failData.
     */
    public void clear() {
        grants.clear();
        fallGrace.clear();
        clock = 0;
        dataFailure = false;
    }

    private void failData(MinecraftServer server, IllegalStateException error) {
        // Only the first failure logs and closes grants.
        if (dataFailure) return;
        dataFailure = true;
        WingsMod.LOG.error("Disabling wing flight because player data could not be used. Original data has been preserved.", error);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // close sees the flag already set and skips its sync, so a fixed disabled state is
            // sent to each player instead.
            close(player);
            WingsNetwork.owner(player, new WingStatePayload(player.getUUID(), false, false, false, 0, 0, 0,
                    12, 0.05F, false, 0, WingType.ANGEL, 1));
        }
    }

    private static void push(ServerPlayer player, Vec3 velocity) {
        player.setDeltaMovement(velocity);
        // hurtMarked together with the explicit motion packet pushes the new velocity to the
        // client; FakePlayer instances are left out of the direct send.
        player.hurtMarked = true;
        if (!(player instanceof FakePlayer)) player.connection.send(new ClientboundSetEntityMotionPacket(player));
    }

    private static void message(ServerPlayer player, String text) {
        // The true flag shows the text on the action bar instead of in chat.
        player.displayClientMessage(Component.literal(text), true);
    }

    /**
     * Snapshot of the abilities before opening, plus per-flight values that change during flight.
     */
    private static final class FlightGrant {
        final ServerPlayer player;
        final WingPilot pilot;
        final boolean oldMayfly;
        final boolean oldFlying;
        final float oldSpeed;
        final ResourceKey<Level> dimension;
        final long openedAt;
        long lastInput;
        float managedSpeed;
        float forwardAmount;
        float strafeAmount;

        FlightGrant(ServerPlayer player, WingPilot pilot, long clock) {
            this.player = player;
            this.pilot = pilot;
            oldMayfly = player.getAbilities().mayfly;
            oldFlying = player.getAbilities().flying;
            oldSpeed = player.getAbilities().getFlyingSpeed();
            // Stays at the old speed until applyFlight sets it.
            managedSpeed = oldSpeed;
            dimension = player.level().dimension();
            openedAt = clock;
            lastInput = clock;
        }
    }
}
