// Stand-in for Minecraft 1.21.1's NarratableEntry: marks elements the narrator reads (no narrator here).
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
