package net.minecraft.server.level;

import net.minecraft.network.Connection;

/**
 * Stand-in for the server's own player object.
 */
public class ServerPlayer {

    public final Connection connection;

    public ServerPlayer(Connection connection) {
        this.connection = connection;
    }
}
