/*
 * Builds the node trees for the primitive wing types and picks one through create, which throws
 * IllegalArgumentException for any type without a case here. Each builder fills a root Node's mesh
 * with rods, beams, polygons, discs and glows in 1/16 units, then adds child nodes at fixed
 * offsets. The geometry is built once. Each child's transform lambda runs later against a pose
 * object, reading open, phase, elbow angles and fan to translate and rotate the child. The helpers
 * pivot, limb, twigFork, goldLeaf, timberSurface and shield build the repeated pieces, so a
 * builder is mostly a list of calls to them with different numbers.
 */
package com.raldaro.adwings.client;

import com.raldaro.adwings.AgeWingMotion;
import com.raldaro.adwings.WingKinematics;
import com.raldaro.adwings.WingType;
import com.mojang.math.Axis;

/** Hand-built primitive models: one node hierarchy per primitive wing type. */
final class PrimitiveWingModels {
    private PrimitiveWingModels() {}

    /**
     * Ten wing types have cases here; any other value reaches the default branch and fails instead
     * of returning an empty model.
     */
    static AgeWingModels.Node create(WingType type) {
        return switch (type) {
            case BRANCHBOUND -> branchbound();
            case GILDED_CANOPY -> canopy();
            case REDSTONE_MONOLITHS -> monoliths();
            case IRON_RAVEN -> raven();
            case GOLDEN_SUNBURST -> sunburst();
            case TIMBER_GLIDER -> glider();
            case REDSTONE_LATTICE -> lattice();
            case STONE_SENTINEL -> sentinel();
            case GOLDEN_PINIONS -> pinions();
            case WOODLAND_RELIC -> relic();
            default -> throw new IllegalArgumentException("Not Primitive: " + type);
        };
    }

    /** Child node at (x, y, z) in 1/16 units that unfolds with the wing and follows the elbow motion. */
    private static AgeWingModels.Node pivot(AgeWingModels.Node parent, float x, float y, float z,
            float foldYaw, float foldZ, float lag, float strength) {
        AgeWingModels.Node n = parent.add(new AgeWingModels.Node());
        // a blends folded and open poses: at a = 0 only the fold terms act, and at a = 1 only the
        // elbow terms scaled by strength plus a small flap. foldYaw contributes only its
        // magnitude, scaled by 0.15 and capped at 0.12, so -0.8 gives 0.12 and -0.6 gives 0.09.
        n.transform = (s, p) -> {
            float a = AgeWingMotion.stage(p.open(), 0.12F);
            s.translate(x / 16F, y / 16F, z / 16F);
            float foldedSweep = Math.min(0.12F, Math.abs(foldYaw) * 0.15F);
            s.mulPose(Axis.YP.rotation((1.0F - a) * foldedSweep + p.elbowYaw() * strength * a));
            s.mulPose(Axis.ZP.rotation((1.0F - a) * foldZ
                    + p.elbowLift() * strength * a
                    + WingKinematics.sin(p.phase() - lag) * strength * 0.035F * a));
            s.mulPose(Axis.XP.rotation(p.elbowPitch() * strength * a));
        };
        return n;
    }

    /**
     * Draws a rod in the parent's mesh from its origin to (x, y) and returns a new child sitting
     * at the rod's end, so the next segment can be chained from the returned node.
     */
    private static AgeWingModels.Node limb(AgeWingModels.Node parent, float x, float y, float radius, int color, float lag) {
        WingModels.rod(parent.mesh, 0, 0, 0, x, y, 0, radius, color);
        // Thin highlight rod running along the underside of the segment.
        WingModels.rod(parent.mesh, 0.1F, -radius * 0.65F, -radius * 0.75F, x, y - radius * 0.3F, -radius * 0.55F,
                radius * 0.13F, 0xFFB58B59);
        AgeWingModels.Node end = parent.add(new AgeWingModels.Node());
        end.transform = (s, p) -> {
            s.translate(x / 16F, y / 16F, 0);
            // Sway grows with the open value and is zero when fully folded; the yaw wobble uses an
            // extra 0.6 of lag so the two rotations do not peak together.
            s.mulPose(Axis.ZP.rotation(WingKinematics.sin(p.phase() - lag) * 0.055F * p.open()));
            s.mulPose(Axis.YP.rotation((1.0F - AgeWingMotion.stage(p.open(), 0.18F)) * 0.045F
                    + WingKinematics.sin(p.phase() - lag - 0.6F) * 0.035F * p.open()));
        };
        return end;
    }

