/*
 * Builds the geometry for ten wing types once, at construction, as extruded 2D polygons, rods and
 * double pyramids stored in Mesh face lists. Each frame it samples a WingKinematics pose and walks
 * a PoseStack: mount rod, root transform, inner bone meshes and parts, elbow transform, then outer
 * bone meshes and parts, with the second side produced by mirroring x. Types with ordinal 10 and
 * above go to AgeWingModels instead. Mesh vertices are kept in model units (1/16 block) and
 * divided by 16 only when emitted. The same traversal can feed a visitor with transformed points
 * instead of a VertexConsumer, and per-part motion and membrane flex are applied at draw time so
 * stored meshes never change.
 */
package com.raldaro.adwings.client;

import com.raldaro.adwings.WingKinematics;
import com.raldaro.adwings.WingType;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Procedural wing geometry rendered with ordinary Minecraft quads.
 *
 * <p>Parts that animate on their own carry a motion role; everything else follows the inner or
 * outer wing bone.</p>
 */
public final class WingModels {
    /** Plain white sheet; all colour comes from the vertex colours. */
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/misc/white.png");

    /** Wing root attachment point, in model units (1/16 block). */
    private static final float ROOT_X = 8.7f;
    private static final float ROOT_Y = 3.0f;
    /**
     * ROOT_Z is the root depth at scale 1; renderRig pushes it out by 2.5 units per unit of scale
     * above 1, and the mount rod built by mount() is stretched to match.
     */
    private static final float ROOT_Z = 6.5f;

    /**
     * Holds entries only for ordinals below 10, so an age type looked up here gives null; every
     * render and visit path checks the ordinal before using this map.
     */
    private final EnumMap<WingType, Design> designs = new EnumMap<>(WingType.class);
    /** The age types, ordinal 10 and up, are drawn by their own rigs. */
    private final AgeWingModels ages = new AgeWingModels();

    /**
     * Builds every design eagerly. A low-ordinal type that create() has no case for leaves its
     * lists empty, and mount() then throws IllegalArgumentException, so such a type fails here
     * rather than at draw time.
     */
    public WingModels() {
        for (WingType wing : WingType.values()) {
            if (wing.ordinal() < 10) designs.put(wing, create(wing));
        }
    }

    public void render(PoseStack stack, MultiBufferSource buffers, int light, WingViews.View view, float partial) {
        render(stack, buffers, light, view, partial, 1.0f);
    }

    /** {@code scale} enlarges the wings; above 1 it also pushes the roots further out. */
    public void render(PoseStack stack, MultiBufferSource buffers, int light, WingViews.View view, float partial,
                       float scale) {
        // Fold, phase, opacity, movement and boost are all read at the same partial tick, so every
        // animation input comes from one interpolated instant.
        render(stack, buffers, light, view.state.wingType(), view.fold(partial), view.motion.phase(partial),
                view.opacity(partial), view.motion.movement(partial), view.motion.boost(partial), scale);
    }

    public void renderTeleport(PoseStack stack, MultiBufferSource buffers, int light, WingType wing,
                               float mature, float opacity, float age) {
        renderTeleport(stack, buffers, light, wing, mature, opacity, age, 1.0f);
    }

    public void renderTeleport(PoseStack stack, MultiBufferSource buffers, int light, WingType wing,
                               float mature, float opacity, float age, float scale) {
        // A teleport draws a still pose: movement and boost are zero, fold is 1 - mature so an
        // immature wing is fully folded, phase advances 0.17 per age unit, and size grows from 15%
        // to 100% of scale. E.g. mature 0.5 at scale 1 gives fold 0.5 and scale 0.15 + 0.425 =
        // 0.575.
        render(stack, buffers, light, wing, 1.0f - mature, age * 0.17f, opacity, 0.0f, 0.0f, scale * (0.15f + 0.85f * mature));
    }

    private void render(PoseStack stack, MultiBufferSource buffers, int light, WingType wing,
                         float fold, float phase, float opacity, float movement, float boost, float scale) {
        // Near-zero opacity returns before any buffer is requested, so a fully faded wing costs
        // nothing.
        if (opacity <= 0.001f) return;
        // Age types never reach the designs map, which has no entry for them.
        if (wing.ordinal() >= 10) {
            ages.render(stack, buffers, light, wing, fold, phase, opacity, movement, boost, scale);
            return;
        }
        WingKinematics.Pose pose = WingKinematics.sample(wing, phase, fold, movement, boost);
        // Any fade below full opacity sends every face, opaque or not, through a single
        // translucent buffer with pass -1, so alpha scaling applies to the whole wing at once.
        if (opacity < 0.999f) {
            renderRig(stack, designs.get(wing), wing, pose, scale, light, opacity,
                    buffers.getBuffer(RenderType.entityTranslucent(TEXTURE)), -1, null);
            return;
        }

        // At full opacity opaque faces go to a cutout buffer with culling off, which also keeps
        // the x-mirrored side, whose winding is flipped by scale(-1), visible.
        VertexConsumer opaque = buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        renderRig(stack, designs.get(wing), wing, pose, scale, light, opacity, opaque, 0, null);
        // Only FAIRY is built with colours whose alpha is below 255, and pass 1 selects exactly
        // those faces, so no other type needs this second buffer.
        if (wing == WingType.FAIRY) {
            // The see-through fairy faces are drawn in a second, translucent pass.
            VertexConsumer translucent = buffers.getBuffer(RenderType.entityTranslucent(TEXTURE));
            renderRig(stack, designs.get(wing), wing, pose, scale, light, opacity, translucent, 1, null);
        }
    }

    /** Visits the transformed vertices of one pose without drawing; the mount is skipped. */
    void visitVertices(WingType wing, float phase, float fold, float movement, float boost, float scale,
                       Consumer<Vector3f> visitor) {
        if (wing.ordinal() >= 10) {
            ages.visit(wing, phase, fold, movement, boost, scale, visitor);
            return;
        }
        // A fresh identity PoseStack makes the points relative to the body origin. Light 0 and a
        // null buffer are harmless because Mesh.render writes to the visitor and skips the buffer
        // whenever a visitor is given.
        renderRig(new PoseStack(), designs.get(wing), wing, WingKinematics.sample(wing, phase, fold, movement, boost),
                scale, 0, 1.0f, null, -1, visitor);
    }

