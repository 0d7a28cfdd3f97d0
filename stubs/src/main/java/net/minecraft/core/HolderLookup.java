// Stand-in for Minecraft 1.21.1's HolderLookup: only the Provider handle that save and load pass along.
package net.minecraft.core;

public interface HolderLookup<T> {
    interface Provider {
    }
}
