/*
 * Builds and draws the mirrored wing rigs of the age-based wing types. Each type gets a tree of
 * Node objects whose transforms read a WingKinematics.Pose, plus a harness plate, a mount rod and,
 * for later types, a central power unit on a brass frame. The constructor fills every map once,
 * and render samples one pose per call and walks the same trees for each side, mirrored in x. The
 * visit methods reuse that walk with no vertex output and a fresh PoseStack, handing points to
 * callbacks instead, with tagged points labelled by side prefix and node tag. The static helpers
 * are the building blocks that the age-specific factories combine into rigs.
 */
package com.raldaro.adwings.client;

import com.raldaro.adwings.AgeWingMotion;
import com.raldaro.adwings.WingKinematics;
import com.raldaro.adwings.WingType;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Holds one prebuilt model set per wing type; after construction the maps are only read, so one
 * instance can serve every frame.
 */
final class AgeWingModels {

    /**
     * Plain white texture, so all colour comes from the vertex colours given to the meshes.
     */
    private static final ResourceLocation WHITE = ResourceLocation.withDefaultNamespace("textures/misc/white.png");

    static final int WOOD = 0xFF785138, BARK = 0xFF463329, GRAIN = 0xFFB58B59, IRON = 0xFF6D7B83;
    static final int STEEL = 0xFFB8C5C8, DARK = 0xFF26343C, STONE = 0xFF737C79, ROCK = 0xFFA0A8A0;
    static final int GOLD = 0xFFE8B65A, GOLD_LIGHT = 0xFFFFDE87, RED = 0xFFE74B36, RUBBER = 0xFF45594F;
    static final int KELP = 0xFF648F45, EMERALD = 0xFF38CC8A, BRASS = 0xFFBC873D, IVORY = 0xFFF4EBDD;

    /**
     * Keyed by wing type; only types from ordinal 10 on are filled, and powerUnits only from
     * ordinal 30 on.
     */
    private final EnumMap<WingType, Node> rigs = new EnumMap<>(WingType.class);
    private final EnumMap<WingType, WingModels.Mesh> mounts = new EnumMap<>(WingType.class);
    private final EnumMap<WingType, WingModels.Mesh> harnesses = new EnumMap<>(WingType.class);
    private final EnumMap<WingType, Node> powerUnits = new EnumMap<>(WingType.class);
    /**
     * Shared frame drawn behind every power unit, built once in the constructor.
     */
    private final WingModels.Mesh powerFrame = new WingModels.Mesh();

    AgeWingModels() {
        // Each side adds two rods that meet at (±2.5, 7.5, 12), the point the power unit is later
        // moved to; the bar after the loop joins the two meeting points.
        for (int side : new int[] {-1, 1}) {
            WingModels.rod(powerFrame, side * 2.5F, 5, 3.7F, side * 2.5F, 7.5F, 12, 0.5F, DARK);
            WingModels.rod(powerFrame, side * 2.5F, 9, 3.7F, side * 2.5F, 7.5F, 12, 0.4F, BRASS);
        }
        WingModels.rod(powerFrame, -2.5F, 7.5F, 12, 2.5F, 7.5F, 12, 0.55F, BRASS);
        for (WingType type : WingType.values()) {
            // Types before ordinal 10 get no entries in any map.
            if (type.ordinal() < 10) continue;
            try {
                rigs.put(type, create(type));
            } catch (IllegalArgumentException error) {
                throw new IllegalArgumentException("Invalid wing rig: " + type.id(), error);
            }
            // The root tag makes every point under the rig report as, for example, "-1:wing"
            // unless a deeper node sets its own tag.
            rigs.get(type).tag = "wing";
            WingModels.Mesh mount = new WingModels.Mesh();
            // The four wooden types use wood; the rest pick by ordinal band: below 20 iron, below
            // 30 stone, otherwise brass. The same bands choose the harness accent.
            int metal = switch (type) {
                case TIMBER_GLIDER, GILDED_CANOPY, BRANCHBOUND, WOODLAND_RELIC -> WOOD;
                default -> type.ordinal() < 20 ? IRON : type.ordinal() < 30 ? STONE : BRASS;
            };
            // Unit rod along y; draw rotates it toward the wing root and stretches it by the link
            // length.
            WingModels.rod(mount, 0, 0, 0, 0, 1, 0, 0.65F, metal);
            WingModels.Mesh harness = new WingModels.Mesh();
            plate(harness, 0.2F, 0.2F, 2.8F, 6, metal, 4.2F);
            WingModels.disc(harness, 1.5F, 2, 1.05F, DARK, 5.1F);
            WingModels.disc(harness, 1.5F, 2, 0.5F, type.ordinal() < 20 ? RED : type.ordinal() < 30 ? EMERALD : GOLD_LIGHT, 5.5F);
            mounts.put(type, mount);
            harnesses.put(type, harness);
            if (type.ordinal() >= 30) powerUnits.put(type, BrassWingModels.central(type));
        }
    }

