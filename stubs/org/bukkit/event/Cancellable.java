package org.bukkit.event;

/**
 * Stand-in for the server API's cancellable event.
 */
public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancelled);
}
