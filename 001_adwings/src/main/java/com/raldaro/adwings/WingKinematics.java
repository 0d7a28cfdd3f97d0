package com.raldaro.adwings;

/**
 * Pure wing geometry: deterministic and side-effect free.
 *
 * <p>Each flapping profile is either a closed periodic curve or an explicit
 * stroke cycle, so the wing types move in geometrically distinct ways.</p>
 */
public final class WingKinematics {
    private WingKinematics() {}

    /** Pose angles in radians plus normalized fold and locomotion values. */
    public record Pose(float yaw, float lift, float pitch,
            float elbowYaw, float elbowLift, float elbowPitch, float fan, float flex,
            float phase, float open, float movement, float boost) {}

    /**
     * Fold runs from 0 (fully open) to 1 (fully closed). Fold, movement and boost are clamped to
     * [0, 1]. The returned phase is the rate-scaled phase.
     */
    public static Pose sample(WingType type, float rawPhase, float fold,
            float movement, float boost) {
        // Smooth the visual fold on both open and close; no instant pop.
        float open = 1F - smooth(clamp(fold, 0F, 1F));
        movement = clamp(movement, 0F, 1F); boost = clamp(boost, 0F, 1F);
        // Flap rate per wing type.
        float rate = switch (type) {
            case ANGEL -> 0.72F; case DEMON -> 0.85F; case DRAGON -> 0.56F;
            case MECHANICAL -> 0.66F; case CRYSTAL -> 0.38F; case BIRD -> 1.13F;
            case PHOENIX -> 0.92F; case BUTTERFLY -> 1.30F; case BAT -> 1.65F;
            case FAIRY -> 2.65F;
        };
        // One full cycle of p (2π) takes 2π / rate of raw phase. At the same raw phase, a fairy at
        // 2.65 beats about seven times as often as a crystal at 0.38.
        float p = rawPhase * rate;
        float shoulderYaw, shoulderLift, shoulderPitch, elbowYaw, elbowLift, elbowPitch;
        float fan, flexAmount;
        switch (type) {
            case BAT -> {
                float down = sin(p); float flutter = sin(3F * p);
                float lift = -0.10F + 0.20F * cos(p);
                shoulderYaw  = -0.53F - 0.22F * (down + 0.14F * flutter);
                shoulderLift = lift;
                shoulderPitch = 0.16F * sin(p + 0.5F);
                elbowYaw     = 0.24F * sin(p - 0.7F);
                elbowLift    = 0.18F * cos(p - 0.45F);
                elbowPitch   = 0.15F * sin(2F * p - 0.5F);
                fan          = 0.16F * cos(p - 1.0F);
                flexAmount = 1.70F;
            }
            case BUTTERFLY -> {
                // Shallower up/down elevation plus gentle trailing-edge waves.
                shoulderYaw = -0.64F - 0.37F * sin(p); shoulderLift = 0.05F + 0.09F * sin(2F * p);
                shoulderPitch = 0.13F * cos(p); elbowYaw = 0F; elbowLift = 0F; elbowPitch = 0F;
                fan = 0.16F * sin(p - 0.65F);
                flexAmount = 0.12F;
            }
            case DRAGON -> {
                // Heavy downstroke and lighter recovery.
                float down = sin(p); float recover = sin(2F * p);
                float lift = -0.20F + 0.27F * cos(p);
                shoulderYaw = -0.62F - 0.25F * (down + 0.22F * recover); shoulderLift = lift;
                shoulderPitch = 0.11F * sin(p - 0.20F); elbowYaw = 0.17F * sin(p - 0.85F);
                elbowLift = 0.20F * cos(p - 0.65F); elbowPitch = 0.17F * sin(p - 1.10F);
                fan = 0.06F * cos(p); flexAmount = 0.85F;
            }
            case BIRD -> {
                // Downstroke is forceful; elbows fold during the recovery.
                float down = sin(p); float recover = sin(2F * p - 0.45F);
                float lift = -0.08F + 0.30F * cos(p);
                shoulderYaw = -0.55F - 0.26F * (down + 0.30F * recover); shoulderLift = lift;
                shoulderPitch = 0.14F * sin(p - 0.30F); elbowYaw = 0.25F * sin(p - 0.90F);
                elbowLift = 0.26F * cos(p - 0.70F); elbowPitch = 0.20F * sin(p - 1.00F);
                fan = 0.08F + 0.18F * sin(p - 1.20F);
                flexAmount = 0.18F;
            }
            case PHOENIX -> {
                float down = sin(p); float flame = sin(2F * p);
                float lift = -0.15F + 0.26F * cos(p);
                shoulderYaw = -0.53F - 0.24F * (down + 0.12F * flame); shoulderLift = lift;
                shoulderPitch = 0.10F * sin(p - 0.40F); elbowYaw = 0.22F * sin(p - 0.95F);
                elbowLift = 0.23F * cos(p - 0.65F); elbowPitch = 0.15F * sin(p - 1.30F);
                fan = 0.20F * sin(p - 1.10F); flexAmount = 0.24F;
            }
            case DEMON -> {
                // Similar to a bat, but higher-aspect and more decisive.
                shoulderYaw = -0.58F - 0.25F * sin(p); shoulderLift = -0.16F + 0.23F * cos(p + 0.15F);
                shoulderPitch = 0.12F * sin(2F * p); elbowYaw = 0.19F * sin(p - 0.55F);
                elbowLift = 0.14F * cos(p - 0.90F); elbowPitch = 0.12F * sin(p - 0.40F);
                fan = 0.13F * sin(p - 0.60F); flexAmount = 1.15F;
            }
            case ANGEL -> {
                float big = sin(p) + 0.16F * sin(2F * p);
                shoulderYaw = -0.48F - 0.23F * big; shoulderLift = -0.16F + 0.20F * cos(p);
                shoulderPitch = 0.08F * sin(p - 0.70F); elbowYaw = 0.12F * sin(p - 0.80F);
                elbowLift = 0.17F * cos(p - 0.55F); elbowPitch = 0.10F * sin(p - 1.10F);
                fan = 0.12F + 0.12F * sin(p - 1F); flexAmount = 0.12F;
            }
            case MECHANICAL -> {
                // A hydraulic power-stroke profile: hold, accelerate, hold and reset.
                float drive = servo(p); float rotor = servo(p - 0.65F);
                shoulderYaw = -0.42F - 0.38F * drive; shoulderLift = -0.22F + 0.25F * drive;
                shoulderPitch = 0F; elbowYaw = -0.08F + 0.26F * rotor;
                elbowLift = -0.08F + 0.17F * rotor; elbowPitch = 0F;
                fan = 0.22F * rotor; flexAmount = 0F;
            }
            case FAIRY -> {
                // Nearly smooth, low-tension pulse.
                float beat = sin(p);
                shoulderYaw = -0.54F - 0.22F * beat; shoulderLift = 0.10F + 0.08F * sin(2F * p + 0.3F);
                shoulderPitch = 0.20F * cos(p); elbowYaw = 0F; elbowLift = 0F; elbowPitch = 0F;
                fan = 0.18F * sin(p - 0.80F); flexAmount = 0.18F;
            }
            case CRYSTAL -> {
                // A small breathing motion instead of a flap.
                shoulderYaw = -0.35F - 0.035F * sin(p); shoulderLift = -0.06F + 0.025F * cos(p);
                shoulderPitch = 0.035F * sin(p + 1F); elbowYaw = 0F; elbowLift = 0F; elbowPitch = 0F;
                fan = 0F; flexAmount = 0F;
            }
            // Keeps every pose variable definitely assigned for the compiler.
            default -> throw new IllegalArgumentException("Unknown wing type");
        }
        // Movement damps the flap amplitude slightly.
        float calm = 1F - movement * 0.32F;
        // With open 0 the pose is the folded rest: yaw -1.31, lift and elbow yaw 0.18, and every
        // other flap term 0. Movement 1 with boost 1 sweeps yaw back by 0.17 before the clamp to
        // [-1.15, -0.15].
        return new Pose(lerp(open, -1.31F, clamp(shoulderYaw - movement * 0.12F - boost * 0.05F, -1.15F, -0.15F)),
                lerp(open, 0.18F, shoulderLift * calm), shoulderPitch * open * calm,
                lerp(open, 0.18F, elbowYaw * calm), elbowLift * open * calm, elbowPitch * open,
                fan * open, flexAmount * open, p, open, movement, boost);
    }

