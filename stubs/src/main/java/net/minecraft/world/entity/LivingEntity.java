// Stand-in for Minecraft 1.21.1's LivingEntity: health, body and head rotation, equipment, walking
// animation and vanilla-like travel with gravity.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;

public abstract class LivingEntity extends Entity {
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    public float xxa, yya, zza;
    public float walkAnimationSpeed, walkAnimationPosition;
    protected boolean jumping;
    private float health = 20.0F;
    private boolean fallFlying;
    private BlockPos sleepingPos;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

    protected LivingEntity(Level level) {
        super(level);
    }

    public float getHealth() { return health; }

    public void setHealth(float health) { this.health = Mth.clamp(health, 0.0F, getMaxHealth()); }

    /**
     * Fixed here, while the game reads the max-health attribute.
     */
    public float getMaxHealth() { return 20.0F; }

    @Override public boolean isAlive() { return super.isAlive() && health > 0; }

    public boolean hurt(float amount) {
        if (amount <= 0 || !isAlive()) return false;
        setHealth(health - amount);
        return true;
    }

    public float getScale() { return 1.0F; }

    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    public boolean isFallFlying() { return fallFlying; }

    protected void setFallFlying(boolean fallFlying) { this.fallFlying = fallFlying; }

    public boolean isSleeping() { return sleepingPos != null; }

    public void startSleeping(BlockPos pos) { sleepingPos = pos; }

    public void stopSleeping() { sleepingPos = null; }

    public void setJumping(boolean jumping) { this.jumping = jumping; }

    public float getSpeed() { return 0.1F; }

    protected float getFlyingSpeed() { return 0.02F; }

    /** Posts the fall event; an uncancelled fall above three blocks costs health. */
    @Override public boolean causeFallDamage(float fallDistance, float multiplier) {
        LivingFallEvent event = NeoForge.EVENT_BUS.post(new LivingFallEvent(this, fallDistance, multiplier));
        if (event.isCanceled()) return false;
        // The safe distance is a fixed three blocks here, while the game reads the
        // safe-fall-distance and fall-damage-multiplier attributes and the jump boost effect.
        int damage = Mth.ceil((event.getDistance() - 3.0F) * event.getDamageMultiplier());
        return damage > 0 && hurt(damage);
    }

    /** One tick of movement from the input: acceleration, the move, gravity and drag. */
    public void travel(Vec3 input) {
        boolean grounded = onGround();
        // Ground friction is always that of an ordinary block (0.6) here, with no water, lava or
        // elytra movement, while the game reads the friction of the block underfoot.
        float friction = grounded ? 0.6F * 0.91F : 0.91F;
        float acceleration = grounded ? getSpeed() * (0.21600002F / (0.6F * 0.6F * 0.6F)) : getFlyingSpeed();
        moveRelative(acceleration, input);
        move(MoverType.SELF, getDeltaMovement());
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(motion.x * friction, (motion.y - 0.08) * 0.98, motion.z * friction);
        calculateEntityAnimation(false);
    }

    public void aiStep() {
        if (jumping && onGround()) setDeltaMovement(getDeltaMovement().x, 0.42, getDeltaMovement().z);
        travel(new Vec3(xxa, yya, zza));
    }

    public void calculateEntityAnimation(boolean flying) {
        double dx = getX() - xo, dy = flying ? getY() - yo : 0, dz = getZ() - zo;
        float distance = Math.min((float) Math.sqrt(dx * dx + dy * dy + dz * dz) * 4.0F, 1.0F);
        walkAnimationSpeed += (distance - walkAnimationSpeed) * 0.4F;
        walkAnimationPosition += walkAnimationSpeed;
    }

    @Override public void tick() {
        super.tick();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        yHeadRot = getYRot();
        yBodyRot = getYRot();
    }
}
