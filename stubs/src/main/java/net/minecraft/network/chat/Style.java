// Stand-in for Minecraft 1.21.1's Style: only the colour is kept.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null);
    private final ChatFormatting color;

    private Style(ChatFormatting color) {
        this.color = color;
    }

    public ChatFormatting getColor() { return color; }

    public Style applyFormat(ChatFormatting formatting) {
        return formatting.isColor() ? new Style(formatting) : this;
    }
}
