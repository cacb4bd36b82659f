package net.minecraft.network.protocol.common.custom;

/**
 * Stand-in for the server's brand payload.
 */
public record BrandPayload(String brand) implements CustomPacketPayload {
}