    void render(PoseStack stack, MultiBufferSource buffers, int light, WingType type,
                float fold, float phase, float alpha, float movement, float boost, float scale) {
        // One sample feeds every pass, so opaque and translucent parts stay in step.
        WingKinematics.Pose pose = WingKinematics.sample(type, phase, fold, movement, boost);
        // A faded model goes out in a single translucent pass (-1); a fully opaque one is split
        // into cutout pass 0 and translucent pass 1, and the same pass number is handed to every
        // mesh.
        if (alpha < 0.999F) {
            draw(stack, type, pose, scale, light, alpha, buffers.getBuffer(RenderType.entityTranslucent(WHITE)), -1, null);
            return;
        }
        draw(stack, type, pose, scale, light, alpha, buffers.getBuffer(RenderType.entityCutoutNoCull(WHITE)), 0, null);
        draw(stack, type, pose, scale, light, alpha, buffers.getBuffer(RenderType.entityTranslucent(WHITE)), 1, null);
    }

    /**
     * Walks the rig with no buffer and a new PoseStack, so the visitor gets points relative to the
     * model origin; while the visitor is non-null, harness, mount and frame are skipped.
     */
    void visit(WingType type, float phase, float fold, float movement, float boost,
               float scale, Consumer<Vector3f> visitor) {
        draw(new PoseStack(), type, WingKinematics.sample(type, phase, fold, movement, boost), scale, 0, 1, null, -1, visitor);
    }

    /**
     * The no-op visitor lets Node.render wrap it, so only points inside tagged nodes reach the
     * tagged callback.
     */
    void visitTagged(WingType type, float phase, float fold, float movement, float boost,
                     float scale, BiConsumer<String, Vector3f> visitor) {
        draw(new PoseStack(), type, WingKinematics.sample(type, phase, fold, movement, boost), scale, 0, 1, null, -1,
                v -> {}, visitor);
    }

    /**
     * Same walk as visitTagged, but every point also goes to all.
     */
    void visitRig(WingType type, float phase, float fold, float movement, float boost, float scale,
                  Consumer<Vector3f> all, BiConsumer<String, Vector3f> tagged) {
        draw(new PoseStack(), type, WingKinematics.sample(type, phase, fold, movement, boost), scale, 0, 1, null, -1, all, tagged);
    }

    private void draw(PoseStack s, WingType type, WingKinematics.Pose p, float scale, int light, float alpha, VertexConsumer out, int pass, Consumer<Vector3f> visitor) {
        draw(s, type, p, scale, light, alpha, out, pass, visitor, null);
    }

