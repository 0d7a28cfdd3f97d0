/*
 * Computes one frame's wing pose from a wing type, a running phase, a fold amount, and flap and
 * boost intensities. Types declared at or after BRANCHBOUND are passed to AgeWingMotion. All other
 * types get their own frequency and their own sine and cosine curves for each joint. Those raw
 * angles are then damped by flap drive, scaled by how open the wing is, and blended toward a fixed
 * folded pose as fold rises.
 */
package com.raldaro.adwings;

public final class WingKinematics {
    /**
     * Holds the root and elbow joint angles and the fan and flex amounts. It also carries the
     * scaled phase, the openness, and the clamped movement and boost values that produced it.
     */
    public record Pose(float yaw, float lift, float pitch, float elbowYaw,
            float elbowLift, float elbowPitch, float fan, float flex,
            float phase, float open, float movement, float boost) {}

    private WingKinematics() {}

    public static Pose sample(WingType type, float phase, float fold,
            float flapIntensity, float boostIntensity) {
        // Depends on enum ordinal order: moving a constant across BRANCHBOUND in WingType changes
        // which rig that type uses.
        if (type.ordinal() >= WingType.BRANCHBOUND.ordinal())
            return AgeWingMotion.sample(type, phase, fold, flapIntensity, boostIntensity);
        // Fold is clamped to 0..1 and then eased with smoothstep. For example, fold 0.25 gives
        // smooth 0.0625 × 2.5 = 0.15625, so open is 0.84375.
        float open = 1.0F - smooth(clamp(fold, 0F, 1F));
        float movement = clamp(flapIntensity, 0F, 1F);
        float boost = clamp(boostIntensity, 0F, 1F);
        // Scales the phase so each type beats at its own rate. For example, phase 1.0 on a bat
        // gives p = 1.65 radians. Any other type below BRANCHBOUND ends at the default branch.
        float frequency = switch (type) {
            case ANGEL -> 0.72F;
            case BIRD -> 1.13F;
            case DEMON -> 0.85F;
            case BAT -> 1.65F;
            case BUTTERFLY -> 1.30F;
            case DRAGON -> 0.56F;
            case FAIRY -> 2.65F;
            case PHOENIX -> 0.92F;
            case MECHANICAL -> 0.66F;
            case CRYSTAL -> 0.38F;
            default -> throw new IllegalArgumentException("Unknown original rig");
        };
        float p = phase * frequency;
        float yaw;
        float lift;
        float pitch;
        float elbowYaw;
        float elbowLift;
        float elbowPitch;
        float fan;
        float flex;
        switch (type) {
            case ANGEL -> {
                float stroke = sin(p) + 0.16F * sin(2F * p);
                yaw = -0.48F - 0.23F * stroke;
                lift = -0.16F + 0.20F * cos(p);
                pitch = 0.08F * sin(p - 0.7F);
                elbowYaw = 0.12F * sin(p - 0.8F);
                elbowLift = 0.17F * cos(p - 0.55F);
                elbowPitch = 0.10F * sin(p - 1.1F);
                fan = 0.12F + 0.12F * sin(p - 1.0F);
                flex = 0.12F;
            }
            case BIRD -> {
                float power = sin(p) + 0.30F * sin(2F * p - 0.45F);
                yaw = -0.55F - 0.26F * power;
                lift = -0.08F + 0.30F * cos(p);
                pitch = 0.14F * sin(p - 0.3F);
                elbowYaw = 0.25F * sin(p - 0.9F);
                elbowLift = 0.26F * cos(p - 0.7F);
                elbowPitch = 0.20F * sin(p - 1.0F);
                fan = 0.08F + 0.18F * sin(p - 1.2F);
                flex = 0.18F;
            }
            case DEMON -> {
                float stroke = sin(p);
                yaw = -0.58F - 0.25F * stroke;
                lift = -0.16F + 0.23F * cos(p + 0.15F);
                pitch = 0.12F * sin(2F * p);
                elbowYaw = 0.19F * sin(p - 0.55F);
                elbowLift = 0.14F * cos(p - 0.9F);
                elbowPitch = 0.12F * sin(p - 0.4F);
                fan = 0.13F * sin(p - 0.6F);
                flex = 1.15F;
            }
            case BAT -> {
                float bound = sin(p) + 0.14F * sin(3F * p);
                yaw = -0.53F - 0.22F * bound;
                lift = -0.10F + 0.20F * cos(p);
                pitch = 0.16F * sin(p + 0.5F);
                elbowYaw = 0.24F * sin(p - 0.7F);
                elbowLift = 0.18F * cos(p - 0.45F);
                elbowPitch = 0.15F * sin(2F * p - 0.5F);
                fan = 0.16F * cos(p - 1.0F);
                flex = 1.70F;
            }
            case BUTTERFLY -> {
                yaw = -0.64F - 0.37F * sin(p);
                lift = 0.05F + 0.09F * sin(2F * p);
                pitch = 0.13F * cos(p);
                elbowYaw = 0F;
                elbowLift = 0F;
                elbowPitch = 0F;
                fan = 0.16F * sin(p - 0.65F);
                flex = 0.12F;
            }
            case DRAGON -> {
                float power = sin(p) + 0.22F * sin(2F * p);
                yaw = -0.62F - 0.25F * power;
                lift = -0.20F + 0.27F * cos(p);
                pitch = 0.11F * sin(p - 0.2F);
                elbowYaw = 0.17F * sin(p - 0.85F);
                elbowLift = 0.20F * cos(p - 0.65F);
                elbowPitch = 0.17F * sin(p - 1.1F);
                fan = 0.06F * cos(p);
                flex = 0.85F;
            }
            case FAIRY -> {
                yaw = -0.54F - 0.22F * sin(p);
                lift = 0.10F + 0.08F * sin(2F * p + 0.3F);
                pitch = 0.20F * cos(p);
                elbowYaw = 0F;
                elbowLift = 0F;
                elbowPitch = 0F;
                fan = 0.18F * sin(p - 0.8F);
                flex = 0.18F;
            }
            case PHOENIX -> {
                float stroke = sin(p) + 0.12F * sin(2F * p);
                yaw = -0.53F - 0.24F * stroke;
                lift = -0.15F + 0.26F * cos(p);
                pitch = 0.10F * sin(p - 0.4F);
                elbowYaw = 0.22F * sin(p - 0.95F);
                elbowLift = 0.23F * cos(p - 0.65F);
                elbowPitch = 0.15F * sin(p - 1.3F);
                fan = 0.20F * sin(p - 1.1F);
                flex = 0.24F;
            }
            case MECHANICAL -> {
                float main = servo(p);
                float sub = servo(p - 0.65F);
                yaw = -0.42F - 0.38F * main;
                lift = -0.22F + 0.25F * main;
                pitch = 0F;
                elbowYaw = -0.08F + 0.26F * sub;
                elbowLift = -0.08F + 0.17F * sub;
                elbowPitch = 0F;
                fan = 0.22F * sub;
                flex = 0F;
            }
            case CRYSTAL -> {
                yaw = -0.35F - 0.035F * sin(p);
                lift = -0.06F + 0.025F * cos(p);
                pitch = 0.035F * sin(p + 1.0F);
                elbowYaw = 0F;
                elbowLift = 0F;
                elbowPitch = 0F;
                fan = 0F;
                flex = 0F;
            }
            default -> throw new IllegalArgumentException("Unknown wing type");
        }
        // Harder flapping damps lift and elbow motion: movement 1 gives drive 0.68, while movement
        // 0 leaves them unchanged.
        float drive = 1.0F - 0.32F * movement;
        // Flapping and boosting both sweep yaw further back, kept within -1.15..-0.15. For
        // example, an angel at stroke 0 with movement 1 and boost 1 gets -0.48 - 0.12 - 0.05 =
        // -0.65.
        float targetYaw = clamp(yaw - 0.12F * movement - 0.05F * boost, -1.15F, -0.15F);
        // At open 0 the pose collapses to its folded values: yaw -1.31, lift 0.18, elbow yaw 0.18,
        // and the rest 0. At open 1 the driven values apply in full. Elbow pitch, fan and flex
        // scale with open but not with drive.
        return new Pose(lerp(open, -1.31F, targetYaw),
                lerp(open, 0.18F, lift * drive), pitch * open * drive,
                lerp(open, 0.18F, elbowYaw * drive),
                elbowLift * open * drive, elbowPitch * open, fan * open,
                flex * open, p, open, movement, boost);
    }

