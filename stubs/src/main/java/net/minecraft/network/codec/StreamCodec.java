// Stand-in for Minecraft's StreamCodec: network encoding; not rebuilt (networking is a no-op), it only keeps a decoded value.
package net.minecraft.network.codec;

public record StreamCodec<B, V>(V unitValue) {
    public static <B, V> StreamCodec<B, V> unit(V value) {
        return new StreamCodec<>(value);
    }
}