    /**
     * Display-only parts (harness, mount and frame) are skipped whenever a visitor is given; the
     * power unit and the rigs are walked in both cases.
     */
    private void draw(PoseStack s, WingType type, WingKinematics.Pose p, float scale, int light, float alpha, VertexConsumer out, int pass, Consumer<Vector3f> visitor, BiConsumer<String, Vector3f> tagged) {
        if (powerUnits.containsKey(type)) {
            if (visitor == null) powerFrame.render(s, out, light, alpha, p, pass, null);
            s.pushPose();
            // Moves to the point where the frame rods meet and flips z, so the unit faces backward
            // from there.
            s.translate(0, 6.5 / 16, 12 / 16.0);
            s.scale(1, 1, -1);
            powerUnits.get(type).render(s, p, out, light, alpha, pass, visitor);
            s.popPose();
        }
        // Side -1 mirrors x, so one set of meshes serves both wings; the side also prefixes tag
        // names.
        for (int side : new int[] {-1, 1}) {
            s.pushPose();
            s.scale(side, 1, 1);
            // The wing root moves outward and back only when scaled up. Scale 1 gives x 8.7 and z
            // 9, and scale 1.5 gives x 13.05 and z 10.5. Below 1, both stay at the scale 1 values.
            float z = 9 + Math.max(0, scale - 1) * 3;
            float x = 8.7F * Math.max(1, scale);
            if (visitor == null) {
                harnesses.get(type).render(s, out, light, alpha, p, pass, null);
                // Vector from the harness anchor (2.5, 3, 3.7) to the wing root (x, 3, z); at
                // scale 1 that is (6.2, 0, 5.3), length about 8.16.
                Vector3f link = new Vector3f(x - 2.5F, 0, z - 3.7F);
                float length = link.length();
                s.pushPose();
                s.translate(2.5 / 16, 3 / 16.0, 3.7 / 16);
                // rotationTo turns the rod's y axis onto the link direction, and the y scale then
                // stretches the unit rod to span the link exactly.
                s.mulPose(new Quaternionf().rotationTo(new Vector3f(0, 1, 0), new Vector3f(link).normalize()));
                s.scale(1, length, 1);
                mounts.get(type).render(s, out, light, alpha, p, pass, null);
                s.popPose();
            }
            // Order matters: translate to the root, scale, then lift about z, yaw about y and
            // pitch about x, so the rotations act about the root in the scaled frame.
            s.translate(x / 16, 3 / 16.0, z / 16);
            s.scale(scale, scale, scale);
            s.mulPose(Axis.ZP.rotation(p.lift()));
            s.mulPose(Axis.YP.rotation(p.yaw()));
            s.mulPose(Axis.XP.rotation(p.pitch()));
            // Starts the group as "-1:" or "1:" so tagged names carry the side.
            rigs.get(type).render(s, p, out, light, alpha, pass, visitor, tagged, side + ":");
            s.popPose();
        }
    }

    /**
     * Per-node motion, applied inside the node's own pushPose so it also moves all children.
     */
    @FunctionalInterface
    interface Transform {
        void apply(PoseStack stack, WingKinematics.Pose pose);
    }

    /**
     * One rigid part of a rig: its mesh is drawn after its transform, and its children inherit
     * that transform.
     */
    static final class Node {
        final WingModels.Mesh mesh = new WingModels.Mesh();
        final List<Node> children = new ArrayList<>();
        /**
         * Marks particle-like parts, such as steam puffs, which are hidden during drawing when
         * particles are off or the wing is nearly closed.
         */
        boolean effect;
        String tag;
        Transform transform = (s, p) -> {};

        /**
         * Returns the child, not this, so builders can keep attaching to it.
         */
        Node add(Node node) {
            children.add(node);
            return node;
        }

        /**
         * No tag callback and an empty group, so no tags are reported.
         */
        void render(PoseStack s, WingKinematics.Pose p, VertexConsumer out, int light, float alpha, int pass, Consumer<Vector3f> visitor) {
            render(s, p, out, light, alpha, pass, visitor, null, "");
        }

