// Stand-in for Minecraft 1.21.1's NbtAccounterException: NBT being read went over its size or depth limit.
package net.minecraft.nbt;

public class NbtAccounterException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public NbtAccounterException(String message) {
        super(message);
    }
}
