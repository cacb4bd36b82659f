package net.minecraft.network.protocol.common;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Stand-in for the server's custom payload packet.
 */
public record ClientboundCustomPayloadPacket(CustomPacketPayload payload) {
}