    /** Pass: {@code -1}=all, {@code 0}=opaque, {@code 1}=translucent. */
    private void renderRig(PoseStack stack, Design design, WingType type,
                         WingKinematics.Pose pose, float scale, int light, float opacity,
                         @org.jetbrains.annotations.Nullable VertexConsumer vertices, int pass,
                         @org.jetbrains.annotations.Nullable Consumer<Vector3f> visitor) {
        // Each side is drawn by mirroring the whole frame across x=0.
        for (int side : new int[] {-1, 1}) {
            // Each side gets its own push and pop, so the mirror and root transforms of the first
            // side never leak into the second.
            stack.pushPose();
            stack.scale(side, 1.0f, 1.0f);
            // E.g. scale 2 gives 6.5 + 2.5 = 9 model units; any scale at or below 1 keeps 6.5.
            float mount = ROOT_Z + Math.max(0.0f, scale - 1.0f) * 2.5f;
            // Visits skip the mount, so only wing geometry contributes points.
            if (visitor == null) {
                // The mount rod is stretched along z so it still reaches the root when the root moves out.
                stack.pushPose();
                stack.translate(0.0f, 0.0f, 3.7f / 16.0f);
                // The mount rod runs from z 3.7 to ROOT_Z 6.5, a length of 2.8, so scaling about z
                // 3.7 by (mount - 3.7) / 2.8 lands its far end on mount; the surrounding
                // translates keep the 3.7 end fixed. E.g. mount 9 gives a factor of about 1.89.
                stack.scale(1.0f, 1.0f, (mount - 3.7f) / 2.8f);
                stack.translate(0.0f, 0.0f, -3.7f / 16.0f);
                design.mount.render(stack, vertices, light, opacity, pose, pass, null);
                stack.popPose();
            }

            // The translate comes before the scale, so the root offset itself is not multiplied by
            // the wing size.
            stack.translate(ROOT_X / 16.0f, ROOT_Y / 16.0f, mount / 16.0f);
            stack.scale(scale, scale, scale);
            // Lift, yaw and pitch are applied about z, y and x in that order; rotations do not
            // commute, so reordering them changes the resulting orientation.
            stack.mulPose(Axis.ZP.rotation(pose.lift()));
            stack.mulPose(Axis.YP.rotation(pose.yaw()));
            stack.mulPose(Axis.XP.rotation(pose.pitch()));

            // Inner bone content shares the root frame: static mesh, then inner parts, trails and,
            // for MECHANICAL, the piston.
            design.inner.render(stack, vertices, light, opacity, pose, pass, visitor);
            renderParts(stack, design, false, type, pose, vertices, light, opacity, pass, visitor);
            for (Trail trail : design.trails) {
                renderTrail(stack, trail, pose, vertices, light, opacity, pass, visitor);
            }
            if (type == WingType.MECHANICAL) renderPiston(stack, pose, vertices, light, opacity, pass, visitor);

            // Elbow offset of 10 and -5 model units, already multiplied by the wing scale;
            // renderPiston repeats this transform and must stay in step with it.
            stack.translate(0.625, -0.3125, 0.0);
            stack.mulPose(Axis.YP.rotation(pose.elbowYaw()));
            stack.mulPose(Axis.ZP.rotation(pose.elbowLift()));
            stack.mulPose(Axis.XP.rotation(pose.elbowPitch()));
            // The outer mesh and outer parts inherit both the root and elbow transforms, and this
            // frame is discarded by the pop that follows.
            design.outer.render(stack, vertices, light, opacity, pose, pass, visitor);
            renderParts(stack, design, true, type, pose, vertices, light, opacity, pass, visitor);
            stack.popPose();
        }
    }

    /**
     * Scans the whole part list and draws only parts on the requested bone, so each list is walked
     * twice per side. Each part gets its own pushed frame, translated to its anchor before its
     * motion rotations.
     */
    private void renderParts(PoseStack stack, Design design, boolean outer, WingType wing,
                             WingKinematics.Pose pose, VertexConsumer vertices, int light, float opacity, int pass,
                             @org.jetbrains.annotations.Nullable Consumer<Vector3f> visitor) {
        for (Part part : design.parts) {
            if (part.outer != outer) continue;
            stack.pushPose();
            stack.translate(part.x / 16.0f, part.y / 16.0f, part.z / 16.0f);
            // Staggers each part behind the pose phase by 0.32 per index; e.g. index 3 lags by
            // 0.96.
            float lag = pose.phase() - part.index * 0.32f;
            switch (part.motion) {
                case FEATHER -> {
                    // Flutter about x and y has amplitudes 0.10 and 0.08 times pose.open(), so a
                    // closed pose has none. Z gets the static lean plus a fan share that grows
                    // with index; e.g. index 4 adds (0.35 + 0.34) = 0.69 times pose.fan().
                    stack.mulPose(Axis.XP.rotation(WingKinematics.sin(lag - 0.8f) * 0.10f * pose.open()));
                    stack.mulPose(Axis.ZP.rotation(
                            part.angle + pose.fan() * (0.35f + part.index * 0.085f)));
                    stack.mulPose(Axis.YP.rotation(WingKinematics.sin(lag - 1.2f) * 0.08f * pose.open()));
                }
                case LOWER_LOBE -> {
                    // FAIRY swings its lower lobe the opposite way and 1.5 times as far as the
                    // other lobe wings.
                    float spread = pose.fan() * (wing == WingType.FAIRY ? -1.5f : 1.0f);
                    stack.mulPose(Axis.YP.rotation(spread));
                    stack.mulPose(Axis.XP.rotation(WingKinematics.sin(pose.phase() - 0.9f) * 0.12f * pose.open()));
                    stack.mulPose(Axis.ZP.rotation(WingKinematics.sin(2.0f * pose.phase() - 0.8f) * 0.07f * pose.open()));
                }
                // Plates swing on a servo curve, staggered by their index.
                case PLATE -> {
                    // Subtracting 0.5 shifts the servo value down by half, and each plate's input
                    // lags 0.21 behind the previous one; the swing is then scaled by 0.26 and
                    // pose.open().
                    float actuator = WingKinematics.servo(pose.phase() - part.index * 0.21f) - 0.5f;
                    stack.mulPose(Axis.YP.rotation(actuator * 0.26f * pose.open()));
                    // The fan spreads plates progressively: plate 0 gets none, plate 4 gets 4 ×
                    // 0.08 = 0.32 times pose.fan().
                    stack.mulPose(Axis.ZP.rotation(part.angle + pose.fan() * part.index * 0.08f));
                }
                // Each shard floats on its own orbit, offset in phase by its index.
                case SHARD -> {
                    // Index steps of 1.13 offset each shard's orbit, so neighbouring shards are
                    // never in step.
                    float shardPhase = pose.phase() + part.index * 1.13f;
                    // Offsets are written in model units and divided by 16, and all scale with
                    // pose.open(), so shards rest on their anchor when closed; the z term has a
                    // 0.70 bias that keeps shards drifting mostly toward +z.
                    stack.translate(WingKinematics.sin(shardPhase) * 0.50f * pose.open() / 16.0f,
                            WingKinematics.cos(shardPhase) * (1.0f + part.index * 0.09f) * pose.open() / 16.0f,
                            (0.70f + WingKinematics.sin(shardPhase + 0.70f) * 0.65f) * pose.open() / 16.0f);
                    stack.mulPose(Axis.ZP.rotation(part.angle + WingKinematics.sin(shardPhase) * 0.06f * pose.open()));
                    stack.mulPose(Axis.YP.rotation(WingKinematics.sin(shardPhase - 0.5f) * 0.16f * pose.open()));
                }
                // Membrane parts get no frame motion; their movement comes only from per-vertex
                // flex inside Mesh.render.
                case MEMBRANE -> {
                }
            }
            part.mesh.render(stack, vertices, light, opacity, pose, pass, visitor);
            stack.popPose();
        }
    }

