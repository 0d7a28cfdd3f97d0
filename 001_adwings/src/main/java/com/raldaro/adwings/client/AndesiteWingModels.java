/*
 * Builds the layered mechanical wing models for the Andesite family of wing types and animates
 * them through per-node transform lambdas. create picks one of ten builders, and each builder
 * returns a tree of AgeWingModels.Node objects: a root mesh for the body mount, plus child nodes
 * whose transforms read the pose p (open, phase, movement, fan and the elbow values) every frame.
 * Coordinates given to meshes are in sixteenths, which is why every translation divides by 16.
 * Shared helpers draw outlined plates, rivets, bearings, ducted fans, looping belts, membranes and
 * gem shapes, and several builders reuse them.
 */
package com.raldaro.adwings.client;

import com.raldaro.adwings.AgeWingMotion;
import com.raldaro.adwings.WingKinematics;
import com.raldaro.adwings.WingType;
import com.mojang.math.Axis;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Multi-part Andesite wing-form illustrations using the shared mechanical toolkit. */
final class AndesiteWingModels {
    private static final int STONE = 0xFF737F7A;
    private static final int ROCK = 0xFFAEB7A9;
    private static final int DARK = 0xFF263630;
    private static final int IRON = 0xFF667D80;
    private static final int STEEL = 0xFFBED1CC;
    private static final int RUBBER = 0xFF354D43;
    private static final int KELP = 0xFF70994C;
    private static final int LEAF = 0xFF9BBB60;
    private static final int EMERALD = 0xFF35CC8C;
    private static final int MINT = 0xFF9AE8B5;
    private static final int WOOD = 0xFF936B42;

    private AndesiteWingModels() {}

    /**
     * Dispatches on the wing type to the matching builder, so each call returns a fresh node tree.
     * Any WingType not listed here reaches the default branch and throws IllegalArgumentException,
     * so a new Andesite type needs a case added here.
     */
    static AgeWingModels.Node create(WingType type) {
        return switch (type) {
            case ANDESITE_LIFTPACK -> liftpack();
            case BELTWING -> beltwing();
            case EMERALD_ORBIT -> emeraldOrbit();
            case KELP_SAIL -> kelpSail();
            case RUBBER_BATWINGS -> rubberBat();
            case MILLSTONE_TURBINES -> millstone();
            case DRILLTIP -> drilltip();
            case CONVEYOR_FEATHERS -> conveyor();
            case EMERALD_DRAGONFLY -> dragonfly();
            case ANDESITE_MANTA -> manta();
            default -> throw new IllegalArgumentException("Not an Andesite design: " + type);
        };
    }

    /**
     * Adds an empty child node under parent that only translates by (x, y, z) sixteenths. Several
     * callers later assign their own transform to the returned node, which replaces this
     * translation, so each replacement lambda repeats the same offset itself.
     */
    private static AgeWingModels.Node pivot(AgeWingModels.Node parent, float x, float y, float z) {
        AgeWingModels.Node node = parent.add(new AgeWingModels.Node());
        node.transform = (s, p) -> s.translate(x / 16F, y / 16F, z / 16F);
        return node;
    }

    private static void rivet(WingModels.Mesh mesh, float x, float y, float z) {
        // Two concentric discs: a dark head and a smaller steel centre drawn at a depth 0.22 away
        // from it, so the two layers don't share a plane.
        WingModels.disc(mesh, x, y, .6F, DARK, z);
        WingModels.disc(mesh, x, y, .25F, STEEL, z - .22F);
    }

    /**
     * xy holds x,y pairs, so it must have an even length and at least one point. The dark polygon
     * is the full outline, and the fill is drawn over it in two layers shrunk to 91% toward the
     * centroid, which leaves a dark rim showing.
     */
    private static void outlined(WingModels.Mesh mesh, int fill, float z, float... xy) {
        WingModels.poly(mesh, DARK, 0, z, xy);
        float cx = 0;
        float cy = 0;
        for (int i = 0; i < xy.length; i += 2) {
            cx += xy[i];
            cy += xy[i + 1];
        }
        // The centroid is the plain average of the points, dividing by the point count (the array
        // length halved). Example: for the vane outline (-5,0),(5,0),(4,5),(-4,5) the centroid is
        // (0,2.5), and the corner (-5,0) insets to (-4.55,0.225).
        cx /= xy.length / 2;
        cy /= xy.length / 2;
        float[] inset = xy.clone();
        for (int i = 0; i < xy.length; i += 2) {
            inset[i] = cx + (xy[i] - cx) * .91F;
            inset[i + 1] = cy + (xy[i + 1] - cy) * .91F;
        }
        WingModels.poly(mesh, fill, -.45F, z * .7F, inset);
        WingModels.poly(mesh, fill, z + .1F, .18F, inset);
    }

    private static void bearings(WingModels.Mesh mesh, float x, float y, float radius) {
        // Three stacked discs at radius r, 0.7r and 0.3r, each placed at a further depth step, so
        // the smaller discs sit in front as a hub.
        WingModels.disc(mesh, x, y, radius, DARK, -.8F);
        WingModels.disc(mesh, x, y, radius * .7F, STONE, -1.1F);
        WingModels.disc(mesh, x, y, radius * .3F, STEEL, -1.35F);
    }

    /**
     * Makes a joint at (x, y) that blends two poses by the staged open value a. The (1 - a) terms
     * hold the folded pose, with a small fixed yaw of 0.06 and a lift of -0.10, and the a terms
     * apply the pose's elbow yaw, lift and pitch scaled by strength. Rotations are applied yaw,
     * then lift, then pitch.
     */
    private static AgeWingModels.Node followingElbow(AgeWingModels.Node parent, float x, float y,
                                                    float delay, float strength) {
        AgeWingModels.Node elbow = parent.add(new AgeWingModels.Node());
        elbow.transform = (s, p) -> {
            float a = AgeWingMotion.stage(p.open(), delay);
            s.translate(x / 16F, y / 16F, 0);
            s.mulPose(Axis.YP.rotation(.06F * (1 - a) + p.elbowYaw() * strength * a));
            s.mulPose(Axis.ZP.rotation(-.10F * (1 - a) + p.elbowLift() * strength * a));
            s.mulPose(Axis.XP.rotation(p.elbowPitch() * strength * a));
        };
        return elbow;
    }

