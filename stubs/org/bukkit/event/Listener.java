package org.bukkit.event;

/**
 * Stand-in for the server API's listener marker.
 */
public interface Listener {
}
