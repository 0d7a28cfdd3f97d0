/*
 * Computes smooth wing joint angles for a fixed set of wing designs as periodic functions of an
 * animation phase. sample looks up the design's Drive, scales the phase by its rate and derives
 * stroke, recovery and lagged signals from the shared wave helpers. A branch chosen by the Drive's
 * Motion then sets the joint values, which are blended toward a folded pose by the fold input.
 * Every wave helper reduces phase to a position within one 2π cycle through cycle, so every output
 * repeats each 2π of scaled phase. No state is kept between calls; stage is a standalone helper
 * for delaying part of an opening.
 */
package com.raldaro.adwings;

/** Smooth, time-continuous kinematics for the "age" wing designs. */
public final class AgeWingMotion {
    /**
     * One full cycle in radians; cycle divides phase by it to get a turn fraction.
     */
    private static final float TAU = (float) (Math.PI * 2.0D);

    /**
     * Chooses which branch of sample computes the joint values; several WingTypes share a Motion
     * and differ only in their Drive numbers.
     */
    private enum Motion {
        BRANCH, CANOPY, AVIAN, STONE,
        LATTICE, GLIDE, RADIAL, ORBIT,
        BELT, SAIL, BAT, MANTA,
        CAM, ROTOR, STEAM, INSECT
    }

    /**
     * rate multiplies the incoming phase, amplitude scales main lift, downstroke is the fraction
     * of a cycle stroke spends rising from -1 to 1 (clamped to 0.15..0.85), lag is a phase delay
     * in radians for trailing signals, and flex is passed through scaled by open.
     */
    private record Drive(Motion motion, float rate, float amplitude, float downstroke, float lag, float flex) {}

    /**
     * Only static methods are used, so no instances are created.
     */
    private AgeWingMotion() {
    }