    /**
     * Builds a twig with two sub-twigs at its tip, plus a side twig starting 55% of the way along
     * it. Each level adds lag (0.5, 0.8, 1.0) so the smaller twigs trail the main one.
     */
    private static void twigFork(AgeWingModels.Node parent, float x, float y, float radius, float lag) {
        AgeWingModels.Node tip = limb(parent, x, y, radius, 0xFF785138, lag);
        limb(tip, 4.0F, -4.0F, radius * 0.42F, 0xFF463329, lag + 0.5F);
        limb(tip, 5.0F, 2.0F, radius * 0.38F, 0xFFB58B59, lag + 0.8F);
        AgeWingModels.Node fork = parent.add(new AgeWingModels.Node());
        // For x = 8, y = 4 the side twig starts at (4.4, 2.2) in 1/16 units; its own direction
        // follows the sign of y, pointing down for negative y and up otherwise.
        fork.transform = (s, p) -> s.translate(x * 0.55 / 16F, y * 0.55 / 16F, 0);
        limb(fork, -1.5F, y < 0 ? -5.0F : 5.0F, radius * 0.38F, 0xFF463329, lag + 1.0F);
    }

    private static AgeWingModels.Node branchbound() {
        AgeWingModels.Node root = new AgeWingModels.Node();
        AgeWingModels.Node elbow = limb(root, 12, -5, 2.15F, 0xFF463329, 0.25F);
        // Replaces the sway transform that limb set, so this node follows the elbow parameters
        // instead. The translation 0.75, -0.3125 equals (12, -5) / 16, the end of the rod drawn
        // just above.
        elbow.transform = (s, p) -> {
            s.translate(0.75, -0.3125, 0);
            s.mulPose(Axis.YP.rotation((1.0F - AgeWingMotion.stage(p.open(), 0.1F)) * 0.1F + p.elbowYaw() * 0.8F));
            s.mulPose(Axis.ZP.rotation(p.elbowLift() * 0.7F));
        };

        // Upper boughs and their forks.
        AgeWingModels.Node crown = limb(elbow, 12, -5, 1.55F, 0xFF785138, 0.6F);
        AgeWingModels.Node tip = limb(crown, 9, -3, 0.95F, 0xFF463329, 0.9F);
        twigFork(tip, 5, -6, 0.5F, 1.1F); twigFork(tip, 6, 4, 0.5F, 1.4F);
        twigFork(crown, 6, -12, 0.9F, 0.7F); twigFork(crown, 8, 12, 0.85F, 1.1F);
        twigFork(elbow, 7, -13, 1.1F, 0.6F);

        AgeWingModels.Node low = limb(elbow, 8, 8, 1.2F, 0xFF785138, 0.9F);
        twigFork(low, 8, 4, 0.85F, 1.3F); twigFork(low, 2, 10, 0.75F, 1.5F);
        // This limb hangs from root rather than elbow, so it does not follow the elbow motion.
        AgeWingModels.Node inner = limb(root, 7, 7, 1.3F, 0xFF463329, 0.5F);
        twigFork(inner, 5, 10, 0.8F, 1.3F); twigFork(inner, 10, 3, 0.8F, 1.1F);
        return root;
    }

