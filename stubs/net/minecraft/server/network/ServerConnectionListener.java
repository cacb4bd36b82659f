package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.Connection;

/**
 * Stand-in for the server's list of client connections.
 */
public class ServerConnectionListener {

    private final List<Connection> connections = new ArrayList<>();

    public List<Connection> getConnections() {
        return connections;
    }
}
