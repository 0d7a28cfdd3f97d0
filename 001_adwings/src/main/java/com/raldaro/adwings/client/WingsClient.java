/*
 * Client-only entry point that wires the wing views into the game. It registers the client config
 * file and config screen, points the network receivers at the config screen and at WingViews, and
 * registers WingViews' event handlers, the two key mappings, the wing render layer and the stamina
 * HUD layer. Listeners on the mod bus run during startup registration, while those on the NeoForge
 * bus run during play.
 */
package com.raldaro.adwings.client;

import com.raldaro.adwings.WingsNetwork;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import org.lwjgl.glfw.GLFW;

@Mod(value = "adwings", dist = Dist.CLIENT)
public final class WingsClient {
    /**
     * Defaults to R for toggling wings and H for hover; both are drained each tick by WingViews.
     */
    public static final KeyMapping TOGGLE = new KeyMapping("key.adwings.toggle",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_R, "key.categories.adwings");
    public static final KeyMapping HOVER = new KeyMapping("key.adwings.hover",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_H, "key.categories.adwings");

    public WingsClient(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.CLIENT, WingsClientConfig.SPEC,
                "ADCustom/ADCustom_Wings/client.toml");
        container.registerExtensionPoint(IConfigScreenFactory.class,
                (mod, parent) -> new WingsConfigScreen(parent));
        WingsNetwork.configReceiver = WingsConfigScreen::receive;
        WingsNetwork.clientReceiver = WingViews::accept;

        TeleportClientCompat.register();

        // Opens the wing selection screen when the menu state belongs to the local player.
        WingsNetwork.menuReceiver = state -> {
            var mc = Minecraft.getInstance();
            if (mc.player == null || !mc.player.getUUID().equals(state.playerId())) {
                return;
            }
            WingViews.accept(state);
            mc.setScreen(new WingSelectionScreen(state));
        };

        NeoForge.EVENT_BUS.register(WingViews.class);
        // Hides the name tag of whichever entity is currently being drawn as the preview.
        NeoForge.EVENT_BUS.addListener((RenderNameTagEvent.CanRender event) -> {
            if (WingViews.isPreview(event.getEntity().getUUID())) event.setCanRender(TriState.FALSE);
        });
        modBus.addListener((RegisterKeyMappingsEvent event) -> {
            event.register(TOGGLE);
            event.register(HOVER);
        });
        modBus.addListener(WingsClient::layers);
        // The stamina bar draws just above the health layer.
        modBus.addListener((RegisterGuiLayersEvent event) -> event.registerAbove(VanillaGuiLayers.PLAYER_HEALTH,
                ResourceLocation.fromNamespaceAndPath("adwings", "stamina"), WingViews::renderHud));
    }

    /**
     * Adds the wing layer to every player skin renderer; skins with no renderer are skipped.
     */
    private static void layers(EntityRenderersEvent.AddLayers event) {
        for (var skin : event.getSkins()) {
            PlayerRenderer renderer = event.getSkin(skin);
            if (renderer != null) {
                renderer.addLayer(new FlightWingLayer(renderer));
            }
        }
    }
}
