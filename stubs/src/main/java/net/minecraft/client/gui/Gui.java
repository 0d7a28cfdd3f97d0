// Stand-in for Minecraft 1.21.1's Gui: the HUD layers drawn each frame, and the chat and action
// bar, which print their text to the host's output.
package net.minecraft.client.gui;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.network.chat.Component;

public class Gui {
    private final LayeredDraw layers = new LayeredDraw();
    private final PrintStream out;
    /** Every line received, as printed ("[chat] ...", "[error] ...", "[actionbar] ..."). */
    public final List<String> messages = new ArrayList<>();

    public Gui(PrintStream out) {
        this.out = out;
    }

    public LayeredDraw layers() { return layers; }

    public void receive(Component message, boolean overlay) {
        String kind = overlay ? "actionbar" : message.getStyle().getColor() == ChatFormatting.RED ? "error" : "chat";
        String line = "[" + kind + "] " + message.getString();
        messages.add(line);
        out.println(line);
    }

    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        layers.render(graphics, deltaTracker);
    }
}
