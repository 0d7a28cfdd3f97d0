/*
 * Draws wing views through WingModels into a recording BufferSource and checks the vertices it
 * keeps for each render type. Helpers build a view of one type at a set openness, draw it at a
 * given scale, and flatten a pass into position and colour floats so whole passes can be compared.
 * Further tests check the poses sampled by WingKinematics and AgeWingMotion, how WingViews.pose
 * blends a player model toward its flight pose, and how emissive faces pulse with the phase.
 */
package com.raldaro.adwings.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.raldaro.adwings.AgeWingMotion;
import com.raldaro.adwings.WingKinematics;
import com.raldaro.adwings.WingStatePayload;
import com.raldaro.adwings.WingType;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource.BufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules the wing drawing rests on: models, passes, size, motion samples, pose and glow. */
class WingDrawingRulesTest {
    private static final ResourceLocation WHITE = ResourceLocation.withDefaultNamespace("textures/misc/white.png");
    /**
     * Passes are looked up in the buffer's maps by these values, so WingModels must draw with
     * equal render types for the white texture.
     */
    private static final RenderType CUTOUT = RenderType.entityCutoutNoCull(WHITE);
    private static final RenderType TRANSLUCENT = RenderType.entityTranslucent(WHITE);

    /** The client config (wing size, particles) is loaded by the mod's start, once per JVM. */
    @BeforeAll
    static void startTheMod() throws ClassNotFoundException {
        // Class.forName initialises the class, so its static initialisers run before the first
        // test.
        Class.forName("com.raldaro.adwings.Game");
    }

    private static WingStatePayload state(UUID id, WingType type) {
        return new WingStatePayload(id, true, true, false, 10, 10, 0, 20, 0.05F, false, 1, type, 0);
    }

    private static WingViews.View view(WingType type, float open) {
        WingViews.View view = new WingViews.View(state(UUID.randomUUID(), type));
        view.open = view.oldOpen = open;
        return view;
    }

    private static BufferSource draw(WingModels models, WingViews.View view, float scale) {
        BufferSource buffers = new BufferSource();
        models.render(new PoseStack(), buffers, LightTexture.FULL_BRIGHT, view, 1, scale);
        buffers.endBatch();
        return buffers;
    }

    private static float width(BufferSource buffers) {
        // With no cutout vertices the result is -Float.MAX_VALUE - Float.MAX_VALUE, which
        // overflows to negative infinity. Only x is measured, so this is the spread along x.
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (float[] point : buffers.positions(CUTOUT)) {
            min = Math.min(min, point[0]);
            max = Math.max(max, point[0]);
        }
        return max - min;
    }

    /** Position and colour of each vertex drawn in that pass, in order. */
    private static float[] vertices(BufferSource buffers, RenderType pass) {
        List<BufferSource.Vertex> vertices = buffers.vertices(pass);
        // Each vertex takes four floats, with the colour int widened to float, so vertex i starts
        // at index i * 4.
        float[] flat = new float[vertices.size() * 4];
        for (int i = 0; i < vertices.size(); i++) {
            BufferSource.Vertex vertex = vertices.get(i);
            flat[i * 4] = vertex.x;
            flat[i * 4 + 1] = vertex.y;
            flat[i * 4 + 2] = vertex.z;
            flat[i * 4 + 3] = vertex.color;
        }
        return flat;
    }

    @Test
    void everyTypeDrawsThroughWingModelsAndTheAgeTypesThroughAgeWingModels() {
        WingModels models = new WingModels();
        AgeWingModels ages = new AgeWingModels();
        for (WingType type : WingType.values()) {
            BufferSource drawn = draw(models, view(type, 1), 1);
            // Summing the three coordinates lets a single NaN or infinity fail the check. Every
            // type must also put more than 100 vertices into the cutout pass.
            assertTrue(drawn.counts().getOrDefault(CUTOUT, 0) > 100, type.id());
            assertTrue(drawn.positions(CUTOUT).stream().allMatch(p -> Float.isFinite(p[0] + p[1] + p[2])), type.id());
            // WingModels draws the first ten declared constants itself, and among them only FAIRY
            // has a translucent pass. Later constants go on to the comparison below.
            if (type.ordinal() < 10) {
                assertEquals(type == WingType.FAIRY, drawn.counts().containsKey(TRANSLUCENT), type.id());
                continue;
            }
            BufferSource direct = new BufferSource();
            // WingModels must give the same vertices, in order and in both passes, as
            // AgeWingModels called directly with these fixed arguments.
            ages.render(new PoseStack(), direct, LightTexture.FULL_BRIGHT, type, 0, 0, 1, 0, 0, 1);
            for (RenderType pass : List.of(CUTOUT, TRANSLUCENT))
                assertArrayEquals(vertices(direct, pass), vertices(drawn, pass), type.id());
        }
    }

