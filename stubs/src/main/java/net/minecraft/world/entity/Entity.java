// Stand-in for Minecraft 1.21.1's Entity: position, rotation, motion on flat ground, fall distance
// and NeoForge's persistent data.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private double x, y, z;
    private float xRot, yRot;
    public float xRotO, yRotO;
    public double xo, yo, zo;
    public int tickCount;
    public float fallDistance;
    public boolean hurtMarked;
    public boolean horizontalCollision, verticalCollision;
    private boolean onGround;
    private boolean sprinting;
    private boolean invisible;
    private boolean removed;
    private Entity vehicle;
    private Vec3 deltaMovement = Vec3.ZERO;
    private CompoundTag persistentData;

    protected Entity(Level level) {
        this.level = level;
    }

    public UUID getUUID() { return uuid; }

    public String getStringUUID() { return uuid.toString(); }

    public Component getName() { return Component.literal(getClass().getSimpleName()); }

    public Level level() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public Vec3 position() { return new Vec3(x, y, z); }

    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setOldPosAndRot() {
        xo = x;
        yo = y;
        zo = z;
        xRotO = xRot;
        yRotO = yRot;
    }

    public float getXRot() { return xRot; }

    public float getYRot() { return yRot; }

    public void setXRot(float xRot) { this.xRot = xRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public boolean onGround() { return onGround; }

    public void setOnGround(boolean onGround) { this.onGround = onGround; }

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }

    public void setDeltaMovement(double dx, double dy, double dz) { deltaMovement = new Vec3(dx, dy, dz); }

    public boolean isSprinting() { return sprinting; }

    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }

    public boolean isInvisible() { return invisible; }

    public void setInvisible(boolean invisible) { this.invisible = invisible; }

    public boolean isAlive() { return !removed; }

    public boolean isRemoved() { return removed; }

    public void discard() { removed = true; }

    public boolean isSpectator() { return false; }

    public boolean isPassenger() { return vehicle != null; }

    public Entity getVehicle() { return vehicle; }

    /**
     * Always succeeds here and only records the vehicle, while the game checks that the ride is
     * allowed and adds the rider to the vehicle's passengers.
     */
    public boolean startRiding(Entity vehicle) {
        this.vehicle = vehicle;
        return true;
    }

    public void stopRiding() { vehicle = null; }

    public boolean isInWaterOrBubble() { return level != null && level.isWaterAt(blockPosition()); }

    /** The unit vector the entity looks along, from its pitch and yaw in degrees. */
    public Vec3 getLookAngle() {
        float pitch = xRot * (float) (Math.PI / 180.0);
        float yaw = -yRot * (float) (Math.PI / 180.0);
        double cosYaw = Math.cos(yaw), sinYaw = Math.sin(yaw), cosPitch = Math.cos(pitch), sinPitch = Math.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    /** NeoForge's data that mods keep on an entity; saved with the entity. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public void resetFallDistance() { fallDistance = 0; }

    /** Adds the input, turned by the yaw and scaled to the speed, to the motion. */
    public void moveRelative(float speed, Vec3 input) {
        double length = input.lengthSqr();
        if (length < 1.0E-7) return;
        Vec3 scaled = (length > 1.0 ? input.normalize() : input).scale(speed);
        double sin = Math.sin(yRot * Math.PI / 180.0), cos = Math.cos(yRot * Math.PI / 180.0);
        setDeltaMovement(deltaMovement.add(scaled.x * cos - scaled.z * sin, scaled.y, scaled.z * cos + scaled.x * sin));
    }

    /** Moves by the given amount; the level's flat ground stops a downward move. */
    public void move(MoverType type, Vec3 movement) {
        // Collision here is only with the level's flat ground height and horizontalCollision is
        // never set, while the game collides with blocks and entities on every axis.
        double ground = level == null ? Double.NEGATIVE_INFINITY : level.getGroundY();
        double targetY = y + movement.y;
        verticalCollision = targetY < ground;
        if (verticalCollision) targetY = ground;
        double dy = targetY - y;
        setPos(x + movement.x, targetY, z + movement.z);
        // A move with no vertical part at or below ground also counts as landed here, while the
        // game sets onGround only from a downward move that collides.
        boolean landed = verticalCollision && movement.y < 0 || movement.y == 0 && y <= ground;
        onGround = landed;
        if (verticalCollision) deltaMovement = new Vec3(deltaMovement.x, 0, deltaMovement.z);
        checkFallDamage(dy, onGround);
    }

    protected void checkFallDamage(double dy, boolean onGround) {
        if (onGround) {
            if (fallDistance > 0) causeFallDamage(fallDistance, 1.0F);
            resetFallDistance();
        } else if (dy < 0) {
            fallDistance -= (float) dy;
        }
    }

    public boolean causeFallDamage(float fallDistance, float multiplier) {
        return false;
    }

    /**
     * Only the tick counter advances here, while the game's base tick also handles fire, water,
     * portals and more.
     */
    public void tick() {
        tickCount++;
    }

    public void saveWithoutId(CompoundTag tag) {
        tag.putDouble("x", x);
        tag.putDouble("y", y);
        tag.putDouble("z", z);
        tag.putFloat("yRot", yRot);
        tag.putFloat("xRot", xRot);
        tag.putFloat("FallDistance", fallDistance);
        tag.putBoolean("OnGround", onGround);
        // Position and rotation go under their own keys here, while the game writes Pos and
        // Rotation lists plus Motion, UUID and more, so the saved files differ.
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
    }

    public void load(CompoundTag tag) {
        setPos(tag.getDouble("x"), tag.getDouble("y"), tag.getDouble("z"));
        yRot = tag.getFloat("yRot");
        xRot = tag.getFloat("xRot");
        fallDistance = tag.getFloat("FallDistance");
        onGround = tag.getBoolean("OnGround");
        if (tag.contains("NeoForgeData", 10)) persistentData = tag.getCompound("NeoForgeData");
    }
}
