package org.bukkit.event;

/**
 * Stand-in for the server API's handler priorities; handlers run in this order.
 */
public enum EventPriority {
    NORMAL,
    HIGHEST
}