    /**
     * Root plate with an iron strut and a bearing, plus a nacelle carrying a two-sided fan duct,
     * and a steering vane under the nacelle.
     */
    private static AgeWingModels.Node liftpack() {
        AgeWingModels.Node root = new AgeWingModels.Node();
        outlined(root.mesh, STONE, 2, 0, -3, 6, -10, 14, -13, 22, -8, 24, 4, 20,
            17, 10, 22, 2, 13);
        WingModels.poly(root.mesh, ROCK, -.6F, .5F, 1, -2, 7, -8, 16, -10, 19, -6, 9, -3, 4, 8);
        WingModels.beam(root.mesh, 1, 3, 15, 3, 2.8F, IRON, -1.2F);
        WingModels.beam(root.mesh, 5, 12, 14, 3, 1.3F, STEEL, -1.4F);
        bearings(root.mesh, 3, 2, 2.1F);
        AgeWingModels.Node nacelle = pivot(root, 15, -3, .7F);
        // Replaces the pivot transform, so it repeats the (15, -3, 0.7) offset. It folds by -0.4
        // yaw when closed, and once open it sways with the phase and tilts further with movement.
        nacelle.transform = (s, p) -> {
            float a = AgeWingMotion.stage(p.open(), .12F);
            s.translate(15D / 16, -3D / 16, .7D / 16);
            s.mulPose(Axis.YP.rotation(-.4F * (1 - a) + WingKinematics.sin(p.phase()) * .045F * a));
            s.mulPose(Axis.XP.rotation(-.1F - p.movement() * .16F));
        };
        outlined(nacelle.mesh, STONE, 2, -9, -13, 6, -14, 10, -9, 10, 8, 6, 17,
            -5, 18, -10, 10, -10, -8);
        AgeWingModels.plate(nacelle.mesh, -6, 9, 11, 7, IRON, -.8F);
        // Three dark louvre bars spaced 2 apart, drawn across the iron plate.
        for (int i = 0; i < 3; i++) WingModels.beam(nacelle.mesh, -4, 10 + i * 2,
            3, 10 + i * 2, .75F, DARK, -1.4F);
        twoSidedDuct(nacelle, 0, -4, 8.1F, 3.2F, false, 2);
        // Four rivets at the corners: i = 0,1 take x = -7 and i = 2,3 take x = 7, while even i
        // takes y = -11 and odd i takes y = 7.
        for (int i = 0; i < 4; i++) rivet(nacelle.mesh, i < 2 ? -7 : 7,
            i % 2 == 0 ? -11 : 7, -1.2F);
        AgeWingModels.Node vane = pivot(nacelle, 0, 16, 0);
        // Translating by one block unit equals the pivot's 16 sixteenths, so the vane stays hinged
        // at the nacelle's lower edge. Its pitch grows with movement and carries a small lagged
        // phase wobble.
        vane.transform = (s, p) -> {
            s.translate(0, 1, 0);
            s.mulPose(Axis.XP.rotation(.25F + p.movement() * .35F
                + WingKinematics.sin(p.phase() - .4F) * .05F));
        };
        outlined(vane.mesh, STEEL, .6F, -5, 0, 5, 0, 4, 5, -4, 5);
        return root;
    }

    /**
     * Draws one fan: a two-ring housing, a rotor node that AgeWingModels.rotating drives at rate,
     * blades spread evenly around the rotor, and a fixed three-spoke hub on the housing. Grooved
     * ducts get stone-coloured rings, a grooved rotor disc, five iron blades and steel spars;
     * plain ducts get seven steel blades with wooden spars.
     */
    private static void duct(AgeWingModels.Node parent, float x, float y,
                             float radius, float rate, boolean grooved) {
        AgeWingModels.Node housing = pivot(parent, x, y, -1.6F);
        AgeWingModels.ring(housing.mesh, radius, radius - 1.45F,
            grooved ? ROCK : IRON);
        AgeWingModels.ring(housing.mesh, radius + .65F, radius, STONE);
        AgeWingModels.Node rotor = housing.add(AgeWingModels.rotating(0, 0, .8F, rate));
        if (grooved) {
            AgeWingModels.ring(rotor.mesh, radius - 1.65F, radius - 3, ROCK);
            // Twelve short slanted groove marks at steps of pi/6. Each one runs from radius-3 out
            // to radius-1.8 and advances 0.08 rad, so it sits at a slight angle.
            for (int i = 0; i < 12; i++) {
                float a = i * 3.1415927F / 6;
                WingModels.beam(rotor.mesh, WingKinematics.cos(a) * (radius - 3),
                    WingKinematics.sin(a) * (radius - 3),
                    WingKinematics.cos(a + .08F) * (radius - 1.8F),
                    WingKinematics.sin(a + .08F) * (radius - 1.8F), .35F, DARK, -.4F);
            }
        }
        int count = grooved ? 5 : 7;
        for (int i = 0; i < count; i++) {
            // Each blade gets its own node with a fixed rotation of i·2pi/count; for example,
            // count 5 gives steps of about 1.2566 rad. The angle is captured per iteration, and
            // the parent rotor supplies the spin.
            float angle = i * 3.1415927F * 2 / count;
            AgeWingModels.Node blade = rotor.add(new AgeWingModels.Node());
            blade.transform = (s, p) -> s.mulPose(Axis.ZP.rotation(angle));
            WingModels.poly(blade.mesh, grooved ? IRON : STEEL, -.2F, .7F,
                1, -.5F, radius - 2, -2.1F, radius - 1.6F, -.4F, 3, 1.6F, 1, 1);
            WingModels.beam(blade.mesh, 1, 0, radius - 2, -.8F, .35F,
                grooved ? STEEL : WOOD, -.8F);
        }
        WingModels.disc(housing.mesh, 0, 0, 2, DARK, -.35F);
        WingModels.disc(housing.mesh, 0, 0, 1, STEEL, -.55F);
        // Three fixed spokes at 120° apart. They sit on the housing, not the rotor, so they stay
        // still while the blades turn.
        for (int i = 0; i < 3; i++) {
            float a = i * 3.1415927F * 2 / 3;
            WingModels.beam(housing.mesh, WingKinematics.cos(a) * 1.3F,
                WingKinematics.sin(a) * 1.3F, WingKinematics.cos(a) * (radius - 1),
                WingKinematics.sin(a) * (radius - 1), .55F, IRON, -.35F);
        }
    }

