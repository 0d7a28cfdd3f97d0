// Stand-in for Minecraft 1.21.1's ChatFormatting: the chat colours.
package net.minecraft;

public enum ChatFormatting {
    WHITE, GRAY, GREEN, YELLOW, GOLD, RED, BOLD, ITALIC;

    public boolean isColor() { return this != BOLD && this != ITALIC; }
}
