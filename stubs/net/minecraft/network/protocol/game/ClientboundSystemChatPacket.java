package net.minecraft.network.protocol.game;

/**
 * Stand-in for the server's system chat packet; its content is a server chat component or an
 * Adventure component.
 */
public record ClientboundSystemChatPacket(Object content, boolean overlay) {
}