    private static void goldLeaf(AgeWingModels.Node parent, float x, float y, float angle, float length,
            float width, int color, float lag) {
        // The stem beam is skipped when the offset is 0.1 units or less, as for the leaves placed
        // at (0, 0).
        if (x * x + y * y > 0.01F) WingModels.beam(parent.mesh, 0, 0, x, y, 0.55F, 0xFF785138, 0.1F);
        AgeWingModels.Node n = parent.add(new AgeWingModels.Node());
        n.transform = (s, p) -> {
            float a = AgeWingMotion.stage(p.open(), 0.2F);
            s.translate(x / 16F, y / 16F, 0.04F);
            // The leaf angle moves between -1.35 when folded and the given angle as a reaches 1,
            // with a small phase sway on top that also scales with a.
            s.mulPose(Axis.ZP.rotation(WingKinematics.lerp(a, -1.35F, angle) + WingKinematics.sin(p.phase() - lag) * 0.07F * a));
            s.mulPose(Axis.YP.rotation((1.0F - a) * 0.08F + p.fan() * 0.3F));
        };
        // Shaded back layer, coloured front layer, then a light central vein with side veins.
        WingModels.poly(n.mesh, WingModels.shade(color, 0.7F),
                0, 0.65F, 0,
                0, -width * 0.45F, length * 0.28F,
                -width * 0.5F, length * 0.6F, 0,
                length, width * 0.5F, length * 0.6F,
                width * 0.45F, length * 0.28F);
        WingModels.poly(n.mesh, color,
                -0.25F, 0.15F, 0,
                0.30F, -width * 0.35F, length * 0.30F,
                -width * 0.38F, length * 0.58F, 0,
                length - 0.8F,
                width * 0.38F, length * 0.58F,
                width * 0.35F, length * 0.30F);
        WingModels.beam(n.mesh, 0, 0.4F, 0, length - 1.0F, 0.3F, 0xFFFFDE87, -0.5F);
        // Three side-vein pairs start at 0.35, 0.5 and 0.65 of the length; for a length of 20 that
        // is 7, 10 and 13.
        for (int i = 1; i < 4; i++) {
            float yy = length * (0.2F + i * 0.15F);
            WingModels.beam(n.mesh, 0, yy, -width * 0.31F, yy + 1.2F, 0.17F, 0xFFFFDE87, -0.48F);
            WingModels.beam(n.mesh, 0, yy, width * 0.31F, yy + 1.2F, 0.17F, 0xFFFFDE87, -0.48F);
        }
    }

    private static AgeWingModels.Node canopy() {
        AgeWingModels.Node root = new AgeWingModels.Node();
        AgeWingModels.Node trunk = limb(root, 11, -4, 1.6F, 0xFF785138, 0.3F);
        AgeWingModels.Node outer = limb(trunk, 13, -3, 1.15F, 0xFF463329, 0.7F);
        limb(outer, 7, 1, 0.7F, 0xFF785138, 1.2F);
        // Golden leaves spread along the root, trunk and outer branch.
        goldLeaf(root, 3, 2, -0.25F, 18, 10, 0xFFE8B65A, 1.1F);
        goldLeaf(trunk, 0, 0, -2.55F, 17, 12, 0xFFFFDE87, 0.5F);
        goldLeaf(trunk, 5, -1, -1.8F, 20, 13, 0xFFE8B65A, 0.8F);
        goldLeaf(trunk, 3, 1, -0.65F, 22, 12, 0xFFFFDE87, 1.2F);
        goldLeaf(outer, 0, 0, -2.25F, 15, 11, 0xFFFFDE87, 1.0F);
        goldLeaf(outer, 5, 0, -1.1F, 14, 11, 0xFFE8B65A, 1.5F);
        goldLeaf(outer, 0, 2, -0.25F, 17, 11, 0xFFE8B65A, 1.8F);
        return root;
    }

