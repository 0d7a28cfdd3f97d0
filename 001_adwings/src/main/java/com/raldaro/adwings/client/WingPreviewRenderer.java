/*
 * Builds a client-side RemotePlayer that mirrors the local player's skin, main arm, model parts,
 * position and equipment, and gives it one fully open wing view per wing type. It draws that
 * player into a GUI rectangle, using WingViews.withPreview to swap in the chosen view. tick must
 * run every client tick to copy position and gear and to advance each view's motion. Types with
 * ordinal below 10 use the inventory entity renderer, sized from a fixed wing footprint. The rest
 * are framed from wing vertex bounds sampled over their animation; these are cached per type and
 * reset when the configured wing scale changes.
 */
package com.raldaro.adwings.client;

import com.raldaro.adwings.WingKinematics;
import com.raldaro.adwings.WingStatePayload;
import com.raldaro.adwings.WingType;
import com.mojang.authlib.GameProfile;

import java.util.EnumMap;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.PlayerModelPart;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Renders a copy of the local player wearing a chosen wing type as a preview. */
final class WingPreviewRenderer {
    /**
     * Used by project to turn model-space wing vertices (sixteenths, with x and y flipped) into
     * the entity's space, so the measured box lines up with the drawn entity.
     */
    private static final float PLAYER_MODEL_SCALE = 15.0F / 16.0F;
    private static final float MODEL_ORIGIN_Y = 1.501F;
    /**
     * A small tilt shared by the entity pose, the camera and the bounds projection, so the framed
     * box matches what is drawn.
     */
    private static final float PREVIEW_PITCH = (float) Math.toRadians(2.0D);
    /**
     * A static cache shared by all preview renderers, keyed by type and valid only for
     * boundsScale.
     */
    private static final EnumMap<WingType, PreviewBounds> AGE_BOUNDS
            = new EnumMap<>(WingType.class);
    private static WingModels boundsModels;
    /**
     * NaN never compares equal to a real scale, so the first ageBounds call always clears the
     * cache and records the scale.
     */
    private static float boundsScale = Float.NaN;

    private final RemotePlayer character;
    private final EnumMap<WingType, WingViews.View> views = new EnumMap<>(WingType.class);

    /**
     * A random UUID keeps the copy from sharing the local player's identity. The overrides read
     * mc.player at draw time, so skin or setting changes show without a rebuild. Needs mc.level
     * and mc.player to be set.
     */
    WingPreviewRenderer(Minecraft mc) {
        this.character = new RemotePlayer(mc.level,
                new GameProfile(UUID.randomUUID(), mc.player.getGameProfile().getName())) {
            @Override
            public PlayerSkin getSkin() {
                return mc.player.getSkin();
            }

            @Override
            public HumanoidArm getMainArm() {
                return mc.player.getMainArm();
            }

            @Override
            public boolean isModelPartShown(PlayerModelPart part) {
                return mc.player.isModelPartShown(part);
            }
        };
        // Each view starts with open and oldOpen at 1, so wings are drawn fully spread from the
        // first frame with no opening interpolation.
        for (WingType type : WingType.values()) {
            WingStatePayload state = new WingStatePayload(character.getUUID(),
                    true, true, false, 10.0D, 10.0D, 0, 12, 0.05F, false, 1, type, 0);
            WingViews.View view = new WingViews.View(state);
            view.oldOpen = 1.0F;
            view.open = 1.0F;
            views.put(type, view);
        }
        // Runs once so position and equipment are copied before the first render.
        tick(mc);
    }

    void tick(Minecraft mc) {
        character.setPos(mc.player.getX(), mc.player.getY(), mc.player.getZ());
        // tickCount is advanced by hand here so age-driven animation on the copy keeps moving.
        character.tickCount++;
        for (EquipmentSlot slot : new EquipmentSlot[] {
                EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND, EquipmentSlot.HEAD,
                EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
        }) {
            // Stacks are copied, so the preview never holds the local player's own item stacks.
            character.setItemSlot(slot, mc.player.getItemBySlot(slot).copy());
        }
        for (WingViews.View view : views.values()) {
            view.motion.step(true, false, false);
        }
    }

