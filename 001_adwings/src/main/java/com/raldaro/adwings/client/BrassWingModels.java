/*
 * Builds the animated part trees for the ten brass wing designs and for each design's small
 * central unit. Each Node holds a static mesh of polygons, beams, discs, rings and rods, plus an
 * optional transform lambda that moves the stack from the Pose it receives (open, phase, movement,
 * boost). Geometry is written in model units and divided by 16 wherever it reaches translate.
 * Helpers such as at, follower and steering make positioned nodes; cog, meshedPair, sliderCrank
 * and link build moving mechanisms. The rear helpers repeat a front part at a second depth, and
 * their arguments have to match the front call for the two to stay in step. Every builder call
 * returns a new tree, and no state is shared between calls.
 */
package com.raldaro.adwings.client;

import com.raldaro.adwings.AgeWingMotion;
import com.raldaro.adwings.WingKinematics;
import com.raldaro.adwings.WingType;
import com.mojang.math.Axis;

import org.joml.Quaternionf;

/** Brass wing designs built from articulated gear, crank and linkage nodes. */
final class BrassWingModels {

    /**
     * A full turn in radians, kept as a float. Teeth, blades, spokes and shutters are spaced at k
     * * TAU / n.
     */
    private static final float TAU = (float) (Math.PI * 2.0);

    /**
     * The class holds only static builders, so the private constructor keeps it from being
     * instantiated.
     */
    private BrassWingModels() {
    }

    /**
     * Picks one builder per brass WingType, and each call returns a freshly built tree. Any other
     * type reaches default and throws IllegalArgumentException, so only brass designs may be
     * passed.
     */
    static AgeWingModels.Node create(WingType type) {
        return switch (type) {
            case PRECISION_PINIONS -> precisionPinions();
            case STEAMRUNNER -> steamrunner();
            case QUARTZ_HALO -> quartzHalo();
            case FUNNEL_THRUSTERS -> funnelThrusters();
            case TUNNEL_ARRAY -> tunnelArray();
            case GOVERNOR -> governor();
            case CLOCKWORK_DRAGONFLY -> clockworkDragonfly();
            case STEAM_LOCOMOTIVE -> locomotive();
            case BRASS_IRIS -> brassIris();
            case PRECISION_MONARCH -> precisionMonarch();
            default -> throw new IllegalArgumentException("Not a brass design: " + type);
        };
    }

    /** The central mechanical unit of a brass design. */
    static AgeWingModels.Node central(WingType type) {
        // Builds the central unit as a separate tree from the wing. Parts that need their own
        // placement or motion go on child nodes added to unit, while fixed parts are drawn
        // straight into unit.mesh.
        AgeWingModels.Node unit = new AgeWingModels.Node();
        switch (type) {
            case PRECISION_PINIONS -> {
                WingModels.poly(unit.mesh, -14273476, 0.0f, 1.0f, -3.4f, -5.0f,
                        0.0f, -7.0f, 3.4f, -5.0f, 3.1f, 4.0f, 0.0f, 7.0f, -3.1f, 4.0f);
                WingModels.poly(unit.mesh, -4421827, -0.9f, 0.7f, -2.7f, -4.5f,
                        0.0f, -6.1f, 2.7f, -4.5f, 2.4f, 3.5f, 0.0f, 5.8f, -2.4f, 3.5f);
                // Traced: ar 1.8 and br 1.0 give round(14.4) = 14 large teeth and a small radius
                // of 1.8 * 8 / 14 ≈ 1.03. The small gear sits about 2.55 to the right of the large
                // one, so the second point only sets the direction to the small gear, not its
                // position.
                meshedPair(unit, -0.8f, -2.0f, 1.8f, 1.8f, -2.0f, 1.0f, 1f);
                // Crank radius 1 with rod length 4.5: at a = π/2 the piston is at y 0, and at a =
                // 3π/2 it is at 3.5 - 1 - 4.5 = -2. The stroke is therefore 2, twice the radius.
                sliderCrank(unit, 0f, 3.5f, 1.0f, 4.5f, -2.2f, 1f, -4421827);
            }
            case STEAMRUNNER -> {
                // The boiler and gauge hang from one offset child, so moving that node moves both.
                AgeWingModels.Node engine = unit.add(at(0f, -1f, -3f, 0f));
                boiler(engine, 0f, -5f, 10.0f, 1.8f);
                pressureGauge(engine, 0f, -2f, -1.2f);
                // Two pipes of equal length, at x -2.2 and 2.2, frame the boiler. They share a
                // colour and a depth.
                pipe(unit.mesh, -2.2f, -2f, -2.2f, 5f, -4421827, -2f);
                pipe(unit.mesh, 2.2f, -2f, 2.2f, 5f, -4421827, -2f);
                AgeWingModels.plate(unit.mesh, -3f, -6f, 6f, 1f, -14273476, -0.3f);
                AgeWingModels.plate(unit.mesh, -3f, 4f, 6f, 1f, -14273476, -0.3f);
            }
            case QUARTZ_HALO -> {
                // The ring and its stones share one child node pushed to depth -1.4.
                AgeWingModels.Node ring = unit.add(at(0f, 0f, -1.4f, 0f));
                AgeWingModels.ring(ring.mesh, 4.2f, 3.3f, -4421827);
                for (int i = 0; i < 4; i++) {
                    float a = i * TAU / 4f;
                    // Each stone sits at radius 2.5 and is turned by its own angle, so its
                    // outline, which runs along local x, points away from the centre.
                    AgeWingModels.Node stone = ring.add(at(WingKinematics.cos(a) * 2.5f, WingKinematics.sin(a) * 2.5f, -0.6f, a));
                    WingModels.poly(stone.mesh, -726051, 0f, .65f, -.6f, -1f, 1.5f, -1f, 2.2f, 0f, 1.5f, 1f, -.6f, 1f);
                }
                WingModels.disc(ring.mesh, 0f, 0f, 1.3f, -8569, -1f);
            }
            case FUNNEL_THRUSTERS -> {
                WingModels.poly(unit.mesh, -14273476, 0f, 1.2f, -3f, -5f, 3f, -5f, 3.8f, 2f, 2f, 6f, -2f, 6f, -3.8f, 2f);
                WingModels.poly(unit.mesh, -4421827, -1f, .7f, -2.3f, -4f, 2.3f, -4f, 3f, 1.5f, 1.5f, 4.7f, -1.5f, 4.7f, -3f, 1.5f);
                // Four ribs, 1.8 apart, start at y -2.8: -2.8, -1.0, 0.8 and 2.6.
                for (int i = 0; i < 4; i++) {
                    AgeWingModels.plate(unit.mesh, -2.4f, -2.8f + i * 1.8f, 4.8f, .65f, -14273476, -1.8f);
                }
                pressureGauge(unit, 0f, -3f, -2f);
            }
            case TUNNEL_ARRAY -> {
                AgeWingModels.plate(unit.mesh, -3f, -5f, 6f, 11f, -14273476, 0f);
                for (int i = 0; i < 3; i++) {
                    // The three hatches step 3.4 apart from y -4, giving -4, -0.6 and 2.8.
                    AgeWingModels.Node hatch = unit.add(at(0f, -4f + i * 3.4f, -1f, 0f));
                    WingModels.poly(hatch.mesh, -4421827, 0f, .6f, -2.5f, 0f, 2.5f, 0f, 2.7f, 2f, -2.7f, 2f);
                    WingModels.beam(hatch.mesh, -1.5f, 1f, 1.5f, 1f, .35f, -8569, -.8f);
                }
            }
            case GOVERNOR -> {
                AgeWingModels.plate(unit.mesh, -3.4f, -3.4f, 6.8f, 7.5f, -14273476, 0f);
                AgeWingModels.plate(unit.mesh, -2.8f, -2.8f, 5.6f, 6.2f, -4421827, -.9f);
                cog(unit.add(AgeWingModels.rotating(0f, -.5f, -1.7f, .8f)).mesh, 2.7f, 12, -4421827);
                AgeWingModels.Node adjust = unit.add(new AgeWingModels.Node());
                // The slide plate follows movement alone: y = 3.4 - 1.5 * movement, so 3.4 at rest
                // and 1.9 at movement 1. The fixed depth of -0.125 equals -2 model units.
                adjust.transform = (s, p) -> s.translate(0, (3.4f - p.movement() * 1.5f) / 16f, -.125);
                AgeWingModels.plate(adjust.mesh, -1.8f, 0f, 3.6f, .7f, -4667960, 0f);
                WingModels.beam(unit.mesh, 0f, 2.5f, 0f, 6f, .45f, -4667960, -1.2f);
            }
            case CLOCKWORK_DRAGONFLY -> {
                WingModels.poly(unit.mesh, -14273476, 0f, 1.2f, -1.8f, -7f, 1.8f, -7f, 2.4f, 3f, 0f, 8f, -2.4f, 3f);
                for (int i = 0; i < 3; i++) {
                    // Copies the loop index, because the lambda below can only capture an
                    // effectively final variable.
                    int j = i;
                    AgeWingModels.Node gear = unit.add(new AgeWingModels.Node());
                    gear.transform = (s, p) -> {
                        s.translate(0, (-4f + j * 3.4f) / 16f, -.06875);
                        // Neighbouring gears turn in opposite directions at rate 1.6. Odd gears
                        // add π/10, half the 2π/10 tooth pitch of the 10-tooth cogs, so the teeth
                        // of adjacent gears are offset by half a tooth.
                        s.mulPose(Axis.ZP.rotation(p.phase() * (j % 2 == 0 ? 1.6f : -1.6f) + (j % 2 == 0 ? 0f : .31415927f)));
                    };
                    cog(gear.mesh, 1.9f, 10, -4421827);
                }
                WingModels.poly(unit.mesh, -726051, -1f, .5f, -.8f, 4f, .8f, 4f, 0f, 7f);
            }
            case STEAM_LOCOMOTIVE -> {
                // The boiler helper draws along y, and the π/2 turn lays it along x.
                AgeWingModels.Node boiler = unit.add(at(0f, 0f, -3.1f, 1.5707964f));
                boiler(boiler, 0f, -4.5f, 9f, 1.7f);
                AgeWingModels.plate(unit.mesh, -3.8f, -2f, 7.6f, 5.8f, -14273476, -.1f);
                pressureGauge(unit, 0f, -1.4f, -4f);
                pipe(unit.mesh, -3.6f, 2.3f, 3.6f, 2.3f, -4667960, -2.8f);
                AgeWingModels.plate(unit.mesh, -2f, -5f, 4f, 2.4f, -4421827, -1f);
            }
            case BRASS_IRIS -> {
                AgeWingModels.Node bezel = unit.add(at(0f, 0f, -.8f, 0f));
                AgeWingModels.ring(bezel.mesh, 3.6f, 2.8f, -4421827);
                for (int i = 0; i < 6; i++) {
                    // Six shutters are spread 60° apart, each 0.04 deeper than the one before, so
                    // no two of them share a depth. Even and odd shutters alternate colour.
                    AgeWingModels.Node shutter = bezel.add(at(0f, 0f, -.7f - i * .04f, i * TAU / 6f));
                    WingModels.poly(shutter.mesh, i % 2 == 0 ? -1526182 : -4421827, 0f, .4f, 0f, -.7f, 2.8f, -.8f, 2.8f, .9f, .8f, 1.5f);
                }
                WingModels.disc(bezel.mesh, 0f, 0f, .8f, -14273476, -1.7f);
            }
            case PRECISION_MONARCH -> {
                WingModels.poly(unit.mesh, -14273476, 0f, 1.1f, -2.4f, -5f, 0f, -7f, 2.4f, -5f, 2.8f, 3f, 0f, 7f, -2.8f, 3f);
                WingModels.poly(unit.mesh, -4421827, -.9f, .7f, -1.9f, -4.4f, 0f, -5.8f, 1.9f, -4.4f, 2.1f, 2.6f, 0f, 5.6f, -2.1f, 2.6f);
                WingModels.poly(unit.mesh, -726051, -1.6f, .4f, 0f, -4f, 1.2f, -1.3f, 0f, 1.5f, -1.2f, -1.3f);
                // The only moving part of this central unit is the cog, placed at y 3.
                cog(unit.add(AgeWingModels.rotating(0f, 3f, -1.7f, 1.2f)).mesh, 1.7f, 10, -4421827);
            }
            // Kept in step with create: a type that create accepts but that is missing here would
            // throw at this point.
            default -> throw new IllegalArgumentException("Not a brass design: " + type);
        }
        return unit;
    }