    private static AgeWingModels.Node monoliths() {
        AgeWingModels.Node root = new AgeWingModels.Node();
        WingModels.poly(root.mesh, 0xFF737C79, 0,2,0, -3,6,-6, 9,-1,7, 7,1,8);
        WingModels.disc(root.mesh, 3,1,1.7F,0xFF26343C,-0.5F);
        AgeWingModels.glow(root.mesh, 2,0,5,3,0xFFE74B36);
        // Each row is {x, y, width, height} for one slab.
        float[][] forms = {{6,1,7,19},{15,-10,9,25},{27,-17,7,23}};
        for (int i = 0; i < forms.length; i++) {
            final float[] f = forms[i]; final int index = i;
            AgeWingModels.Node slab = root.add(new AgeWingModels.Node());
            slab.transform = (s, p) -> {
                // Each later slab uses a larger stage argument (0.10, 0.22, 0.34), so the outer
                // slabs unfold after the inner ones.
                float a = AgeWingMotion.stage(p.open(), 0.10F + index * 0.12F);
                // The x offset grows from 30% to 100% of the open value, so the third slab moves
                // from 8.1 to 27 units out; the y offset and bob scale fully with a.
                s.translate(f[0] * (0.3F + 0.7F * a) / 16F,
                        (f[1] * a + WingKinematics.sin(p.phase() - index * 0.9F) * 1.25F * a) / 16F,
                        (2 + index * 0.6F) / 16F);
                s.mulPose(Axis.YP.rotation((1.0F - a) * 0.08F));
                // Tilts the first slab by +0.08, leaves the middle one level and tilts the last by
                // -0.08.
                s.mulPose(Axis.ZP.rotation((index - 1) * -0.08F));
            };
            float w=f[2], h=f[3];
            WingModels.poly(slab.mesh, index%2==0?0xFF737C79:0xFFA0A8A0, 0,2.8F,0, 0,w*0.8F,-4, w,1,w*0.8F,h, w*0.3F,h+2,-1, h-3);
            WingModels.poly(slab.mesh, WingModels.shade(0xFFA0A8A0,0.75F), -0.35F,0.25F,0.8F, 1,w*0.6F,-1, w*0.7F,h-2, 1.1F,h);
            WingModels.poly(slab.mesh, WingModels.shade(0xFFA0A8A0,0.75F), 2.95F,0.15F,0.8F, 1,w*0.6F,-1, w*0.7F,h-2, 1.1F,h);
            // Embedded mineral vein: a visible ore path with a dark core on both faces.
            AgeWingModels.glow(slab.mesh, w*0.42F,0, w*0.65F,6, 0xFFE74B36);
            AgeWingModels.glow(slab.mesh, w*0.65F,6, w*0.30F,11, 0xFFE74B36);
            AgeWingModels.glow(slab.mesh, w*0.30F,11, w*0.50F,h-1, 0xFFE74B36);
            WingModels.poly(slab.mesh, 0xFF26343C, -0.40F,0.15F,1.0F, h*0.5F,w*0.45F,h*0.46F, w*0.65F,h*0.5F, w*0.45F,h*0.54F);
            WingModels.poly(slab.mesh, 0xFF26343C, 3.12F,0.10F,1.0F, h*0.5F,w*0.45F,h*0.46F, w*0.65F,h*0.5F, w*0.45F,h*0.54F);
            // The same vein path drawn again as an emissive filament.
            slab.mesh.emissive = true;
            WingModels.beam(slab.mesh, w*0.42F,0, w*0.65F,6, 0.25F, 0xFFE74B36, 3.35F);
            WingModels.beam(slab.mesh, w*0.65F,6, w*0.30F,11, 0.25F, 0xFFE74B36, 3.35F);
            WingModels.beam(slab.mesh, w*0.30F,11, w*0.50F,h-1, 0.25F, 0xFFE74B36, 3.35F);
            slab.mesh.emissive = false;
        }
        return root;
    }