    private void renderTrail(PoseStack stack, Trail trail, WingKinematics.Pose pose,
                             VertexConsumer vertices, int light, float opacity, int pass,
                             @org.jetbrains.annotations.Nullable Consumer<Vector3f> visitor) {
        stack.pushPose();
        // The z offset is already in blocks (0.08), unlike the x and y anchor, which are converted
        // from model units.
        stack.translate(trail.x / 16.0f, trail.y / 16.0f, 0.08);
        // Rotations and the per-segment translate accumulate without a pop between segments, so
        // each segment hangs from the tip of the one before and the chain bends cumulatively.
        for (int i = 0; i < trail.segments.size(); i++) {
            // The lag grows 0.7 per trail and 0.65 per segment, so the wave runs down the chain
            // from root to tip.
            float lag = pose.phase() - trail.index * 0.7f - i * 0.65f;
            // Base droop is 0.12 and grows with movement; e.g. movement 1 doubles it to 0.24
            // before the wave term is added.
            stack.mulPose(Axis.XP.rotation(0.12f + pose.movement() * 0.12f + WingKinematics.sin(lag) * 0.075f));
            // Side sway is damped to 30% with the wing closed (open 0) and reaches full strength
            // at open 1; the 0.035 per trail index adds a fixed splay.
            stack.mulPose(Axis.ZP.rotation((WingKinematics.sin(lag - 0.5f) * 0.11f + 0.035f * trail.index)
                    * (0.30f + 0.70f * pose.open())));
            trail.segments.get(i).render(stack, vertices, light, opacity, pose, pass, visitor);
            // Moves to the segment tip, one trail length along y, where the next segment attaches.
            stack.translate(0.0f, trail.length / 16.0f, 0.0f);
        }
        stack.popPose();
    }

    /**
     * Both pistons are unit-length rods along +y; renderPiston stretches them to the stroke
     * length, the case to 56% of it.
     */
    private static final Mesh PISTON_ROD = piston(0.32f, 0xFFCBD1CE);
    private static final Mesh PISTON_CASE = piston(0.72f, 0xFF384957);

    private static Mesh piston(float radius, int color) {
        Mesh mesh = new Mesh();
        rod(mesh, 0, 0, 0, 0, 1, 0, radius, color);
        return mesh;
    }

    /** Piston from the inner wing to a point on the outer bone, following the elbow joint. */
    private void renderPiston(PoseStack stack, WingKinematics.Pose pose, VertexConsumer vertices,
                              int light, float opacity, int pass,
                              @org.jetbrains.annotations.Nullable Consumer<Vector3f> visitor) {
        Matrix4f hinge = new Matrix4f()
                .translate(10.0f, -5.0f, 0.0f)
                .rotateY(pose.elbowYaw())
                .rotateZ(pose.elbowLift())
                .rotateX(pose.elbowPitch());
        // The hinge repeats renderRig's elbow transform in model units: (10, -5) equals the
        // 0.625/-0.3125 block offset, with the same Y, Z, X order. If either place changes,
        // the piston end drifts off the outer bone. The stack is already scaled by the wing scale,
        // so this math runs unscaled.
        Vector3f end = new Vector3f(6.0f, 0.0f, 1.8f).mulPosition(hinge);
        Vector3f start = new Vector3f(3.0f, 2.0f, 1.8f);
        Vector3f delta = new Vector3f(end).sub(start);
        // Read the stroke length before normalize() below: normalize() rewrites delta in place,
        // so reading its length afterwards would always give 1.
        float stroke = delta.length();

        stack.pushPose();
        stack.translate(start.x / 16.0f, start.y / 16.0f, start.z / 16.0f);
        // rotationTo turns the piston's +y axis onto the unit direction from start to end.
        stack.mulPose(new Quaternionf().rotationTo(new Vector3f(0, 1, 0), delta.normalize()));

        stack.pushPose();
        // Scaling only y stretches the rod along its axis and leaves its radius as built.
        stack.scale(1.0f, stroke, 1.0f);
        PISTON_ROD.render(stack, vertices, light, opacity, pose, pass, visitor);
        stack.popPose();

        // The case shares the start point but covers only the first 56% of the stroke, so more of
        // the rod shows as the elbow opens and the stroke lengthens.
        stack.scale(1.0f, stroke * 0.56f, 1.0f);
        PISTON_CASE.render(stack, vertices, light, opacity, pose, pass, visitor);
        stack.popPose();
    }

