package net.minecraft.network.protocol.common.custom;

/**
 * Stand-in for the server's custom packet payload.
 */
public interface CustomPacketPayload {
}