        void render(PoseStack s, WingKinematics.Pose p, VertexConsumer out, int light, float alpha, int pass, Consumer<Vector3f> visitor, BiConsumer<String, Vector3f> tagged, String group) {
            // The visitor == null test means effect nodes are still walked for visitors, whatever
            // the particle setting.
            if (effect && visitor == null && (!WingsClientConfig.PARTICLES.get() || p.open() < 0.001F)) return;
            // Keeps only the side prefix up to the colon and appends this tag, so group "1:wing"
            // with tag "tip" gives "1:tip". Untagged nodes keep the parent's group, and a group
            // with no colon yields just the tag.
            String current = tag == null ? group : group.substring(0, group.indexOf(':') + 1) + tag;
            // Points count as tagged only when a name follows the side prefix; a bare "1:" group
            // passes the visitor straight through.
            Consumer<Vector3f> capture = tagged == null || current.endsWith(":") ? visitor
                    : v -> { visitor.accept(v); tagged.accept(current, v); };
            s.pushPose();
            transform.apply(s, p);
            mesh.render(s, out, light, alpha, p, pass, capture);
            // Children receive the current name, so a tag covers the whole subtree until a deeper
            // tag replaces it.
            for (Node child : children) child.render(s, p, out, light, alpha, pass, visitor, tagged, current);
            s.popPose();
        }
    }

    /**
     * Elbow-like hinge. a, the stage of open for this delay, blends from the fixed closed yaw and
     * angle at a = 0 to the pose's elbow angles plus a flap wave at a = 1.
     */
    static Node joint(float x, float y, float z, float closedYaw, float closedAngle,
                      float delay, float amplitude, float lag) {
        Node n = new Node();
        n.transform = (s, p) -> {
            float a = AgeWingMotion.stage(p.open(), delay);
            s.translate(x / 16, y / 16, z / 16);
            // Sets how much of the pose's elbow angles apply, capped at 1: amplitude 0.025 gives
            // 0.1, and amplitude 0.25 or more gives full response.
            float response = Math.min(1, amplitude * 4);
            // The lag shifts the wave in phase so later segments trail; yaw gets a quarter and
            // pitch a fifth of the amplitude that lift gets.
            s.mulPose(Axis.YP.rotation(closedYaw * (1 - a) + (p.elbowYaw() * response + WingKinematics.sin(p.phase() - lag)
                    * amplitude * 0.25F) * a));
            s.mulPose(Axis.ZP.rotation(closedAngle * (1 - a) + (p.elbowLift() * response + WingKinematics.sin(p.phase() - lag)
                    * amplitude) * a));
            s.mulPose(Axis.XP.rotation((p.elbowPitch() * response + WingKinematics.cos(p.phase() - lag)
                    * amplitude * 0.2F) * a));
        };
        return n;
    }

    /**
     * Draws a beam from the origin to (length, y) with a hub at its end. It returns a joint there,
     * so the next segment hinges at the tip with closed yaw -0.18, delay 0.12 and lag 0.85.
     */
    static Node arm(Node root, int material, float length, float y, float width, float amplitude) {
        WingModels.beam(root.mesh, 0, 0, length, y, width, material, 0);
        WingModels.disc(root.mesh, length, y, width * 0.85F, DARK, -0.8F);
        WingModels.disc(root.mesh, length, y, width * 0.4F, STEEL, -1.1F);
        return root.add(joint(length, y, 0, -0.18F, 0, 0.12F, amplitude, 0.85F));
    }

    static void plate(WingModels.Mesh m, float x, float y, float w, float h, int c, float z) {
        // The bevel is a fifth of the shorter side, capped at 0.4: a 2.8 by 6 plate gets 0.4, and
        // a 1.1 by 0.64 tread gets 0.128.
        float b = Math.min(0.4F, Math.min(w, h) * 0.2F);
        WingModels.poly(m, c, z, 0.7F, x + b, y, x + w - b, y, x + w, y + b, x + w, y + h - b,
                x + w - b, y + h, x + b, y + h, x, y + h - b, x, y + b);
    }

    static void rib(WingModels.Mesh m, float x, float y, float bx, float by, int c) {
        WingModels.beam(m, x, y, bx, by, 0.45F, c, -1);
    }

    static void leaf(WingModels.Mesh m, float length, float width, int c) {
        WingModels.plume(m, 0, 0, length, width, 0, c, 0);
    }