    /**
     * Each type fills a static inner mesh, a static outer mesh, and lists of animated parts and
     * trails, all in 2D bone-plane coordinates with z as layer depth. Layers placed well behind z
     * 0 also get a front copy from polyFlex.
     */
    private static Design create(WingType wing) {
        Mesh inner = new Mesh();
        Mesh outer = new Mesh();
        List<Part> parts = new ArrayList<>();
        List<Trail> trails = new ArrayList<>();
        // There is no default branch: an unlisted type leaves all four containers empty, and
        // mount() rejects it below.
        switch (wing) {
            case ANGEL -> {
                // The bone beam overshoots the elbow point (10, -5) slightly; most other designs
                // end theirs exactly there.
                beam(inner, 0, 0, 11, -5, 2.4f, 0xFFD9BF77, 0);
                // Inner covert layer.
                for (int i = 0; i < 8; i++) {
                    plume(inner, i * 1.35f, -i * 0.55f, 12 + i * 0.45f, 3.1f,
                            -0.12f - i * 0.055f, 0xFFFFF6DD, 0.30f);
                }
                for (int i = 0; i < 11; i++) {
                    float x = i * 1.45f;
                    float y = -i * 0.65f;
                    // Length peaks at 20 for i = 5 and drops 0.8 per step away from it, down to 16
                    // at i = 0 and i = 10.
                    float length = 20 - Math.abs(5 - i) * 0.8f;
                    // The lean grows by 0.085 per feather, so the outer feathers spread wider.
                    float angle = -0.13f - i * 0.085f;
                    feather(parts, x, y, length, 3.3f, angle,
                            i % 2 == 0 ? 0xFFFFF9EA : 0xFFE8E1CF, i);
                }
                // At z -0.80 these plumes end at -0.15, behind the -0.05 threshold, so each also
                // gets a mirrored copy in front of the wing plane.
                for (int i = 0; i < 7; i++) plume(outer, i * 1.80f, -i * 0.60f, 7, 3.0f, -0.20f, 0xFFFFFFFF, -0.80f);
            }
            case BIRD -> {
                poly(inner, 0xFF515D6D, 0, 1, 0, 0,
                        6, -7, 12, -6, 11, 5, 3, 9);
                beam(inner, 0, 0, 10, -5, 2.0f, 0xFFB0A28B, -0.60f);
                for (int i = 0; i < 7; i++)
                    feather(parts, i * 2.6f, -i * 0.3f, 19 - i * 1.1f, 3,
                            -0.55f - i * 0.07f, i % 2 == 0 ? 0xFF38475A : 0xFF53667B, i);
                // The outer polygon spans z -0.80 to -0.50 and is therefore mirrored to the front
                // side as well.
                poly(outer, 0xFF8294A3, -0.80f, 0.3f,
                        0, -2, 17, -6, 27, 0, 15, 5, 0, 7);
                for (int i = 0; i < 6; i++) plume(inner, i * 1.6f, 0, 8, 2.8f, -0.6f, 0xFFD4C6A7, -1.0f);
            }
            case DEMON -> {
                // The bone beam ends at (10, -5), the point renderRig's elbow translate moves to,
                // so the outer bone starts where this one ends.
                beam(inner, 0, 0, 10, -5, 2, 0xFF312331, 0);
                // Five finger tips give four skin spans; scallop 0.52 pulls each edge midpoint
                // toward the root, cutting the curved notches.
                membrane(outer, parts, 0xFF9C273E, 0xFF30202D, new float[][] {
                        {2, -18}, {16, -27}, {30, -12}, {25, 11}, {9, 18}
                }, 0.52f);
                for (int i = 0; i < 4; i++) {
                    poly(inner, 0xFFD1B1A2, .9f, .8f, i * 2.7f, -i * 1.2f,
                            i * 2.7f + 6, -9 - i, i * 2.7f + 3, -i * 1.2f);
                }
                poly(outer, 0xFFE4D6C6, -0.60f, 1.0f,
                        0, 0, -3, -9, 4, -5);
            }
            case BAT -> {
                beam(inner, 0, 0, 10, -5, 1.7f, 0xFF66525F, 0);
                poly(inner, 0xFF57434F, 0, 0.45f,
                        0, 0, 10, -5, 11, 7, 0, 12);
                // Six finger tips give five skin spans, and the larger scallop of 0.72 keeps the
                // notches shallower than DEMON's.
                membrane(outer, parts, 0xFF705265, 0xFFBCA0A4, new float[][] {
                        {2, -12}, {13, -18}, {26, -9}, {24, 8}, {13, 20}, {1, 16}
                }, 0.72f);
                disc(outer, 1, -2, 2, 0xFFAE939A, -.90f);
            }
            case BUTTERFLY -> {
                // lobe draws the outline in the border colour and an 85% inset in the fill colour
                // on both faces.
                lobe(inner, 0xFF2A1A2E, 0xFFF39A35, 0, 0, 3, -15, 13, -25, 23, -23, 28, -12, 25, -1, 11, 7);
                Mesh lower = new Mesh();
                lobe(lower, 0xFF2A1A2E, 0xFFE66652, 0, 0, 13, 1, 26, 6, 24, 19, 14, 25, 5, 17);
                // Eye spots on the upper and lower lobes.
                disc(inner, 17, -13, 5.0f, 0xFF36253D, -1.2f);
                disc(inner, 17, -13, 2.4f, 0xFFFFE6A6, -1.4f);
                disc(lower, 16, 13, 3.7f, 0xFF37233E, -1.2f);
                disc(lower, 16, 13, 1.5f, 0xFFA4D4EE, -1.4f);
                for (int i = 0; i < 5; i++)
                    disc(inner, 7 + i * 4, -19 + i * 2, 0.7f, 0xFFFFEBCB, -1.4f);
                beam(inner, 0, 0, 24, -7, 0.5f, 0xFF5B3040, -1.5f);
                for (int i = 0; i < 3; i++)
                    beam(inner, 5, -2, 12 + i * 5, -21 + i * 6, .28f, 0xFF874C3C, -.75f);
                beam(lower, 0, 0, 22, 16, .5f, 0xFF5B3040, -1.5f);
                // The lower lobe is a separate inner part anchored at (0, 4, 0.1), so LOWER_LOBE
                // motion can swing it apart from the upper lobe.
                parts.add(new Part(lower, false, 0, 4, .1f, 0, Motion.LOWER_LOBE, 0));
            }
            case DRAGON -> {
                beam(inner, 0, 0, 10, -5, 3.0f, 0xFF3E735B, 0);
                membrane(outer, parts, 0xFF589B76, 0xFFD1AD68, new float[][] {
                        {4, -23}, {28, -19}, {34, 2}, {17, 23}
                }, 0.78f);
                for (int i = 0; i < 5; i++)
                    poly(inner, 0xFFD1AD68, -1.2f, 1.0f, i * 2, -i, i * 2 + 1, -5 - i, i * 2 + 3, -i);
                poly(outer, 0xFFECD4A0, 0, 1.4f,
                        0, 0, 0, -12, 4, -6);
                beam(outer, 0, 0, 4, -23, 2.5f, 0xFF365E49, -.70f);
            }
            case FAIRY -> {
                lobe(inner, 0xCC69E4DB, 0x8063CFE8, 0, 0, 2, -18, 13, -34, 19, -31, 20, -24, 10, -5);
                Mesh lower = new Mesh();
                lobe(lower, 0xCC92EAB8, 0x805DCCB4, 0, 0, 12, 1, 27, 11, 27, 18, 21, 21, 7, 11);
                inner.emissive = true;
                lower.emissive = true;
                beam(inner, 1, 0, 15, -28, 0.30f, 0xFFE0FFF2, -1.0f);
                beam(lower, 1, 0, 24, 17, 0.30f, 0xFFE0FFF2, -1.0f);
                for (int i = 0; i < 5; i++) disc(inner, 3 + i * 2.6f, -i * 5, .6f, 0xFFE7FFEF, -1.1f);
                for (int i = 0; i < 3; i++) {
                    beam(inner, 5 + i * 2, -10 - i * 4, 17, -18 - i * 4, .17f, 0xFFADEDDC, -.8f);
                    beam(lower, 6 + i * 3, 5 + i * 2, 23, 12 + i * 2, .17f, 0xFFADEDDC, -.8f);
                }
                parts.add(new Part(lower, false, 0, 4, .1f, 0, Motion.LOWER_LOBE, 0));
            }
            case PHOENIX -> {
                for (int i = 0; i < 6; i++) plume(inner, i * 1.8f, -i, 17, 3.8f, -0.4f, 0xFFCB3B28, 0);
                for (int i = 0; i < 9; i++) {
                    Mesh fire = new Mesh();
                    plume(fire, 0, 0, 25 - i * 0.5f, 3.2f, 0,
                            i % 2 == 0 ? 0xFFE76024 : 0xFFF58D2D, 0);
                    fire.emissive = true;
                    beam(fire, 0, 1, 0, 17 - i * 0.3f, .36f, 0xFFFFCE61, -.65f);
                    // Fire feathers are outer parts stepped 1.7 in x and -1.1 in y, each leaning
                    // 0.10 further, with FEATHER motion indexed by i.
                    parts.add(new Part(fire, true, i * 1.7f, -i * 1.1f, 0, -0.20f - i * 0.10f, Motion.FEATHER, i));
                }
                for (int i = 0; i < 3; i++) {
                    List<Mesh> segments = new ArrayList<>();
                    float length = 7 + i;
                    for (int j = 0; j < 4; j++) {
                        Mesh segment = new Mesh();
                        // Half-width shrinks from 1.55 at j = 0 to 0.575 at j = 3; the far edge
                        // narrows by 0.36 but never below 0.12, e.g. j = 3 gives 0.215.
                        float r = (3.1f - j * 0.65f) / 2.0f;
                        poly(segment, j == 3 ? 0xFFFFC15A : 0xFFE76825, 0, .55f,
                                -r, 0, r, 0, Math.max(.12f, r - .36f),
                                length, -Math.max(.12f, r - .36f), length);
                        segment.emissive = true;
                        // The flag is set after the body polygon, so only this thin core strip,
                        // tapering from ±0.28 to ±0.12, is built emissive.
                        poly(segment, 0xFFFFD765, -.25f, .12f,
                                -.28f, 0, .28f, 0, .12f, length, -.12f, length);
                        segments.add(segment);
                    }
                    // Trail anchors fall at x 2, 6, 10 and y 8, 9, 10, with segment lengths 7, 8
                    // and 9.
                    trails.add(new Trail(2 + i * 4, 8 + i, length, i, segments));
                }
            }
            case MECHANICAL -> {
                // The bone is a 3D rod rather than an extruded beam, from the root to the elbow
                // point (10, -5).
                rod(inner, 0, 0, 0, 10, -5, 0, 1.5f, 0xFF4A5664);
                rod(inner, 1, 3, -.4f, 11, -2, -.4f, .5f, 0xFFC5C5B5);
                disc(inner, 9, -5, 3.6f, 0xFF1E2C39, -1);
                disc(inner, 9, -5, 1.7f, 0xFF72E8ED, -1.2f);
                beam(outer, 0, 0, 25, -8, 2.4f, 0xFF89939F, 0);
                for (int i = 0; i < 5; i++) {
                    Mesh panel = new Mesh();
                    // Layered plate: dark base, light inset, glowing channel and a rivet.
                    poly(panel, 0xFF293847, -.30f, 1.6f,
                            0, 0, 4, -1, 5, 15 - i, 1, 19 - i);
                    poly(panel, 0xFFB8C0C4, -1.30f, .30f,
                            .6f, 1, 3.2f, .4f, 4, 13 - i, 1.6f, 15 - i);
                    // Faces copy the emissive flag when they are added, so toggling it around this
                    // beam makes only the channel glow and leaves the rivet below unlit.
                    panel.emissive = true;
                    beam(panel, 2, 2, 2.9f, 11 - i, 0.45f, 0xFF64EEF6, -1.6f);
                    panel.emissive = false;
                    disc(panel, 2, 1, 0.7f, 0xFF5A6875, -1.7f);
                    // Panels are outer parts spaced 5 units in x, with PLATE motion staggered by
                    // their index.
                    parts.add(new Part(panel, true, i * 5, -i * 1.5f, 0, 0, Motion.PLATE, i));
                }
            }
            case CRYSTAL -> {
                // The two large shards use indices 0 and 1, and the later loops continue at 2 and
                // 9, so every shard gets a distinct orbit phase.
                crystal(parts, false, 4, 2, 18, 4, -0.5f, 0xFFC8A5F4, 0);
                crystal(parts, false, 10, -6, 24, 3.5f, -1.0f, 0xFF9785E4, 1);
                // Outer row of feather-like shards.
                for (int i = 0; i < 7; i++) {
                    crystal(parts, true, 4 + i * 3.4f, -4 - i * 1.2f, 17 - i * 0.7f,
                            2.4f, -0.30f - i * 0.16f,
                            i % 2 == 0 ? 0xFFBB94F3 : 0xFF8FD6EC, i + 2);
                }
                for (int i = 0; i < 4; i++)
                    crystal(parts, true, 6 + i * 5, -13 - i * 2, 5, 1.4f, -0.8f, 0xFFF2C6F7, i + 9);
            }
        }
        // mount(wing) throws for any type outside its ten cases, which stops construction for a
        // design without one.
        return new Design(inner, outer, mount(wing), parts, trails);
    }