    private static AgeWingModels.Node precisionPinions() {
        AgeWingModels.Node root = new AgeWingModels.Node();
        // The outline poly and the two inset polys below share their coordinate lists. The inset
        // pair differs only in the two leading values, which gives one copy per face, and the
        // beams that follow are paired the same way at -1 and 2.65.
        WingModels.poly(root.mesh, -14273476, .5f, 1.7f, 0f, 1f, 3f, -7f,
                12f, -15f, 22f, -20f, 31f, -19f, 33f, -15f, 23f, -13f, 12f, -8f, 6f, 3f);
        WingModels.poly(root.mesh, -4421827, -.5f, 1.1f, 0f, 0f, 4f, -6f, 13f, -13f, 23f, -18f,
                31f, -17f, 25f, -14f, 14f, -9f, 6f, 2f);
        WingModels.poly(root.mesh, -4421827, 2.3f, .25f, 0f, 0f, 4f, -6f, 13f, -13f, 23f, -18f,
                31f, -17f, 25f, -14f, 14f, -9f, 6f, 2f);
        WingModels.beam(root.mesh, 0f, 0f, 12f, -12f, 1.5f, -8569, -1f);
        WingModels.beam(root.mesh, 12f, -12f, 24f, -17f, 1.2f, -8569, -1f);
        WingModels.beam(root.mesh, 24f, -17f, 32f, -16f, 1f, -8569, -1f);
        WingModels.beam(root.mesh, 0f, 0f, 12f, -12f, 1.5f, -8569, 2.65f);
        WingModels.beam(root.mesh, 12f, -12f, 24f, -17f, 1.2f, -8569, 2.65f);
        WingModels.beam(root.mesh, 24f, -17f, 32f, -16f, 1f, -8569, 2.65f);
        // Traced: ar 3 and br 1.6 give 15 large teeth and a small radius of 3 * 8 / 15 = 1.6. The
        // small centre lands at x 4 + (3 + 1.6) * 0.9 = 8.14 rather than at 8.6.
        meshedPair(root, 4f, -3f, 3f, 8.6f, -3f, 1.6f, 1f);
        // Takes the same gear arguments as the meshedPair above, plus depth 3, so the rear pair
        // copies the front pair's tooth counts, spacing and rotation.
        rearGearPair(root, 4f, -3f, 3f, 8.6f, -3f, 1.6f, 1f, 3f);
        sliderCrank(root, 5f, 4f, 1.7f, 7.2f, -1.8f, 1f, -4421827);
        // Shares the centre, radius, rod length and speed of the sliderCrank above, so the rear
        // piston moves in step with the front one.
        rearCrank(root, 5f, 4f, 1.7f, 7.2f, 3f, 1f);
        // Ten feathers step 3 along x from 4 to 31. y falls 1.65 per feather only up to i = 7, so
        // the last three all sit at -14.55. The lag of 0.12 per feather delays both the opening
        // stage and the flap phase.
        for (int i = 0; i < 10; i++) {
            float x = 4f + i * 3f;
            float y = -3f - Math.min(i, 7) * 1.65f;
            float lag = i * .12f;
            // Each feather is pushed 0.055 deeper than the one before. Its flap amplitude grows
            // from 0.17 to 0.332 across the row.
            AgeWingModels.Node feather = root.add(follower(x, y, i * .055f, -1.3f, -.04f, .17f + i * .018f, lag));
            // Lengths run from 21.5 down to 18.53 for the tenth feather, and the outline vertices
            // scale with the length.
            float length = 21.5f - i * .33f;
            WingModels.poly(feather.mesh, -14273476, .6f, .9f, -2f, -1f, 2.2f, -1f, 3.6f, length * .64f, 1.1f, length, -2.1f, length * .74f);
            WingModels.poly(feather.mesh, i % 2 == 0 ? -4421827 : -1526182, -.3f, .8f, -1.6f, 0f, 1.7f, 0f, 2.8f, length * .63f, .8f, length - 1f, -1.5f, length * .72f);
            WingModels.poly(feather.mesh, i % 2 == 0 ? -4421827 : -1526182, 1.6f, .25f, -1.6f, 0f, 1.7f, 0f, 2.8f, length * .63f, .8f, length - 1f, -1.5f, length * .72f);
            WingModels.beam(feather.mesh, 0f, 0f, .8f, length - 2f, .38f, -726051, -.9f);
            WingModels.beam(feather.mesh, 0f, 0f, .8f, length - 2f, .38f, -726051, 1.95f);
            // Four cross-bars per face, placed at yb 4, 7.4, 10.8 and 14.2.
            for (int j = 0; j < 4; j++) {
                float yb = 4f + j * 3.4f;
                WingModels.beam(feather.mesh, .2f, yb, 2.3f, yb + 1.3f, .25f, -8569, -.7f);
                WingModels.beam(feather.mesh, .2f, yb, 2.3f, yb + 1.3f, .25f, -8569, 2f);
            }
            // Pivot discs are drawn on both faces, at depths -1/-1.2 and 2.25/2.6.
            WingModels.disc(feather.mesh, 0f, 0f, .75f, -14273476, -1f);
            WingModels.disc(feather.mesh, 0f, 0f, .35f, -4667960, -1.2f);
            WingModels.disc(feather.mesh, 0f, 0f, .75f, -14273476, 2.25f);
            WingModels.disc(feather.mesh, 0f, 0f, .35f, -4667960, 2.6f);
        }
        return root;
    }

    private static AgeWingModels.Node steamrunner() {
        AgeWingModels.Node root = new AgeWingModels.Node();
        WingModels.poly(root.mesh, -14273476, 1f, 3f, 0f, -7f, 5f, -11f, 13f, -9f, 17f, -1f, 16f, 14f, 9f, 19f, 1f, 15f);
        WingModels.poly(root.mesh, -4421827, .2f, 1f, .5f, -5f, 5f, -9f, 12f, -7f, 14f, 1f, 13f, 13f, 8f, 16f, 2f, 13f);
        WingModels.poly(root.mesh, -4421827, 4.1f, .25f, .5f, -5f, 5f, -9f, 12f, -7f, 14f, 1f, 13f, 13f, 8f, 16f, 2f, 13f);
        // The boiler and its rear bands receive the same x, top, height and radius, which keeps
        // the bands on the boiler's band lines.
        boiler(root, 6f, -7f, 15f, 3f);
        rearTankBands(root, 6f, -7f, 15f, 3f, 5f);
        // The rear gauge is placed by its own depth interpolation and is paired with the front
        // gauge added at the end of this method.
        rearGauge(root, 4f, -7f, 5.3f);
        // The pump node is offset by (12, 3). Its crank at local (0, 5) therefore turns about (12,
        // 8), the same centre given to rearCrank, with matching radius, length and speed.
        AgeWingModels.Node pump = root.add(at(12f, 3f, -1f, 0f));
        sliderCrank(pump, 0f, 5f, 1.8f, 7f, -.5f, 1.15f, -4667960);
        rearCrank(root, 12f, 8f, 1.8f, 7f, 4.55f, 1.15f);
        // The two pipes form an elbow from (6, 7) through (12, 7) to (12, 15).
        pipe(root.mesh, 6f, 7f, 12f, 7f, -4421827, -1.7f);
        pipe(root.mesh, 12f, 7f, 12f, 15f, -4421827, -1.7f);

        // Has a stow travel of 7: the jet sits at x 14 when open is 0 and reaches x 7 when open is
        // 1. Its pitch response is multiplied by open.
        AgeWingModels.Node jet = root.add(steering(7f, 15f, 1f, .035f, .16f, 7f));
        bell(jet, 4.8f, 6.5f, -4421827);
        AgeWingModels.steam(jet, .15f);

        // A follower with lag 0.3, so its stage delay is 0.13 + 0.015 = 0.145. Folded it holds
        // -0.4 about Z; open it holds 0.
        AgeWingModels.Node fin = root.add(follower(12f, -3f, 1.5f, -.4f, 0f, .035f, .3f));
        WingModels.poly(fin.mesh, -14273476, 0f, .9f, 0f, 0f, 7f, -9f, 11f, -5f, 8f, 12f, 0f, 16f);
        WingModels.poly(fin.mesh, -4421827, -.7f, .6f, .8f, .2f, 6.5f, -7.2f, 9.2f, -4.2f, 6.6f, 10.7f, 1f, 13.5f);
        WingModels.poly(fin.mesh, -726051, -1.1f, .3f, 2f, 1f, 6.6f, -3f, 6.8f, 5f, 2f, 9f);
        WingModels.poly(fin.mesh, -4421827, 1f, .2f, .8f, .2f, 6.5f, -7.2f, 9.2f, -4.2f, 6.6f, 10.7f, 1f, 13.5f);
        WingModels.poly(fin.mesh, -726051, 1.3f, .2f, 2f, 1f, 6.6f, -3f, 6.8f, 5f, 2f, 9f);
        WingModels.beam(fin.mesh, 1f, 0f, 6.3f, 10f, .5f, -8569, -1.3f);
        WingModels.beam(fin.mesh, 1f, 0f, 6.3f, 10f, .5f, -8569, 1.65f);
        pressureGauge(root, 4f, -7f, -3.2f);
        return root;
    }

