package org.bukkit.craftbukkit.entity;

import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.level.ServerPlayer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Stand-in for the server's player: a name, a set of permissions and a connection. Messages reach
 * the client as system chat packets.
 */
public class CraftPlayer implements Player {

    private final String name;
    private final Set<String> permissions;
    private final ServerPlayer handle;

    public CraftPlayer(String name, Set<String> permissions, ServerPlayer handle) {
        this.name = name;
        this.permissions = permissions;
        this.handle = handle;
    }

    public ServerPlayer getHandle() {
        return handle;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOnline() {
        return Bukkit.getOnlinePlayers().contains(this);
    }

    @Override
    public boolean hasPermission(String permission) {
        // Permissions here are only membership in the given set, unlike Bukkit, where op status,
        // defaults and attachments also decide hasPermission.
        return permissions.contains(permission);
    }

    @Override
    public void sendMessage(String message) {
        handle.connection.send(new ClientboundSystemChatPacket(new Component(message), false));
    }
}
