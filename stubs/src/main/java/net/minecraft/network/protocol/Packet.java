// Stand-in for Minecraft 1.21.1's Packet: a message handled by a listener on the other side.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
    void handle(T listener);
}