    private static void membrane(Mesh mesh, List<Part> parts, int skinColor, int dark, float[][] fingers, float scallop) {
        Mesh skin = new Mesh();
        // For each pair of adjacent finger tips, two triangles fan from the root: root, a, mid and
        // root, mid, b. E.g. tips (2, -18) and (16, -27) with scallop 0.52 give mid (4.68, -11.7).
        for (int i = 0; i < fingers.length - 1; i++) {
            float[] a = fingers[i], b = fingers[i + 1];
            float mx = (a[0] + b[0]) * 0.5f * scallop, my = (a[1] + b[1]) * 0.5f * scallop;
            // Flex weights: only the scalloped edge point between two fingers billows.
            polyFlex(skin, skinColor, 0, 0.35f, new float[] {0, 0, 1}, 0, 0, a[0], a[1], mx, my);
            // The flex weights put 1 only on the midpoint, so the root and the finger tips stay
            // fixed while the scalloped edge billows; this half is shaded to 93% for alternating
            // tones.
            polyFlex(skin, shade(skinColor, .93f), 0, 0.35f, new float[] {0, 1, 0}, 0, 0, mx, my, b[0], b[1]);
        }
        // Finger bones go into the static outer mesh while the skin becomes a MEMBRANE part, so
        // only the skin flexes.
        for (float[] p : fingers) beam(mesh, 0, 0, p[0], p[1], .85f, dark, -.65f);
        parts.add(new Part(skin, true, 0, 0, 0, 0, Motion.MEMBRANE, 0));
    }

    private static void lobe(Mesh m, int border, int fill, float... p) {
        poly(m, border, 0, 0.5f, p);
        // Averages the vertices, not the area centroid; that is enough for the uniform inset
        // below.
        float cx = 0, cy = 0;
        for (int i = 0; i < p.length; i += 2) {
            cx += p[i];
            cy += p[i + 1];
        }
        // p.length / 2 is the vertex count, so p must hold an even number of values.
        cx /= p.length / 2;
        cy /= p.length / 2;
        float[] inset = p.clone();
        for (int i = 0; i < p.length; i += 2) {
            // Each vertex moves 15% of the way toward the average; e.g. average (10, 0) and vertex
            // (20, 0) give (18.5, 0).
            inset[i] = cx + (p[i] - cx) * 0.85f;
            inset[i + 1] = cy + (p[i + 1] - cy) * 0.85f;
        }
        // The fill sits in two slabs, z -0.60 and 0.8, both 0.2 thick, covering the border (0 to
        // 0.5) from both faces; the back slab ends at -0.40, so polyFlex also mirrors it to 1.40.
        poly(m, fill, -.60f, .2f, inset);
        poly(m, fill, .8f, .2f, inset);
    }

