// Stand-in for Minecraft 1.21.1's DataFixTypes: names the kind of data a file holds; no data fixing runs here.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL,
    PLAYER,
    SAVED_DATA_COMMAND_STORAGE,
    SAVED_DATA_MAP_DATA
}
