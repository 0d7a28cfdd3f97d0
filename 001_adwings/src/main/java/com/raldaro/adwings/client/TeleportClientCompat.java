/*
 * Keeps every reference to the teleport mod behind TeleportCompat.present(), so the nested Hooks
 * class, the only code naming that mod's classes, is reached only when the mod is there.
 * register() installs a wing renderer into the teleport mod's visuals. active() reports whether
 * that mod has a cinematic session for a player; FlightNavigation uses that to leave movement to
 * vanilla during transit.
 */
package com.raldaro.adwings.client;

import com.raldaro.adwings.TeleportCompat;
import com.raldaro.adwings.WingType;
import com.raldaro.cinematicteleport.client.ClientCinematics;
import com.raldaro.cinematicteleport.client.ClientConfig;
import com.raldaro.cinematicteleport.client.TeleportWingVisuals;

import java.util.UUID;

/** Bridges wing rendering to the optional teleport mod; Hooks is only touched when that mod is present. */
final class TeleportClientCompat {
    private TeleportClientCompat() {}

    static void register() {
        if (TeleportCompat.present()) Hooks.register();
    }

    static boolean active(UUID player) {
        return TeleportCompat.present() && Hooks.active(player);
    }

    private static final class Hooks {
        static void register() {
            // One model set is created at registration and captured by the callback, so every
            // teleport render shares it.
            WingModels models = new WingModels();
            // The callback gets the wing type as text. Names that WingType.parse rejects are
            // skipped, so an unknown type draws nothing instead of throwing inside the other mod's
            // render.
            TeleportWingVisuals.register((type, stack, buffers, light, pose, age) -> {
                WingType wing;
                try {
                    wing = WingType.parse(type);
                } catch (IllegalArgumentException error) {
                    return;
                }
                // The stack is scaled by the inverse of the teleport mod's wing scale, and that
                // scale is multiplied into the model scale instead. With companion 2 and own 1.5,
                // the stack is scaled by 0.5 and the models receive 3.0.
                float companionScale = ClientConfig.WING_SCALE.get().floatValue();
                float scale = WingsClientConfig.WING_SCALE.get().floatValue() * companionScale;
                stack.pushPose();
                stack.scale(1.0F / companionScale, 1.0F / companionScale, 1.0F / companionScale);
                models.renderTeleport(stack, buffers, light, wing, pose.wingSpread(),
                        pose.wingAlpha(), age, scale);
                stack.popPose();
            });
        }

        static boolean active(UUID player) {
            // A non-null session means the player is in a cinematic teleport.
            return ClientCinematics.session(player) != null;
        }
    }
}