    /**
     * Draws a duct, then draws a mirrored copy and closes the gap between them with a tunnel and
     * an axle, which gives the fan depth from both sides.
     */
    private static void twoSidedDuct(AgeWingModels.Node parent, float x, float y,
                                     float radius, float rate, boolean grooved,
                                     float rearPlane) {
        duct(parent, x, y, radius, rate, grooved);
        AgeWingModels.Node rear = parent.add(new AgeWingModels.Node());
        // Translate-then-scale(z by -1) mirrors the second duct through depth. Its housing, at
        // local z -1.6, ends up at rearPlane + 1.6.
        rear.transform = (s, p) -> {
            s.translate(0, 0, rearPlane / 16);
            s.scale(1, 1, -1);
        };
        duct(rear, x, y, radius, rate, grooved);
        // Outer and inner tunnel walls joining the front and the mirrored rear duct.
        float outer = radius + .65F;
        float inner = radius - 1.45F;
        // The walls run from -1.8 to rearPlane + 1.8, which reaches 0.2 past each housing (at -1.6
        // and rearPlane + 1.6), so they cover the seam.
        float front = -1.8F;
        float back = rearPlane + 1.8F;
        // There are 32 segments of pi/16 each, which is one full turn. Outer segments are shaded
        // 0.80 + 0.12·cos(a): brightest at a = 0 (0.92) and darkest at pi (0.68).
        for (int i = 0; i < 32; i++) {
            float a = i * 3.1415927F / 16;
            float b = (i + 1) * 3.1415927F / 16;
            Vector3f fa = new Vector3f(x + WingKinematics.cos(a) * outer,
                y + WingKinematics.sin(a) * outer, front);
            Vector3f fb = new Vector3f(x + WingKinematics.cos(b) * outer,
                y + WingKinematics.sin(b) * outer, front);
            Vector3f ba = new Vector3f(fa.x, fa.y, back);
            Vector3f bb = new Vector3f(fb.x, fb.y, back);
            parent.mesh.surface(WingModels.shade(grooved ? STONE : IRON,
                .80F + .12F * WingKinematics.cos(a)), fa, fb, bb, ba);
            fa = new Vector3f(x + WingKinematics.cos(a) * inner,
                y + WingKinematics.sin(a) * inner, front);
            fb = new Vector3f(x + WingKinematics.cos(b) * inner,
                y + WingKinematics.sin(b) * inner, front);
            ba = new Vector3f(fa.x, fa.y, back);
            bb = new Vector3f(fb.x, fb.y, back);
            // The inner wall uses the opposite vertex order to the outer wall, so it faces the
            // other way, toward the axis.
            parent.mesh.surface(DARK, fa, ba, bb, fb);
        }
        // The axle extends 0.3 past both tunnel ends so that it pokes out of each face.
        WingModels.rod(parent.mesh, x, y, front - .3F, x, y, back + .3F,
            .85F, STEEL);
    }

    /**
     * Body plate and bearing, with a jointed frame that carries a long belt loop and a shorter
     * second loop below it, braced by two struts.
     */
    private static AgeWingModels.Node beltwing() {
        AgeWingModels.Node root = new AgeWingModels.Node();
        outlined(root.mesh, IRON, 1.2F, 0, -2, 9, -8, 17, -8, 19, 3, 11, 12, 3, 10);
        WingModels.poly(root.mesh, RUBBER, -.7F, .3F, 2, 0, 10, -6, 16, -5, 15, 5, 7, 9);
        bearings(root.mesh, 3, 1, 2.2F);
        // Each belt is a closed oval: two straight runs, two end arcs and two rollers.
        AgeWingModels.Node frame = followingElbow(root, 10, -4, .12F, .8F);
        // Replaces followingElbow's transform with a different blend. It has a base lift of -0.2,
        // lift before yaw, lift scaled by 0.65 and no pitch. The elbow's own delay and strength
        // arguments therefore have no effect here.
        frame.transform = (s, p) -> {
            float a = AgeWingMotion.stage(p.open(), .12F);
            s.translate(10D / 16, -4D / 16, 0);
            s.mulPose(Axis.ZP.rotation(-.2F + p.elbowLift() * .65F * a));
            s.mulPose(Axis.YP.rotation(.06F * (1 - a) + p.elbowYaw() * .6F * a));
        };
        closedBelt(frame, 25, 4.5F, 5.5F, true);
        AgeWingModels.Node lower = pivot(frame, 4, 9, 1.3F);
        // The lower belt's extra lift is not gated by open, so it follows elbowLift even while
        // folded.
        lower.transform = (s, p) -> {
            s.translate(4D / 16, 9D / 16, 1.3D / 16);
            s.mulPose(Axis.ZP.rotation(.07F + p.elbowLift() * .2F));
        };
        closedBelt(lower, 18, 2.7F, 4.5F, true);
        WingModels.beam(frame.mesh, 2, 2, 8, 9, 1.25F, STONE, 1.8F);
        WingModels.beam(frame.mesh, 23, 2, 20, 9, 1.25F, STONE, 1.8F);
        return root;
    }

    /**
     * Builds a looping belt from straight bands and semicircular ends, moving treads and two
     * rollers. The loop runs from x = 0 to x = length around centres on y = 0 with the given
     * radius. Treads travel rate units of path per phase unit.
     */
    private static void closedBelt(AgeWingModels.Node parent, float length,
                                   float radius, float rate, boolean openCentre) {
        float edge = .65F;
        // The straight runs are bands 0.65 wide, lying along y = ±radius.
        for (int side : new int[] {-1, 1}) {
            WingModels.poly(parent.mesh, RUBBER, 0, 1, 0, side * radius,
                length, side * radius, length, side * (radius - edge),
                0, side * (radius - edge));
        }
        // Each end arc has 18 quads of pi/18 (0.1745 rad). End 0 sweeps pi/2 to 3pi/2 around x =
        // 0, and end 1 sweeps -pi/2 to pi/2 around x = length.
        for (int end = 0; end < 2; end++) {
            for (int i = 0; i < 18; i++) {
                float a = -1.5707964F + i * 3.1415927F / 18
                    + (end == 0 ? 3.1415927F : 0);
                float b = a + .17453294F;
                float x = end * length;
                WingModels.poly(parent.mesh, RUBBER, 0, 1,
                    x + WingKinematics.cos(a) * radius, WingKinematics.sin(a) * radius,
                    x + WingKinematics.cos(b) * radius, WingKinematics.sin(b) * radius,
                    x + WingKinematics.cos(b) * (radius - edge), WingKinematics.sin(b) * (radius - edge),
                    x + WingKinematics.cos(a) * (radius - edge), WingKinematics.sin(a) * (radius - edge));
            }
        }
        // A closed centre adds a dark panel inset 0.8 from the belt edges. Beltwing passes true
        // and leaves it open; conveyor passes false.
        if (!openCentre) WingModels.poly(parent.mesh, DARK, .3F, .6F,
            0, -radius + .8F, length, -radius + .8F, length, radius - .8F, 0, radius - .8F);
        WingModels.beam(parent.mesh, 0, 0, length, 0, 1.1F, STONE, 1.2F);
        // The perimeter is 2L + 2pi·r, and the tread count is perimeter/1.5, with a minimum of 28.
        // Example: L = 25 and r = 4.5 give 78.27, so 52 treads.
        float perimeter = 2 * length + 6.2831855F * radius;
        int count = Math.max(28, (int) (perimeter / 1.5F));
        for (int i = 0; i < count; i++) {
            float offset = i * perimeter / count;
            AgeWingModels.Node tread = parent.add(new AgeWingModels.Node());
            tread.transform = (s, p) -> {
                // The double modulo wraps the distance into [0, perimeter) even when phase·rate is
                // negative, because Java's % keeps the sign of the dividend.
                float d = ((p.phase() * rate + offset) % perimeter + perimeter) % perimeter;
                float x, y, angle;
                // The path is walked in four pieces: the bottom run at angle 0, the right arc, the
                // top run back toward x = 0 at angle pi, and the left arc. The angles meet at
                // every joint. For example, d = L + pi·r/2 gives a = 0, which puts the tread at (L
                // + r, 0) at angle pi/2.
                if (d < length) { x = d; y = -radius; angle = 0; }
                else if (d < length + Math.PI * radius) {
                    float a = (d - length) / radius - 1.5707964F;
                    x = length + WingKinematics.cos(a) * radius;
                    y = WingKinematics.sin(a) * radius;
                    angle = a + 1.5707964F;
                } else if (d < 2 * length + Math.PI * radius) {
                    x = length - (d - length - (float) Math.PI * radius);
                    y = radius; angle = (float) Math.PI;
                } else {
                    float a = (d - 2 * length - (float) Math.PI * radius) / radius + 1.5707964F;
                    x = WingKinematics.cos(a) * radius;
                    y = WingKinematics.sin(a) * radius;
                    angle = a + 1.5707964F;
                }
                // -0.03125 is half a sixteenth, which lifts the treads just off the belt surface.
                s.translate(x / 16, y / 16, -.03125);
                s.mulPose(Axis.ZP.rotation(angle));
            };
            AgeWingModels.plate(tread.mesh, -.48F, -.42F, .96F, .84F, IRON, 0);
            WingModels.beam(tread.mesh, -.25F, 0, .25F, 0, .16F, STEEL, -.5F);
        }
        for (float x : new float[] {0, length}) {
            // rate / radius is the angular speed at which a rim of this radius covers rate units
            // of arc per phase unit. That is the same distance the treads advance in that time.
            AgeWingModels.Node roller = parent.add(AgeWingModels.rotating(x, 0, -.5F, rate / radius));
            WingModels.disc(roller.mesh, 0, 0, radius - .85F, IRON, 0);
            WingModels.disc(roller.mesh, 0, 0, radius - 1.45F, DARK, -.3F);
            for (int i = 0; i < 4; i++) {
                float a = i * 3.1415927F / 2;
                WingModels.beam(roller.mesh, 0, 0,
                    WingKinematics.cos(a) * (radius - 1.3F), WingKinematics.sin(a) * (radius - 1.3F), .6F, STEEL, -.5F);
            }
            bearings(parent.mesh, x, 0, 1.1F);
        }
    }

