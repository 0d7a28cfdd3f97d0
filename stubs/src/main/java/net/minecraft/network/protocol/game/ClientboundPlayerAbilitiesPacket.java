// Stand-in for Minecraft 1.21.1's ClientboundPlayerAbilitiesPacket: the abilities the server gave.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.player.Abilities;

/**
 * Ability flags and speeds, copied from Abilities when the packet is built.
 */
public record ClientboundPlayerAbilitiesPacket(boolean invulnerable, boolean isFlying, boolean canFly, boolean instabuild,
        float flyingSpeed, float walkingSpeed) implements Packet<ClientGamePacketListener> {
    public ClientboundPlayerAbilitiesPacket(Abilities abilities) {
        this(abilities.invulnerable, abilities.flying, abilities.mayfly, abilities.instabuild,
                abilities.getFlyingSpeed(), abilities.getWalkingSpeed());
    }

    @Override public void handle(ClientGamePacketListener listener) { listener.handlePlayerAbilities(this); }
}