    static void plume(Mesh m, float x, float y, float length, float width,
                              float angle, int color, float z) {
        // Teardrop outline, two thin vane halves on top of it and a shaft along the centreline.
        float[] outline = {
                0, -1,
                width * 0.48f, length * 0.20f,
                width * 0.40f, length * 0.70f,
                0, length,
                -width * 0.40f, length * 0.70f,
                -width * 0.48f, length * 0.20f
        };
        // rotate turns the outline counterclockwise about the origin and then moves it to (x, y),
        // so the feather's base ends up at the anchor.
        rotate(outline, x, y, angle);
        poly(m, shade(color, .78f), z, .65f, outline);

        // The two vane halves meet along the shaft and are listed in opposite windings;
        // triangulate handles either, since it works from the sign of the polygon's area.
        float[] negative = {
                0, 0, 0, length * 0.95f, -width * 0.32f, length * 0.68f,
                -width * 0.38f, length * 0.22f
        };
        float[] positive = {
                0, 0, width * 0.38f, length * 0.22f, width * 0.32f, length * 0.68f,
                0, length * 0.95f
        };
        rotate(negative, x, y, angle);
        rotate(positive, x, y, angle);
        // The vanes sit 0.15 and 0.16 behind the outline's z, slightly apart, so their overlap
        // does not share one plane.
        poly(m, shade(color, 1.08f), z - .15f, .18f, negative);
        poly(m, color, z - .16f, .18f, positive);
        // The shaft tip is the rotated point (0, 0.84 × length): rotating (0, L) by angle gives
        // (-sin, cos) × L.
        float tipX = x - WingKinematics.sin(angle) * length * 0.84f;
        float tipY = y + WingKinematics.cos(angle) * length * 0.84f;
        beam(m, x, y, tipX, tipY, .13f, shade(color, 1.17f), z - .36f);
    }

    private static void shard(Mesh m, float x, float y, float length, float width,
                              float angle, int color) {
        // Double pyramid: four upper and four lower facets around a waist ring, plus a glowing core.
        Vector3f top = new Vector3f(0, -length * .45f, 0);
        Vector3f bottom = new Vector3f(0, length * .55f, 0);
        Vector3f[] waist = {
                new Vector3f(width, 0, 0), new Vector3f(0, 0, width * .6f),
                new Vector3f(-width, 0, 0), new Vector3f(0, 0, -width * .6f)
        };
        // Each point is turned about the origin before being moved to (x, y), the same order
        // rotate uses for the 2D helpers.
        top.rotateZ(angle).add(x, y, 0);
        bottom.rotateZ(angle).add(x, y, 0);
        for (Vector3f point : waist) point.rotateZ(angle).add(x, y, 0);
        float[] upperShades = {.78f, .96f, 1.13f, .86f};
        float[] lowerShades = {.66f, .84f, .98f, .76f};
        for (int i = 0; i < 4; i++) {
            // Each facet is a triangle stored as a quad with its last vertex repeated. Upper
            // facets run top, i, i+1 and lower facets bottom, i+1, i, so with the normal taken
            // from (b - a) × (c - a) both halves point away from the centre, e.g. the i = 0 upper
            // normal has +x, -y and +z parts.
            m.surface(shade(color, upperShades[i]), top, waist[i], waist[(i + 1) % 4], waist[(i + 1) % 4]);
            m.surface(shade(color, lowerShades[i]), bottom, waist[(i + 1) % 4], waist[i], waist[i]);
        }
        m.emissive = true;
        // The core disc starts at -0.6 × width - 0.12, behind the plane for every width used here
        // (e.g. width 2.4 gives -1.56), so polyFlex also adds a mirrored copy in front.
        disc(m, x, y, .48f, 0xFFE8E2FF, -width * .6f - .12f);
        m.emissive = false;
    }

    private static void rotate(float[] points, float cx, float cy, float angle) {
        float c = (float) Math.cos(angle), s = (float) Math.sin(angle);
        for (int i = 0; i < points.length; i += 2) {
            float x = points[i], y = points[i + 1];
            points[i] = cx + x * c - y * s;
            points[i + 1] = cy + x * s + y * c;
        }
    }

    /**
     * Builds a flat bar as a rectangle extruded to 60% of its width, centred on the segment from
     * (x1, y1) to (x2, y2).
     */
    static void beam(Mesh m, float x1, float y1, float x2, float y2,
                             float w, int color, float z) {
        float dx = x2 - x1, dy = y2 - y1, len = (float) Math.hypot(dx, dy);
        if (len == 0) return; // Degenerate zero-length beams occupy no volume
        // (nx, ny) is the segment's perpendicular scaled to half the width; e.g. from (0, 0) to
        // (10, 0) with w 2 it is (0, 1), giving corners at y ±1.
        float nx = -dy / len * w / 2, ny = dx / len * w / 2;
        poly(m, color, z, w * .60f,
                x1 + nx, y1 + ny, x2 + nx, y2 + ny,
                x2 - nx, y2 - ny, x1 - nx, y1 - ny);
    }

    /**
     * A 12-sided polygon in 30-degree steps stands in for a circle; thickness is fixed at 0.3.
     */
    static void disc(Mesh m, float cx, float cy, float r, int color, float z) {
        float[] p = new float[24];
        for (int i = 0; i < 12; i++) {
            double a = i * Math.PI / 6;
            p[i * 2] = cx + (float) Math.cos(a) * r;
            p[i * 2 + 1] = cy + (float) Math.sin(a) * r;
        }
        poly(m, color, z, .3f, p);
    }

    /**
     * The plume is built upright at the origin, and the placement and lean become the part's
     * anchor and angle, so renderParts can turn it at draw time.
     */
    private static void feather(List<Part> out, float x, float y, float length,
                                float width, float lean, int color, int index) {
        Mesh m = new Mesh();
        plume(m, 0, 0, length, width, 0, color, 0);
        out.add(new Part(m, true, x, y, 0, lean, Motion.FEATHER, index));
    }

    private static void crystal(List<Part> out, boolean outer, float x, float y,
                                float length, float width, float lean, int color, int index) {
        Mesh m = new Mesh();
        shard(m, 0, 0, length, width, 0, color);
        // Crystal parts are anchored at z 1, in front of the wing plane, before their orbit
        // offsets are added.
        out.add(new Part(m, outer, x, y, 1, lean, Motion.SHARD, index));
    }