    private static AgeWingModels.Node quartzHalo() {
        AgeWingModels.Node root = new AgeWingModels.Node();
        WingModels.poly(root.mesh, -14273476, .7f, 1.5f, 0f, -2f, 7f, -11f, 12f, -12f, 13f, -7f, 9f, -1f, 9f, 5f, 5f, 6f, 0f, 2f);
        WingModels.poly(root.mesh, -4421827, -.3f, 1f, 0f, -1f, 7f, -8f, 15f, -10f, 11f, -4f, 10f, 5f, 6f, 6f, 0f, 2f);
        WingModels.poly(root.mesh, -4421827, 2.3f, .25f, 0f, -1f, 7f, -8f, 15f, -10f, 11f, -4f, 10f, 5f, 6f, 6f, 0f, 2f);
        // The halo is centred at (19, -3). Its blades are children of this node and are placed
        // radially about that point.
        AgeWingModels.Node halo = root.add(at(19f, -3f, 0f, 0f));
        AgeWingModels.ring(halo.mesh, 13.6f, 11.8f, -4421827);
        // The rear ring hangs 2.6 behind the front ring and turns with it, because it is the
        // halo's child.
        AgeWingModels.Node rear = halo.add(at(0f, 0f, 2.6f, 0f));
        AgeWingModels.ring(rear.mesh, 13.2f, 12.2f, -1526182);
        // Eleven blades sweep from -2.4 to -2.4 + 10 * 0.42 = 1.8 radians.
        for (int i = 0; i < 11; i++) {
            float a = -2.4f + i * .42f;
            AgeWingModels.Node blade = halo.add(new AgeWingModels.Node());
            // Turns to the blade's angle first and then moves 10.5 outward, so each blade root
            // sits on a circle of radius 10.5, inside the ring's 11.8 inner radius.
            blade.transform = (s, p) -> {
                // The stage delay grows along the sweep, from 0.08 for the first blade to about
                // 0.227 for the last, so the blades unfold in sequence.
                float deploy = AgeWingMotion.stage(p.open(), .08f + bladeDelay(a));
                s.mulPose(Axis.ZP.rotation(a));
                s.translate(10.5 / 16.0, 0, 0);
                // Folded, each blade is tilted 0.95 rad about Y. The flutter term is scaled by
                // deploy, so it vanishes while folded and runs 0.8 of the phase rate, shifted by
                // the blade angle.
                s.mulPose(Axis.YP.rotation((1f - deploy) * .95f + WingKinematics.sin(p.phase() * .8f - a) * .14f * deploy));
            };
            WingModels.poly(blade.mesh, -4421827, .15f, 1.2f, -1f, -2.5f, 6f, -3.5f, 10f, 0f, 6f, 3.5f, -1f, 2.5f);
            WingModels.poly(blade.mesh, -726051, -.75f, .65f, 0f, -1.8f, 5.5f, -2.5f, 8.8f, 0f, 5.5f, 2.5f, 0f, 1.8f);
            WingModels.beam(blade.mesh, .6f, 0f, 8f, 0f, .45f, -8569, -1f);
        }
        // Traced: 2.5 / 1.7 * 8 = 11.76 rounds to 12 teeth. The small radius is 2.5 * 8 / 12 ≈
        // 1.667, so the centre lands at 3 + 3.75 = 6.75.
        meshedPair(root, 3f, 0f, 2.5f, 7.2f, 0f, 1.7f, .65f);
        rearGearPair(root, 3f, 0f, 2.5f, 7.2f, 0f, 1.7f, .65f, 2.9f);
        return root;
    }

    /**
     * Rises linearly with the blade angle: 0 at -2.4 and 4.2 * 0.035 = 0.147 at 1.8. Blades
     * further along the sweep therefore start later.
     */
    private static float bladeDelay(float angle) {
        return (angle + 2.4f) * .035f;
    }

    private static AgeWingModels.Node funnelThrusters() {
        AgeWingModels.Node root = new AgeWingModels.Node();
        WingModels.poly(root.mesh, -14273476, 1f, 3.5f, 0f, 0f, 5f, -9f, 19f, -12f, 34f, -7f, 31f, 0f, 23f, 5f, 23f, 14f, 13f, 18f, 5f, 12f);
        WingModels.poly(root.mesh, -4421827, -.15f, 1.1f, 0f, -.5f, 6f, -7f, 19f, -10f, 32f, -6f, 29f, -1f, 21f, 3f, 19f, 12f, 12f, 15f, 6f, 10f);
        WingModels.poly(root.mesh, -726051, -.85f, .6f, 7f, -6f, 18f, -8.5f, 29f, -5.5f, 20f, -1.5f, 10f, -.6f);
        WingModels.poly(root.mesh, -4421827, 4.6f, .25f, .8f, -.3f, 6f, -7f, 19f, -10f, 32f, -6f, 29f, -1f, 21f, 3f, 19f, 12f, 12f, 15f, 6f, 10f);
        WingModels.poly(root.mesh, -726051, 4.95f, .2f, 7f, -6f, 18f, -8.5f, 29f, -5.5f, 20f, -1.5f, 10f, -.6f);
        WingModels.beam(root.mesh, 0f, 0f, 10f, -4f, 1.2f, -8569, -1.25f);
        WingModels.beam(root.mesh, 10f, -4f, 29f, -5f, 1f, -8569, -1.25f);
        WingModels.beam(root.mesh, 6f, -2.5f, 10f, -4f, 1.2f, -8569, 5.25f);
        WingModels.beam(root.mesh, 10f, -4f, 29f, -5f, 1f, -8569, 5.25f);
        // The front intake at (13, 2), depth -1.5, holds a ring, a backing disc and a seven-blade
        // fan on a rotating child.
        AgeWingModels.Node intake = root.add(at(13f, 2f, -1.5f, 0f));
        AgeWingModels.ring(intake.mesh, 5.6f, 4.4f, -4421827);
        WingModels.disc(intake.mesh, 0f, 0f, 4.3f, -14273476, .1f);
        AgeWingModels.Node fan = intake.add(AgeWingModels.rotating(0f, 0f, -.5f, 2.8f));
        fanBlades(fan, 3.9f, 7, -4667960, false);
        AgeWingModels.Node rearIntake = root.add(new AgeWingModels.Node());
        // The rear intake's depth comes from lerp of open between 3 and 5.1, and it carries its
        // own fan 1.15 further back.
        rearIntake.transform = (s, p) -> s.translate(13f / 16f, 2f / 16f, WingKinematics.lerp(p.open(), 3f, 5.1f) / 16f);
        AgeWingModels.ring(rearIntake.mesh, 5.6f, 4.4f, -4421827);
        WingModels.disc(rearIntake.mesh, 0f, 0f, 4.3f, -14273476, .75f);
        fanBlades(rearIntake.add(AgeWingModels.rotating(0f, 0f, 1.15f, 2.8f)), 3.9f, 7, -4667960, false);
        // The axle reaches depth 6.25, which equals 5.1 + 1.15, the rear fan's depth when the rear
        // intake is at 5.1.
        WingModels.rod(root.mesh, 13f, 2f, -2f, 13f, 2f, 6.25f, .5f, -4667960);

        // Four flaps span the intake at x -3.1, -1.05, 1.0 and 3.05. Pitch is 0.35 + 0.3 * open
        // plus a 0.12 ripple whose phase shifts 0.2 per flap, so the ripple runs across the row.
        for (int i = 0; i < 4; i++) {
            AgeWingModels.Node flap = intake.add(new AgeWingModels.Node());
            int j = i;
            flap.transform = (s, p) -> {
                s.translate((-3.1f + j * 2.05f) / 16f, -.2, -.0625);
                s.mulPose(Axis.XP.rotation(.35f + p.open() * .3f + .12f * WingKinematics.sin(p.phase() * 1.3f - j * .2f)));
            };
            AgeWingModels.plate(flap.mesh, -.8f, 0f, 1.6f, 6f, -4421827, 0f);
        }
        // Uses the five-argument steering, so the nozzle stays at x 15 while only its tilt depends
        // on open.
        AgeWingModels.Node nozzle = root.add(steering(15f, 11f, 1f, .07f, .18f));
        bell(nozzle, 5.2f, 6.6f, -4421827);
        AgeWingModels.steam(nozzle, .7f);
        // The rudder follows with lag 0.6, giving a stage delay of 0.16 and a flap amplitude of
        // 0.09.
        AgeWingModels.Node rudder = root.add(follower(27f, -5f, .5f, .7f, 0f, .09f, .6f));
        WingModels.poly(rudder.mesh, -4421827, 0f, .8f, 0f, 0f, 8f, -2f, 6f, 7f, -2f, 9f);
        WingModels.poly(rudder.mesh, -726051, -.65f, .3f, .7f, .5f, 6f, -.7f, 4.7f, 5.6f, -.5f, 6.5f);
        WingModels.poly(rudder.mesh, -726051, .9f, .2f, .7f, .5f, 6f, -.7f, 4.7f, 5.6f, -.5f, 6.5f);
        // The two pipes run from (1, 6) to (9, 6) and on to the nozzle base area at (12, 10).
        pipe(root.mesh, 1f, 6f, 9f, 6f, -4421827, -1.3f);
        pipe(root.mesh, 9f, 6f, 12f, 10f, -4421827, -1.3f);
        return root;
    }

    private static AgeWingModels.Node tunnelArray() {
        AgeWingModels.Node root = new AgeWingModels.Node();
        // Six cells, each staged 0.055 later than the previous one, so the array opens from the
        // inner cell outward.
        for (int i = 0; i < 6; i++) {
            int j = i;
            AgeWingModels.Node cell = root.add(new AgeWingModels.Node());
            cell.transform = (s, p) -> {
                float a = AgeWingMotion.stage(p.open(), .04f + j * .055f);
                // Traced for j = 5: with a = 0 the cell is at y 0, depth 5 * 0.8 + 0.15 = 4.15,
                // turned -1 rad. With a = 1 it is at y -4.75, depth 0.15, unturned. cellPoint
                // repeats this formula.
                s.translate(((1f - a) * 4f + j * WingKinematics.lerp(a, 4f, 6f)) / 16f, -j * .95f * a / 16f, (j * (1f - a) * 0.8f + j * .03f) / 16f);
                s.mulPose(Axis.ZP.rotation((1f - a) * -1f));
            };
            WingModels.poly(cell.mesh, -14273476, 0f, 2.2f, 0f, -3f, 6f, -4f, 7f, 5f, 5f, 12f, 0f, 13f);
            WingModels.poly(cell.mesh, -4421827, -.55f, .7f, .4f, -2.4f, 5.4f, -3f, 6f, 4.8f, 4.5f, 11f, .5f, 11.7f);
            WingModels.poly(cell.mesh, -4421827, 2.3f, .25f, .4f, -2.4f, 5.4f, -3f, 6f, 4.8f, 4.5f, 11f, .5f, 11.7f);
            WingModels.poly(cell.mesh, -14273476, -1.1f, .25f, 1f, 0f, 5f, 0f, 5.7f, 5f, 4f, 8.5f, 1f, 8.5f);
            WingModels.poly(cell.mesh, -14273476, 2.65f, .2f, 1f, 0f, 5f, 0f, 5.7f, 5f, 4f, 8.5f, 1f, 8.5f);
            // Cogs alternate direction by parity at rate 1.3, and each rear gear gets the same
            // centre and rate so it turns with its front cog.
            cog(cell.add(AgeWingModels.rotating(3.1f, 4.3f, -1.5f, j % 2 == 0 ? 1.3f : -1.3f)).mesh, 1.7f, 10, -4667960);
            rearGear(cell, 3.1f, 4.3f, 1.7f, 10, j % 2 == 0 ? 1.3f : -1.3f, 3f, -1.5f);
            // The lid hinges at (0.3, -1.8) and depth -0.10, which is -1.6 model units. The rear
            // lid hinges at 3.25, and the rod drawn below spans exactly those two depths.
            AgeWingModels.Node lid = cell.add(new AgeWingModels.Node());
            lid.transform = (s, p) -> {
                // Each lid opens 0.15 + 0.04 * j into the stage. Its swing is a times 0.4 plus a
                // 0.18 wobble whose phase shifts 0.4 per cell.
                float a = AgeWingMotion.stage(p.open(), .15f + j * .04f);
                s.translate(0.3 / 16.0, -1.8 / 16.0, -0.10);
                s.mulPose(Axis.XP.rotation(a * (.4f + .18f * WingKinematics.sin(p.phase() - j * .4f))));
            };
            AgeWingModels.plate(lid.mesh, 0f, 0f, 5.5f, 9.1f, -4421827, 0f);
            WingModels.beam(lid.mesh, .9f, 2f, 4.6f, 2f, .35f, -8569, -.6f);
            WingModels.beam(lid.mesh, .9f, 6.3f, 4.6f, 6.3f, .35f, -8569, -.6f);
            AgeWingModels.Node rearLid = cell.add(new AgeWingModels.Node());
            rearLid.transform = (s, p) -> {
                float a = AgeWingMotion.stage(p.open(), .15f + j * .04f);
                s.translate(0.3 / 16.0, -1.8 / 16.0, 3.25 / 16.0);
                s.mulPose(Axis.XP.rotation(a * (.4f + .18f * WingKinematics.sin(p.phase() - j * .4f))));
            };
            AgeWingModels.plate(rearLid.mesh, 0f, 0f, 5.5f, 9.1f, -4421827, 0f);
            WingModels.beam(rearLid.mesh, .9f, 2f, 4.6f, 2f, .35f, -8569, .8f);
            WingModels.beam(rearLid.mesh, .9f, 6.3f, 4.6f, 6.3f, .35f, -8569, .8f);

            WingModels.rod(cell.mesh, .3f, -1.8f, -1.6f, .3f, -1.8f, 3.25f, .28f, -4667960);
            // Links only join neighbours, so six cells get five crossed pairs: a-b runs from the
            // top of cell k to the bottom of cell k + 1, and c-d does the reverse.
            if (i < 5) {
                int k = i;
                // The link ends are computed by cellPoint rather than read from the cell nodes,
                // which lets these root-level links follow cells that move independently.
                Point a = p -> cellPoint(p, k, 1.5f, 10f), b = p -> cellPoint(p, k + 1, 4.5f, -1f);
                Point c = p -> cellPoint(p, k, 1.5f, -1f), d = p -> cellPoint(p, k + 1, 4.5f, 10f);
                link(root, a, b, .65f, -4667960, 2.6f);
                link(root, c, d, .65f, -4421827, 3f);
            }
        }
        WingModels.poly(root.mesh, -4421827, -.5f, 1.5f, 0f, -3f, 4f, -4f,
                5f, 1f, 4f, 12f, 0f, 13f);
        // Traced: 2 / 1.6 * 8 = 10 teeth with a small radius of 1.6. The small centre lands at 1.3
        // + 3.24 = 4.54.
        meshedPair(root, 1.3f, 2f, 2f, 4.9f, 2f, 1.6f, .8f);
        return root;
    }