    /**
     * Only the listed designs have parameters; any other WingType throws IllegalArgumentException,
     * so sample must only receive these designs. Sine-based motions such as GLIDE, RADIAL, ORBIT,
     * ROTOR and STEAM read amplitude as a raw sine amplitude and ignore downstroke, which is why
     * their amplitudes are small.
     */
    private static Drive drive(WingType type) {
        return switch (type) {
            case TIMBER_GLIDER -> new Drive(Motion.GLIDE, 0.32F, 0.035F, 0.45F, 0.7F, 0.04F);
            case WOODLAND_RELIC -> new Drive(Motion.BRANCH, 0.49F, 0.64F, 0.44F, 1.2F, 0.55F);
            case GOLDEN_PINIONS -> new Drive(Motion.AVIAN, 0.78F, 0.74F, 0.40F, 0.85F, 0.04F);
            case GILDED_CANOPY -> new Drive(Motion.CANOPY, 0.52F, 0.58F, 0.43F, 1.05F, 0.22F);
            case IRON_RAVEN -> new Drive(Motion.AVIAN, 1.03F, 0.83F, 0.34F, 0.65F, 0.08F);
            case BRANCHBOUND -> new Drive(Motion.BRANCH, 0.63F, 0.69F, 0.38F, 0.75F, 0.38F);
            case GOLDEN_SUNBURST -> new Drive(Motion.RADIAL, 0.39F, 0.065F, 0.45F, 1.0F, 0.0F);
            case STONE_SENTINEL -> new Drive(Motion.STONE, 0.44F, 0.57F, 0.40F, 0.95F, 0.0F);
            case REDSTONE_LATTICE -> new Drive(Motion.LATTICE, 0.74F, 0.62F, 0.39F, 0.6F, 0.0F);
            case QUARTZ_HALO -> new Drive(Motion.RADIAL, 0.34F, 0.045F, 0.45F, 0.85F, 0.0F);
            case REDSTONE_MONOLITHS -> new Drive(Motion.ORBIT, 0.27F, 0.065F, 0.45F, 1.4F, 0.0F);
            case ANDESITE_MANTA -> new Drive(Motion.MANTA, 0.57F, 0.58F, 0.50F, 1.2F, 0.85F);
            case TUNNEL_ARRAY -> new Drive(Motion.LATTICE, 0.61F, 0.58F, 0.42F, 1.0F, 0.0F);
            case EMERALD_ORBIT -> new Drive(Motion.ORBIT, 0.43F, 0.045F, 0.45F, 1.15F, 0.0F);
            case EMERALD_DRAGONFLY -> new Drive(Motion.INSECT, 1.86F, 0.025F, 0.43F, 0.9F, 0.10F);
            case RUBBER_BATWINGS -> new Drive(Motion.BAT, 1.14F, 0.65F, 0.35F, 0.60F, 1.45F);
            case KELP_SAIL -> new Drive(Motion.SAIL, 0.59F, 0.63F, 0.44F, 1.15F, 1.20F);
            case ANDESITE_LIFTPACK -> new Drive(Motion.ROTOR, 1.21F, 0.024F, 0.45F, 0.40F, 0.0F);
            case BELTWING -> new Drive(Motion.BELT, 0.69F, 0.66F, 0.41F, 0.80F, 0.0F);
            case DRILLTIP -> new Drive(Motion.CAM, 0.82F, 0.59F, 0.40F, 0.58F, 0.10F);
            case CONVEYOR_FEATHERS -> new Drive(Motion.BELT, 0.77F, 0.70F, 0.39F, 1.0F, 0.0F);
            case CLOCKWORK_DRAGONFLY -> new Drive(Motion.INSECT, 1.56F, 0.02F, 0.41F, 1.15F, 0.0F);
            case BRASS_IRIS -> new Drive(Motion.RADIAL, 0.29F, 0.035F, 0.45F, 1.25F, 0.0F);
            case MILLSTONE_TURBINES -> new Drive(Motion.ROTOR, 0.71F, 0.018F, 0.45F, 0.60F, 0.0F);
            case PRECISION_MONARCH -> new Drive(Motion.INSECT, 0.91F, 0.075F, 0.37F, 0.80F, 0.12F);
            case PRECISION_PINIONS -> new Drive(Motion.CAM, 0.80F, 0.72F, 0.39F, 0.65F, 0.0F);
            case STEAM_LOCOMOTIVE -> new Drive(Motion.CAM, 0.60F, 0.68F, 0.42F, 0.90F, 0.0F);
            case STEAMRUNNER -> new Drive(Motion.STEAM, 1.07F, 0.018F, 0.45F, 0.30F, 0.0F);
            case FUNNEL_THRUSTERS -> new Drive(Motion.STEAM, 0.73F, 0.024F, 0.45F, 0.50F, 0.0F);
            case GOVERNOR -> new Drive(Motion.ROTOR, 0.91F, 0.014F, 0.45F, 0.70F, 0.0F);
            default -> throw new IllegalArgumentException("Not an age design: " + type);
        };
    }

