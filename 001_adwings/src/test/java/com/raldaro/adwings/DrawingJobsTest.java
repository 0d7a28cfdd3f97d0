/*
 * Checks the client side of the wings: the per-player WingViews animation state, the wing layer's
 * draw output, the flight pose and angles, the menu previews and the cinematic teleport session.
 * Each test runs scripted lines in a fresh Game and then inspects what the last frame drew. Every
 * frame is recorded as drawn entries, each with its entity, vertex counts per RenderType, a size
 * and a name tag. The wings helper reduces Dev's entry in the last world frame to the number of
 * wing vertices drawn.
 */
package com.raldaro.adwings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.raldaro.adwings.client.WingViews;
import com.raldaro.adwings.client.WingsClientConfig;
import com.raldaro.cinematicteleport.client.ClientCinematics;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.CameraType;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

/** The drawing jobs, played through the stand-in game. */
class DrawingJobsTest {
    /**
     * Wing geometry is drawn with the vanilla white texture, and the two render types built from
     * it are the keys looked up in each drawn entry's counts.
     */
    private static final ResourceLocation WHITE = ResourceLocation.withDefaultNamespace("textures/misc/white.png");
    private static final RenderType CUTOUT = RenderType.entityCutoutNoCull(WHITE);
    private static final RenderType TRANSLUCENT = RenderType.entityTranslucent(WHITE);

    /** Wing vertices (the white sheet) Dev's draw in the last frame had, or -1 when Dev was not drawn. */
    private static int wings(Game game) {
        // Takes the first entry whose entity is the local player and sums both render types, with
        // a missing type counting 0, so opaque and fading wings both count. With no entry the
        // result is -1, which keeps "not drawn" apart from "drawn with no wings".
        return game.mc.lastWorld.stream().filter(drawn -> drawn.entity() == game.mc.player).findFirst()
                .map(drawn -> drawn.counts().getOrDefault(CUTOUT, 0) + drawn.counts().getOrDefault(TRANSLUCENT, 0)).orElse(-1);
    }

    @Test
    void wingViewsOpenOverEightTicksStartRollsAndDropStaleEntries() {
        // dev is kept outside the try so the last assertion can check that closing the game
        // removes the local view.
        UUID dev;
        try (Game game = new Game()) {
            dev = game.mc.player.getUUID();
            game.run("/wings enable Dev", "key toggle", "tick");
            // local() is the view of the client's own player; after the opening tick, four more
            // ticks bring open to 0.5 and four after that to 1.0, an eighth per tick.
            WingViews.View view = WingViews.local();
            assertTrue(view.state.deployed());
            game.run("tick 4");
            assertEquals(0.5F, view.open);
            game.run("tick 4");
            assertEquals(1.0F, view.open);
            // A sprint press while forward is already held starts a barrel roll, seen as progress
            // above zero.
            game.run("hold forward", "tick 2", "hold forward sprint", "tick 2");
            assertTrue(view.barrelRollProgress(0) > 0);
            // After the roll ends, a toggle closes the wings, and four ticks of closing bring open
            // back to about 0.5.
            game.run("hold", "tick 30", "key toggle", "tick 4");
            assertFalse(view.state.deployed());
            assertEquals(0.5F, view.open, 0.13F);
            // A state caught mid-roll starts the roll back-dated; a repeat during it does not restart it.
            UUID gone = UUID.randomUUID();
            // The first payload for an id with no view creates one, whose roll progress already
            // reads 0.25.
            WingViews.accept(new WingStatePayload(gone, true, true, false, 10, 10, 15, 20, 0.05F, false, 1, WingType.BAT, 0));
            assertEquals(0.25F, WingViews.get(gone).barrelRollProgress(0), 1e-6);
            // A second payload that differs in a single value leaves progress at 0.25, so the
            // running roll is not restarted.
            WingViews.accept(new WingStatePayload(gone, true, true, false, 10, 10, 10, 20, 0.05F, false, 1, WingType.BAT, 0));
            assertEquals(0.25F, WingViews.get(gone).barrelRollProgress(0), 1e-6);
            // A player the server stops reporting is dropped after 240 ticks.
            game.run("tick 240");
            assertNotNull(WingViews.get(gone));
            game.run("tick");
            assertNull(WingViews.get(gone));
            assertNotNull(WingViews.get(dev));
        }
        // Closing the game clears the local player's view as well.
        assertNull(WingViews.get(dev));
    }

    @Test
    void devsOpenWingsAreDrawnForEachAgeSizedByTheConfigAndNothingOnceShutOrInvisible() {
        try (Game game = new Game()) {
            // Unlocking all types and ticking ten times leaves the wings fully open before the
            // types are cycled.
            game.run("/wings enable Dev", "/wings unlock Dev all", "key toggle", "tick 10");
            // Types are sampled from across the list, and each must draw wing vertices on the tick
            // after it is selected.
            for (String type : new String[] {"angel", "iron_raven", "kelp_sail", "brass_iris"}) {
                game.run("/wings type " + type, "tick");
                assertTrue(wings(game) > 0, type);
            }
            assertTrue(game.line("[render] Dev", "render").contains("entity_cutout_no_cull[minecraft:textures/misc/white.png]="));
            // size()[0] of the first drawn entry is the baseline; doubling WING_SCALE must push it
            // past 1.5 times that, and the finally block resets the shared config for later tests.
            float width = game.mc.lastWorld.get(0).size()[0];
            WingsClientConfig.WING_SCALE.set(2.0);
            try {
                game.run("tick");
                assertTrue(game.mc.lastWorld.get(0).size()[0] > 1.5F * width);
            } finally {
                WingsClientConfig.WING_SCALE.set(1.0);
            }
            // An invisible player is still recorded, but with zero wing vertices.
            game.mc.player.setInvisible(true);
            game.run("tick");
            assertEquals(0, wings(game));
            game.mc.player.setInvisible(false);
            // Closing returns the camera to first person, where the player is not drawn at all;
            // back in third person, the closed wings draw zero vertices.
            game.run("tick 10", "key toggle", "tick 10");
            assertEquals(List.of("[render] no player drawn (camera FIRST_PERSON)"), game.run("render"));
            game.mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            game.run("tick");
            assertEquals(0, wings(game));
        }
    }