    /**
     * Applies the cell transform from tunnelArray to a local point, with the same stage delay,
     * offset and rotation, so link ends stay on the moving cells. Any change to one formula has to
     * be made in the other. With a at 1 the angle is 0, so (1.5, 10) on cell 1 maps to (lerp(1, 4,
     * 6) + 1.5, 9.05, 0.03).
     */
    private static float[] cellPoint(WingKinematics.Pose p, int j, float x, float y) {
        float a = AgeWingMotion.stage(p.open(), .04f + j * .055f);
        float angle = (1f - a) * -1f;
        return new float[]{
                (1f - a) * 4f + j * WingKinematics.lerp(a, 4f, 6f) + WingKinematics.cos(angle) * x - WingKinematics.sin(angle) * y,
                -j * .95f * a + WingKinematics.sin(angle) * x + WingKinematics.cos(angle) * y,
                j * (1f - a) * 0.8f + j * .03f
        };
    }

    private static AgeWingModels.Node governor() {
        AgeWingModels.Node root = new AgeWingModels.Node();
        WingModels.poly(root.mesh, -14273476, 1f, 2f, 0f, -2f, 6f, -8f, 15f, -7f, 19f, 0f, 13f, 8f, 5f, 9f, 0f, 3f);
        WingModels.poly(root.mesh, -4421827, -.2f, 1.2f, 0f, -1f, 6f, -5f, 13f, -4f, 15f, 0f, 11f, 5f, 4f, 6f, 0f, 2f);
        WingModels.poly(root.mesh, -4421827, 3.1f, .25f, 0f, -1f, 6f, -5f, 13f, -4f, 15f, 0f, 11f, 5f, 4f, 6f, 0f, 2f);
        // The duct has a stow travel of 12, so it lies 12 further out along x when open is 0. Its
        // rings, struts and rotor all ride on it.
        AgeWingModels.Node duct = root.add(steering(18f, -2f, .5f, .025f, .08f, 12f));
        AgeWingModels.ring(duct.mesh, 15.3f, 13.7f, -4421827);
        AgeWingModels.Node rear = duct.add(at(0f, 0f, 4.1f, 0f));
        AgeWingModels.ring(rear.mesh, 15f, 13.7f, -14273476);
        AgeWingModels.Node lip = duct.add(at(0f, 0f, -1f, 0f));
        AgeWingModels.ring(lip.mesh, 14.8f, 14.2f, -8569);
        // Eight struts at radius 14.4 run from depth -0.5 to 4.8, bridging the front ring and the
        // rear ring at 4.1.
        for (int i = 0; i < 8; i++) {
            float a = i * TAU / 8f;
            WingModels.rod(duct.mesh, WingKinematics.cos(a) * 14.4f, WingKinematics.sin(a) * 14.4f, -.5f, WingKinematics.cos(a) * 14.4f, WingKinematics.sin(a) * 14.4f, 4.8f, .45f, -4421827);
        }
        // Nine variable-pitch blades of radius 13.2 sit behind the hub at depth 1.7, inside the
        // ring's 13.7 inner radius.
        AgeWingModels.Node rotor = duct.add(AgeWingModels.rotating(0f, 0f, 1.7f, 2.4f));
        fanBlades(rotor, 13.2f, 9, -4421827, true);
        for (int i = 0; i < 4; i++) {
            // The 0.25 rad offset keeps the four spokes from lining up with the eight struts,
            // which lie at multiples of 45°.
            float a = i * TAU / 4f + .25f;
            WingModels.beam(duct.mesh, 0f, 0f, WingKinematics.cos(a) * 14f, WingKinematics.sin(a) * 14f, .65f, -4667960, -1.5f);
        }
        WingModels.disc(duct.mesh, 0f, 0f, 3f, -14273476, -2f);
        WingModels.disc(duct.mesh, 0f, 0f, 1.8f, -4421827, -2.4f);

        // The governor's cog and both flyball arms hang from one control node at (4, 8).
        AgeWingModels.Node control = root.add(at(4f, 8f, -1f, 0f));
        cog(control.add(AgeWingModels.rotating(0f, 0f, 0.0f, 1.1f)).mesh, 3.1f, 12, -4421827);
        for (int i = 0; i < 2; i++) {
            float sign = i == 0 ? -1f : 1f;
            // Traced: at movement 0 and boost 0 the ball is at (±2, 1.1) and the collar at (0, 4).
            // At movement 1 and boost 1 the ball moves to (±3.9, -0.4) and the collar drops to (0,
            // 1.5). The two sides are mirror images through sign.
            Point centre = p -> new float[]{0f, -2.5f}, ball = p -> {
                float extent = 2f + p.movement() * 1.4f + p.boost() * .5f;
                return new float[]{sign * extent, 1.1f - p.movement() * 1.5f};
            }, collar = p -> new float[]{0f, 4f - p.movement() * 2.5f};
            link(control, centre, ball, .45f, -4667960, -1f);
            link(control, ball, collar, .45f, -4421827, -1.1f);
            // The weight node reads the same ball point the links use, so the disc stays on the
            // joint between the two rods.
            AgeWingModels.Node weight = control.add(new AgeWingModels.Node());
            weight.transform = (s, p) -> {
                float[] v = ball.at(p);
                s.translate(v[0] / 16.0, v[1] / 16.0, -.0875);
            };
            WingModels.disc(weight.mesh, 0f, 0f, .9f, -8569, 0f);
        }
        return root;
    }

    private static AgeWingModels.Node clockworkDragonfly() {
        AgeWingModels.Node root = new AgeWingModels.Node();
        WingModels.poly(root.mesh, -14273476, .4f, 3f, 0f, -15f, 5f, -15f, 7f, -11f, 7f, 12f, 4f, 16f, 0f, 14f);
        WingModels.poly(root.mesh, -4421827, -.5f, 1f, .5f, -13.5f, 4f, -13.5f, 5.5f, -10f, 5.5f, 11f, 3.5f, 14.3f, .5f, 12.5f);
        WingModels.poly(root.mesh, -4421827, 3.5f, .25f, .5f, -13.5f, 4f, -13.5f, 5.5f, -10f, 5.5f, 11f, 3.5f, 14.3f, .5f, 12.5f);
        // Five gears sit at y -10, -5, 0, 5 and 10. Odd gears turn the other way and add π/12,
        // half the tooth pitch of their 12 teeth.
        for (int i = 0; i < 5; i++) {
            float y = -10 + i * 5;
            int j = i;
            AgeWingModels.Node gear = root.add(new AgeWingModels.Node());
            gear.transform = (s, p) -> {
                s.translate(3f / 16.0, (-10 + j * 5) / 16.0, -.0625);
                s.mulPose(Axis.ZP.rotation(p.phase() * (j % 2 == 0 ? 1.6f : -1.6f) + (j % 2 == 0 ? 0f : .2617994f)));
            };
            cog(gear.mesh, 2.8f, 12, j % 2 == 0 ? -4421827 : -4667960);
            // Each rear gear is given the same rate and offset as its front gear, so the pair
            // turns together. Its depth runs out to 3.9.
            rearGear(root, 3f, y, 2.8f, 12, i % 2 == 0 ? 1.6f : -1.6f, 3.9f, -1f, i % 2 == 0 ? 0f : .2617994f);
        }
        for (int i = 0; i < 2; i++) {
            int j = i;
            // The fore wing anchors at y -12 and stays at depth 0. The hind wing anchors at 12 and
            // moves back by 4 * a as it opens.
            float anchorY = i == 0 ? -12f : 12f, depth = i == 0 ? 0f : 4f;
            AgeWingModels.Node wing = root.add(new AgeWingModels.Node());
            // The tag tells the two wing nodes apart.
            wing.tag = j == 0 ? "fore" : "hind";
            wing.transform = (s, p) -> {
                // The hind wing stages 0.13 later than the fore wing.
                float a = AgeWingMotion.stage(p.open(), .08f + j * .13f);
                s.translate(WingKinematics.lerp(a, 6.5f, 3.5f) / 16f, anchorY / 16f, depth * a / 16f);
                // All three flap rotations use the same phase, 0.9 rad behind for the hind wing,
                // and each is scaled by a. A closed wing keeps only its 0.08 Y tilt and its fixed
                // Z tilt.
                s.mulPose(Axis.YP.rotation((1f - a) * .08f + .25f * WingKinematics.cos(p.phase() - j * .9f) * a));
                s.mulPose(Axis.ZP.rotation((j == 0 ? -.1f : .06f) + WingKinematics.sin(p.phase() - j * .9f) * .18f * a));
                s.mulPose(Axis.XP.rotation(WingKinematics.cos(p.phase() - j * .9f) * .14f * a));
            };
            float[] outline = j == 0
                    ? new float[]{0f, 0f, 8f, -5f, 25f, -6f, 35f, -1f, 32f, 2f, 13f, 4f}
                    : new float[]{0f, 0f, 9f, -3f, 27f, -2f, 34f, 2f, 25f, 5.5f, 10f, 5f};
            WingModels.poly(wing.mesh, -4421827, .4f, .8f, outline);
            float[] inset = j == 0
                    ? new float[]{2f, 0f, 8.5f, -3.5f, 24f, -4.6f, 32f, -1f, 29f, 1f, 13f, 2.5f}
                    : new float[]{2f, .5f, 9f, -1.6f, 26f, -.8f, 31.5f, 2f, 24f, 4f, 10f, 3.5f};
            WingModels.poly(wing.mesh, -726051, -.35f, .45f, inset);
            WingModels.poly(wing.mesh, -726051, 1.3f, .25f, inset);
            WingModels.beam(wing.mesh, 0f, 0f, 33f, j == 0 ? -1f : 1.5f, .7f, -8569, -.85f);
            WingModels.beam(wing.mesh, 0f, 0f, 33f, j == 0 ? -1f : 1.5f, .7f, -8569, 1.7f);
            // Six vein pairs per face, at x 4.3 to 25.8, angle off the spar toward both edges.
            for (int k = 1; k < 7; k++) {
                float x = k * 4.3f;
                WingModels.beam(wing.mesh, x, 0f, x + 2.1f, j == 0 ? -4f : -1.5f, .3f, -4421827, -.9f);
                WingModels.beam(wing.mesh, x, 0f, x + 2.4f, j == 0 ? 2.4f : 3.6f, .3f, -4421827, -.9f);
                WingModels.beam(wing.mesh, x, 0f, x + 2.1f, j == 0 ? -4f : -1.5f, .3f, -4421827, 1.7f);
                WingModels.beam(wing.mesh, x, 0f, x + 2.4f, j == 0 ? 2.4f : 3.6f, .3f, -4421827, 1.7f);
            }
            WingModels.disc(wing.mesh, 0f, 0f, 2f, -14273476, -1.2f);
            WingModels.disc(wing.mesh, 0f, 0f, 1f, -1526182, -1.4f);
        }
        return root;
    }