    void render(GuiGraphics graphics, WingType type, int x, int y,
            int width, int height, float yaw) {
        // Types at ordinal 10 and above are framed from measured vertex bounds; lower ones use a
        // fixed footprint.
        if (type.ordinal() >= 10) {
            renderAge(graphics, type, x, y, width, height, yaw);
            return;
        }
        // A fixed 5.9 by 3.6 footprint, with wing scale never below 1, sets the integer entity
        // scale. Example: a 100 by 80 box at wing scale 1 gives min(92/5.9, 76/3.6) = min(15.6,
        // 21.1), so scale 15.
        float wingScale = Math.max(1.0F, WingsClientConfig.WING_SCALE.get().floatValue());
        float frontWidth = 5.9F * wingScale;
        float frontHeight = 3.6F * wingScale;
        int scale = Math.max(1, (int) Math.min((width - 8) / frontWidth,
                (height - 4) / frontHeight));
        WingViews.View view = views.get(type);
        WingViews.withPreview(view,
                () -> InventoryScreen.renderEntityInInventoryFollowsAngle(graphics, x, y,
                        x + width, y + height, scale, 0.12F, (yaw - 180.0F) / 40.0F, 0.1F, character));
    }

    private void renderAge(GuiGraphics graphics, WingType type, int x, int y,
            int width, int height, float yaw) {
        float wingScale = WingsClientConfig.WING_SCALE.get().floatValue();
        ProjectedBounds bounds = ageBounds(type, wingScale).project(yaw);
        // Fits the projected box into the area minus margins. The floor of 0.1 means a tiny area
        // never gives a zero or negative scale.
        float scale = Math.max(0.1F, Math.min(
                Math.max(1, width - 8) / bounds.width(),
                Math.max(1, height - 6) / bounds.height()));
        // Rotating 180 degrees about Z matches the flip used in project; the camera carries the
        // same pitch.
        Quaternionf pose = new Quaternionf()
                .rotateZ((float) Math.PI)
                .rotateX(PREVIEW_PITCH);
        Quaternionf camera = new Quaternionf().rotateX(PREVIEW_PITCH);
        // Offsets the model by the negated box centre, so the wing bounds, not the feet, sit at
        // the rectangle centre.
        Vector3f centre = new Vector3f(-bounds.centreX(), -bounds.centreY(), 0.0F);
        // Rotations are saved because render also draws this same copy. The finally block restores
        // them and the scissor even if drawing throws.
        float oldBody = character.yBodyRot;
        float oldYaw = character.getYRot();
        float oldPitch = character.getXRot();
        float oldHead = character.yHeadRot;
        float oldHeadPrevious = character.yHeadRotO;
        graphics.enableScissor(x, y, x + width, y + height);
        try {
            // Body, head and previous head yaw are all set to the same value, so no interpolation
            // between stale values turns the head.
            character.yBodyRot = yaw;
            character.setYRot(yaw);
            character.setXRot(-2.0F);
            character.yHeadRotO = character.yHeadRot = yaw;
            WingViews.withPreview(views.get(type), () ->
                    InventoryScreen.renderEntityInInventory(graphics, x + width * 0.5F,
                            y + height * 0.5F, scale / character.getScale(), centre,
                            pose, camera, character));
        } finally {
            character.yBodyRot = oldBody;
            character.setYRot(oldYaw);
            character.setXRot(oldPitch);
            character.yHeadRot = oldHead;
            character.yHeadRotO = oldHeadPrevious;
            graphics.disableScissor();
        }
    }