    // Normalized hydraulic cam: extension and retraction are on quintic rails,
    // the cycle includes dwells and no velocity corner exists at endpoints.
    public static float servo(float raw) {
        // Fraction of a 2π cycle in [0, 1). Flooring wraps negative input too, so raw = -π/2 gives
        // 0.75.
        float t = (float) (raw / (2D * Math.PI) - Math.floor(raw / (2D * Math.PI)));
        // Cycle layout: rest at 0 for 12%, extend over 34%, hold at 1 for 16%, retract over 34%,
        // rest for the final 4%.
        if (t < 0.12F) return 0F;
        if (t < 0.46F) return quintic((t - 0.12F) / 0.34F);
        if (t < 0.62F) return 1F;
        if (t < 0.96F) return 1F - quintic((t - 0.62F) / 0.34F);
        return 0F;
    }

    private static float quintic(float x) {
        // 6x⁵ - 15x⁴ + 10x³ has zero slope and curvature at 0 and 1, so each stage joins the
        // dwells without a jerk. x = 0.5 gives 0.5. The clamp absorbs float rounding.
        return clamp(x * x * x * (x * (x * 6F - 15F) + 10F), 0F, 1F);
    }

    public static float sin(float radians) { return (float) Math.sin(radians); }
    public static float cos(float radians) { return (float) Math.cos(radians); }
    /**
     * Maps [0, 1] onto [0, 1] only for input already in that range, so callers clamp first.
     */
    public static float smooth(float t) { return t * t * (3F - 2F * t); }
    public static float clamp(float value, float min, float max) { return Math.max(min, Math.min(max, value)); }
    /**
     * Not clamped: t = 0 gives a, t = 1 gives b, and t outside [0, 1] extrapolates.
     */
    public static float lerp(float t, float a, float b) { return a + t * (b - a); }
}