    private static AgeWingModels.Node locomotive() {
        AgeWingModels.Node root = new AgeWingModels.Node();
        WingModels.poly(root.mesh, -14273476, .8f, 2.2f, 0f, 0f, 6f, -8f, 19f, -10f, 35f, -6f, 39f, 2f, 29f, 12f, 11f, 14f, 4f, 8f);
        WingModels.poly(root.mesh, -4421827, -.4f, 1.1f, .5f, .1f, 6.5f, -6.5f, 19f, -8.4f, 34f, -4.8f, 37f, 2f, 28f, 10.6f, 11f, 12.5f, 5f, 7.5f);
        WingModels.poly(root.mesh, -4421827, 3.1f, .25f, .5f, .1f, 6.5f, -6.5f, 19f, -8.4f, 34f, -4.8f, 37f, 2f, 28f, 10.6f, 11f, 12.5f, 5f, 7.5f);
        WingModels.beam(root.mesh, 0f, 0f, 7f, -6f, 1f, -8569, -1.2f);
        WingModels.beam(root.mesh, 7f, -6f, 19f, -8f, 1f, -8569, -1.2f);
        WingModels.beam(root.mesh, 19f, -8f, 35f, -5f, 1f, -8569, -1.2f);
        WingModels.beam(root.mesh, 0f, 0f, 7f, -6f, 1f, -8569, 3.5f);
        WingModels.beam(root.mesh, 7f, -6f, 19f, -8f, 1f, -8569, 3.5f);
        WingModels.beam(root.mesh, 19f, -8f, 35f, -5f, 1f, -8569, 3.5f);
        // The engine is turned π/2 about (9, 5) at depth -2. Its rear twin sits at 3.6 with the
        // same turn, and the rod below joins their shared centre.
        AgeWingModels.Node engine = root.add(at(9f, 5f, -2f, 1.5707964f));
        sliderCrank(engine, 0f, 0f, 2.5f, 9f, -.6f, 1f, -4421827);
        AgeWingModels.Node rearEngine = root.add(at(9f, 5f, 3.6f, 1.5707964f));
        rearCrank(rearEngine, 0f, 0f, 2.5f, 9f, 0f, 1f);
        WingModels.rod(root.mesh, 9f, 5f, -2.6f, 9f, 5f, 3.6f, .5f, -4667960);
        // The boiler and rear bands share x 4, top -5, height 10 and radius 2.5 so that their
        // bands line up.
        boiler(root, 4f, -5f, 10f, 2.5f);
        rearTankBands(root, 4f, -5f, 10f, 2.5f, 4.5f);
        pressureGauge(root, 4f, -4f, -4.3f);
        rearGauge(root, 4f, -4f, 4.8f);
        AgeWingModels.Node stack = root.add(at(5f, -8f, 1f, 0f));
        AgeWingModels.plate(stack.mesh, -1.3f, -4f, 2.6f, 5f, -14273476, 0f);
        AgeWingModels.plate(stack.mesh, -2f, -4.8f, 4f, 1.5f, -4421827, -.5f);
        // Each shutter's lag sets both its delay and its x: x = 10 + 39 * lag gives 10, 15.07,
        // 20.14, 25.21 and 30.28. Delays run from 0.15 to about 0.254.
        for (int i = 0; i < 5; i++) {
            float lag = i * .13f;
            AgeWingModels.Node shutter = root.add(new AgeWingModels.Node());
            shutter.transform = (s, p) -> {
                float a = AgeWingMotion.stage(p.open(), .15f + lag * .2f);
                s.translate((10f + lag * 39f) / 16f, -.1875, -.0625);
                s.mulPose(Axis.XP.rotation(.08f + WingKinematics.sin(p.phase() - .5f - lag) * .18f * a));
            };
            // Shutter height shrinks by 0.8 each, from 14 to 10.8.
            float h = 14f - i * .8f;
            WingModels.poly(shutter.mesh, -14273476, 0f, .9f, 0f, 0f, 4.5f, -.5f, 5.4f, h - 3f, 1.6f, h, 0f, h - 1f);
            WingModels.poly(shutter.mesh, i % 2 == 0 ? -1526182 : -4421827, -.65f, .55f, .4f, .8f, 4f, -.0f, 4.6f, h - 3.2f, 1.8f, h - 1.2f, .6f, h - 1.8f);
            WingModels.poly(shutter.mesh, i % 2 == 0 ? -1526182 : -4421827, 1f, .25f, .4f, .8f, 4f, -.0f, 4.6f, h - 3.2f, 1.8f, h - 1.2f, .6f, h - 1.8f);
            WingModels.beam(shutter.mesh, 1.4f, 1.5f, 2.4f, h - 2f, .45f, -726051, -1.05f);
            WingModels.beam(shutter.mesh, 1.4f, 1.5f, 2.4f, h - 2f, .45f, -726051, 1.4f);
        }
        // Two driving wheels at x 10 and 23, y 10, each with a front face at -1.9, a rear face at
        // 3.7 and an axle rod between.
        for (float x : new float[]{10f, 23f}) {
            AgeWingModels.Node wheel = root.add(AgeWingModels.rotating(x, 10f, -1.9f, 1f));
            AgeWingModels.ring(wheel.mesh, 3.5f, 2.6f, -4421827);
            for (int k = 0; k < 6; k++) {
                float a = k * TAU / 6f;
                WingModels.beam(wheel.mesh, 0f, 0f, WingKinematics.cos(a) * 3f, WingKinematics.sin(a) * 3f, .4f, -4667960, -.4f);
            }
            AgeWingModels.Node rearWheel = root.add(AgeWingModels.rotating(x, 10f, 3.7f, 1f));
            AgeWingModels.ring(rearWheel.mesh, 3.5f, 2.6f, -4421827);
            for (int k = 0; k < 6; k++) {
                float a = k * TAU / 6f;
                WingModels.beam(rearWheel.mesh, 0f, 0f, WingKinematics.cos(a) * 3f, WingKinematics.sin(a) * 3f, .4f, -4667960, .9f);
            }
            WingModels.rod(root.mesh, x, 10f, -1.9f, x, 10f, 3.7f, .45f, -4667960);
        }
        // Both pins use the same phase and radius 1.8 around their own wheel centres. The coupling
        // rod therefore stays 13 long and parallel to the line between the axles, and it turns
        // with the rate 1 given to the wheels.
        Point pinA = p -> new float[]{10f + WingKinematics.cos(p.phase()) * 1.8f, 10f + WingKinematics.sin(p.phase()) * 1.8f};
        Point pinB = p -> new float[]{23f + WingKinematics.cos(p.phase()) * 1.8f, 10f + WingKinematics.sin(p.phase()) * 1.8f};
        link(root, pinA, pinB, .8f, -4667960, -3.0f);
        link(root, pinA, pinB, .8f, -4667960, 4.9f);
        // The steam is attached at the top of the stack and turned π.
        AgeWingModels.steam(stack.add(at(0f, -4.8f, 0f, (float) Math.PI)), .5f);
        return root;
    }