    /**
     * A bearing hub with ten gem blocks fanned around a centre at (6, 2), each with a spinning
     * chip, plus five emerald-lit links.
     */
    private static AgeWingModels.Node emeraldOrbit() {
        AgeWingModels.Node root = new AgeWingModels.Node();
        outlined(root.mesh, STONE, 1.7F, 0, -3, 5, -7, 10, -4, 11, 5, 5, 9, 0, 5);
        bearings(root.mesh, 5, 1, 3);
        WingModels.disc(root.mesh, 5, 1, 1.3F, EMERALD, -1.6F);
        for (int i = 0; i < 10; i++) {
            int index = i;
            // The ten angles run from -1.62 to 1.575 rad in steps of 0.355, so the gems fan over
            // about half a circle. index is copied because lambdas need an effectively final
            // value.
            float angle = -1.62F + i * .355F;
            AgeWingModels.Node stone = root.add(new AgeWingModels.Node());
            stone.transform = (s, p) -> {
                // Each gem passes a larger stage delay (0.05 + 0.025·index), so the gems unfold in
                // sequence. Their radius is interpolated from 3 to 19.5 as a goes from 0 to 1, and
                // their drift is lagged per index.
                float a = AgeWingMotion.stage(p.open(), .05F + index * .025F);
                float orbit = angle + WingKinematics.sin(p.phase() * .65F - index * .3F) * .045F * a;
                float radius = WingKinematics.lerp(a, 3, 19.5F) + WingKinematics.sin(p.phase() - index * .6F) * .6F * a;
                s.translate((6 + WingKinematics.cos(orbit) * radius) / 16F,
                    (2 + WingKinematics.sin(orbit) * radius) / 16F,
                    (index * .16F + WingKinematics.sin(p.phase() - index * .5F) * .6F * a) / 16F);
                s.mulPose(Axis.ZP.rotation(orbit * .3F + WingKinematics.sin(p.phase() - index * .8F) * .055F * a));
                s.mulPose(Axis.YP.rotation(WingKinematics.sin(p.phase() * .6F - index) * .16F * a));
            };
            // Size and colour cycle with i. Widths repeat every three gems (2.8, 3.2, 3.6), and
            // heights and colours alternate every two.
            emeraldBlock(stone.mesh, 2.8F + (i % 3) * .4F, 3.2F + (i % 2) * .7F,
                i % 2 == 0 ? EMERALD : MINT);
            AgeWingModels.Node orbitChip = stone.add(new AgeWingModels.Node());
            orbitChip.transform = (s, p) -> {
                // The chip sits 0.2625 blocks (4.2 sixteenths) to the side of its gem and spins at
                // 0.4 times the phase.
                s.translate(.2625, 0, .025);
                s.mulPose(Axis.ZP.rotation(p.phase() * .4F));
            };
            emeraldBlock(orbitChip.mesh, .8F, 1.1F, STONE);
        }
        for (int i = 0; i < 5; i++) {
            // The five links span -1.35 to 1.25 rad. Their distance is 12·open, so they all sit on
            // the hub when closed. The z offset of 0.15 is already in block units.
            float a = -1.35F + i * .65F;
            AgeWingModels.Node link = root.add(new AgeWingModels.Node());
            link.transform = (s, p) -> {
                float open = AgeWingMotion.stage(p.open(), .10F);
                s.translate((6 + WingKinematics.cos(a) * 12 * open) / 16F,
                    (2 + WingKinematics.sin(a) * 12 * open) / 16F, .15D);
                s.mulPose(Axis.ZP.rotation(a));
            };
            WingModels.poly(link.mesh, IRON, 0, .5F, -.7F, -2, .7F, -2, .7F, 2, -.7F, 2);
            AgeWingModels.glow(link.mesh, 0, -1.5F, 0, 1.5F, EMERALD);
        }
        return root;
    }

    /**
     * Builds a four-sided bipyramid. The apexes are at y = -h and y = +h, and the ring of four
     * points at y = -0.18h forms a diamond with half-widths w on x and 0.75w on z.
     */
    private static void emeraldBlock(WingModels.Mesh mesh, float w, float h, int color) {
        Vector3f top = new Vector3f(0, -h, 0), bottom = new Vector3f(0, h, 0);
        Vector3f[] ring = {
            new Vector3f(w, -h * .18F, 0), new Vector3f(0, -h * .18F, w * .75F),
            new Vector3f(-w, -h * .18F, 0), new Vector3f(0, -h * .18F, -w * .75F)
        };
        for (int i = 0; i < 4; i++) {
            // Each face is passed as a quad with its last vertex repeated, which gives a triangle.
            // Bottom faces reverse the ring order so they face outward like the top ones. The
            // per-face shade steps give a faceted look.
            mesh.surface(WingModels.shade(color, .86F + i * .075F), top, ring[i], ring[(i + 1) % 4], ring[(i + 1) % 4]);
            mesh.surface(WingModels.shade(color, .72F + i * .06F), bottom, ring[(i + 1) % 4], ring[i], ring[i]);
        }
    }