    public static WingKinematics.Pose sample(WingType type, float phase,
                                             float fold, float movement, float boost) {
        Drive d = drive(type);
        // Scaled before any signal is derived, and the scaled value is what the Pose carries; for
        // example rate 0.5 turns an input of 2π into π, half a cycle.
        phase *= d.rate;
        // open is one minus the smoothed, clamped fold, and it is the weight every joint value is
        // scaled or lerped by at the end.
        float open = 1.0F - WingKinematics.smooth(
                WingKinematics.clamp(fold, 0.0F, 1.0F));
        movement = WingKinematics.clamp(movement, 0.0F, 1.0F);
        boost = WingKinematics.clamp(boost, 0.0F, 1.0F);

        // Computed once with the design's split and reused by the stroke-driven branches; branches
        // built only on sines and cosines never read them.
        float stroke = stroke(phase, d.downstroke);
        float recovery = recovery(phase, d.downstroke);
        // The same stroke wave delayed by lag radians, so forearm motion trails the main wing;
        // with lag 0.6 the forearm peak comes 0.6 radians of scaled phase after the main one.
        float lagged = stroke(phase - d.lag, d.downstroke);
        // With movement and boost clamped, intensity ranges from 0.94 to 1.06; only branches
        // driven by stroke, camStroke or the MANTA sine multiply lift by it.
        float intensity = 0.94F + movement * 0.06F + boost * 0.06F;

        // Starting values for the switch; LATTICE never assigns mainPitch, so it keeps 0 here.
        float mainYaw = -0.43F;
        float mainLift = 0.0F;
        float mainPitch = 0.0F;
        float forearmYaw = 0.0F;
        float forearmLift = 0.0F;
        float forearmPitch = 0.0F;
        float fan = 0.0F;
        // Every Motion value has a case, so no default is needed.
        switch (d.motion) {
            // Stroke-driven flap shared in form with CANOPY, AVIAN, BELT, SAIL and BAT: lift
            // follows stroke, the forearm swings inward and pitches up as recovery rises, and fan
            // closes during recovery.
            case BRANCH -> {
                mainLift = d.amplitude * stroke * intensity;
                mainYaw = -0.44F - 0.055F * WingKinematics.sin(phase - 0.30F)
                        - 0.045F * recovery;
                mainPitch = 0.055F * WingKinematics.cos(phase - 0.50F);
                forearmYaw = -0.10F - 0.40F * recovery;
                forearmLift = 0.25F * lagged
                        + 0.06F * WingKinematics.sin(phase * 2.0F - d.lag);
                forearmPitch = 0.08F * WingKinematics.sin(phase - 0.80F) + 0.30F * recovery;
                fan = 0.26F * (1.0F - recovery)
                        + 0.04F * WingKinematics.sin(phase - 1.0F);
            }
            case CANOPY -> {
                mainLift = d.amplitude * stroke * intensity;
                mainYaw = -0.40F - 0.045F * WingKinematics.cos(phase)
                        - 0.050F * recovery;
                mainPitch = 0.070F * WingKinematics.sin(phase - 0.50F);
                forearmYaw = -0.08F - 0.32F * recovery;
                forearmLift = 0.28F * lagged;
                forearmPitch = 0.12F * WingKinematics.sin(phase - 1.00F) + 0.27F * recovery;
                fan = 0.31F * (1.0F - recovery)
                        + 0.035F * WingKinematics.cos(phase - d.lag);
            }
            case AVIAN -> {
                mainLift = d.amplitude * stroke * intensity;
                mainYaw = -0.48F - 0.065F * WingKinematics.sin(phase)
                        - 0.035F * recovery;
                mainPitch = -0.045F + 0.120F * WingKinematics.sin(phase - 0.25F);
                forearmYaw = -0.12F - 0.51F * recovery;
                forearmLift = 0.34F * lagged;
                forearmPitch = 0.11F * WingKinematics.sin(phase - 0.75F)
                        + 0.43F * recovery;
                fan = 0.33F * (1.0F - recovery)
                        + 0.025F * WingKinematics.sin(phase - 1.20F);
            }
            // Heavy, stiff flap: small yaw and pitch changes, and fan stays between 0.05 and 0.21
            // because lagged is within -1..1.
            case STONE -> {
                mainLift = d.amplitude * stroke * intensity;
                mainYaw = -0.46F - 0.025F * stroke;
                mainPitch = 0.020F * lagged;
                forearmYaw = -0.06F - 0.16F * recovery;
                forearmLift = 0.15F * lagged;
                forearmPitch = 0.06F * stroke(phase - 1.5F, d.downstroke);
                fan = 0.13F + 0.08F * lagged;
            }
            // camStroke holds at each extreme before moving, and the forearm uses a fixed 0.4
            // split offset by 0.30 rather than the design's downstroke.
            case LATTICE -> {
                float cam = camStroke(phase);
                float delayedCam = camStroke(phase - d.lag);
                mainLift = d.amplitude * cam * intensity;
                mainYaw = -0.42F - 0.035F * delayedCam;
                forearmYaw = -0.09F - 0.21F * recovery(phase - 0.30F, 0.4F);
                forearmLift = 0.22F * delayedCam;
                forearmPitch = 0.11F * camStroke(phase - d.lag - 0.5F);
                fan = 0.16F + 0.12F * camStroke(phase - 1.1F);
            }
            // Pure sine drift that ignores the stroke signals and intensity; movement tips
            // mainPitch down by up to 0.055.
            case GLIDE -> {
                mainYaw = -0.34F - 0.025F * WingKinematics.sin(phase - 0.4F);
                mainLift = -0.07F + d.amplitude * WingKinematics.sin(phase);
                mainPitch = -0.040F
                        + 0.025F * WingKinematics.cos(phase - 0.6F) - movement * 0.055F;
                forearmYaw = -0.025F * WingKinematics.sin(phase - d.lag);
                forearmLift = 0.025F * WingKinematics.sin(phase - 0.7F);
                forearmPitch = 0.080F * WingKinematics.sin(phase - 0.4F);
                fan = 0.035F * WingKinematics.cos(phase - 1.1F);
            }
            // Small oscillation around a nearly open yaw, with fan centred on 0.13 and swinging by
            // 0.065.
            case RADIAL -> {
                mainYaw = -0.19F - 0.016F * WingKinematics.sin(phase - 0.4F);
                mainLift = d.amplitude * WingKinematics.sin(phase);
                mainPitch = 0.025F * WingKinematics.cos(phase - 0.7F);
                forearmYaw = 0.025F * WingKinematics.sin(phase - d.lag);
                forearmLift = 0.030F * WingKinematics.cos(phase - 0.7F);
                forearmPitch = 0.045F * WingKinematics.sin(phase);
                fan = 0.13F + 0.065F * WingKinematics.sin(phase - 1.0F);
            }
            // Forearm yaw and lift use sine and cosine with the same lag offset, so together they
            // trace an ellipse each cycle.
            case ORBIT -> {
                mainYaw = -0.27F - 0.030F * WingKinematics.sin(phase);
                mainLift = d.amplitude * WingKinematics.cos(phase - 0.3F);
                mainPitch = 0.030F * WingKinematics.sin(phase - 0.80F);
                forearmYaw = 0.055F * WingKinematics.sin(phase - d.lag);
                forearmLift = 0.065F * WingKinematics.cos(phase - d.lag);
                forearmPitch = 0.060F * WingKinematics.sin(phase - 1.70F);
                fan = 0.09F * WingKinematics.cos(phase - 1.2F);
            }
            case BELT -> {
                mainLift = d.amplitude * stroke * intensity;
                mainYaw = -0.44F - 0.035F * WingKinematics.sin(phase - 0.25F);
                mainPitch = 0.025F * WingKinematics.sin(phase);
                forearmYaw = -0.10F - 0.28F * recovery;
                forearmLift = 0.27F * lagged;
                forearmPitch = 0.16F * recovery;
                fan = 0.17F + 0.10F * stroke(phase - d.lag - 0.25F, d.downstroke);
            }
            case SAIL -> {
                mainLift = d.amplitude * stroke * intensity;
                mainYaw = -0.45F - 0.050F * WingKinematics.sin(phase - 0.4F);
                mainPitch = 0.090F * WingKinematics.cos(phase - 0.65F);
                forearmYaw = -0.09F - 0.23F * recovery;
                forearmLift = 0.25F * lagged;
                forearmPitch = 0.17F * WingKinematics.sin(phase - 1.15F) + 0.15F * recovery;
                fan = 0.13F * WingKinematics.sin(phase - d.lag);
            }
            // At full recovery fan is 0.35·0 - 0.05 = -0.05, so the membrane folds slightly past
            // closed, unlike the other stroke-driven branches.
            case BAT -> {
                mainLift = d.amplitude * stroke * intensity;
                mainYaw = -0.48F - 0.055F * WingKinematics.sin(phase - 0.10F)
                        - 0.035F * recovery;
                mainPitch = 0.080F * WingKinematics.sin(phase) + 0.075F * recovery;
                forearmYaw = -0.11F - 0.58F * recovery;
                forearmLift = 0.31F * lagged;
                forearmPitch = 0.16F * WingKinematics.sin(phase - 0.35F)
                        + 0.40F * recovery;
                fan = 0.35F * (1.0F - recovery) - 0.050F * recovery;
            }
            // Lift follows a plain sine times intensity instead of stroke, giving an even
            // up-and-down undulation.
            case MANTA -> {
                mainLift = d.amplitude * WingKinematics.sin(phase) * intensity;
                mainYaw = -0.41F - 0.040F * WingKinematics.sin(phase - 0.75F);
                mainPitch = 0.100F * WingKinematics.cos(phase - 0.50F);
                forearmYaw = -0.08F + 0.10F * WingKinematics.sin(phase - d.lag);
                forearmLift = 0.32F * WingKinematics.sin(phase - 0.90F);
                forearmPitch = 0.23F * WingKinematics.cos(phase - 1.20F);
                fan = 0.14F * WingKinematics.sin(phase - 1.60F);
            }
            // Same cam timing as LATTICE but with a slight mainPitch wobble and larger forearm yaw
            // and lift.
            case CAM -> {
                float cam = camStroke(phase);
                float delayedCam = camStroke(phase - d.lag);
                mainLift = d.amplitude * cam * intensity;
                mainYaw = -0.43F - 0.040F * delayedCam;
                mainPitch = 0.012F * WingKinematics.sin(phase);
                forearmYaw = -0.10F - 0.30F * recovery(phase - 0.30F, 0.4F);
                forearmLift = 0.30F * delayedCam;
                forearmPitch = 0.07F * camStroke(phase - 1.1F);
                fan = 0.18F + 0.10F * camStroke(phase - d.lag - 0.5F);
            }
            // Tiny oscillation; fan ranges from 0.08 at rest to 0.16 with full movement and boost.
            case ROTOR -> {
                mainYaw = -0.18F - 0.012F * WingKinematics.sin(phase - 0.4F);
                mainLift = d.amplitude * WingKinematics.sin(phase);
                mainPitch = 0.015F * WingKinematics.cos(phase - 0.6F) + movement * 0.035F;
                forearmYaw = 0.025F * WingKinematics.cos(phase - d.lag);
                forearmLift = 0.018F * WingKinematics.sin(phase - 0.5F);
                forearmPitch = 0.020F * WingKinematics.sin(phase - d.lag);
                fan = 0.08F + movement * 0.05F + boost * 0.03F;
            }
            // mainPitch wobbles at twice the phase frequency and leans forward with movement; fan
            // opens from 0.06 to 0.12 with boost.
            case STEAM -> {
                mainYaw = -0.18F - 0.009F * WingKinematics.cos(phase);
                mainLift = d.amplitude * WingKinematics.sin(phase);
                mainPitch = movement * 0.040F + 0.012F * WingKinematics.sin(phase * 2.0F);
                forearmYaw = 0.018F * WingKinematics.sin(phase - d.lag);
                forearmLift = 0.012F * WingKinematics.cos(phase);
                forearmPitch = 0.018F * WingKinematics.sin(phase - 0.8F);
                fan = 0.06F + boost * 0.06F;
            }
            case INSECT -> {
                // PRECISION_MONARCH gets a stroke-based flap with a wide yaw sweep; the other
                // INSECT designs buzz lift at double frequency.
                if (type == WingType.PRECISION_MONARCH) {
                    mainYaw = -0.59F - 0.31F * stroke;
                    mainLift = d.amplitude * WingKinematics.sin(phase * 2.0F - 0.30F);
                    mainPitch = 0.12F * WingKinematics.cos(phase);
                    forearmYaw = -0.08F - 0.35F * recovery;
                    forearmLift = 0.12F * lagged;
                    forearmPitch = 0.08F * WingKinematics.sin(phase - 0.5F)
                            + 0.32F * recovery;
                    fan = 0.30F * (1.0F - recovery);
                } else {
                    mainYaw = -0.27F - 0.018F * WingKinematics.sin(phase - 0.4F);
                    mainLift = d.amplitude * WingKinematics.sin(phase * 2.0F);
                    mainPitch = 0.025F * WingKinematics.cos(phase) + movement * 0.025F;
                    forearmYaw = 0.10F * WingKinematics.sin(phase);
                    forearmLift = 0.16F * WingKinematics.sin(phase - d.lag);
                    forearmPitch = 0.22F * WingKinematics.cos(phase - 0.35F);
                    fan = 0.07F * WingKinematics.sin(phase - d.lag);
                }
            }
        }

        // Per-design constant lift offset, added before scaling by open so it fades out as the
        // wing folds.
        float sideBias = switch (type) {
            case STONE_SENTINEL -> -0.22F;
            case GOLDEN_PINIONS -> 0.22F;
            case WOODLAND_RELIC -> -0.20F;
            case KELP_SAIL -> -0.12F;
            case PRECISION_PINIONS -> -0.25F;
            case STEAM_LOCOMOTIVE -> 0.23F;
            default -> 0.0F;
        };
        mainLift += sideBias;
        // Movement and boost swing yaw back by up to 0.04 before the clamp to -1.15..-0.15; for
        // example -0.43 with both at 1 becomes -0.47.
        mainYaw = WingKinematics.clamp(mainYaw - movement * 0.025F - boost * 0.015F, -1.15F, -0.15F);
        // Yaws are lerped by open between fixed folded angles (-1.31 main, 0.18 forearm) and the
        // computed values, while the other joint values and flex are multiplied by open so they
        // shrink to zero as open reaches 0.
        return new WingKinematics.Pose(
                WingKinematics.lerp(open, -1.31F, mainYaw),
                mainLift * open,
                mainPitch * open,
                WingKinematics.lerp(open, 0.18F, forearmYaw),
                forearmLift * open,
                forearmPitch * open,
                fan * open,
                d.flex * open,
                phase,
                open,
                movement,
                boost);
    }