    private static AgeWingModels.Node raven() {
        AgeWingModels.Node root = new AgeWingModels.Node();
        int black = 0xFF34424A, edge = 0xFF95A8AE;
        WingModels.poly(root.mesh, black, 0,1,0, 0,7,-7, 13,-6,14, 6,5,11, 0,6);
        WingModels.beam(root.mesh, 0,0,12,-5,1.65F,0xFF6D7B83,-0.5F);
        for (int i=0;i<5;i++) WingModels.plume(root.mesh,i*2.3F,-i*0.6F,11,4.4F,-0.2F,i%2==0?0xFF6D7B83:black,-0.7F);
        // The outer section's pivot sits at (12, -5), the end of the root's main beam, with a 0.9
        // elbow strength so it follows the elbow almost fully.
        AgeWingModels.Node outer = pivot(root, 12,-5, 0.3F, -0.8F, 0.3F, 0.6F, 0.9F);
        WingModels.poly(outer.mesh, black, 0,0.8F,0, 0,14,-6, 26,-4,29,0, 23,8,7,11, 0,7);
        WingModels.beam(outer.mesh, 0,0,24,-4,1.3F,0xFF6D7B83,-0.55F);
        // Nine feathers step 2.6 units out and 0.35 down each, with a slight depth offset per
        // feather.
        for (int i=0;i<9;i++){ AgeWingModels.Node f=outer.add(new AgeWingModels.Node()); float x=3+i*2.6F,y=2-i*0.35F; final int j=i;
            // Outer feathers start more swept back (-0.3 - 0.055j) and respond more to fan (0.25 +
            // 0.025j), so the wing spreads like a hand when fanned.
            f.transform=(s,p)->{s.translate(x/16,y/16,j*0.055F/16);s.mulPose(Axis.ZP.rotation(-0.3F-j*0.055F+p.fan()*(0.25F+j*0.025F)));s.mulPose(Axis.YP.rotation(p.elbowPitch()*0.5F));};
            // Feather length peaks at the middle one: i = 4 gives 19, while i = 0 and i = 8 give
            // 14.2.
            WingModels.plume(f.mesh,0,0,19-Math.abs(i-4)*1.2F,4,0,j%2==0?black:0xFF6D7B83,0); WingModels.beam(f.mesh,0,1,0,14,0.25F,edge,-0.45F);}
        for(int i=0;i<4;i++) WingModels.disc(root.mesh,3+i*2.5F,-i*0.7F,0.45F,edge,-1);
        return root;
    }

    private static AgeWingModels.Node sunburst() {
        AgeWingModels.Node root=new AgeWingModels.Node();
        WingModels.disc(root.mesh,3,0,3.2F,0xFF737C79,0);WingModels.disc(root.mesh,3,0,2.3F,0xFFE8B65A,-0.7F);WingModels.disc(root.mesh,3,0,1.3F,0xFFFFDE87,-1);
        // Thirteen rays spread from -2.55 to about -0.41 radians in steps of 0.178, each unfolding
        // a little later than the previous one.
        for(int i=0;i<13;i++){AgeWingModels.Node r=root.add(new AgeWingModels.Node());float angle=-2.55F+i*0.178F;final int j=i;
            // The 0.1875 offset is 3/16, the x of the hub discs, so every ray pivots on the hub's
            // centre.
            r.transform=(s,p)->{float a=AgeWingMotion.stage(p.open(),0.08F+j*0.025F);s.translate(0.1875,0,j*0.08F/16);s.mulPose(Axis.ZP.rotation(WingKinematics.lerp(a,-1.55F,angle)+WingKinematics.sin(p.phase()-j*0.2F)*0.035F*a));};
            // Ray length is 31 at the middle ray and drops by 1.25 per step, to 23.5 at the ends.
            float length=31-Math.abs(i-6)*1.25F; WingModels.poly(r.mesh,j%2==0?0xFFE8B65A:0xFFFFDE87,0,0.75F,0,0,2.1F,7,1.4F,length-5,0,length,-1.4F,length-5,-2.1F,7); WingModels.beam(r.mesh,0,2,0,length-4,0.27F,0xFFF4EBDD,-0.35F);}
        return root;
    }