    /**
     * A seaweed sail made of six chained spanwise sections, two strands hanging from the lower
     * edge, and a stone mount.
     */
    private static AgeWingModels.Node kelpSail() {
        AgeWingModels.Node root = new AgeWingModels.Node();
        // The seven column positions with the top and bottom edge heights at each one define six
        // quads. Section i spans column i to column i + 1.
        float[] x = {0, 5, 11, 18, 25, 32, 37};
        float[] top = {-1, -11, -19, -21, -18, -12, -4};
        float[] bottom = {8, 20, 27, 28, 23, 14, 4};
        AgeWingModels.Node section = root;
        for (int i = 0; i < x.length - 1; i++) {
            int index = i;
            float width = x[i + 1] - x[i];
            if (i > 0) {
                // Each section after the first is a child of the previous one, so yaw accumulates
                // toward the tip. Its translation is the previous section's width; for example, i
                // = 1 moves by 5 and uses a delay of 0.125.
                section = section.add(new AgeWingModels.Node());
                float step = x[i] - x[i - 1];
                section.transform = (s, p) -> {
                    float a = AgeWingMotion.stage(p.open(), .07F + index * .055F);
                    s.translate(step / 16F, 0, 0);
                    s.mulPose(Axis.YP.rotation(.04F * (1 - a)
                        + WingKinematics.sin(p.phase() - index * .58F) * (.075F + p.movement() * .025F) * a));
                };
            }
            // Blade panel, a shaded band along the root edge, a wooden top spine,
            // an iron rib and three seams.
            WingModels.Mesh mesh = section.mesh;
            WingModels.poly(mesh, i % 2 == 0 ? KELP : LEAF, 0, .45F,
                0, top[i], width, top[i + 1], width, bottom[i + 1], 0, bottom[i]);
            WingModels.poly(mesh, WingModels.shade(i % 2 == 0 ? KELP : LEAF, .83F), -.25F, .12F,
                0, top[i], width * .35F, WingKinematics.lerp(.35F, top[i], top[i + 1]),
                width * .35F, WingKinematics.lerp(.35F, bottom[i], bottom[i + 1]),
                0, bottom[i]);
            WingModels.beam(mesh, 0, top[i], width, top[i + 1], .65F, WOOD, -.6F);
            WingModels.beam(mesh, 0, top[i], 0, bottom[i], .4F, IRON, -.65F);
            for (int seam = 1; seam < 4; seam++) {
                // Seams sit at 1/4, 2/4 and 3/4 of the height at both ends, so they follow the
                // taper.
                float sy = WingKinematics.lerp(seam / 4F, top[i], bottom[i]);
                float ey = WingKinematics.lerp(seam / 4F, top[i + 1], bottom[i + 1]);
                WingModels.beam(mesh, 0, sy, width, ey, .16F,
                    WingModels.shade(KELP, .67F), -.7F);
            }
            // Strands hang only from sections 3 and 4, at 80% and 35% of their width. Example:
            // section 3 is 7 wide, so its strand sits at x = 5.6 and y = lerp(0.8, 28, 23) = 24.
            if (i > 2 && i < 5) {
                float anchor = i == 3 ? .80F : .35F;
                trailingKelp(section, width * anchor, WingKinematics.lerp(anchor, bottom[i], bottom[i + 1]), index, i == 3 ? 3f : 3.5f);
            }
        }
        outlined(root.mesh, STONE, 1.1F, 0, -2, 4, -6, 6, -2, 6, 8, 2, 12, 0, 8);
        bearings(root.mesh, 2, 2, 1.5F);
        return root;
    }

    /**
     * Hangs a chain of three segments from (x, y) on parent and tags its root "kelp" + index. Each
     * segment is a child of the one before, through the reassignment of tip.
     */
    private static void trailingKelp(AgeWingModels.Node parent, float x, float y, int index, float length) {
        AgeWingModels.Node tip = pivot(parent, x, y, .35F);
        tip.tag = "kelp" + index;
        for (int j = 0; j < 3; j++) {
            int segment = j;
            AgeWingModels.Node child = tip.add(new AgeWingModels.Node());
            child.transform = (s, p) -> {
                // The first segment starts at the pivot, and each later one starts at the end of
                // the previous segment, length sixteenths down.
                if (segment > 0) s.translate(0, length / 16F, 0);
                // Swing scales with the raw open value, not a staged one. The phase lags 0.55 per
                // segment, so a wave travels down the strand.
                s.mulPose(Axis.XP.rotation((.07F + WingKinematics.sin(p.phase() - index * .6F - segment * .55F) * .12F) * p.open()));
                s.mulPose(Axis.ZP.rotation(WingKinematics.sin(p.phase() - index * .6F - segment * .55F - .3F) * .055F * p.open()));
            };
            WingModels.poly(child.mesh, j % 2 == 0 ? KELP : LEAF, 0, .25F, -.8F, 0, .8F, 0, .5F, length, -.5F, length);
            tip = child;
        }
    }

    /**
     * A bat wing: a body plate with a strut and a bearing, then a wrist elbow at the strut's end
     * that carries the membrane, the finger rods and the knuckles.
     */
    private static AgeWingModels.Node rubberBat() {
        AgeWingModels.Node root = new AgeWingModels.Node();
        // The wrist is a moving elbow; the finger rods and membrane are its children.
        outlined(root.mesh, RUBBER, .8F, 0, 0, 7, -8, 12, -7, 15, 3, 10, 14, 1, 12);
        WingModels.beam(root.mesh, 0, 0, 11, -6, 2.1F, STONE, -.9F);
        WingModels.beam(root.mesh, 1, 10, 11, -6, .8F, IRON, -1.2F);
        bearings(root.mesh, 10.7F, -5.6F, 2);
        AgeWingModels.Node wrist = followingElbow(root, 11, -6, .10F, .8F);
        // Six finger tips relative to the wrist. web fills the five gaps between neighbouring
        // tips, so the array order sets the order of the membrane.
        float[][] fingers = {{3, -15}, {17, -22}, {32, -10}, {30, 11}, {16, 25}, {0, 20}};
        web(wrist.mesh, RUBBER, IRON, fingers, .77F, true);
        WingModels.poly(wrist.mesh, 0xFF456658, -.6F, .2F, 0, 0, 3, -15, 6, -8, 5, 8, 0, 20);
        for (int i = 0; i < fingers.length; i++) {
            float[] f = fingers[i];
            // Each finger is a stone inner rod to a knuckle at (0.56x, 0.5y) and a thinner steel
            // rod on to the tip. Finger 1 has a thicker inner rod.
            WingModels.rod(wrist.mesh, 0, 0, -.8F, f[0] * .56F, f[1] * .5F,
                -.8F, i == 1 ? .65F : .48F, STONE);
            WingModels.rod(wrist.mesh, f[0] * .56F, f[1] * .5F, -.8F, f[0], f[1],
                -.8F, .35F, STEEL);
            WingModels.disc(wrist.mesh, f[0] * .56F, f[1] * .5F, .6F, DARK, -1.2F);
        }
        bearings(wrist.mesh, 0, 0, 2);
        return root;
    }

