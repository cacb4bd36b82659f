package net.minecraft.network;

import io.netty.channel.Channel;

import java.net.SocketAddress;

/**
 * Stand-in for the server's connection to one client, over a Netty channel.
 */
public class Connection {

    public final Channel channel;

    public Connection(Channel channel) {
        this.channel = channel;
    }

    public SocketAddress getRemoteAddress() {
        return channel.remoteAddress();
    }

    public void send(Object packet) {
        channel.writeAndFlush(packet);
    }
}
