/*
 * Cancels player commands that match configured lists before the server runs them. Three lists are
 * checked in order. A default list blocks players without the users permission, while permission
 * holders may get an allow message. An everyone list blocks all players. A users list blocks only
 * players lacking that permission. The first blocking match cancels the event, sends the
 * configured message unless it is "none", and stops. Every lookup reads getConfig afresh, so a
 * reload applies immediately.
 */
package it.dravivex.pluginhider.listeners;

import it.dravivex.pluginhider.PluginHiderPlus;

import java.util.Objects;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class CommandBlocker implements Listener {

    private PluginHiderPlus plugin;

    public CommandBlocker(PluginHiderPlus plugin) {
        this.plugin = plugin;
        // Registering here means constructing the object is all it takes to start receiving
        // command events.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @EventHandler
    public void onPlayerCommandPreProcess(PlayerCommandPreprocessEvent event) {
        for (String command : plugin.getConfig().getStringList("defaultBlockedCommands")) {
            // Only the typed message is lower-cased, so entries must be lower case to match. With
            // entry "pl", "/pl" and "/pl x" match, but "/plugins" does not, since the end or a
            // space must follow.
            if (event.getMessage().toLowerCase().equals("/" + command) || event.getMessage().toLowerCase().startsWith("/" + command + " ")) {
                // A missing permission key makes requireNonNull throw inside the event handler.
                if (!event.getPlayer().hasPermission(Objects.requireNonNull(plugin.getConfig().getString("blockedCommands.users.permission")))) {
                    event.setCancelled(true);
                    String msg = Objects.requireNonNull(plugin.getConfig().getString("denyMessage"));
                    // A "none" message in any letter case suppresses the reply, but the command
                    // stays cancelled.
                    if (msg.equalsIgnoreCase("none")) return;
                    event.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', msg));
                    return;
                } else {
                    String msg = Objects.requireNonNull(plugin.getConfig().getString("allowMessage"));
                    // The everyone and users lists are still checked for this command.
                    if (msg.equalsIgnoreCase("none")) continue;
                    event.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', msg));
                }
            }
        }

        // Applied regardless of permission, so even a player let through by the default list is
        // blocked here.
        for (String command : plugin.getConfig().getStringList("blockedCommands.everyone.commands")) {
            // Exact match or match followed by a space, as for the default list.
            if (event.getMessage().toLowerCase().equals("/" + command) || event.getMessage().toLowerCase().startsWith("/" + command + " ")) {
                event.setCancelled(true);
                String msg = Objects.requireNonNull(plugin.getConfig().getString("blockedCommands.everyone.message"));
                if (msg.equalsIgnoreCase("none")) return;
                event.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', msg));
                return;
            }
        }

        // Permission holders skip the whole users list. The check is made once rather than per
        // entry.
        if (!event.getPlayer().hasPermission(Objects.requireNonNull(plugin.getConfig().getString("blockedCommands.users.permission")))) {
            for (String command : plugin.getConfig().getStringList("blockedCommands.users.commands")) {
                if (event.getMessage().toLowerCase().equals("/" + command) || event.getMessage().toLowerCase().startsWith("/" + command + " ")) {
                    event.setCancelled(true);
                    String msg = Objects.requireNonNull(plugin.getConfig().getString("blockedCommands.users.message"));
                    if (msg.equalsIgnoreCase("none")) return;
                    event.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', msg));
                    return;
                }
            }
        }
    }
}