    /**
     * Draws a tapered plank panel: taper lowers the top edge and raises the bottom edge toward the
     * tip, and six slats sample that taper at their midpoints.
     */
    private static void timberSurface(AgeWingModels.Node n, float length, float chord, float taper) {
        WingModels.poly(n.mesh,0xFF463329,0,1.1F,0, -3,length,-3+taper, length,chord-taper, 0,chord);
        // For the glider's outer panel (length 28, taper 4) each slat is about 4.47 wide and the
        // first slat's top is about -2.17.
        for(int i=0;i<6;i++){float x=length*i/6F,w=length/6F-0.2F,top=-2.5F+taper*(i+0.5F)/6F,bot=chord-0.5F-taper*(i+0.5F)/6F;
            WingModels.poly(n.mesh,i%2==0?0xFF785138:0xFFB58B59,-0.35F,0.3F,x+0.15F,top,x+w,top,x+w,bot,x+0.15F,bot);
            WingModels.poly(n.mesh,i%2==0?0xFF785138:0xFFB58B59,1.25F,0.15F,x+0.15F,top,x+w,top,x+w,bot,x+0.15F,bot);
            WingModels.beam(n.mesh,x+0.80F,top + 1.0F,x+0.80F,bot - 1.0F,0.15F,0xFF463329,-0.65F);
            WingModels.beam(n.mesh,x+0.80F,top + 1.0F,x+0.80F,bot - 1.0F,0.15F,0xFF463329,1.55F);}
        // The three edge beams are drawn again below with a different last argument so the same
        // frame appears on the other face.
        WingModels.beam(n.mesh, 0,-2.5F,length,-2.5F+taper,1.0F,0xFF6D7B83,-0.7F);
        WingModels.beam(n.mesh, 0,chord-0.3F,length,chord-0.3F-taper,0.7F,0xFF463329,-0.65F);
        WingModels.beam(n.mesh, 1,chord-1,length-1,-1+taper,0.55F,0xFF6D7B83,-0.8F);
        WingModels.beam(n.mesh, 0,-2.5F,length,-2.5F+taper,1.0F,0xFF6D7B83,1.75F);
        WingModels.beam(n.mesh, 0,chord-0.3F,length,chord-0.3F-taper,0.7F,0xFF463329,1.75F);
        WingModels.beam(n.mesh, 1,chord-1,length-1,-1+taper,0.55F,0xFF6D7B83,1.75F);
    }

    private static AgeWingModels.Node glider() {
        AgeWingModels.Node root=new AgeWingModels.Node();timberSurface(root,13,10,0);
        // The outer panel hangs at x = 13, the root panel's length, and a strength of only 0.15
        // keeps the elbow motion small on this rigid wing.
        AgeWingModels.Node outer=pivot(root,13,0,0,-0.95F,0,0.7F,0.15F);timberSurface(outer,28,10,4);
        AgeWingModels.Node tip=pivot(outer,24,0,-0.1F,-0.6F,0.15F,1.1F,0.12F);WingModels.poly(tip.mesh,0xFF785138,0,0.8F,0,0,5,-5,7,-2,6,7,0,6);
        for(float y:new float[]{0,7}){WingModels.disc(root.mesh,12,y,0.7F,0xFF26343C,-1);WingModels.disc(root.mesh,12,y,0.3F,0xFFB8C5C8,-1.2F);}
        return root;
    }

    private static AgeWingModels.Node lattice() {
        AgeWingModels.Node root=new AgeWingModels.Node();AgeWingModels.Node t=root.add(new AgeWingModels.Node());
        // The lattice has one moving node: its width is scaled from 22% when folded to full width
        // when open, with only a little elbow yaw.
        t.transform=(s,p)->{float a=AgeWingMotion.stage(p.open(),0.1F);s.scale(0.22F+0.78F*a,1,1);s.mulPose(Axis.YP.rotation(p.elbowYaw()*0.25F));};
        // Each diamond lists its five corners with the first repeated at the end, so the four-edge
        // loop below closes the shape.
        float[][][] dia={{{0,0},{10,-13},{20,0},{10,13},{0,0}},{{20,0},{30,-10},{40,0},{30,10},{20,0}}};
        for(float[][] d:dia){for(int i=0;i<4;i++){float[] a=d[i],b=d[i+1];WingModels.beam(t.mesh,a[0],a[1],b[0],b[1],1.2F,0xFF6D7B83,0);AgeWingModels.glow(t.mesh,a[0],a[1],b[0],b[1],0xFFE74B36);}
            // Cross braces join opposite corners: d[0] to d[2] along y = 0, and d[1] to d[3].
            WingModels.beam(t.mesh,d[0][0],0,d[2][0],0,0.75F,0xFFB8C5C8,0.6F);WingModels.beam(t.mesh,d[1][0],d[1][1],d[3][0],d[3][1],0.75F,0xFFB8C5C8,0.6F);
            for(int i=0;i<4;i++){WingModels.disc(t.mesh,d[i][0],d[i][1],1.3F,0xFF26343C,-0.5F);WingModels.disc(t.mesh,d[i][0],d[i][1],0.65F,0xFFA0A8A0,-0.8F);}}
        // Five zigzag struts sit at x = 4, 11, 18, 25 and 32, pointing alternately to y = -5 and y
        // = 5.
        for(int i=0;i<5;i++){float x=4+i*7,y=i%2==0?-5:5;WingModels.beam(t.mesh,x-3,0,x,y,0.65F,0xFF6D7B83,0.3F);WingModels.beam(t.mesh,x,y,x+3,0,0.65F,0xFF6D7B83,0.3F);}
        return root;
    }

