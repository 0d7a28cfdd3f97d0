// Stand-in for Minecraft 1.21.1's FormattedText: text that can be measured and drawn.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