    @Test
    void fairyDrawsSeeThroughFacesInASecondPassAndFadingWingsGoInOneTranslucentPass() {
        WingModels models = new WingModels();
        BufferSource fairy = draw(models, view(WingType.FAIRY, 1), 1);
        // color >>> 24 is the alpha byte, so cutout faces must be fully opaque and translucent
        // ones must not be.
        assertTrue(fairy.vertices(CUTOUT).stream().allMatch(v -> v.color >>> 24 == 255));
        assertTrue(fairy.counts().get(TRANSLUCENT) > 0);
        assertTrue(fairy.vertices(TRANSLUCENT).stream().allMatch(v -> v.color >>> 24 < 255));
        for (WingType type : List.of(WingType.FAIRY, WingType.STEAMRUNNER)) {
            BufferSource fading = draw(models, view(type, 0.5F), 1);
            // Half openness moves everything into the translucent pass with the same vertex count
            // as when fully open. Alpha stays at or under 127, the whole part of 0.5 × 255 =
            // 127.5.
            assertEquals(Set.of(TRANSLUCENT), fading.counts().keySet(), type.id());
            assertEquals(draw(models, view(type, 1), 1).total(), fading.total(), type.id());
            assertTrue(fading.vertices(TRANSLUCENT).stream().allMatch(v -> v.color >>> 24 <= 127), type.id());
        }
    }

    @Test
    void wingSizeWidensTheWings() {
        WingModels models = new WingModels();
        for (WingType type : List.of(WingType.ANGEL, WingType.IRON_RAVEN)) {
            float normal = width(draw(models, view(type, 1), 1));
            // Scale 2 must exceed 1.6 times the scale-1 width and scale 0.4 must stay under 0.8
            // times it, so exact proportion is not required.
            assertTrue(width(draw(models, view(type, 1), 2)) > 1.6F * normal, type.id());
            assertTrue(width(draw(models, view(type, 1), 0.4F)) < 0.8F * normal, type.id());
        }
    }

    @Test
    void kinematicsFoldShutAtOneAndSpreadAtZero() {
        for (WingType type : WingType.values()) {
            WingKinematics.Pose shut = WingKinematics.sample(type, 3, 1, 0, 0);
            // These shut values hold alike for every type. The sum check shows only that fan, flex
            // and pitch add to zero, not that each one is zero.
            assertEquals(0, shut.open(), 1e-6, type.id());
            assertEquals(-1.31F, shut.yaw(), 1e-6, type.id());
            assertEquals(0.18F, shut.elbowYaw(), 1e-6, type.id());
            assertEquals(0, shut.fan() + shut.flex() + shut.pitch(), 1e-6, type.id());
            WingKinematics.Pose open = WingKinematics.sample(type, 3, 0, 0, 0);
            assertEquals(1, open.open(), 1e-6, type.id());
            assertTrue(open.yaw() >= -1.15F && open.yaw() <= -0.15F, type.id());
        }
        // The age types are sampled by AgeWingMotion, with its phase rate.
        assertEquals(AgeWingMotion.sample(WingType.KELP_SAIL, 2, 0.3F, 0.5F, 1), WingKinematics.sample(WingType.KELP_SAIL, 2, 0.3F, 0.5F, 1));
        assertEquals(2 * 0.59F, AgeWingMotion.sample(WingType.KELP_SAIL, 2, 0, 0, 0).phase(), 1e-6);
        assertEquals(-1, AgeWingMotion.stroke(0), 1e-6);
        assertEquals(0, AgeWingMotion.recovery(1), 1e-6);
        assertEquals(0.5F, AgeWingMotion.stage(0.75F, 0.5F), 1e-6);
    }