    /**
     * For each neighbouring pair of tips, the membrane edge dips toward the origin to a midpoint
     * scaled by scallop. Example: (3,-15) and (17,-22) with 0.77 give (7.7, -14.245).
     */
    private static void web(WingModels.Mesh mesh, int fill, int bone,
                            float[][] tips, float scallop, boolean flexible) {
        for (int i = 0; i < tips.length - 1; i++) {
            float[] a = tips[i], b = tips[i + 1];
            float mx = (a[0] + b[0]) * .5F * scallop;
            float my = (a[1] + b[1]) * .5F * scallop;
            // The flexible form splits each gap into two triangles, origin-a-m and origin-m-b,
            // passed to polyFlex with different weight arrays. The rigid form draws a single
            // polygon.
            if (flexible) {
                WingModels.polyFlex(mesh, WingModels.shade(fill, .94F + i * .02F), 0, .32F,
                    new float[] {0, 0, 1}, 0, 0, a[0], a[1], mx, my);
                WingModels.polyFlex(mesh, WingModels.shade(fill, .88F + i * .02F), 0, .32F,
                    new float[] {0, 1, 0}, 0, 0, mx, my, b[0], b[1]);
            } else WingModels.poly(mesh, fill, 0, .4F, 0, 0, a[0], a[1], mx, my, b[0], b[1]);
            WingModels.beam(mesh, a[0], a[1], mx, my, .28F, bone, -.6F);
            WingModels.beam(mesh, mx, my, b[0], b[1], .28F, bone, -.6F);
            // A faint rib from the origin to each midpoint, lighter than the fill through a shade
            // factor of 1.35.
            WingModels.beam(mesh, 0, 0, mx, my, .17F, WingModels.shade(fill, 1.35F), -.55F);
        }
    }

    /**
     * A long stone arm with rivets, a swaying housing that holds a large grooved two-sided duct, a
     * drive cog linked to it by a shaft, and four pitching fins under the arm.
     */
    private static AgeWingModels.Node millstone() {
        AgeWingModels.Node root = new AgeWingModels.Node();
        outlined(root.mesh, STONE, 2.5F, 0, -2, 8, -7, 27, -8, 39, -1,
            42, 9, 34, 18, 17, 19, 3, 10);
        WingModels.poly(root.mesh, IRON, -.8F, .6F, 3, 0, 10, -3, 25,
            -4, 34, 1, 36, 10, 28, 15, 14, 15, 5, 8);
        WingModels.beam(root.mesh, 1, 4, 34, 4, 2, DARK, -1.2F);
        WingModels.beam(root.mesh, 4, 7, 22, 13, 1.4F, STEEL, -1.4F);
        for (int i = 0; i < 4; i++) rivet(root.mesh, 7 + i * 7, -3 + i * .15F, -1.5F);
        AgeWingModels.Node housing = pivot(root, 25, 5, -1.5F);
        // Replaces the pivot transform and repeats its (25, 5, -1.5) offset. The housing folds by
        // -0.12 yaw when closed and sways slightly once open.
        housing.transform = (s, p) -> {
            float a = AgeWingMotion.stage(p.open(), .10F);
            s.translate(25D / 16, 5D / 16, -1.5D / 16);
            s.mulPose(Axis.YP.rotation(-.12F * (1 - a) + WingKinematics.sin(p.phase()) * .025F * a));
        };
        // A negative rate turns this duct opposite to a positive-rate one. rearPlane 4 sets the
        // tunnel depth.
        twoSidedDuct(housing, 0, 0, 10.6F, -1.8F, true, 4);
        AgeWingModels.ring(housing.mesh, 12, 10.7F, DARK);
        // Eight square pads, each 1.4 across and centred on radius 11.3 (hence the -0.7 offset),
        // placed every pi/4.
        for (int i = 0; i < 8; i++) {
            float a = i * 3.1415927F / 4;
            AgeWingModels.plate(housing.mesh, WingKinematics.cos(a) * 11.3F - .7F,
                WingKinematics.sin(a) * 11.3F - .7F, 1.4F, 1.4F, ROCK, -1.8F);
        }
        // Drive cog at the wing hinge with a shaft running to the duct.
        AgeWingModels.Node drive = root.add(AgeWingModels.rotating(8, 4, -2.4F, 2.7F));
        AgeWingModels.cog(drive.mesh, 4, 12, IRON);
        // The shaft runs from the cog centre (8, 4) to the housing centre (25, 5) on the root
        // mesh, so it stays still while the cog turns.
        WingModels.beam(root.mesh, 8, 4, 25, 5, 1, STEEL, -2.6F);
        for (int i = 0; i < 4; i++) {
            AgeWingModels.Node fin = pivot(root, 12 + i * 5, 16, .5F);
            int index = i;
            fin.transform = (s, p) -> {
                // Replaces the pivot transform. One block unit on y equals the pivot's 16, and
                // 0.03125 equals its 0.5 sixteenths.
                s.translate((12 + index * 5) / 16D, 1, .03125);
                s.mulPose(Axis.XP.rotation(.18F + p.movement() * .25F));
            };
            // Each later fin's outline is half a unit shorter on its far edge.
            outlined(fin.mesh, IRON, .6F, 0, 0, 4, -.4F, 4, 6 - i * .5F, .5F, 7 - i * .5F);
        }
        return root;
    }

    /**
     * Body plate and bearing, then an elbow arm braced by struts and rivets, with a spinning drill
     * at its tip and a cog.
     */
    private static AgeWingModels.Node drilltip() {
        AgeWingModels.Node root = new AgeWingModels.Node();
        outlined(root.mesh, STONE, 1.2F, 0, 0, 9, -10, 14, -8, 17, 4, 10, 16, 1, 12);
        WingModels.poly(root.mesh, RUBBER, -.7F, .4F, 2, 2, 10, -5, 13, 1, 9, 12, 3, 9);
        WingModels.beam(root.mesh, 0, 0, 12, -6, 2.2F, IRON, -1.1F);
        bearings(root.mesh, 12, -6, 2.1F);
        // The arm is a moving elbow; the spiral drill is a child of that arm.
        AgeWingModels.Node wing = followingElbow(root, 12, -6, .13F, .7F);
        outlined(wing.mesh, RUBBER, 1, 0, 0, 9, -9, 25, -7, 29, 1,
            22, 8, 6, 18, 0, 15);
        WingModels.poly(wing.mesh, STONE, -.8F, .9F, 0, 0, 9, -9, 25, -7, 28, -3, 11, -4, 4, 4);
        WingModels.beam(wing.mesh, 0, 0, 25, -3, 1.6F, IRON, -1.7F);
        WingModels.beam(wing.mesh, 2, 12, 24, 1, .65F, STEEL, -1.6F);
        for (int i = 0; i < 4; i++) {
            WingModels.beam(wing.mesh, 5 + i * 5, -4, 7 + i * 4, 10 - i * 2,
                .3F, STONE, -1.6F);
            rivet(wing.mesh, 6 + i * 5, -5, -1.9F);
        }
        AgeWingModels.Node collar = pivot(wing, 24, -3, 0);
        WingModels.disc(collar.mesh, 0, 0, 3.3F, DARK, -.7F);
        AgeWingModels.Node drill = collar.add(new AgeWingModels.Node());
        // The drill spins about X, which is the axis spiralDrill builds the cone along, at 4.6
        // times the phase.
        drill.transform = (s, p) -> s.mulPose(Axis.XP.rotation(p.phase() * 4.6F));
        spiralDrill(drill.mesh, 9.5F, 3.2F);
        AgeWingModels.Node cog = wing.add(AgeWingModels.rotating(8, 0, -2, -2.3F));
        AgeWingModels.cog(cog.mesh, 2.4F, 10, IRON);
        return root;
    }

