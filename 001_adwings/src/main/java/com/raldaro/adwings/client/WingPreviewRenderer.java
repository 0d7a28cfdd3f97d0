package com.raldaro.adwings.client;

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

/** Reuses the inventory-player renderer for wing previews without disturbing the real character. */
final class WingPreviewRenderer {
    private final RemotePlayer character;
    private final EnumMap<WingType, WingViews.View> views = new EnumMap<>(WingType.class);

    WingPreviewRenderer(Minecraft mc) {
        // The random UUID keeps the preview character apart from the real player in UUID lookups,
        // while skin, main arm and model parts follow the real player.
        character = new RemotePlayer(mc.level,
                new GameProfile(UUID.randomUUID(), mc.player.getGameProfile().getName())) {
            public PlayerSkin getSkin() {
                return mc.player.getSkin();
            }

            public HumanoidArm getMainArm() {
                return mc.player.getMainArm();
            }

            public boolean isModelPartShown(PlayerModelPart part) {
                return mc.player.isModelPartShown(part);
            }
        };
        for (WingType type : WingType.values()) {
            // Each wing type gets its own view, so previews never share animation state.
            WingStatePayload state = new WingStatePayload(character.getUUID(), true, true, false,
                    10.0, 10.0, 0, 12, 0.05F, false, 1, type, 0);
            WingViews.View view = new WingViews.View(state);
            // Setting both the old and the current open value to 1 shows the wings fully spread
            // from the first frame, with nothing to interpolate from.
            view.oldOpen = 1.0F;
            view.open = 1.0F;
            views.put(type, view);
        }
        // Position and equipment are set before the first render.
        tick(mc);
    }

    void tick(Minecraft mc) {
        character.setPos(mc.player.getX(), mc.player.getY(), mc.player.getZ());
        character.tickCount++;
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND,
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            // Copies keep the preview from holding the real inventory's stack instances.
            character.setItemSlot(slot, mc.player.getItemBySlot(slot).copy());
        }
        for (WingViews.View view : views.values()) view.motion.step(true, false, false);
    }

    void render(GuiGraphics graphics, WingType type, int x, int y, int width, int height, float yaw) {
        // Scale is floored at 1, so configured scales below 1 never enlarge the fitted model.
        float wingScale = Math.max(1.0F, WingsClientConfig.WING_SCALE.get().floatValue());
        // Fit the player and spread wings inside the given box.
        int scale = Math.max(1, (int) Math.min((width - 8) / (5.9F * wingScale), (height - 4) / (3.6F * wingScale)));
        // A yaw of 180 gives an angle argument of 0, and every 40 degrees shifts it by 1.
        WingViews.withPreview(views.get(type), () -> InventoryScreen.renderEntityInInventoryFollowsAngle(
                graphics, x, y, x + width, y + height, scale, 0.12F,
                (yaw - 180.0F) / 40.0F, 0.1F, character));
    }
}