    /**
     * Dark backing plate with a coloured inset 0.4 in from the sides and 0.5 from top and bottom,
     * set at -0.85 in z, plus a steel stud near the lower edge.
     */
    static void panel(Node n, float w, float h, int c) {
        plate(n.mesh, 0, 0, w, h, DARK, 0);
        plate(n.mesh, 0.4F, 0.5F, w - 0.8F, h - 1, c, -0.85F);
        WingModels.disc(n.mesh, w / 2, 1, 0.35F, STEEL, -0.9F);
    }

    /**
     * pulseLag comes from the glow's start point, so strips placed further out get a larger lag.
     * emissive is reset right after the beam, so geometry added later to the mesh is not emissive.
     */
    static void glow(WingModels.Mesh m, float x, float y, float bx, float by, int c) {
        m.pulseLag = x * 0.2F + y * 0.15F;
        m.emissive = true;
        WingModels.beam(m, x, y, bx, by, 0.25F, c, -1.35F);
        m.emissive = false;
    }

    /**
     * Moves to (x, y, z), then spins its contents about z by phase times speed radians.
     */
    static Node rotating(float x, float y, float z, float speed) {
        Node n = new Node();
        n.transform = (s, p) -> {
            s.translate(x / 16, y / 16, z / 16);
            s.mulPose(Axis.ZP.rotation(p.phase() * speed));
        };
        return n;
    }

    /**
     * Teeth are trapezoids from 0.78 to 1.0 of the radius, each 0.12 radians wide and spaced
     * evenly. A rim from 0.53 to 0.82, four spokes to 0.65 and a two-disc hub complete the wheel.
     */
    static void cog(WingModels.Mesh m, float radius, int teeth, int c) {
        for (int i = 0; i < teeth; i++) {
            float a = i * Mth.TWO_PI / teeth;
            float b = a + 0.12F;
            WingModels.poly(m, c, -0.2F, 0.75F, WingKinematics.cos(a) * radius * 0.78F,
                    WingKinematics.sin(a) * radius * 0.78F,
                    WingKinematics.cos(a) * radius, WingKinematics.sin(a) * radius,
                    WingKinematics.cos(b) * radius, WingKinematics.sin(b) * radius,
                    WingKinematics.cos(b) * radius * 0.78F, WingKinematics.sin(b) * radius * 0.78F);
        }
        ring(m, radius * 0.82F, radius * 0.53F, c);
        for (int i = 0; i < 4; i++) {
            float a = i * Mth.HALF_PI;
            WingModels.beam(m, 0, 0, WingKinematics.cos(a) * radius * 0.65F,
                    WingKinematics.sin(a) * radius * 0.65F, 0.55F, c, 0);
        }
        WingModels.disc(m, 0, 0, 0.8F, DARK, -0.55F);
        WingModels.disc(m, 0, 0, 0.35F, STEEL, -0.75F);
    }

    static void ring(WingModels.Mesh m, float radius, float inner, int c) {
        for (int i = 0; i < 24; i++) {
            // 24 segments of 15 degrees each; the shade runs from 1.0 at angle 0 to 0.8 at half a
            // turn, giving a fixed lit side.
            float a = i * Mth.PI / 12, b = (i + 1) * Mth.PI / 12;
            WingModels.poly(m, WingModels.shade(c, 0.9F + 0.1F * WingKinematics.cos(a)), -0.2F, 0.9F,
                    WingKinematics.cos(a) * inner, WingKinematics.sin(a) * inner,
                    WingKinematics.cos(a) * radius, WingKinematics.sin(a) * radius,
                    WingKinematics.cos(b) * radius, WingKinematics.sin(b) * radius,
                    WingKinematics.cos(b) * inner, WingKinematics.sin(b) * inner);
        }
    }