    private static Mesh mount(WingType wing) {
        Mesh m = new Mesh();
        int color = switch (wing) {
            case ANGEL -> 0xFFCFB578;
            case BIRD -> 0xFF8E8B83;
            case DEMON -> 0xFF63414C;
            case BAT -> 0xFF917480;
            case BUTTERFLY -> 0xFF744345;
            case DRAGON -> 0xFF567B58;
            case FAIRY -> 0xFF8ED6C8;
            case PHOENIX -> 0xFFD87C39;
            case MECHANICAL -> 0xFF6D7E8B;
            case CRYSTAL -> 0xFFAD9DD9;
            default -> throw new IllegalArgumentException("No original design for " + wing.id());
        };
        // Short rod from the back out to the wing root.
        rod(m, 2.5f, ROOT_Y, 3.7f,
                ROOT_X, ROOT_Y, ROOT_Z, 0.65f, color);
        return m;
    }

    /** Octagonal prism between two points, with capped ends. */
    static void rod(Mesh m, float x1, float y1, float z1, float x2, float y2, float z2,
                            float radius, int color) {
        Vector3f axis = new Vector3f(x2 - x1, y2 - y1, z2 - z1).normalize();
        // The helper axis is y unless the rod is within about 0.9 of vertical, then x, so the
        // cross product cannot vanish; u and v then span the plane perpendicular to the rod, each
        // of length radius.
        Vector3f u = new Vector3f(axis).cross(Math.abs(axis.y) < .9f ? new Vector3f(0, 1, 0) : new Vector3f(1, 0, 0)).normalize().mul(radius);
        Vector3f v = new Vector3f(axis).cross(u).normalize().mul(radius);
        Vector3f[] first = new Vector3f[8];
        Vector3f[] second = new Vector3f[8];
        for (int i = 0; i < 8; i++) {
            float a = i * (float) Math.PI / 4;
            Vector3f offset = new Vector3f(u).mul(WingKinematics.cos(a)).add(new Vector3f(v).mul(WingKinematics.sin(a)));
            first[i] = new Vector3f(x1, y1, z1).add(offset);
            second[i] = new Vector3f(x2, y2, z2).add(offset);
        }
        for (int i = 0; i < 8; i++)
            m.surface(shade(color, .8f + i * .035f), first[i], second[i], second[(i + 1) % 8], first[(i + 1) % 8]);
        for (int i = 1; i < 7; i++) {
            // End caps as triangle fans, each triangle stored as a quad with a repeated vertex.
            m.surface(color, first[0], first[i + 1], first[i], first[i]);
            m.surface(color, second[0], second[i], second[i + 1], second[i + 1]);
        }
    }

    /**
     * Scales each RGB channel with rounding and clamps at 255 while keeping alpha; e.g. 200 × 1.17
     * gives 234, and 240 × 1.17 rounds to 281, then clamps to 255.
     */
    static int shade(int color, float multiplier) {
        int a = color & 0xFF000000;
        int r = Math.min(255, Math.round(((color >> 16) & 0xFF) * multiplier));
        int g = Math.min(255, Math.round(((color >> 8) & 0xFF) * multiplier));
        int b = Math.min(255, Math.round((color & 0xFF) * multiplier));
        return a | (r << 16) | (g << 8) | b;
    }

    /** Extruded simple polygon. */
    static void poly(Mesh m, int color, float z, float thickness, float... xy) {
        polyFlex(m, color, z, thickness, null, xy);
    }