    @Test
    void flightPoseAndBodyAnglesFollowTheOpenWings() {
        try (Game game = new Game()) {
            game.run("/wings enable Dev", "key toggle", "tick 10", "hold forward left", "tick 10");
            AbstractClientPlayer dev = game.mc.player;
            // A fresh PlayerModel is first posed by vanilla setupAnim with a head yaw of 30 and
            // pitch of 10, then WingViews.pose overrides it with the flight pose.
            PlayerModel<AbstractClientPlayer> model = new PlayerModel<>(false);
            model.setupAnim(dev, 0, 0, dev.tickCount + 1, 30, 10);
            WingViews.pose(dev, model, 1);
            // The flight pose zeroes head yaw, sets the left leg to -0.04 and mirrors the arms,
            // and the hat and sleeve overlays copy the head and arm angles so they stay attached.
            assertEquals(0, model.head.yRot);
            assertEquals(-0.04F, model.leftLeg.zRot);
            assertEquals(-model.leftArm.zRot, model.rightArm.zRot);
            assertEquals(model.head.xRot, model.hat.xRot);
            assertEquals(model.leftArm.zRot, model.leftSleeve.zRot);
            WingViews.View view = WingViews.local();
            // Holding forward and left leans the body below -20 degrees and banks it over 10.
            assertTrue(view.flightPitch(1, 0) < -20, "leans forward");
            assertTrue(view.flightBank(1) > 10, "banks into the turn");
            // Roll stays 0 until a barrel roll starts, and then lies strictly between 0 and 360.
            assertEquals(0, view.visualRoll(1));
            game.run("hold forward sprint", "tick 5");
            assertTrue(view.visualRoll(1) > 0 && view.visualRoll(1) < 360);
        }
    }

    @Test
    void previewCopiesInTheMenuHideTheirNameTag() {
        try (Game game = new Game()) {
            // /wings with no argument opens a menu whose preview copies are recorded as screen
            // entities, apart from the world frame.
            game.run("/wings", "tick");
            List<EntityRenderDispatcher.Drawn> previews = game.mc.lastScreenEntities;
            assertFalse(previews.isEmpty());
            for (EntityRenderDispatcher.Drawn drawn : previews) {
                // Each preview is a copy rather than the player itself, is drawn with wings in the
                // cutout type, and shows no name tag.
                assertNotSame(game.mc.player, drawn.entity());
                assertTrue(drawn.counts().containsKey(CUTOUT));
                assertNull(drawn.nameTag());
            }
            // Drawn outside a preview, the same copy shows its name.
            EntityRenderDispatcher dispatcher = game.mc.getEntityRenderDispatcher();
            // Rendering the same copy straight through the dispatcher records the name tag Dev, so
            // the tag is only hidden in the preview pass.
            dispatcher.render(previews.get(0).entity(), 0, 0, 0, 0, 1, new PoseStack(), new MultiBufferSource.BufferSource(),
                    LightTexture.FULL_BRIGHT);
            assertEquals("Dev", dispatcher.drawn().get(dispatcher.drawn().size() - 1).nameTag());
        }
    }

    @Test
    void teleportDrawsTheChosenWingsWhileFlightHudAndCameraStandAside() {
        try (Game game = new Game()) {
            // Bat wings are open and the HUD is drawing before the session starts.
            game.run("/wings enable Dev", "/wings unlock Dev bat", "/wings type bat", "key toggle", "tick 10");
            assertFalse(game.run("hud").isEmpty());
            // Starting a teleport session asks the wing code for the equipped type by its id.
            assertEquals("[teleport] session started; equipped wings asked: \"bat\"", game.line("[teleport]", "teleport start"));
            // Two ticks in, the wings are closed, no HUD line is drawn and the render dump names
            // the session, while Dev's own entry has no wing vertices, so the session draws the
            // wings instead.
            List<String> shown = game.run("tick 2", "hud", "render");
            assertFalse(game.pilot().deployed());
            ClientCinematics.Session session = ClientCinematics.session(game.mc.player.getUUID());
            // Early session frames use only the translucent type; after twenty more ticks the
            // spread reaches 1.0, drawing switches to cutout and the width more than doubles.
            assertEquals(Set.of(TRANSLUCENT), session.drawn.keySet());
            assertTrue(shown.stream().noneMatch(line -> line.startsWith("[hud]")));
            assertTrue(shown.contains("[render] teleport Dev " + session));
            assertEquals(0, wings(game));
            float spreading = session.size[0];
            game.run("tick 20");
            assertEquals(1.0F, session.lastPose.wingSpread());
            assertEquals(Set.of(CUTOUT), session.drawn.keySet());
            assertTrue(session.size[0] > 2 * spreading);
            // The camera stays in third person throughout the session.
            assertEquals(CameraType.THIRD_PERSON_BACK, game.mc.options.getCameraType());
            // frames=22 counts the two ticks plus the twenty, and stopping removes the session.
            assertTrue(game.line("[teleport]", "teleport stop").startsWith("[teleport] session stopped; it last drew \"bat\" frames=22"));
            assertNull(ClientCinematics.session(game.mc.player.getUUID()));
        }
    }
}