    static void belt(Node parent, float length, float radius, float rate) {
        // 28 treads, spaced evenly around the loop by offset i/28.
        for (int i = 0; i < 28; i++) {
            float offset = i / 28.0F;
            Node tread = parent.add(new Node());
            // Loop length: two straight runs plus a full circle around the ends.
            float perimeter = 2 * length + Mth.TWO_PI * radius;
            tread.transform = (s, p) -> {
                // Distance along the loop in pixels; the second modulo folds negative phases back
                // into [0, 1) before scaling. For example, length 10 and radius 2 give a perimeter
                // of 32.57, and d = 5 falls on the lower run at (5, -2).
                float d = ((p.phase() * rate / perimeter + offset) % 1 + 1) % 1 * perimeter;
                float x, y, angle;
                // Four stretches: the lower run going +x, the half turn around (length, 0), the
                // upper run going back with the tread flipped, and the half turn around the
                // origin.
                if (d < length) {
                    x = d;
                    y = -radius;
                    angle = 0;
                } else if (d < length + Math.PI * radius) {
                    // The angle starts at -π/2, so the arc begins at the bottom; with length 10
                    // and radius 2, d = 13.14 gives a = 0, point (12, 0) and the tread turned a
                    // quarter.
                    float a = (d - length) / radius - Mth.HALF_PI;
                    x = length + WingKinematics.cos(a) * radius;
                    y = WingKinematics.sin(a) * radius;
                    angle = a + Mth.HALF_PI;
                } else if (d < 2 * length + Math.PI * radius) {
                    x = length - (d - length - Mth.PI * radius);
                    y = radius;
                    angle = Mth.PI;
                } else {
                    // After the upper run the angle starts at π/2, the top of the arc around the
                    // origin, and runs to 3π/2, where the lower run begins.
                    float a = (d - 2 * length - Mth.PI * radius) / radius + Mth.HALF_PI;
                    x = WingKinematics.cos(a) * radius;
                    y = WingKinematics.sin(a) * radius;
                    angle = a + Mth.HALF_PI;
                }
                s.translate(x / 16, y / 16, 0);
                s.mulPose(Axis.ZP.rotation(angle));
            };
            plate(tread.mesh, -0.55F, -0.32F, 1.1F, 0.64F, RUBBER, 0);
            rib(tread.mesh, -0.3F, 0, 0.3F, 0, IRON);
        }
        for (float x : new float[] {0, length}) {
            // Rollers at both ends spin at rate / radius, the angular speed at which their rim
            // keeps pace with the treads.
            Node roller = parent.add(rotating(x, 0, -0.35F, rate / radius));
            WingModels.disc(roller.mesh, 0, 0, radius * 0.9F, IRON, 0);
            rib(roller.mesh, -radius * 0.65F, 0, radius * 0.65F, 0, STEEL);
        }
        WingModels.beam(parent.mesh, 0, 0, length, 0, 0.65F, IRON, 0.8F);
    }

    /**
     * Housing on a joint 9 out from the root, holding a spinning hub with six blades; three fins
     * fan out from the housing.
     */
    static void turbine(Node root, int housing, boolean millstone) {
        Node body = root.add(joint(9, 0, 0, -0.45F, 0.1F, 0.08F, 0.025F, 0.3F));
        ring(body.mesh, 6.8F, 5.5F, housing);
        // Millstones turn backward at half the speed of a fan.
        Node spin = body.add(rotating(0, 0, 0.1F, millstone ? -1.8F : 3.6F));
        if (millstone) {
            ring(spin.mesh, 5.3F, 3.8F, ROCK);
            for (int i = 0; i < 8; i++) {
                float a = i * Mth.PI / 4;
                rib(spin.mesh, WingKinematics.cos(a) * 3.9F, WingKinematics.sin(a) * 3.9F,
                        WingKinematics.cos(a) * 5.2F, WingKinematics.sin(a) * 5.2F, DARK);
            }
        }
        for (int i = 0; i < 6; i++) {
            float a = i * Mth.PI / 3;
            // Uses a joint only as an empty node; its transform is replaced at once by a fixed
            // turn, with each blade 60 degrees from the last.
            Node blade = spin.add(joint(0, 0, 0, 0, 0, 0, 0, 0));
            blade.transform = (s, p) -> s.mulPose(Axis.ZP.rotation(a));
            WingModels.poly(blade.mesh, millstone ? IRON : GRAIN, 0, 0.45F,
                    1, -0.3F, 4.8F, -1.4F, 5.1F, -0.1F, 1, 0.6F);
        }
        WingModels.disc(body.mesh, 0, 0, 1.4F, DARK, -0.9F);
        WingModels.disc(body.mesh, 0, 0, 0.6F, STEEL, -1.2F);
        for (int i = 0; i < 3; i++) {
            // Each fin sits higher and further out, is one unit shorter, and lags half a radian
            // more than the previous one.
            Node fin = body.add(joint(4 + i * 1.1F, 3 + i, 0, 0.8F, 0.65F, 0.2F, 0.04F, i * 0.5F));
            panel(fin, 2.2F, 7 - i, IRON);
        }
    }

