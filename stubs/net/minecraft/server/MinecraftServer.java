package net.minecraft.server;

import net.minecraft.server.network.ServerConnectionListener;

/**
 * Stand-in for the server's own server object.
 */
public class MinecraftServer {

    private final ServerConnectionListener connection = new ServerConnectionListener();

    public ServerConnectionListener getConnection() {
        return connection;
    }
}