    static void polyFlex(Mesh m, int color, float z, float thickness, float[] flex,
                                 float... xy) {
        // Layers lying well behind the wing plane also get a copy mirrored to the front side.
        if (z + thickness < -.05f) polyFlex(m, color, 1.0f - z - thickness, thickness, flex, xy);
        // The copy lands at 1 - z - thickness, which reflects the slab across z 0.5; e.g.
        // -0.80..-0.15 becomes 1.15..1.80. Its z is then above 1.05, so the copy never recurses
        // again.
        int n = xy.length / 2;
        // Each triangle yields a back cap at z facing -z and a front cap at z + thickness facing
        // +z, with b and c swapped to reverse the winding; the flex weights follow the same vertex
        // order, repeating the third.
        for (int[] t : triangulate(xy)) {
            int a = t[0], b = t[1], c = t[2];
            m.triangle(color, xy[a * 2], xy[a * 2 + 1], xy[b * 2], xy[b * 2 + 1],
                    xy[c * 2], xy[c * 2 + 1], z, -1, flex == null ? null
                    : new float[] {flex[a], flex[b], flex[c], flex[c]});
            m.triangle(color, xy[a * 2], xy[a * 2 + 1], xy[c * 2], xy[c * 2 + 1],
                    xy[b * 2], xy[b * 2 + 1], z + thickness, 1, flex == null ? null
                    : new float[] {flex[a], flex[c], flex[b], flex[b]});
        }
        // One wall quad per edge, including the closing edge back to vertex 0, with a normal
        // perpendicular to the edge in the xy plane; repeated points give zero-length edges, which
        // are skipped before the division.
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            float ax = xy[i * 2], ay = xy[i * 2 + 1], bx = xy[j * 2], by = xy[j * 2 + 1];
            float len = (float) Math.hypot(bx - ax, by - ay);
            if (len == 0) continue;
            m.faces.add(new Face(color, new float[] {
                    ax, ay, z, bx, by, z, bx, by, z + thickness, ax, ay, z + thickness
            }, (by - ay) / len, (ax - bx) / len, 0, flex == null ? null
                    : new float[] {flex[i], flex[j], flex[j], flex[i]}, m.emissive));
        }
    }

    /** Ear-clipping triangulation of a simple polygon; throws when no ear can be found. */
    private static List<int[]> triangulate(float[] xy) {
        List<Integer> ring = new ArrayList<>();
        List<int[]> triangles = new ArrayList<>();
        int n = xy.length / 2;
        // The shoelace sum gives twice the signed area; its sign lets the ear test below work for
        // clockwise and counterclockwise input alike.
        float area = 0;
        for (int i = 0; i < n; i++) {
            ring.add(i);
            int j = (i + 1) % n;
            area += xy[i * 2] * xy[j * 2 + 1] - xy[j * 2] * xy[i * 2 + 1];
        }
        float sign = area >= 0 ? 1 : -1;
        while (ring.size() > 3) {
            boolean progress = false;
            for (int k = 0; k < ring.size(); k++) {
                int a = ring.get((k + ring.size() - 1) % ring.size());
                int b = ring.get(k), c = ring.get((k + 1) % ring.size());
                // Skips reflex and near-collinear corners: the turn at b must exceed 1e-5 in the
                // polygon's own winding direction.
                if (cross(xy, a, b, c) * sign <= 1.0e-5f) continue;
                boolean ear = true;
                for (int p : ring) {
                    if (p == a || p == b || p == c) continue;
                    // Any other remaining vertex inside or on the candidate triangle rules it out,
                    // since the >= also counts points on an edge.
                    if (cross(xy, a, b, p) * sign >= 0 && cross(xy, b, c, p) * sign >= 0
                            && cross(xy, c, a, p) * sign >= 0) {
                        ear = false;
                        break;
                    }
                }
                if (ear) {
                    triangles.add(new int[] {a, b, c});
                    // Removing b clips the ear, and the scan restarts from k = 0 on the smaller
                    // ring.
                    ring.remove(k);
                    progress = true;
                    break;
                }
            }
            // A full pass with no ear means the outline cannot be clipped; since every poly call
            // runs inside create, this exception surfaces from the WingModels constructor.
            if (!progress) throw new IllegalArgumentException("Self-intersecting or degenerate wing polygon");
        }
        // The last three vertices form the final triangle; e.g. a four-point outline gives one
        // clipped ear plus this one.
        triangles.add(new int[] {ring.get(0), ring.get(1), ring.get(2)});
        return triangles;
    }

    /**
     * The z component of (b - a) × (c - a), positive when a, b, c turn counterclockwise.
     */
    private static float cross(float[] p, int a, int b, int c) {
        return (p[b * 2] - p[a * 2]) * (p[c * 2 + 1] - p[a * 2 + 1])
                - (p[b * 2 + 1] - p[a * 2 + 1]) * (p[c * 2] - p[a * 2]);
    }

    private enum Motion { FEATHER, LOWER_LOBE, PLATE, SHARD, MEMBRANE }
    /**
     * x, y and z are the anchor in model units inside the bone frame, angle is the static z
     * rotation, and index staggers the motion phase.
     */
    private record Part(Mesh mesh, boolean outer, float x, float y, float z,
                        float angle, Motion motion, int index) {}
    /**
     * length is both the size of each segment and the step from one segment's root to the next.
     */
    private record Trail(float x, float y, float length, int index, List<Mesh> segments) {}
    private record Design(Mesh inner, Mesh outer, Mesh mount, List<Part> parts, List<Trail> trails) {}
    /**
     * xyz holds four vertices as 12 floats, with triangles repeating the third; flex is null or
     * one z weight per vertex.
     */
    private record Face(int color, float[] xyz, float nx, float ny, float nz, float[] flex,
                        boolean emissive) {}

    /**
     * Collects faces for one mesh. emissive acts as a builder flag copied into each face as it is
     * added, so changing it affects only faces added later.
     */
    static final class Mesh {
        final List<Face> faces = new ArrayList<>();
        boolean emissive;
        /** Phase offset of this mesh's emissive pulse. */
        float pulseLag;

        void triangle(int color, float x, float y, float secondX, float secondY,
                      float thirdX, float thirdY, float z, float side, float[] flex) {
            // A flat triangle in the plane z with normal (0, 0, side), stored as a quad whose
            // fourth vertex repeats the third.
            faces.add(new Face(color, new float[] {
                    x, y, z, secondX, secondY, z, thirdX, thirdY, z, thirdX, thirdY, z
            }, 0, 0, side, flex, emissive));
        }

        void surface(int color, Vector3f a, Vector3f b, Vector3f c, Vector3f d) {
            // The normal comes from the first three vertices, so a quad with a repeated fourth
            // vertex still gets its triangle's normal.
            Vector3f normal = new Vector3f(b).sub(a).cross(new Vector3f(c).sub(a)).normalize();
            faces.add(new Face(color, new float[] {
                    a.x, a.y, a.z, b.x, b.y, b.z, c.x, c.y, c.z, d.x, d.y, d.z
            }, normal.x, normal.y, normal.z, null, emissive));
        }

        void render(PoseStack stack, VertexConsumer buffer, int light, float opacity,
                    WingKinematics.Pose pose,
                    int pass, @org.jetbrains.annotations.Nullable Consumer<Vector3f> visitor) {
            PoseStack.Pose transform = stack.last();
            // The scratch array and normal vector are reused for every face in the loop.
            float[] deformed = new float[12];
            Vector3f computedNormal = new Vector3f();
            for (Face face : faces) {
                int alpha = face.color >>> 24;
                // Pass -1 takes every face; otherwise faces with alpha 255 belong to pass 0 and
                // all others to pass 1.
                if (pass >= 0 && (alpha == 255 ? 0 : 1) != pass) continue;
                System.arraycopy(face.xyz, 0, deformed, 0, 12);
                if (face.flex != null) {
                    // Flex pushes each vertex in z by its weight times pose.flex() times a phase
                    // wave, so vertices with weight 0, such as the membrane root, never move.
                    for (int i = 0; i < 4; i++) deformed[i * 3 + 2] +=
                            face.flex[i] * pose.flex() * WingKinematics.sin(pose.phase() - .5f);
                }
                // Flexed faces get a normal from their deformed vertices, kept on the original side.
                float nx = face.nx, ny = face.ny, nz = face.nz;
                if (face.flex != null) {
                    Vector3f n = computedNormal.set(deformed[3] - deformed[0],
                            deformed[4] - deformed[1], deformed[5] - deformed[2])
                            .cross(deformed[6] - deformed[0], deformed[7] - deformed[1],
                                    deformed[8] - deformed[2]).normalize();
                    // The flip keeps the recomputed normal on the same side as the stored one,
                    // whatever the face's winding.
                    if (n.dot(face.nx, face.ny, face.nz) < 0) n.negate();
                    nx = n.x; ny = n.y; nz = n.z;
                }
                // Emissive faces pulse in brightness with the pose's phase, lagged by pulseLag.
                int color = face.emissive ? shade(face.color, 0.8f + 0.2f * WingKinematics.sin(pose.phase() - pulseLag)) : face.color;
                // Opacity scales only alpha and truncates; e.g. alpha 204 at opacity 0.5 becomes
                // 102.
                int quadColor = ((int) ((color >>> 24) * opacity)) << 24 | (color & 0x00FFFFFF);
                for (int vertex = 0; vertex < 4; vertex++) {
                    if (visitor != null) {
                        // Visitor points go through the same block-unit transform as drawn
                        // vertices and are then multiplied by 16 to return to model units.
                        Vector3f point = new Vector3f(
                                deformed[vertex * 3] / 16.0f,
                                deformed[vertex * 3 + 1] / 16.0f,
                                deformed[vertex * 3 + 2] / 16.0f).mulPosition(transform.pose()).mul(16.0f);
                        visitor.accept(point);
                        continue;
                    }
                    buffer.addVertex(transform, deformed[vertex * 3] / 16.0f,
                                    deformed[vertex * 3 + 1] / 16.0f,
                                    deformed[vertex * 3 + 2] / 16.0f)
                            .setColor(quadColor)
                            .setUv(0.25f + (vertex == 1 || vertex == 2 ? 0.25f : 0.0f),
                                    0.25f + (vertex >= 2 ? 0.25f : 0.0f))
                            .setOverlay(OverlayTexture.NO_OVERLAY)
                            .setLight(face.emissive ? LightTexture.FULL_BRIGHT : light)
                            .setNormal(transform, nx, ny, nz);
                }
            }
        }
    }
}