    private static PreviewBounds ageBounds(WingType type, float scale) {
        // Any change in wing scale invalidates every cached box.
        if (Float.compare(boundsScale, scale) != 0) {
            AGE_BOUNDS.clear();
            boundsScale = scale;
        }
        return AGE_BOUNDS.computeIfAbsent(type, selected -> {
            if (boundsModels == null) {
                boundsModels = new WingModels();
            }
            // Seed box that the vertex bounds can only grow from, so it acts as a minimum size.
            PreviewBounds bounds = new PreviewBounds(-14.0F, -10.0F, -12.0F,
                    14.0F, 29.0F, 12.0F);
            // The phase from sampling with 1.0 is used as a rate. The 48 inputs make that phase
            // run from 0 to just under 4π, covering two full 2π turns.
            float rate = WingKinematics.sample(selected, 1.0F, 0.0F, 0.0F, 0.0F).phase();
            for (int i = 0; i < 48; i++) {
                float phase = (float) (i * Math.PI * 4.0D / 48.0D) / rate;
                boundsModels.visitVertices(selected, phase, 0.0F, 0.0F, 0.0F,
                        scale, bounds::include);
            }
            return bounds;
        });
    }

    private static final class PreviewBounds {
        float minX;
        float minY;
        float minZ;
        float maxX;
        float maxY;
        float maxZ;

        PreviewBounds(float minX, float minY, float minZ,
                float maxX, float maxY, float maxZ) {
            this.minX = minX;
            this.minY = minY;
            this.minZ = minZ;
            this.maxX = maxX;
            this.maxY = maxY;
            this.maxZ = maxZ;
        }

        /**
         * Grows the box to contain the vertex; it never shrinks.
         */
        void include(Vector3f vertex) {
            minX = Math.min(minX, vertex.x);
            minY = Math.min(minY, vertex.y);
            minZ = Math.min(minZ, vertex.z);
            maxX = Math.max(maxX, vertex.x);
            maxY = Math.max(maxY, vertex.y);
            maxZ = Math.max(maxZ, vertex.z);
        }

        /**
         * Projects the eight corners with the same rotations the entity is drawn with. Returns the
         * 2D centre and size, padded by 8% and never below 0.5; a projected span of 2 gives 2.16.
         */
        ProjectedBounds project(float yaw) {
            float projectedMinX = Float.POSITIVE_INFINITY;
            float projectedMinY = Float.POSITIVE_INFINITY;
            float projectedMaxX = Float.NEGATIVE_INFINITY;
            float projectedMaxY = Float.NEGATIVE_INFINITY;
            // 180 minus yaw matches the body yaw that renderAge gives the copy.
            float angle = (float) Math.toRadians(180.0F - yaw);
            Vector3f point = new Vector3f();
            for (float x : new float[] { minX, maxX }) {
                for (float y : new float[] { minY, maxY }) {
                    for (float z : new float[] { minZ, maxZ }) {
                        point.set(-x / 16.0F,
                                MODEL_ORIGIN_Y - y / 16.0F,
                                z / 16.0F).mul(PLAYER_MODEL_SCALE);
                        point.rotateY(angle)
                                .rotateX(PREVIEW_PITCH)
                                .rotateZ((float) Math.PI);
                        projectedMinX = Math.min(projectedMinX, point.x);
                        projectedMaxX = Math.max(projectedMaxX, point.x);
                        projectedMinY = Math.min(projectedMinY, point.y);
                        projectedMaxY = Math.max(projectedMaxY, point.y);
                    }
                }
            }
            return new ProjectedBounds((projectedMinX + projectedMaxX) * 0.5F,
                    (projectedMinY + projectedMaxY) * 0.5F,
                    Math.max(0.5F, (projectedMaxX - projectedMinX) * 1.08F),
                    Math.max(0.5F, (projectedMaxY - projectedMinY) * 1.08F));
        }
    }

    private record ProjectedBounds(float centreX, float centreY, float width, float height) {
    }
}