    /**
     * Builds a cone along +x from x = 0 to length, with its radius falling linearly from radius to
     * 0. A three-turn steel flute is wrapped around it.
     */
    private static void spiralDrill(WingModels.Mesh mesh, float length, float radius) {
        int segments = 12, faces = 12;
        for (int s = 0; s < segments; s++) {
            for (int q = 0; q < faces; q++) {
                float x = s * length / segments, nx = (s + 1) * length / segments;
                float r = radius * (1 - s / (float) segments);
                float nr = radius * (1 - (s + 1) / (float) segments);
                float a = q * 6.2831855F / faces, b = (q + 1) * 6.2831855F / faces;
                Vector3f p0 = new Vector3f(x, WingKinematics.cos(a) * r, WingKinematics.sin(a) * r);
                Vector3f p1 = new Vector3f(x, WingKinematics.cos(b) * r, WingKinematics.sin(b) * r);
                // The last ring closes onto the tip point with a quad whose last two vertices
                // repeat, giving a triangle, since the next radius there is 0.
                if (s == segments - 1) {
                    mesh.surface(WingModels.shade(IRON, .8F + q * .02F), p0, p1,
                        new Vector3f(length, 0, 0), new Vector3f(length, 0, 0));
                } else {
                    mesh.surface(WingModels.shade(IRON, .8F + q * .02F), p0,
                        new Vector3f(nx, WingKinematics.cos(a) * nr, WingKinematics.sin(a) * nr),
                        new Vector3f(nx, WingKinematics.cos(b) * nr, WingKinematics.sin(b) * nr), p1);
                }
            }
        }
        // The flute uses 48 steps over t·6pi, which is three turns, sitting 0.25 outside the cone
        // surface. Each strip spans 0.2 rad of angle.
        for (int i = 0; i < 48; i++) {
            float t = i / 48F, nt = (i + 1) / 48F, a = t * 3.1415927F * 6, b = nt * 3.1415927F * 6;
            float r = radius * (1 - t) + .25F, nr = radius * (1 - nt) + .25F;
            mesh.surface(STEEL, new Vector3f(t * length, WingKinematics.cos(a) * r, WingKinematics.sin(a) * r),
                new Vector3f(nt * length, WingKinematics.cos(b) * nr, WingKinematics.sin(b) * nr),
                new Vector3f(nt * length, WingKinematics.cos(b + .2F) * nr, WingKinematics.sin(b + .2F) * nr),
                new Vector3f(t * length, WingKinematics.cos(a + .2F) * r, WingKinematics.sin(a + .2F) * r));
        }
    }

    /**
     * Body plate with a jointed rack that carries five staggered feathers, each built as a closed
     * conveyor belt.
     */
    private static AgeWingModels.Node conveyor() {
        AgeWingModels.Node root = new AgeWingModels.Node();
        outlined(root.mesh, STONE, 1.4F, 0, 0, 8, -7, 16, -8, 20, 1, 13, 11, 2, 12);
        WingModels.poly(root.mesh, RUBBER, -.8F, .45F, 2, 1, 10, -4, 15, -4, 15, 4, 8, 9);
        WingModels.beam(root.mesh, 0, 0, 12, -5, 2, IRON, -1.2F);
        bearings(root.mesh, 12, -5, 2);
        AgeWingModels.Node rack = followingElbow(root, 12, -5, .12F, .8F);
        WingModels.beam(rack.mesh, 0, 0, 25, -7, 2.4F, STONE, .3F);
        WingModels.poly(rack.mesh, IRON, -.65F, .5F, 0, 0, 24, -8, 26, -4, 3, 5);
        for (int i = 0; i < 5; i++) {
            int index = i;
            AgeWingModels.Node feather = rack.add(new AgeWingModels.Node());
            feather.transform = (s, p) -> {
                // Later feathers stage later, sit further along and lower, and stack 0.35 deeper
                // each.
                float a = AgeWingMotion.stage(p.open(), .14F + index * .05F);
                s.translate((2 + index * 5.1F) / 16F, -index * 1.4F / 16F,
                    index * .35F / 16F);
                // Roll goes from 1.2 when folded to 0.9 - 0.06·index when open. The fan factor
                // (index·0.1 - 0.2) is zero for the middle feather and turns the others in
                // opposite directions.
                s.mulPose(Axis.ZP.rotation(WingKinematics.lerp(a, 1.2F, .9F - index * .06F)
                    + p.fan() * (index * .1F - .2F)));
                s.mulPose(Axis.YP.rotation(-.12F * (1 - a)
                    + WingKinematics.sin(p.phase() - .7F - index * .3F) * .06F * a));
            };
            // Belts shorten by 0.6 and run faster by 0.18 per feather, and each has a filled
            // centre.
            closedBelt(feather, 18 - index * .6F, 2.65F, 4.2F + index * .18F, false);
        }
        return root;
    }

