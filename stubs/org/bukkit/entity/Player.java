package org.bukkit.entity;

import org.bukkit.command.CommandSender;

/**
 * Stand-in for the server API's player.
 */
public interface Player extends CommandSender {

    String getName();

    boolean isOnline();
}