    private static float[] rotations(PlayerModel<?> model) {
        List<ModelPart> parts = List.of(model.head, model.hat, model.body, model.leftArm, model.rightArm, model.leftLeg,
                model.rightLeg, model.jacket, model.leftSleeve, model.rightSleeve, model.leftPants, model.rightPants);
        // Each part takes three slots in list order, x, y and z, so head yRot is index 1, leftLeg
        // zRot is 5 * 3 + 2 = 17 and rightLeg xRot is 6 * 3 = 18.
        float[] rotations = new float[parts.size() * 3];
        for (int i = 0; i < parts.size(); i++) {
            rotations[i * 3] = parts.get(i).xRot;
            rotations[i * 3 + 1] = parts.get(i).yRot;
            rotations[i * 3 + 2] = parts.get(i).zRot;
        }
        return rotations;
    }

    @Test
    void poseBlendsEachPartTowardTheFlightPoseByOpacity() {
        RemotePlayer player = new RemotePlayer(new ClientLevel(Level.OVERWORLD), new GameProfile(UUID.randomUUID(), "Copy"));
        for (float opacity : new float[] {0, 0.5F, 1}) {
            PlayerModel<AbstractClientPlayer> model = new PlayerModel<>(false);
            model.setupAnim(player, 0.7F, 1, 3, 30, 10);
            float[] before = rotations(model);
            WingViews.View view = new WingViews.View(state(player.getUUID(), WingType.BAT));
            view.open = view.oldOpen = opacity;
            WingViews.withPreview(view, () -> WingViews.pose(player, model, 1));
            if (opacity == 0) assertArrayEquals(before, rotations(model));
            // Each checked part moves from its animated rotation toward a flight value by opacity:
            // head yRot toward 0, leftLeg zRot toward -0.04 and rightLeg xRot toward -0.1. At
            // opacity 0.5 each one sits halfway.
            assertEquals(before[1] * (1 - opacity), model.head.yRot, 1e-6);
            assertEquals(Mth.lerp(opacity, before[5 * 3 + 2], -0.04F), model.leftLeg.zRot, 1e-6);
            assertEquals(Mth.lerp(opacity, before[6 * 3], -0.1F), model.rightLeg.xRot, 1e-6);
            assertEquals(model.rightLeg.xRot, model.rightPants.xRot);
        }
    }

    private static int colour(WingModels.Mesh mesh, float phase) {
        BufferSource buffers = new BufferSource();
        mesh.render(new PoseStack(), buffers.getBuffer(CUTOUT), 0, 1,
                new WingKinematics.Pose(0, 0, 0, 0, 0, 0, 0, 0, phase, 1, 0, 0), -1, null);
        assertEquals(1, buffers.vertices(CUTOUT).stream().mapToInt(v -> v.color).distinct().count());
        return buffers.vertices(CUTOUT).get(0).color;
    }

    @Test
    void emissiveFacesPulseWithThePhaseLaggedByTheirMeshAndOthersKeepTheirColour() {
        WingModels.Mesh glowing = new WingModels.Mesh();
        glowing.emissive = true;
        WingModels.disc(glowing, 0, 0, 1, 0xFF808080, 0);
        WingModels.Mesh plain = new WingModels.Mesh();
        WingModels.disc(plain, 0, 0, 1, 0xFF808080, 0);
        float quarter = (float) (Math.PI / 2);
        // At phase 0 a glowing grey channel drops from 0x80 to 0x66, that is from 128 to 102, and
        // at phase π/2 it is back at 0x80. The plain mesh keeps 0x80, and alpha stays 0xFF
        // throughout.
        assertEquals(0xFF666666, colour(glowing, 0));
        assertEquals(0xFF808080, colour(glowing, quarter));
        assertEquals(0xFF808080, colour(plain, 0));
        // A lag of π/2 at phase π/2 gives the phase-0 colour, so the lag offsets the phase the
        // mesh pulses with.
        glowing.pulseLag = quarter;
        assertEquals(0xFF666666, colour(glowing, quarter));
    }
}
