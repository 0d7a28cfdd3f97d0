// Stand-in for Minecraft 1.21.1's LocalPlayer: the player this client controls. Each tick it reads
// the held keys, moves (walking, falling or creative flight) and reports its position to the server.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;

public class LocalPlayer extends AbstractClientPlayer {
    public Input input;
    public final ClientPacketListener connection;
    protected final Minecraft minecraft;
    private int permissionLevel;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection, GameProfile profile) {
        super(level, profile);
        this.minecraft = minecraft;
        this.connection = connection;
        this.input = new KeyboardInput(minecraft.options);
    }

    public void setPermissionLevel(int permissionLevel) { this.permissionLevel = permissionLevel; }

    @Override public boolean hasPermissions(int level) { return permissionLevel >= level; }

    @Override public void tick() {
        setOldPosAndRot();
        super.tick();
        aiStep();
        // Reports the position on every tick, unlike Minecraft, which sends a move only when
        // position or rotation changed or after a set number of ticks.
        connection.sendPosition(this);
    }

    @Override public void aiStep() {
        boolean flying = getAbilities().flying;
        input.tick(input.shiftKeyDown && !flying, 0.3F);
        setSprinting(minecraft.options.keySprint.isDown() && input.forwardImpulse > 0);
        if (flying && !isPassenger()) {
            int vertical = (input.jumping ? 1 : 0) - (input.shiftKeyDown ? 1 : 0);
            if (vertical != 0)
                setDeltaMovement(getDeltaMovement().add(0, vertical * getAbilities().getFlyingSpeed() * 3.0F, 0));
        }
        xxa = input.leftImpulse * 0.98F;
        zza = input.forwardImpulse * 0.98F;
        setJumping(input.jumping && !flying);
        super.aiStep();
    }
}