    private static AgeWingModels.Node brassIris() {
        AgeWingModels.Node root = new AgeWingModels.Node();
        WingModels.poly(root.mesh, -14273476, .8f, 2f, 0f, -3f, 8f, -9f, 17f, -10f, 25f, 0f, 17f, 10f, 8f, 9f, 0f, 3f);
        WingModels.poly(root.mesh, -4421827, -.3f, 1f, 0f, -2f, 7f, -6f, 14f, -5f, 17f, 0f, 14f, 5f, 7f, 6f, 0f, 2f);
        WingModels.poly(root.mesh, -4421827, 2.9f, .25f, 0f, -2f, 7f, -6f, 14f, -5f, 17f, 0f, 14f, 5f, 7f, 6f, 0f, 2f);
        // The iris is centred at (19, 0). The lip ring and the backing disc sit in front and
        // behind on the same node.
        AgeWingModels.Node iris = root.add(at(19f, 0f, 0f, 0f));
        AgeWingModels.ring(iris.mesh, 16f, 14.4f, -4421827);
        AgeWingModels.Node lip = iris.add(at(0f, 0f, -1.2f, 0f));
        AgeWingModels.ring(lip.mesh, 15.6f, 14.9f, -8569);
        WingModels.disc(iris.mesh, 0f, 0f, 14.1f, -14273476, .25f);
        // Twelve shutters, 30° apart, each with a rear twin that uses the same motion.
        for (int i = 0; i < 12; i++) {
            int j = i;
            float angle = i * TAU / 12f;
            AgeWingModels.Node shutter = iris.add(new AgeWingModels.Node());
            // Turns to the slot angle, moves out 10.5, then swings about that pivot by lerp(a,
            // 1.12, 0.3) plus a flutter scaled by a. Every shutter uses delay 0.12, so they all
            // move together.
            shutter.transform = (s, p) -> {
                float a = AgeWingMotion.stage(p.open(), .12f);
                s.mulPose(Axis.ZP.rotation(angle));
                // Each front shutter steps 0.07 deeper, which keeps the overlapping shutters from
                // sharing a depth.
                s.translate(10.5 / 16.0, 0, (-.65f - j * .07f) / 16f);
                s.mulPose(Axis.ZP.rotation(WingKinematics.lerp(a, 1.12f, .3f) + .055f * WingKinematics.sin(p.phase() * .65f) * a));
            };
            WingModels.poly(shutter.mesh, -4421827, 0f, .65f, -.4f, -2.8f, 4f, -3.2f, 5.4f, .3f, -2f, 7f, -7.7f, 5f, -8.8f, 1f);
            WingModels.poly(shutter.mesh, j % 3 == 0 ? -726051 : -1526182, -.6f, .3f, .2f, -1.8f, 3.4f, -2.1f, 4f, .3f, -2f, 5.7f, -6.5f, 4.2f, -7.3f, 1.2f);
            WingModels.beam(shutter.mesh, 0f, 0f, -6.1f, 3.1f, .4f, -8569, -.95f);
            WingModels.disc(shutter.mesh, 0f, 0f, .65f, -14273476, -1f);
            WingModels.disc(shutter.mesh, 0f, 0f, .28f, -4667960, -1.2f);
            AgeWingModels.Node rearShutter = iris.add(new AgeWingModels.Node());
            rearShutter.transform = (s, p) -> {
                float a = AgeWingMotion.stage(p.open(), .12f);
                s.mulPose(Axis.ZP.rotation(angle));
                // Rear shutters step 0.07 deeper from depth 1. The pivot rod below runs from each
                // front depth to its matching rear depth.
                s.translate(10.5 / 16.0, 0, (1f + j * .07f) / 16f);
                s.mulPose(Axis.ZP.rotation(WingKinematics.lerp(a, 1.12f, .3f) + .055f * WingKinematics.sin(p.phase() * .65f) * a));
            };
            WingModels.poly(rearShutter.mesh, -4421827, 0f, .65f, -.4f, -2.8f, 4f, -3.2f, 5.4f, .3f, -2f, 7f, -7.7f, 5f, -8.8f, 1f);
            WingModels.poly(rearShutter.mesh, j % 3 == 0 ? -726051 : -1526182, .75f, .2f, .2f, -1.8f, 3.4f, -2.1f, 4f, .3f, -2f, 5.7f, -6.5f, 4.2f, -7.3f, 1.2f);
            WingModels.beam(rearShutter.mesh, 0f, 0f, -6.1f, 3.1f, .4f, -8569, 1.05f);
            WingModels.disc(rearShutter.mesh, 0f, 0f, .65f, -14273476, 1.4f);
            WingModels.disc(rearShutter.mesh, 0f, 0f, .28f, -4667960, 1.75f);
            WingModels.rod(iris.mesh, WingKinematics.cos(angle) * 10.5f, WingKinematics.sin(angle) * 10.5f, -.65f - j * .07f, WingKinematics.cos(angle) * 10.5f, WingKinematics.sin(angle) * 10.5f, 1f + j * .07f, .25f, -4667960);
        }
        // Uses the same gear sizes as quartzHalo, which give 12 teeth and a small radius of about
        // 1.667, here centred at 2 + 3.75 = 5.75.
        meshedPair(root, 2f, 0f, 2.5f, 6.2f, 0f, 1.7f, .6f);
        rearGearPair(root, 2f, 0f, 2.5f, 6.2f, 0f, 1.7f, .6f, 3.4f);
        return root;
    }

    private static AgeWingModels.Node precisionMonarch() {
        AgeWingModels.Node root = new AgeWingModels.Node();
        WingModels.poly(root.mesh, -14273476, .5f, 2f, 0f, -5f, 5f, -8f, 10f, -3f, 8f, 7f, 4f, 10f, 0f, 6f);
        WingModels.poly(root.mesh, -4421827, -.4f, 1f, .3f, -4f, 4.5f, -6f, 8.3f, -2.5f, 6.5f, 6f, 3.5f, 8f, .3f, 5.4f);
        // Traced: 2.8 / 2.3 * 8 = 9.74 rounds to 10 teeth. The small radius is 2.24, so the centre
        // lands at 2 + 4.536 ≈ 6.54.
        meshedPair(root, 2f, -2f, 2.8f, 7.1f, -2f, 2.3f, 1.1f);
        for (int i = 0; i < 2; i++) {
            int j = i;
            AgeWingModels.Node lobe = root.add(new AgeWingModels.Node());
            lobe.transform = (s, p) -> {
                float a = AgeWingMotion.stage(p.open(), .1f + j * .18f);
                // The upper lobe anchors at y -3. The lower lobe anchors at 6 and moves back by
                // 2.4 * a, and it stages 0.18 later.
                s.translate(3.0 / 16.0, (j == 0 ? -3 : 6) / 16.0, (j == 0 ? 0.0 : 2.4 * a) / 16.0);
                s.mulPose(Axis.YP.rotation((1f - a) * .08f + WingKinematics.cos(p.phase() - j * .8f) * .18f * a));
                s.mulPose(Axis.ZP.rotation((j == 0 ? -.08f : .1f) + WingKinematics.sin(p.phase() - j * .8f) * .16f * a));
            };
            float[] outline = j == 0 ? new float[]{0f, 0f, 5f, -14f, 18f, -25f, 29f, -22f, 33f, -11f, 30f, -1f, 17f, 5f, 6f, 6f}
                    : new float[]{0f, 0f, 13f, -1f, 26f, 7f, 26f, 18f, 16f, 25f, 9f, 25f, 11f, 17f, 3f, 11f};
            float[] inner = j == 0 ? new float[]{1.3f, .2f, 6.2f, -12.5f, 18.5f, -22.8f, 27.5f, -20.3f, 30.8f, -10.6f, 28.5f, -2f, 16.5f, 3.5f, 6.2f, 4.5f}
                    : new float[]{1.3f, .7f, 12.6f, .6f, 24f, 8f, 24.2f, 17.1f, 16.2f, 22.8f, 11.4f, 22.8f, 12.5f, 16.4f, 4.2f, 10.2f};
            WingModels.poly(lobe.mesh, -14273476, .6f, 1.5f, outline);
            WingModels.poly(lobe.mesh, -4421827, -.25f, 1.05f, outline);
            WingModels.poly(lobe.mesh, -726051, -1.05f, .6f, inner);
            WingModels.poly(lobe.mesh, -4421827, 2.2f, .25f, outline);
            WingModels.poly(lobe.mesh, -726051, 2.55f, .25f, inner);
            float[] junction = j == 0 ? new float[]{7f, -4f, 17f, -16f, 25f, -13f, 24f, -5f, 15f, 1f}
                    : new float[]{5f, 4f, 15f, 3f, 21f, 10f, 18f, 17f, 12f, 15f};
            WingModels.poly(lobe.mesh, -2500922, -1.65f, .2f, junction);
            WingModels.poly(lobe.mesh, -2500922, 2.9f, .2f, junction);
            float hubX = 2f, hubY = 1f;
            // Eight outline vertices give k from 1 to 6, so spokes skip the origin vertex and the
            // last vertex. Each spoke reaches 93% of the way to its vertex, starting from the hub
            // at (2, 1).
            for (int k = 1; k < outline.length / 2 - 1; k++) {
                WingModels.beam(lobe.mesh, hubX, hubY, outline[k * 2] * .93f, outline[k * 2 + 1] * .93f, .55f, -4421827, -1.9f);
                WingModels.beam(lobe.mesh, hubX, hubY, outline[k * 2] * .93f, outline[k * 2 + 1] * .93f, .55f, -4421827, 3.2f);
            }
            // The modulo wraps the last vertex back to vertex 0, so the eight beams close the rim.
            for (int k = 0; k < outline.length / 2; k++) {
                int next = (k + 1) % (outline.length / 2);
                WingModels.beam(lobe.mesh, outline[k * 2], outline[k * 2 + 1], outline[next * 2], outline[next * 2 + 1], .55f, -8569, -1.5f);
                WingModels.beam(lobe.mesh, outline[k * 2], outline[k * 2 + 1], outline[next * 2], outline[next * 2 + 1], .55f, -8569, 3.1f);
            }
            // Upper and lower cogs turn in opposite directions. Each rear gear gets the same
            // centre and rate as its cog.
            cog(lobe.add(AgeWingModels.rotating(1f, 1f, -2f, j == 0 ? 1.4f : -1.4f)).mesh, 2.3f, 10, -4421827);
            rearGear(lobe, 1f, 1f, 2.3f, 10, j == 0 ? 1.4f : -1.4f, 3.4f, -2f);
        }
        return root;
    }

    /**
     * Translates first and then turns, so the angle rotates the node's own geometry and children
     * about (x, y, z), not about the parent's origin.
     */
    private static AgeWingModels.Node at(float x, float y, float z, float angle) {
        AgeWingModels.Node n = new AgeWingModels.Node();
        n.transform = (s, p) -> { s.translate(x / 16.0, y / 16.0, z / 16.0); s.mulPose(Axis.ZP.rotation(angle)); };
        return n;
    }

    /**
     * The stage delay is 0.13 + 0.05 * lag, capped at 0.48 once lag reaches 7. Every flap term is
     * multiplied by the stage value, so a folded node holds only a 0.08 Y tilt and the folded Z
     * angle. For lag 1.08 the delay is 0.184.
     */
    private static AgeWingModels.Node follower(float x, float y, float z, float folded, float base, float amplitude, float lag) {
        AgeWingModels.Node n = new AgeWingModels.Node();
        n.transform = (s, p) -> {
            float a = AgeWingMotion.stage(p.open(), .13f + Math.min(.35f, lag * .05f));
            s.translate(x / 16.0, y / 16.0, z / 16.0);
            s.mulPose(Axis.YP.rotation((1f - a) * .08f + WingKinematics.cos(p.phase() - lag) * amplitude * .5f * a));
            s.mulPose(Axis.ZP.rotation(WingKinematics.lerp(a, folded, base) + WingKinematics.sin(p.phase() - .5f - lag) * amplitude * a));
            s.mulPose(Axis.XP.rotation(WingKinematics.cos(p.phase() - lag) * amplitude * .28f * a));
        };
        return n;
    }

    /**
     * Delegates with a stow travel of 0, so the node never slides, and only its tilt depends on
     * open.
     */
    private static AgeWingModels.Node steering(float x, float y, float z, float oscillation, float movement) {
        return steering(x, y, z, oscillation, movement, 0f);
    }

    /**
     * The x position gains stowTravel * (1 - open). Pitch is (movement * gain + sin(phase) *
     * oscillation) * open, which is 0 when closed. The small Y tilt of 0.05 * (1 - open) applies
     * only while closing.
     */
    private static AgeWingModels.Node steering(float x, float y, float z, float oscillation, float movement, float stowTravel) {
        AgeWingModels.Node n = new AgeWingModels.Node();
        n.transform = (s, p) -> {
            s.translate((x + stowTravel * (1f - p.open())) / 16f, y / 16.0, z / 16.0);
            s.mulPose(Axis.XP.rotation((p.movement() * movement + WingKinematics.sin(p.phase()) * oscillation) * p.open()));
            s.mulPose(Axis.YP.rotation((1f - p.open()) * .05f));
        };
        return n;
    }