    /**
     * Stone body with an emerald, a fore wing and a hind wing on their own animated nodes, and a
     * rear tube linking the body to the moving hind root.
     */
    private static AgeWingModels.Node dragonfly() {
        AgeWingModels.Node root = new AgeWingModels.Node();
        outlined(root.mesh, STONE, 1.5F, 0, -3, 4, -10, 8, -9, 10, -2, 10, 10, 6, 14, 2, 10);
        WingModels.beam(root.mesh, 1, -1, 5, -9, 1.3F, IRON, -1);
        WingModels.beam(root.mesh, 1, 4, 5, 10, 1.3F, IRON, -1);
        WingModels.rod(root.mesh, 1, -1, 0, 4, -9, 0, .8F, IRON);
        // The rear support tube is stretched each frame from the body to the
        // moving hind wing root, so it stays connected while the wings unfold.
        AgeWingModels.Node rearSupport = root.add(new AgeWingModels.Node());
        rearSupport.transform = (s, p) -> {
            float a = AgeWingMotion.stage(p.open(), .22F);
            Vector3f start = new Vector3f(1, 4, 0);
            // The end point uses the same expression as the hind wing's translation below, so the
            // two must be changed together. end.y is always 10 against start.y of 4, so delta is
            // never zero.
            Vector3f end = new Vector3f(4 + 4 * (1 - a), 10, 7 * a);
            // JOML's sub changes end in place and returns it. normalize likewise changes delta, so
            // the length has to be read before that call.
            Vector3f delta = end.sub(start);
            float length = delta.length();
            s.translate(start.x / 16, start.y / 16, start.z / 16);
            // Turns +Y onto the tube direction and then stretches Y by the length, which turns the
            // unit rod from (0,0,0) to (0,1,0) into a full-length tube.
            s.mulPose(new Quaternionf().rotationTo(
                new Vector3f(0, 1, 0), delta.normalize()));
            s.scale(1, length, 1);
        };
        WingModels.rod(rearSupport.mesh, 0, 0, 0, 0, 1, 0, .8F, IRON);
        emeraldBlock(root.mesh, 1.8F, 3.3F, EMERALD);
        for (int i = 0; i < 2; i++) {
            boolean upper = i == 0;
            AgeWingModels.Node wing = root.add(new AgeWingModels.Node());
            wing.tag = upper ? "fore" : "hind";
            wing.transform = (s, p) -> {
                // The hind wing stages later (0.22 against 0.10) and lags by 1.55 rad of phase.
                // Its root slides from x = 8 to 4 and out to z = 7 as a goes to 1.
                float a = AgeWingMotion.stage(p.open(), upper ? .10F : .22F);
                float phase = p.phase() - (upper ? 0 : 1.55F);
                s.translate((upper ? 4 : 4 + 4 * (1 - a)) / 16D,
                    (upper ? -9 : 10) / 16D, (upper ? 0 : 7 * a) / 16D);
                s.mulPose(Axis.ZP.rotation((upper ? -.1F : .1F)
                    + WingKinematics.sin(phase) * .018F * a));
                s.mulPose(Axis.YP.rotation(.06F * (1 - a) + (-.17F + WingKinematics.sin(phase) * .42F) * a));
                s.mulPose(Axis.XP.rotation(WingKinematics.cos(phase) * .16F * a));
            };
            float[] outline = upper
                ? new float[] {0, 0, 9, -4, 28, -6, 39, -3, 37, 1, 18, 3, 5, 2}
                : new float[] {0, 0, 9, -2, 24, -1, 35, 5, 28, 10, 13, 8, 3, 4};
            outlined(wing.mesh, upper ? 0xFF76A95C : 0xFF587D4C, .45F, outline);
            WingModels.poly(wing.mesh, upper ? 0xFF90BD70 : 0xFF709E5D, -.55F, .12F,
                2, 0, 11, upper ? -2 : 0, 29, upper ? -3 : 5, 18, upper ? 1 : 5);
            WingModels.beam(wing.mesh, 0, 0, upper ? 37 : 32, upper ? -2 : 5,
                .6F, IRON, -.8F);
            // Five vein pairs spaced 5.1 apart. Each pair has an emerald vein and a shorter steel
            // vein that bend toward the outer edge of that wing.
            for (int vein = 1; vein < 6; vein++) {
                float x = vein * 5.1F;
                WingModels.beam(wing.mesh, x, upper ? -1 : 2, x + 4, upper ? -4.2F : 5.4F, .23F, EMERALD, -.85F);
                WingModels.beam(wing.mesh, x, upper ? -1 : 2, x + 2, upper ? 1.8F : 7.8F, .20F, STEEL, -.85F);
            }
            bearings(wing.mesh, .5F, 0, 1.6F);
            // A small mint gem on a pivot near each wing tip.
            emeraldBlock(pivot(wing, upper ? 30 : 27, upper ? -2 : 5, -.8F).mesh, 1, 1.2F, MINT);
        }
        return root;
    }

    /**
     * Like the kelp sail, but with five chained sections from six columns. Each has a dark back
     * panel, a coloured inset and a lighter upper band, and the stone mount is drawn last.
     */
    private static AgeWingModels.Node manta() {
        AgeWingModels.Node root = new AgeWingModels.Node();
        float[] x = {0, 9, 18, 27, 35, 42};
        float[] top = {-1, -10, -14, -13, -9, -2};
        float[] bottom = {12, 22, 20, 14, 7, -.5F};
        AgeWingModels.Node section = root;
        for (int i = 0; i < x.length - 1; i++) {
            int index = i;
            float width = x[i + 1] - x[i];
            if (i > 0) {
                section = section.add(new AgeWingModels.Node());
                float step = x[i] - x[i - 1];
                section.transform = (s, p) -> {
                    // The phase lags 0.7 per section with an amplitude of 0.17, which gives a
                    // deeper wave than the kelp sail.
                    float a = AgeWingMotion.stage(p.open(), .08F + index * .055F);
                    s.translate(step / 16F, 0, 0);
                    s.mulPose(Axis.YP.rotation(.04F * (1 - a)
                        + WingKinematics.sin(p.phase() - index * .7F) * .17F * a));
                };
            }
            int color = i % 2 == 0 ? 0xFF42645B : 0xFF4E7565;
            WingModels.poly(section.mesh, DARK, 0, .65F, 0, top[i], width, top[i + 1], width, bottom[i + 1], 0, bottom[i]);
            // The coloured panel covers 4% to 96% of each column's height, leaving a dark edge
            // above and below.
            WingModels.poly(section.mesh, color, -.4F, .22F, 0,
                WingKinematics.lerp(.04F, top[i], bottom[i]), width,
                WingKinematics.lerp(.04F, top[i + 1], bottom[i + 1]), width,
                WingKinematics.lerp(.96F, top[i + 1], bottom[i + 1]), 0,
                WingKinematics.lerp(.96F, top[i], bottom[i]));
            // A lighter band over 8% to 40% of the height, using shade factor 1.09.
            WingModels.poly(section.mesh, WingModels.shade(color, 1.09F), -.65F, .12F, 0,
                WingKinematics.lerp(.08F, top[i], bottom[i]), width,
                WingKinematics.lerp(.08F, top[i + 1], bottom[i + 1]), width,
                WingKinematics.lerp(.40F, top[i + 1], bottom[i + 1]), 0,
                WingKinematics.lerp(.40F, top[i], bottom[i]));
            WingModels.beam(section.mesh, 0, top[i], width, top[i + 1], .8F, STONE, -.9F);
            WingModels.beam(section.mesh, 0, top[i], 0, bottom[i], .35F, IRON, -.8F);
            // Three steel ribs at quarter heights follow the taper of each section.
            for (int j = 1; j < 4; j++) WingModels.beam(section.mesh, 0,
                WingKinematics.lerp(j / 4F, top[i], bottom[i]), width,
                WingKinematics.lerp(j / 4F, top[i + 1], bottom[i + 1]), .14F, STEEL, -.85F);
        }
        outlined(root.mesh, STONE, 1.1F, 0, -2, 4, -5, 8, -4, 10, 2, 7, 10, 2, 13, 0, 9);
        // Three dark grille bars on the mount, each rising 1 over its length and spaced 2 apart.
        for (int i = 0; i < 3; i++) WingModels.beam(root.mesh, 2, 1 + i * 2, 7, 2 + i * 2, .6F, DARK, -1.1F);
        return root;
    }
}
