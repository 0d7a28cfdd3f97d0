// Stand-in for Minecraft 1.21.1's Minecraft: the client of one integrated game. start() posts the
// mods' registration events, starts the server and joins the local player; runTick() runs one
// server tick, one client tick and one frame (HUD, open screen, the world's players).
package net.minecraft.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import com.raldaro.cinematicteleport.CinematicTeleport;
import com.raldaro.cinematicteleport.client.ClientCinematics;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui;
    private final Window window = new Window();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final PrintStream out;
    private MinecraftServer server;
    private ClientPacketListener connection;
    /** The mouse position the open screen is drawn with; clicks move it. */
    public double mouseX = -1, mouseY = -1;
    /** What the last frame drew: the HUD, the open screen, the world's players and the camera roll. */
    public GuiGraphics lastHud, lastScreen;
    public List<EntityRenderDispatcher.Drawn> lastWorld = List.of(), lastScreenEntities = List.of();
    public float cameraRoll;

    private Minecraft(PrintStream out) {
        this.out = out;
        this.gui = new Gui(out);
    }

    public static Minecraft getInstance() { return instance; }

    /** Starts a game on the world folder with the local player, after posting the mods' registration events. */
    public static Minecraft start(Path worldDir, String playerName, PrintStream out) {
        Minecraft mc = new Minecraft(out);
        instance = mc;
        NetworkRegistry.reset();
        List<RegisterGuiLayersEvent.Entry> vanilla = new ArrayList<>();
        for (var id : VanillaGuiLayers.ORDER) vanilla.add(new RegisterGuiLayersEvent.Entry(id, (graphics, delta) -> {}));
        RegisterGuiLayersEvent guiLayers = new RegisterGuiLayersEvent(vanilla);
        EntityRenderersEvent.AddLayers addLayers = new EntityRenderersEvent.AddLayers(mc.entityRenderDispatcher.getSkinMap());
        ModList.get().forEachModContainer((id, container) -> {
            if (container == null) return;
            container.getEventBus().post(new RegisterPayloadHandlersEvent());
            container.getEventBus().post(new RegisterKeyMappingsEvent());
            container.getEventBus().post(addLayers);
            container.getEventBus().post(guiLayers);
        });
        for (RegisterGuiLayersEvent.Entry entry : guiLayers.getLayers()) mc.gui.layers().add(entry.layer());
        mc.server = new MinecraftServer(worldDir);
        mc.server.setConsole(out);
        mc.join(playerName);
        return mc;
    }

    private void join(String playerName) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes()), playerName);
        level = new ClientLevel(Level.OVERWORLD);
        connection = new ClientPacketListener(this);
        player = new LocalPlayer(this, level, connection, profile);
        level.players().add(player);
        server.setOperator(profile, 4);
        ServerPlayer serverPlayer = new ServerPlayer(server, server.overworld(), profile);
        connection.connect(new ServerGamePacketListenerImpl(server, serverPlayer, connection));
        server.getPlayerList().placeNewPlayer(serverPlayer);
        player.setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
        player.setOnGround(serverPlayer.onGround());
        player.setOldPosAndRot();
    }

    public MinecraftServer getSingleplayerServer() { return server; }

    public ClientPacketListener getConnection() { return connection; }

    public Window getWindow() { return window; }

    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }

    public RenderBuffers renderBuffers() { return renderBuffers; }

    public PrintStream out() { return out; }

    public boolean isPaused() { return screen != null && screen.isPauseScreen(); }

    /**
     * Passing null only clears the screen here; the game's setScreen instead opens the title
     * screen when no world is loaded, and shows a death screen or respawns when the player is
     * dead.
     */
    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) {
            next.added();
            next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** One game tick: the server, the client and one frame. */
    public void runTick() {
        // The integrated server ticks on the caller's thread, exactly once per call; in the game
        // it runs on a thread of its own at its own pace.
        if (!isPaused()) server.tickServer();
        if (screen != null) screen.tick();
        if (!isPaused() && level != null) level.tickEntities();
        // The game calls no mod's code by name; this stub ticks the teleport mod's sessions
        // directly.
        if (!isPaused() && ModList.get().isLoaded(CinematicTeleport.MOD_ID)) ClientCinematics.tick();
        // Only the Post client tick event is posted; NeoForge also posts ClientTickEvent.Pre
        // before each client tick.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        renderFrame(1.0F);
    }

    /** One frame; the game draws frames between ticks too, e.g. right after mouse or key input. */
    public void renderFrame(float partial) {
        if (player != null) {
            ViewportEvent.ComputeCameraAngles angles = NeoForge.EVENT_BUS.post(
                    new ViewportEvent.ComputeCameraAngles(partial, player.getYRot(), player.getXRot(), 0.0F));
            cameraRoll = angles.getRoll();
        }
        renderBuffers.bufferSource().reset();
        entityRenderDispatcher.clearDrawn();
        if (level != null) {
            for (AbstractClientPlayer drawn : List.copyOf(level.players())) {
                if (drawn == player && options.getCameraType().isFirstPerson()) continue;
                entityRenderDispatcher.render(drawn, drawn.getX() - player.getX(), drawn.getY() - player.getY(),
                        drawn.getZ() - player.getZ(), drawn.getYRot(), partial, new PoseStack(),
                        renderBuffers.bufferSource(), LightTexture.FULL_BRIGHT);
            }
        }
        // The teleport mod draws its sessions' wing visuals into the same frame.
        if (ModList.get().isLoaded(CinematicTeleport.MOD_ID)) ClientCinematics.render(renderBuffers.bufferSource(), partial);
        renderBuffers.bufferSource().endBatch();
        lastWorld = List.copyOf(entityRenderDispatcher.drawn());
        lastHud = new GuiGraphics(this, renderBuffers.bufferSource());
        // The HUD always gets a partial tick of 1 here, whatever this frame's partial is; the game
        // passes its real DeltaTracker.
        gui.render(lastHud, DeltaTracker.ONE);
        entityRenderDispatcher.clearDrawn();
        lastScreen = null;
        if (screen != null) {
            lastScreen = new GuiGraphics(this, renderBuffers.bufferSource());
            screen.render(lastScreen, (int) mouseX, (int) mouseY, partial);
            lastScreen.flush();
        }
        lastScreenEntities = List.copyOf(entityRenderDispatcher.drawn());
    }

    /** Leaves the world: the client logs out, then the server stops (saving). */
    public void stop() {
        if (player != null) NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(player));
        setScreen(null);
        server.stopServer();
        player = null;
        level = null;
    }
}