    /**
     * Draws along y from top to top + height. Bands sit 2 in from each end, and rivets sit at 25%,
     * 50% and 75% of the height: for top -7 and height 15 they are at y -3.25, 0.5 and 4.25.
     */
    private static void boiler(AgeWingModels.Node root, float x, float top, float height, float radius) {
        WingModels.rod(root.mesh, x, top, 1.8f, x, top + height, 1.8f, radius, -4421827);
        WingModels.beam(root.mesh, x - radius, top + 2f, x + radius, top + 2f, 1f, -14273476, -1f);
        WingModels.beam(root.mesh, x - radius, top + height - 2f, x + radius, top + height - 2f, 1f, -14273476, -1f);
        WingModels.beam(root.mesh, x - radius + .5f, top + 2.1f, x + radius - .5f, top + 2.1f, .35f, -8569, -1.3f);
        WingModels.beam(root.mesh, x - radius + .5f, top + height - 2.1f, x + radius - .5f, top + height - 2.1f, .35f, -8569, -1.3f);
        WingModels.beam(root.mesh, x - radius * .55f, top + 3f, x - radius * .55f, top + height - 3f, .45f, -8569, -1.4f);
        for (int i = 0; i < 3; i++) {
            float y = top + height * .25f * (i + 1);
            WingModels.disc(root.mesh, x + radius * .6f, y, .35f, -4667960, -1.45f);
        }
    }

    private static void pressureGauge(AgeWingModels.Node root, float x, float y, float z) {
        AgeWingModels.Node gauge = root.add(at(x, y, z, 0f));
        WingModels.disc(gauge.mesh, 0f, 0f, 1.8f, -14273476, 0f);
        WingModels.disc(gauge.mesh, 0f, 0f, 1.35f, -726051, -.5f);
        // Five tick marks from -2.7 to -0.42 rad, each running from radius 0.95 to 1.2.
        for (int i = 0; i < 5; i++) {
            float a = -2.7f + i * .57f;
            WingModels.beam(gauge.mesh, WingKinematics.cos(a) * .95f, WingKinematics.sin(a) * .95f, WingKinematics.cos(a) * 1.2f, WingKinematics.sin(a) * 1.2f, .15f, -4421827, -.8f);
        }
        AgeWingModels.Node needle = gauge.add(new AgeWingModels.Node());
        // The needle rests at -0.8 rad, reaches 0 at movement 1 and adds 0.35 at full boost, with
        // a ±0.025 tremble from phase.
        needle.transform = (s, p) -> s.mulPose(Axis.ZP.rotation(-.8f + p.movement() * .8f + p.boost() * .35f + WingKinematics.sin(p.phase()) * .025f));
        WingModels.beam(needle.mesh, 0f, .3f, 0f, -1.1f, .18f, -1619146, -1f);
        WingModels.disc(gauge.mesh, 0f, 0f, .22f, -14273476, -1.2f);
    }

    /**
     * The flare widens from ±0.45 * radius at its base to ±radius at height. Rim plates and beams
     * are drawn on both faces, and three bolts sit at -0.7r, 0 and 0.7r.
     */
    private static void bell(AgeWingModels.Node nozzle, float radius, float height, int colour) {
        WingModels.poly(nozzle.mesh, -14273476, .6f, 2.3f, -radius * .45f, 0f, radius * .45f, 0f, radius, height, -radius, height);
        WingModels.poly(nozzle.mesh, colour, -.4f, 1.1f, -radius * .35f, 0f, radius * .35f, 0f, radius * .85f, height - .8f, -radius * .85f, height - .8f);
        WingModels.poly(nozzle.mesh, colour, 3f, .25f, -radius * .35f, 0f, radius * .35f, 0f, radius * .85f, height - .8f, -radius * .85f, height - .8f);
        AgeWingModels.plate(nozzle.mesh, -radius, height - 1f, radius * 2f, 1.7f, -14273476, -1.1f);
        AgeWingModels.plate(nozzle.mesh, -radius, height - 1f, radius * 2f, 1.7f, -14273476, 3.35f);
        WingModels.beam(nozzle.mesh, -radius, height - .2f, radius, height - .2f, .55f, -8569, -1.7f);
        WingModels.beam(nozzle.mesh, -radius, height - .2f, radius, height - .2f, .55f, -8569, 4.1f);
        for (int i = 0; i < 3; i++) {
            WingModels.beam(nozzle.mesh, -radius * .7f + i * radius * .7f, height - 1f, -radius * .7f + i * radius * .7f, height + .25f, .25f, -4667960, -1.8f);
        }
    }

    /**
     * Draws the rod at a single depth z, with end caps of radius 0.7 placed 0.5 in front of it.
     */
    private static void pipe(WingModels.Mesh mesh, float x, float y, float bx, float by, int colour, float z) {
        WingModels.rod(mesh, x, y, z, bx, by, z, .5f, colour);
        WingModels.disc(mesh, x, y, .7f, -14273476, z - .5f);
        WingModels.disc(mesh, bx, by, .7f, -14273476, z - .5f);
    }

    /**
     * The small gear always has 8 teeth, and the large gear gets round(ar / br * 8), never fewer
     * than 8. The small radius comes from the tooth ratio, so br sets only the tooth count, and
     * (bx, by) sets only the direction. If br is at least ar, both gears are equal.
     */
    private static void meshedPair(AgeWingModels.Node root, float ax, float ay, float ar, float bx, float by, float br, float speed) {
        int smallTeeth = 8;
        int largeTeeth = Math.max(smallTeeth, Math.round(ar / br * smallTeeth));
        float smallRadius = ar * smallTeeth / largeTeeth;
        float bearing = (float) Math.atan2(by - ay, bx - ax);
        // Centres are 90% of the summed radii apart, so the teeth overlap.
        float distance = (ar + smallRadius) * .9f;
        AgeWingModels.Node large = root.add(new AgeWingModels.Node());
        large.transform = (s, p) -> { s.translate(ax / 16.0, ay / 16.0, -.075); s.mulPose(Axis.ZP.rotation(p.phase() * speed + bearing)); };
        cog(large.mesh, ar, largeTeeth, -4421827);
        AgeWingModels.Node small = root.add(new AgeWingModels.Node());
        small.transform = (s, p) -> {
            s.translate((ax + WingKinematics.cos(bearing) * distance) / 16.0, (ay + WingKinematics.sin(bearing) * distance) / 16.0, -.075);
            // Turns opposite to the large gear at largeTeeth / 8 times its rate. The extra π / 8
            // is half of one 8-tooth pitch, which puts a gap of the small gear against a tooth of
            // the large gear.
            s.mulPose(Axis.ZP.rotation(-p.phase() * speed * largeTeeth / smallTeeth + bearing + (float) Math.PI + (float) Math.PI / smallTeeth));
        };
        cog(small.mesh, smallRadius, smallTeeth, -4667960);
    }

    /**
     * Teeth are trapezoids whose base spans ±0.43 of a step at 0.83 * radius and whose tip spans
     * ±0.21 of a step at the full radius. With 12 teeth that is about ±0.225 rad at the base and
     * ±0.11 rad at the tip.
     */
    private static void cog(WingModels.Mesh mesh, float radius, int teeth, int colour) {
        AgeWingModels.ring(mesh, radius * .87f, radius * .58f, colour);
        float step = TAU / teeth;
        for (int i = 0; i < teeth; i++) {
            float a = i * step;
            WingModels.poly(mesh, colour, -.2f, .85f,
                    WingKinematics.cos(a - step * .43f) * radius * .83f, WingKinematics.sin(a - step * .43f) * radius * .83f,
                    WingKinematics.cos(a - step * .21f) * radius, WingKinematics.sin(a - step * .21f) * radius,
                    WingKinematics.cos(a + step * .21f) * radius, WingKinematics.sin(a + step * .21f) * radius,
                    WingKinematics.cos(a + step * .43f) * radius * .83f, WingKinematics.sin(a + step * .43f) * radius * .83f);
        }
        for (int i = 0; i < 4; i++) {
            float a = i * TAU / 4f;
            WingModels.beam(mesh, 0f, 0f, WingKinematics.cos(a) * radius * .7f, WingKinematics.sin(a) * radius * .7f, .5f, colour, 0f);
        }
        WingModels.disc(mesh, 0f, 0f, .65f, -14273476, -.6f);
        WingModels.disc(mesh, 0f, 0f, .28f, -4667960, -.8f);
    }

    /**
     * Each blade is turned to its slot and pushed out 2. The outline then runs to radius - 2, so
     * the tip lands exactly at radius.
     */
    private static void fanBlades(AgeWingModels.Node rotor, float radius, int count, int colour, boolean variablePitch) {
        for (int i = 0; i < count; i++) {
            float angle = i * TAU / count;
            AgeWingModels.Node blade = rotor.add(new AgeWingModels.Node());
            blade.transform = (s, p) -> {
                s.mulPose(Axis.ZP.rotation(angle));
                s.translate(2f / 16f, 0, 0);
                if (variablePitch) {
                    // With variable pitch the blades angle from 0.28 rad at rest to 0.58 at
                    // movement 1, plus 0.12 at full boost. Otherwise they stay flat.
                    s.mulPose(Axis.XP.rotation(.28f + p.movement() * .3f + p.boost() * .12f));
                }
            };
            WingModels.poly(blade.mesh, colour, 0f, .7f, 0f, -.6f, radius * .65f, -2.8f, radius - 2f, -1f, radius - 2f, 1f, radius * .45f, 2f, 0f, .6f);
            WingModels.beam(blade.mesh, 0f, 0f, radius - 3f, 0f, .35f, -8569, -.6f);
            WingModels.beam(blade.mesh, 0f, 0f, radius - 3f, 0f, .35f, -8569, .85f);
        }
        // Hub discs are drawn on both faces of the rotor.
        WingModels.disc(rotor.mesh, 0f, 0f, 2.5f, -14273476, -.9f);
        WingModels.disc(rotor.mesh, 0f, 0f, 1.4f, -4667960, -1.2f);
        WingModels.disc(rotor.mesh, 0f, 0f, 2.5f, -14273476, 1.15f);
        WingModels.disc(rotor.mesh, 0f, 0f, 1.4f, -4667960, 1.5f);
    }

    /**
     * The whole band set moves in depth by lerp of open from 2.5 to z. The bands use the boiler's
     * band positions and its x - 0.55r strip, so the same geometry arguments have to be passed.
     */
    private static void rearTankBands(AgeWingModels.Node root, float x, float top, float height, float radius, float z) {
        AgeWingModels.Node bands = root.add(new AgeWingModels.Node());
        bands.transform = (s, p) -> s.translate(0f, 0f, WingKinematics.lerp(p.open(), 2.5f, z) / 16f);
        for (float y : new float[]{top + 2f, top + height - 2f}) {
            WingModels.beam(bands.mesh, x - radius, y, x + radius, y, .85f, -14273476, 0f);
            WingModels.beam(bands.mesh, x - radius + .4f, y, x + radius - .4f, y, .25f, -8569, .6f);
        }
        WingModels.beam(bands.mesh, x - radius * .55f, top + 3f, x - radius * .55f, top + height - 3f, .35f, -8569, .25f);
    }

