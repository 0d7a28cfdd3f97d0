// Stand-in for Minecraft 1.21.1's Player: profile, abilities, game mode, creative flight and the
// NeoForge player extension's mayFly().
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Abilities abilities = new Abilities();

    protected Player(Level level, GameProfile gameProfile) {
        super(level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
    }

    public GameProfile getGameProfile() { return gameProfile; }

    @Override public Component getName() { return Component.literal(gameProfile.getName()); }

    public Abilities getAbilities() { return abilities; }

    public boolean mayFly() { return abilities.mayfly; }

    public void onUpdateAbilities() {}

    protected abstract GameType gameMode();

    public boolean isCreative() { return gameMode() == GameType.CREATIVE; }

    @Override public boolean isSpectator() { return gameMode() == GameType.SPECTATOR; }

    public abstract boolean hasPermissions(int level);

    public void displayClientMessage(Component message, boolean overlay) {}

    /**
     * Always true here, while the game reads the model parts the client chose to show.
     */
    public boolean isModelPartShown(PlayerModelPart part) { return true; }

    public void startFallFlying() { setFallFlying(true); }

    public void stopFallFlying() { setFallFlying(false); }

    @Override protected float getFlyingSpeed() {
        if (abilities.flying && !isPassenger())
            return isSprinting() ? abilities.getFlyingSpeed() * 2.0F : abilities.getFlyingSpeed();
        return isSprinting() ? 0.025999999F : 0.02F;
    }

    /** Creative flight keeps the vertical speed it had, damped, instead of gravity. */
    @Override public void travel(Vec3 input) {
        if (abilities.flying && !isPassenger()) {
            double vertical = getDeltaMovement().y;
            super.travel(input);
            setDeltaMovement(getDeltaMovement().x, vertical * 0.6, getDeltaMovement().z);
            resetFallDistance();
        } else {
            super.travel(input);
        }
    }

    @Override public boolean causeFallDamage(float fallDistance, float multiplier) {
        return !abilities.mayfly && super.causeFallDamage(fallDistance, multiplier);
    }

    @Override public void saveWithoutId(CompoundTag tag) {
        super.saveWithoutId(tag);
        abilities.addSaveData(tag);
        tag.putFloat("Health", getHealth());
    }

    @Override public void load(CompoundTag tag) {
        super.load(tag);
        abilities.loadSaveData(tag);
        if (tag.contains("Health", 99)) setHealth(tag.getFloat("Health"));
    }
}
