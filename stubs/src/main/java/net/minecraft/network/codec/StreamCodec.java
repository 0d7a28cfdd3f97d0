// Stand-in for Minecraft 1.21.1's StreamCodec: decodes and encodes a value on a buffer.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> extends StreamDecoder<B, V>, StreamEncoder<B, V> {
}