    static void membrane(Node n, float w, float h, int color) {
        // Six points around the origin. Triangles fan from the origin between consecutive points 1
        // to 5, each a little darker than the last, and ribs run from the origin to every outer
        // point.
        float[][] points = {{0, 0}, {w * 0.35F, -h * 0.7F}, {w * 0.8F, -h}, {w, h * 0.1F},
                {w * 0.65F, h * 0.65F}, {w * 0.2F, h * 0.45F}};
        for (int i = 1; i < points.length - 1; i++) {
            float[] a = points[i], b = points[i + 1];
            WingModels.polyFlex(n.mesh, WingModels.shade(color, 1 - i * 0.035F), 0, 0.25F,
                    new float[] {0, 1, 0.7F}, 0, 0, a[0], a[1], b[0], b[1]);
        }
        for (int i = 1; i < points.length; i++) rib(n.mesh, 0, 0, points[i][0], points[i][1], IRON);
    }

    static void piston(Node parent, float x, float y, float travel) {
        // A joint whose angles, delay and amplitude are all zero adds no rotation, so here it acts
        // as a plain offset.
        Node base = parent.add(joint(x, y, 1, 0, 0, 0, 0, 0));
        WingModels.rod(base.mesh, 0, 0, 0, 0, 5, 0, 0.85F, DARK);
        Node slide = base.add(new Node());
        slide.transform = (s, p) -> {
            // The stroke runs from travel at phase 0 down to 0 at π and back; with travel 2.2 the
            // rod rises 2.2 pixels at full extension.
            float stroke = (1 + WingKinematics.cos(p.phase())) * 0.5F * travel;
            s.translate(0, stroke / 16, 0);
        };
        WingModels.rod(slide.mesh, 0, 1, 0, 0, 9, 0, 0.37F, STEEL);
        WingModels.disc(slide.mesh, 0, 9, 1, BRASS, -0.6F);
    }

    /**
     * Three puffs, each with a cycle position t in [0, 1) that sets its height, wobble and size.
     */
    static void steam(Node nozzle, float lag) {
        for (int i = 0; i < 3; i++) {
            int j = i;
            Node puff = nozzle.add(new Node());
            puff.effect = true;
            puff.transform = (s, p) -> {
                // Each puff is offset by j/3 radians; the double modulo keeps t in [0, 1) even for
                // a negative phase.
                float t = (p.phase() * 0.36F + lag + j / 3.0F) % Mth.TWO_PI;
                t = (t + Mth.TWO_PI) % Mth.TWO_PI / Mth.TWO_PI;
                // Size follows sin(tπ): zero at the start and end of a cycle and largest at t =
                // 0.5. It is also scaled by how far the wing is open and by 0.65 plus 0.3 per unit
                // of boost, and the floor keeps the scale above zero.
                float size = Math.max(0.001F, WingKinematics.sin(t * Mth.PI) * p.open() * (0.65F + p.boost() * 0.3F));
                // Rises from 3 to 12 pixels over the cycle, with a small sideways wobble and a
                // drift in z.
                s.translate(WingKinematics.sin(t * 4 + lag) * 0.025, (3 + t * 9) / 16, t * 0.08);
                s.scale(size, size, size);
            };
            cloud(puff.mesh);
        }
    }