    /**
     * Draws a dark shield shell of width w and height h with coloured plates, rim beams and a
     * glowing seam.
     */
    private static void shield(AgeWingModels.Node n,float w,float h,int color){
        WingModels.poly(n.mesh,0xFF26343C,0,1.8F,0, 0,w*0.7F,-4, w,0,w*0.85F,h*0.7F, w*0.35F,h, 0,h*0.7F);
        // Coloured face plates on both sides of the dark shell.
        WingModels.poly(n.mesh,color,-0.4F,0.6F,1.0F, 1,w*0.65F,-2.5F, w-1,0.8F, w*0.75F,h*0.68F, w*0.37F,h-1.8F, 1,h*0.66F);
        WingModels.poly(n.mesh,color,1.95F,0.18F,1.0F, 1,w*0.65F,-2.5F, w-1,0.8F, w*0.75F,h*0.68F, w*0.37F,h-1.8F, 1,h*0.66F);
        WingModels.beam(n.mesh,1,1,w*0.65F,-2.5F,0.7F,0xFF6D7B83,-1); WingModels.beam(n.mesh,w*0.65F,-2.5F,w-1,0.8F,0.7F,0xFF6D7B83,-1);
        WingModels.beam(n.mesh,1,1,w*0.65F,-2.5F,0.7F,0xFF6D7B83,2.25F); WingModels.beam(n.mesh,w*0.65F,-2.5F,w-1,0.8F,0.7F,0xFF6D7B83,2.25F);
        // Glowing seam down the shield.
        AgeWingModels.glow(n.mesh,w*0.40F,3, w*0.60F,8, 0xFFE74B36);
        AgeWingModels.glow(n.mesh,w*0.60F,8, w*0.38F,h-4, 0xFFE74B36);
        // One gem on each face.
        for (float s : new float[]{-1.1F,2.4F})
            WingModels.disc(n.mesh,w*0.40F,1.6F,0.6F,0xFFB8C5C8,s);
    }
    private static AgeWingModels.Node sentinel(){
        AgeWingModels.Node root=new AgeWingModels.Node();shield(root,13,24,0xFF737C79);
        // Each shield hangs from the previous one's pivot; the tip is smaller (10 × 19) and uses
        // more lag so it trails.
        AgeWingModels.Node outer=pivot(root,11,-3,0.4F,-0.85F,-0.1F,0.7F,0.45F);shield(outer,13,24,0xFFA0A8A0);
        AgeWingModels.Node tip=pivot(outer,11,1,0.4F,-0.65F,0.05F,1.2F,0.35F);shield(tip,10,19,0xFF737C79);
        WingModels.beam(root.mesh,1,1,12,-1,1.25F,0xFF6D7B83,-1.3F);WingModels.beam(outer.mesh,0,1,12,-1,1.1F,0xFF6D7B83,-1.3F);
        return root;
    }
    private static AgeWingModels.Node pinions(){
        AgeWingModels.Node root=new AgeWingModels.Node();WingModels.poly(root.mesh,0xFF6D7B83,0,1,0, 0,7,-10, 13,-14,14,-7, 7,5,1,8);WingModels.beam(root.mesh,0,0,12,-10,1.6F,0xFF26343C,-0.6F);
        AgeWingModels.Node outer=pivot(root,11,-9,0.5F,-0.9F,0.25F,0.7F,0.8F);WingModels.beam(outer.mesh,0,0,16,-14,1.5F,0xFF6D7B83,0);
        // Eight feathers step 2.2 out and 1.8 down along the outer bone, each slightly deeper than
        // the last.
        for(int i=0;i<8;i++){AgeWingModels.Node f=outer.add(new AgeWingModels.Node());final int j=i;float x=i*2.2F,y=-i*1.8F;
            // A folded wing adds up to 0.8 radians of sweep, which fades as the stage value rises;
            // outer feathers respond more to fan (0.3 + 0.05j).
            f.transform=(s,p)->{s.translate(x/16,y/16,j*0.09F/16);s.mulPose(Axis.ZP.rotation((1.0F - AgeWingMotion.stage(p.open(), 0.2F)) * 0.8F + p.fan()*(0.3F+j*0.05F)));s.mulPose(Axis.YP.rotation(p.elbowPitch()*0.6F));};
            // Feather length shrinks by 0.7 per feather, from 19 to 14.1.
            float len=19-j*0.7F;WingModels.poly(f.mesh,j%2==0?0xFFE8B65A:0xFFFFDE87,0,0.75F,0,0,3,-5, 9,-len,11,-len-3, 9,-5,4,8, 1,10);WingModels.beam(f.mesh,1,1,9,-len,0.3F,0xFFF4EBDD,-0.4F);}
        for(int i=0;i<4;i++)WingModels.plume(root.mesh,2+i*2,-i*1.6F,11,4,-0.55F,0xFFE8B65A,-0.8F);
        return root;
    }
    private static AgeWingModels.Node relic(){
        AgeWingModels.Node root=new AgeWingModels.Node();AgeWingModels.Node elbow=limb(root,11,-6,1.8F,0xFF463329,0.4F);AgeWingModels.Node c=limb(elbow,12,-7,1.3F,0xFF785138,0.8F);
        twigFork(c,8,-7,0.8F,1.1F);twigFork(c,8,3,0.7F,1.4F);twigFork(elbow,4,-12,0.8F,0.8F);
        // Stone slabs with bands and glowing veins, tied to the root by short branches.
        shield(root,11,20,0xFF7D826E);
        float[][] p={{2,-1,9,17},{13,-8,9,16},{24,-13,7,13}};
        // The lambda names its parameters t and ph because Java forbids a lambda parameter that
        // reuses the in-scope locals p (the slab table) and s (the node).
        for(int i=0;i<3;i++){final float[] f=p[i];final int j=i;AgeWingModels.Node s=root.add(new AgeWingModels.Node());
            // Each slab has its own phase lag (0.8 per slab) and unfolds later for higher j,
            // through the stage argument 0.18 + 0.08j.
            s.transform=(t,ph)->{t.translate(f[0]/16,f[1]/16,(1+j*0.4F)/16);t.mulPose(Axis.ZP.rotation(WingKinematics.sin(ph.phase()-j*0.8F)*0.04F*ph.open()));t.mulPose(Axis.YP.rotation((1.0F - AgeWingMotion.stage(ph.open(), 0.18F + j * 0.08F)) * 0.08F));};
            float w=f[2],h=f[3];WingModels.poly(s.mesh,j%2==0?0xFFA0A8A0:0xFF737C79,0,1.5F,0, 0,w,0, w-1,h-2,w*0.45F,h, 0,h-3);
            // Two horizontal bands across the slab.
            for(float y:new float[]{1.5F,h*0.60F})WingModels.beam(s.mesh,-0.4F,y,w+0.3F,y,0.75F,0xFF6D7B83,-0.6F);
            AgeWingModels.glow(s.mesh,2,4,5,7,0xFFE74B36);AgeWingModels.glow(s.mesh,5,7,2,h-4,0xFFE74B36);
            // The branch is drawn in root's mesh, not the slab's, so it stays still while the slab
            // sways.
            WingModels.beam(root.mesh,f[0],f[1],f[0]+w*0.5F,f[1]-2,1,0xFF785138,0.5F);}
        return root;
    }
}