    /** Mechanical servo curve with dwell regions at rest and at full extension. */
    public static float servo(float phase) {
        // Wraps the phase into a cycle fraction in [0,1) using floor, so negative phases wrap as
        // well. For example, -0.65 radians gives about 0.8966, which lands in the falling segment.
        float period = (float) (phase / (2.0D * Math.PI)
                - Math.floor(phase / (2.0D * Math.PI)));
        // One cycle runs as follows: rest until 0.12, rise over 0.34, hold at 1 until 0.62, fall
        // over 0.34, then rest for the last 0.04.
        if (period < 0.12F) return 0F;
        if (period < 0.46F) return quintic((period - 0.12F) / 0.34F);
        if (period < 0.62F) return 1F;
        if (period < 0.96F) return 1F - quintic((period - 0.62F) / 0.34F);
        return 0F;
    }

    public static float sin(float value) { return (float) Math.sin(value); }
    public static float cos(float value) { return (float) Math.cos(value); }
    /**
     * Smoothstep 3v² - 2v³. For inputs in 0..1 it stays within 0..1 and has zero slope at both
     * ends, which is why callers clamp first.
     */
    public static float smooth(float value) {
        return value * value * (3F - 2F * value);
    }
    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
    public static float lerp(float amount, float start, float end) {
        return start + amount * (end - start);
    }
    /**
     * Smootherstep 6t⁵ - 15t⁴ + 10t³, clamped. Its first and second derivatives are zero at both
     * ends, so servo eases in and out of its dwells.
     */
    private static float quintic(float t) {
        return clamp(t * t * t * (t * (t * 6F - 15F) + 10F), 0F, 1F);
    }
}
