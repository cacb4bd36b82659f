/*
 * Listens at HIGHEST priority for player commands and cancels those whose first word matches a
 * blocked label, telling the player why. On every command it rereads config.yml and messages.yml
 * from fixed paths under plugins/PluginHiderPlus. defaultBlockedCommands is checked before
 * blockedCommands, and each loop returns on its first match, so a label in both lists follows the
 * default rules.
 */
package it.dravivex.pluginhider.events;

import it.dravivex.pluginhider.PluginHiderPlus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class BlockCommands implements Listener {
    @EventHandler(priority = EventPriority.HIGHEST)
    @SuppressWarnings({ "deprecation" })
    public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent event) {
        // Only msg[0] is compared, which is the label with its slash; arguments are ignored. Only
        // the typed text is lowercased, so list entries must be lowercase to match.
        String[] msg = event.getMessage().split(" ");

        File messageFile = new File("plugins/PluginHiderPlus/messages.yml");
        FileConfiguration messageConfig = YamlConfiguration.loadConfiguration(messageFile);
        File configurationFile = new File("plugins/PluginHiderPlus/config.yml");
        FileConfiguration configuration = YamlConfiguration.loadConfiguration(configurationFile);
        List<String> customBlockedCommands = configuration.getStringList("blockedCommands");
    
            for (String command : getBlockedCommands()) {
                
            
                // controllo /plugins
                if (msg[0].toLowerCase().equals("/"+command)) {
                    // Permission holders run the command, and allowMessage is sent unless its
                    // value is none in any case.
                    if (event.getPlayer().hasPermission("pluginhider.view.message")) {
                        if(messageConfig.getString("allowMessage").equalsIgnoreCase("none")) {
                            return;
                        }
                        event.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', messageConfig.getString("allowMessage")));

                        return;
                    } else {
                        // Everyone else is cancelled, and denyMessage is sent under the same none
                        // rule.
                        event.setCancelled(true);
                        if(messageConfig.getString("denyMessage").equalsIgnoreCase("none")) {
                            return;
                        }
                        event.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', messageConfig.getString("denyMessage")));
                        return;
                    }
                // controllo bukkit:plugins
                } else if (msg[0].toLowerCase().endsWith(":" + command)) {
                    // Namespaced forms are cancelled with no permission check. The label's part
                    // after the last colon must equal the entry.
                    event.setCancelled(true);
                    if(messageConfig.getString("denyMessage").equalsIgnoreCase("none")) {
                        return;
                    }
                    event.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&',  messageConfig.getString("denyMessage")));
                    return;
                }
            }
            // Entries in blockedCommands from config.yml match only the exact label, with no
            // namespaced check, and permission holders pass silently.
            for (String command : customBlockedCommands) {
            
            
                // controllo /plugins
                if (msg[0].toLowerCase().equals("/"+command)) {
                    if (event.getPlayer().hasPermission("pluginhider.view.message")) {
                        return;
                    }
                    event.setCancelled(true);
                    if(configuration.getString("blockedcommandsMessage").equalsIgnoreCase("none")) {
                        return;
                    }
                    event.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&',  configuration.getString("blockedcommandsMessage")));
                    return;
                }
            }
        
    }
    /**
     * Copies defaultBlockedCommands from the in-memory config of the PluginHiderPlus instance,
     * unlike blockedCommands, which is read from disk.
     */
    private List<String> getBlockedCommands() {
        return new ArrayList<>(PluginHiderPlus.getPlugin(PluginHiderPlus.class).getConfig().getStringList("defaultBlockedCommands"));
    }
    
}
