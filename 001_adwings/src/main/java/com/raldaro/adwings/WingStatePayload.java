/*
 * Carries one player's wing state as a custom network payload: access, deployment, boost, stamina
 * and its maximum, barrel-roll progress, flight speed, movement input, level, selected wing type,
 * unlock flags and hover mode. The stream codec writes and reads these seventeen fields in one
 * fixed order. Three shorter constructors fill the trailing fields with defaults and then delegate
 * upward to the canonical one. unlocked tests a wing type against the long unlock mask.
 */
package com.raldaro.adwings;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record WingStatePayload(UUID playerId, boolean allowed, boolean deployed,
        boolean boosting, double stamina, double maximum, int rollRemaining,
        int rollDuration, float flightSpeed, boolean forward, int level,
        WingType wingType, int unlockedTypes, float forwardAmount,
        float strafeAmount, long unlockedMask, boolean hoverMode)
        implements CustomPacketPayload {
    public static final Type<WingStatePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("adwings", "state"));

    public static final StreamCodec<RegistryFriendlyByteBuf, WingStatePayload> CODEC = new StreamCodec<>() {
        // Reads fields in exactly the order encode writes them, with VarInt for the int fields and
        // VarLong for the mask. Adding, removing or reordering a field in one method but not the
        // other misaligns every later read.
        @Override public WingStatePayload decode(RegistryFriendlyByteBuf b) {
            return new WingStatePayload(b.readUUID(), b.readBoolean(),
                    b.readBoolean(), b.readBoolean(), b.readDouble(),
                    b.readDouble(), b.readVarInt(), b.readVarInt(),
                    b.readFloat(), b.readBoolean(), b.readVarInt(),
                    b.readEnum(WingType.class), b.readVarInt(), b.readFloat(),
                    b.readFloat(), b.readVarLong(), b.readBoolean());
        }

        @Override public void encode(RegistryFriendlyByteBuf b, WingStatePayload p) {
            b.writeUUID(p.playerId); b.writeBoolean(p.allowed);
            b.writeBoolean(p.deployed); b.writeBoolean(p.boosting);
            b.writeDouble(p.stamina); b.writeDouble(p.maximum);
            b.writeVarInt(p.rollRemaining); b.writeVarInt(p.rollDuration);
            b.writeFloat(p.flightSpeed); b.writeBoolean(p.forward);
            // writeEnum sends the constant's ordinal, so reordering WingType changes which type
            // the receiver decodes.
            b.writeVarInt(p.level); b.writeEnum(p.wingType);
            b.writeVarInt(p.unlockedTypes); b.writeFloat(p.forwardAmount);
            b.writeFloat(p.strafeAmount); b.writeVarLong(p.unlockedMask);
            b.writeBoolean(p.hoverMode);
        }
    };

    /**
     * Sixteen-argument form: the same fields without hoverMode, which is sent as false.
     */
    public WingStatePayload(UUID playerId, boolean allowed, boolean deployed,
            boolean boosting, double stamina, double maximum, int rollRemaining,
            int rollDuration, float flightSpeed, boolean forward, int level,
            WingType wingType, int unlockedTypes, float forwardAmount,
            float strafeAmount, long unlockedMask) {
        this(playerId, allowed, deployed, boosting, stamina, maximum,
                rollRemaining, rollDuration, flightSpeed, forward, level,
                wingType, unlockedTypes, forwardAmount, strafeAmount,
                unlockedMask, false);
    }

    public WingStatePayload(UUID playerId, boolean allowed, boolean deployed,
            boolean boosting, double stamina, double maximum, int rollRemaining,
            int rollDuration, float flightSpeed, boolean forward, int level,
            WingType wingType, int unlockedTypes, float forwardAmount,
            float strafeAmount) {
        // The int unlock flags are widened without sign extension, so unlockedTypes of -1 becomes
        // mask 0xFFFFFFFF (bits 0 to 31), not all 64 bits. Wing types with ordinal 32 or higher
        // can only be marked unlocked through the constructors that take the long mask.
        this(playerId, allowed, deployed, boosting, stamina, maximum,
                rollRemaining, rollDuration, flightSpeed, forward, level,
                wingType, unlockedTypes, forwardAmount, strafeAmount,
                Integer.toUnsignedLong(unlockedTypes));
    }

    public WingStatePayload(UUID playerId, boolean allowed, boolean deployed,
            boolean boosting, double stamina, double maximum, int rollRemaining,
            int rollDuration, float flightSpeed, boolean forward, int level,
            WingType wingType, int unlockedTypes) {
        // Movement amounts come from the forward flag: true gives forwardAmount 1, false gives 0,
        // and strafe is always 0.
        this(playerId, allowed, deployed, boosting, stamina, maximum,
                rollRemaining, rollDuration, flightSpeed, forward, level,
                wingType, unlockedTypes, forward ? 1F : 0F, 0F);
    }

    public boolean unlocked(WingType type) {
        // Nonzero only if the type's ordinal bit is set. For example, DEMON has ordinal 2 and bit
        // 4, so a mask of 5 (bits 0 and 2) reports DEMON unlocked.
        return (unlockedMask & type.unlockBit()) != 0L;
    }

    @Override public Type<WingStatePayload> type() { return TYPE; }
}