    /**
     * Has the same dial and needle formula as pressureGauge, drawn facing the rear, with its depth
     * moving by lerp of open from 2 to z.
     */
    private static void rearGauge(AgeWingModels.Node root, float x, float y, float z) {
        AgeWingModels.Node gauge = root.add(new AgeWingModels.Node());
        gauge.transform = (s, p) -> s.translate(x / 16f, y / 16f, WingKinematics.lerp(p.open(), 2f, z) / 16f);
        WingModels.disc(gauge.mesh, 0f, 0f, 1.8f, -14273476, 0f);
        WingModels.disc(gauge.mesh, 0f, 0f, 1.35f, -726051, .4f);
        for (int i = 0; i < 5; i++) {
            float a = -2.7f + i * .57f;
            WingModels.beam(gauge.mesh, WingKinematics.cos(a) * .95f, WingKinematics.sin(a) * .95f,
                    WingKinematics.cos(a) * 1.2f, WingKinematics.sin(a) * 1.2f, .15f, -4421827, .8f);
        }
        AgeWingModels.Node needle = gauge.add(new AgeWingModels.Node());
        needle.transform = (s, p) -> s.mulPose(Axis.ZP.rotation(-.8f + p.movement() * .8f + p.boost() * .35f + WingKinematics.sin(p.phase()) * .025f));
        WingModels.beam(needle.mesh, 0f, .3f, 0f, -1.1f, .18f, -1619146, 1f);
        WingModels.disc(gauge.mesh, 0f, 0f, .22f, -14273476, 1.25f);
    }

    /**
     * Repeats meshedPair's tooth counts, spacing and rotation offsets exactly. Any change to one
     * of the two methods has to be made in both, or the rear gears will drift from the front ones.
     */
    private static void rearGearPair(AgeWingModels.Node root, float ax, float ay, float ar, float bx, float by, float br, float speed, float z) {
        int smallTeeth = 8;
        int largeTeeth = Math.max(smallTeeth, Math.round(ar / br * smallTeeth));
        float smallRadius = ar * smallTeeth / largeTeeth;
        float bearing = (float) Math.atan2(by - ay, bx - ax);
        float distance = (ar + smallRadius) * .9f;
        rearGear(root, ax, ay, ar, largeTeeth, speed, z, -1.2f, bearing);
        rearGear(root, ax + WingKinematics.cos(bearing) * distance, ay + WingKinematics.sin(bearing) * distance,
                smallRadius, smallTeeth, -speed * largeTeeth / smallTeeth, z, -1.2f,
                bearing + (float) Math.PI + (float) Math.PI / smallTeeth);
    }

    /**
     * Delegates with a rotation offset of 0.
     */
    private static void rearGear(AgeWingModels.Node root, float x, float y, float radius, int teeth, float speed, float z, float frontZ) {
        rearGear(root, x, y, radius, teeth, speed, z, frontZ, 0f);
    }

    private static void rearGear(AgeWingModels.Node root, float x, float y, float radius, int teeth, float speed, float z, float frontZ, float offset) {
        AgeWingModels.Node gear = root.add(new AgeWingModels.Node());
        gear.transform = (s, p) -> {
            // The depth moves from min(z, 1.5) to z as open rises, so a gear whose z is 1.5 or
            // less does not move in depth at all.
            s.translate(x / 16f, y / 16f, WingKinematics.lerp(p.open(), Math.min(z, 1.5f), z) / 16f);
            s.mulPose(Axis.ZP.rotation(p.phase() * speed + offset));
        };
        rearCog(gear.mesh, radius, teeth, -4421827);
        // The pivot rod is drawn into the parent's static mesh at full depth, from frontZ to z +
        // 0.3.
        WingModels.rod(root.mesh, x, y, frontZ, x, y, z + .3f, .32f, -4667960);
    }

    /**
     * Uses the same ring, tooth and spoke geometry as cog, at rear-facing depths.
     */
    private static void rearCog(WingModels.Mesh mesh, float radius, int teeth, int colour) {
        AgeWingModels.ring(mesh, radius * .87f, radius * .58f, colour);
        float step = TAU / teeth;
        for (int i = 0; i < teeth; i++) {
            float a = i * step;
            WingModels.poly(mesh, colour, .15f, .4f,
                    WingKinematics.cos(a - step * .43f) * radius * .83f, WingKinematics.sin(a - step * .43f) * radius * .83f,
                    WingKinematics.cos(a - step * .21f) * radius, WingKinematics.sin(a - step * .21f) * radius,
                    WingKinematics.cos(a + step * .21f) * radius, WingKinematics.sin(a + step * .21f) * radius,
                    WingKinematics.cos(a + step * .43f) * radius * .83f, WingKinematics.sin(a + step * .43f) * radius * .83f);
        }
        for (int i = 0; i < 4; i++) {
            float a = i * TAU / 4f;
            WingModels.beam(mesh, 0f, 0f, WingKinematics.cos(a) * radius * .7f, WingKinematics.sin(a) * radius * .7f, .45f, colour, .8f);
        }
        WingModels.disc(mesh, 0f, 0f, .65f, -14273476, 1.1f);
        WingModels.disc(mesh, 0f, 0f, .28f, -4667960, 1.45f);
    }

    /**
     * Uses the same crank and slider geometry as sliderCrank, drawn behind at z with a rear cog,
     * and has no guide plates. Its z and speed parameters come in the reverse order from
     * sliderCrank's.
     */
    private static void rearCrank(AgeWingModels.Node root, float cx, float cy, float radius, float length, float z, float speed) {
        AgeWingModels.Node gear = root.add(AgeWingModels.rotating(cx, cy, z, speed));
        rearCog(gear.mesh, radius + 1f, 12, -4421827);
        Point crank = p -> {
            float a = p.phase() * speed;
            return new float[]{cx + WingKinematics.cos(a) * radius, cy + WingKinematics.sin(a) * radius};
        };
        Point slider = p -> {
            float a = p.phase() * speed;
            return new float[]{cx, cy + WingKinematics.sin(a) * radius -
                    (float) Math.sqrt(length * length - radius * radius * WingKinematics.cos(a) * WingKinematics.cos(a))};
        };
        link(root, slider, crank, .65f, -4667960, z + 1.1f);
        AgeWingModels.Node piston = root.add(new AgeWingModels.Node());
        piston.transform = (s, p) -> { float[] v = slider.at(p); s.translate(v[0] / 16f, v[1] / 16f, (z + 1f) / 16f); };
        WingModels.beam(piston.mesh, 0f, -3f, 0f, .5f, .65f, -4667960, 0f);
        AgeWingModels.plate(piston.mesh, -1.4f, -2f, 2.8f, 1.3f, -4421827, .5f);
        WingModels.rod(root.mesh, cx, cy, -1.8f, cx, cy, z + .3f, .38f, -4667960);
    }

    /** A slider-crank: the wheel rotation alone positions the connecting rod and piston. */
    private static void sliderCrank(AgeWingModels.Node root, float cx, float cy, float radius, float length,
                                    float z, float speed, int material) {
        // The rod must be longer than the crank radius, so that the square root in the slider
        // formula stays positive at every angle.
        if (length <= radius) throw new IllegalArgumentException("The connecting rod must exceed its crank radius");
        AgeWingModels.Node wheel = root.add(AgeWingModels.rotating(cx, cy, z, speed));
        cog(wheel.mesh, radius + 1f, 12, material);
        // The crank pin circles the centre at radius r, at angle phase * speed.
        Point crank = p -> {
            float a = p.phase() * speed;
            return new float[]{cx + WingKinematics.cos(a) * radius, cy + WingKinematics.sin(a) * radius};
        };
        // The slider stays on x = cx, at the point below the pin that lies exactly one rod length
        // from it: the vertical gap is sqrt(L² - (r cos a)²). Its travel spans cy - L - r to cy -
        // L + r.
        Point slider = p -> {
            float a = p.phase() * speed;
            return new float[]{cx, cy + WingKinematics.sin(a) * radius -
                    (float) Math.sqrt(length * length - radius * radius * WingKinematics.cos(a) * WingKinematics.cos(a))};
        };
        link(root, slider, crank, .65f, -4667960, z - 1.2f);
        // The guide plates are fixed relative to the centre, and they run from cy - L - 3.4 upward
        // over the piston's range.
        AgeWingModels.plate(root.mesh, cx - 1.8f, cy - length - 3.4f, 3.6f, 5f,
                -14273476, z + .4f);
        AgeWingModels.plate(root.mesh, cx - 1.4f, cy - length - 3f, 2.8f, 4.4f,
                material, z - .3f);
        AgeWingModels.Node piston = root.add(new AgeWingModels.Node());
        piston.transform = (s, p) -> {
            float[] v = slider.at(p);
            s.translate(v[0] / 16f, v[1] / 16f, (z - .8f) / 16f);
        };
        WingModels.beam(piston.mesh, 0f, -3f, 0f, .5f, .65f, -4667960, 0f);
        AgeWingModels.plate(piston.mesh, -1.4f, -2f, 2.8f, 1.3f, material, -.4f);
    }

    /**
     * Each draw re-reads both end points. The transform moves to a, turns local +x toward b and
     * stretches x by the distance, so the unit beam from (0, 0) to (1, 0) spans the two points
     * exactly.
     */
    private static void link(AgeWingModels.Node root, Point a, Point b, float width, int material, float z) {
        AgeWingModels.Node rod = root.add(new AgeWingModels.Node());
        rod.transform = (s, p) -> {
            float[] av = a.at(p), bv = b.at(p);
            // A point may carry an optional third value, an extra depth that is added to z.
            // Two-value points sit at z.
            float az = av.length > 2 ? av[2] : 0f, bz = bv.length > 2 ? bv[2] : 0f;
            float dx = bv[0] - av[0], dy = bv[1] - av[1], dz = bz - az;
            // The 0.001 floor keeps the direction division finite when the two points coincide.
            float length = Math.max(.001f, (float) Math.sqrt(dx * dx + dy * dy + dz * dz));
            s.translate(av[0] / 16f, av[1] / 16f, (z + az) / 16f);
            // The JOML rotationTo call turns the (1, 0, 0) axis onto the normalised a-to-b
            // direction.
            s.mulPose(new Quaternionf().rotationTo(1f, 0f, 0f, dx / length, dy / length, dz / length));
            // Only x is scaled, so the beam's width and depth are unaffected.
            s.scale(length, 1f, 1f);
        };
        WingModels.beam(rod.mesh, 0f, 0f, 1f, 0f, width, material, 0f);
        // A pin is drawn at each end, 0.5 in front of the rod, and it follows the same point
        // function.
        for (Point end : new Point[]{a, b}) {
            AgeWingModels.Node pin = root.add(new AgeWingModels.Node());
            pin.transform = (s, p) -> {
                float[] v = end.at(p);
                s.translate(v[0] / 16f, v[1] / 16f, (z - .5f + (v.length > 2 ? v[2] : 0f)) / 16f);
            };
            WingModels.disc(pin.mesh, 0f, 0f, width * .8f, -14273476, 0f);
            WingModels.disc(pin.mesh, 0f, 0f, width * .36f, -4667960, -.2f);
        }
    }

    /**
     * A position that is recomputed from the pose, returning x and y with an optional depth as the
     * third element.
     */
    @FunctionalInterface private interface Point { float[] at(WingKinematics.Pose p); }
}