    static void cloud(WingModels.Mesh m) {
        // An ellipsoid of 6 latitude bands by 8 longitude slices, 1.35 wide in x, 0.8 high and 1
        // deep.
        for (int lat = 0; lat < 6; lat++) {
            for (int lon = 0; lon < 8; lon++) {
                Vector3f[] v = new Vector3f[4];
                for (int corner = 0; corner < 4; corner++) {
                    float a = -Mth.HALF_PI + (lat + (corner >= 2 ? 1 : 0)) * Mth.PI / 6;
                    float b = (lon + (corner == 1 || corner == 2 ? 1 : 0)) * Mth.PI / 4;
                    v[corner] = new Vector3f(WingKinematics.cos(a) * WingKinematics.cos(b) * 1.35F,
                            WingKinematics.sin(a) * 0.8F, WingKinematics.cos(a) * WingKinematics.sin(b));
                }
                // At each pole two corners coincide, so those bands use a triangle with its last
                // point repeated; each of the three band kinds gets its own colour.
                if (lat == 0) {
                    m.surface(0x65D8E3DE, v[0], v[2], v[3], v[3]);
                } else if (lat == 5) {
                    m.surface(0x65E8EEEA, v[0], v[1], v[2], v[2]);
                } else {
                    m.surface(0x65E0E8E3, v[0], v[1], v[2], v[3]);
                }
            }
        }
    }

    static void nozzle(Node root, float x, float y, float size) {
        Node n = root.add(joint(x, y, 1, 0.25F, 0.1F, 0.1F, 0.04F, 0.3F));
        // Brass trapezoid flaring from 1.3 times size wide at the base to twice size at height 3,
        // capped by a dark band and a highlight rib.
        WingModels.poly(n.mesh, BRASS, 0, 1.7F, -size * 0.65F, 0, size * 0.65F, 0,
                size, 3, -size, 3);
        plate(n.mesh, -size, 2.6F, size * 2, 1, DARK, -0.3F);
        rib(n.mesh, -size, 2.7F, size, 2.7F, GOLD_LIGHT);
        // The lag comes from x, so nozzles at different positions puff out of step.
        steam(n, x * 0.07F);
    }

    static void engine(Node root, boolean tank) {
        // Dark back plate with a brass inset; a tank adds a vertical rod and two straps at y = -1
        // and 6.
        plate(root.mesh, 0.5F, 0, 4, 9, DARK, 0.5F);
        plate(root.mesh, 1, 1, 3, 7, BRASS, 0);
        if (tank) {
            WingModels.rod(root.mesh, 2.5F, -3, 1, 2.5F, 8, 1, 2, BRASS);
            for (float y : new float[] {-1, 6}) WingModels.beam(root.mesh, 0.4F, y, 4.6F, y, 0.7F, DARK, -1);
        }
        // Flywheel turning at 1.2 times the phase, with a crank pin fixed 1.6 off its centre so
        // the pin circles with the wheel.
        Node wheel = root.add(rotating(4, 2, -1, 1.2F));
        cog(wheel.mesh, 3.1F, 12, BRASS);
        Node pin = wheel.add(joint(1.6F, 0, -0.7F, 0, 0, 0, 0, 0));
        WingModels.disc(pin.mesh, 0, 0, 0.55F, STEEL, 0);
        piston(root, 1, 3, 2.2F);
    }

    static Node create(WingType type) {
        // Chooses the factory by the type's age text; any other age throws, and the constructor
        // adds the type id to the error.
        return switch (type.age()) {
            case "Primitive Age" -> PrimitiveWingModels.create(type);
            case "Andesite Age" -> AndesiteWingModels.create(type);
            case "Brass Age" -> BrassWingModels.create(type);
            default -> throw new IllegalArgumentException("Not an age rig: " + type);
        };
    }
}
