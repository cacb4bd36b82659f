package org.bukkit.event.player;

import java.util.Collection;

import org.bukkit.entity.Player;

/**
 * Stand-in for the server API's event fired before the command list is sent to a player; listeners
 * change the collection.
 */
public class PlayerCommandSendEvent extends PlayerEvent {

    private final Collection<String> commands;

    public PlayerCommandSendEvent(Player player, Collection<String> commands) {
        super(player);
        this.commands = commands;
    }

    public Collection<String> getCommands() {
        return commands;
    }
}