    /**
     * Uses a default split of 0.38.
     */
    public static float stroke(float phase) {
        return stroke(phase, 0.38F);
    }

    /**
     * Eased triangle wave: rises from -1 to 1 over the first split of the cycle and falls back
     * over the rest. Both halves meet at 1 at the split and at -1 at the cycle boundary, so the
     * wave is continuous. With split 0.4, cycle 0.2 gives -1 + 2·ease(0.5) = 0 and cycle 0.7 gives
     * 1 - 2·ease(0.5) = 0.
     */
    public static float stroke(float phase, float downstrokeFraction) {
        float cycle = cycle(phase);
        // Keeps split away from 0 and 1 so neither division below divides by zero.
        float split = WingKinematics.clamp(downstrokeFraction, 0.15F, 0.85F);
        return cycle < split
                ? -1.0F + 2.0F * ease(cycle / split)
                : 1.0F - 2.0F * ease((cycle - split) / (1.0F - split));
    }

    /**
     * Uses a default split of 0.38.
     */
    public static float recovery(float phase) {
        return recovery(phase, 0.38F);
    }

    /**
     * Zero during the rising part of stroke, then an eased bump from 0 up to 1 and back over the
     * remainder; with split 0.38, cycle 0.69 gives t = 0.5 and ease(1) = 1, the peak.
     */
    public static float recovery(float phase, float downstrokeFraction) {
        float cycle = cycle(phase);
        float split = WingKinematics.clamp(downstrokeFraction, 0.15F, 0.85F);
        if (cycle <= split) {
            return 0.0F;
        }
        float t = (cycle - split) / (1.0F - split);
        return t < 0.5F ? ease(t * 2.0F) : ease(2.0F - t * 2.0F);
    }

    /**
     * Holds -1 for the first 8% of a cycle, eases up over 0.08..0.40, holds 1 until 0.50, then
     * eases down over the second half; t = 0.24 gives -1 + 2·ease(0.5) = 0.
     */
    private static float camStroke(float phase) {
        float t = cycle(phase);
        if (t < 0.08F) {
            return -1.0F;
        }
        if (t < 0.40F) {
            return -1.0F + 2.0F * ease((t - 0.08F) / 0.32F);
        }
        if (t < 0.50F) {
            return 1.0F;
        }
        return 1.0F - 2.0F * ease((t - 0.50F) / 0.50F);
    }

    /**
     * Fraction of a full turn in [0, 1); floor wraps negative phases, so -π gives -0.5 - (-1) =
     * 0.5.
     */
    private static float cycle(float phase) {
        return (float) (phase / TAU - Math.floor(phase / TAU));
    }

    private static float ease(float t) {
        // Smootherstep 6t⁵ - 15t⁴ + 10t³: it maps 0 to 0, 1 to 1 and 0.5 to 0.5 with zero slope at
        // both ends, so joined wave segments meet without sudden speed changes.
        return t * t * t * (t * (t * 6.0F - 15.0F) + 10.0F);
    }

    /**
     * Remaps open so a part starts moving only once open passes delay and still finishes at open
     * 1; delay 0.5 with open 0.75 gives 0.5 before smoothing. delay must stay below 1 for the
     * division.
     */
    public static float stage(float open, float delay) {
        return WingKinematics.smooth(WingKinematics.clamp(
                (open - delay) / (1.0F - delay), 0.0F, 1.0F));
    }
}
