/*
 * Handles the pluginhider command. With no arguments, or with "help", it prints a help list. The
 * single words dev, disable and reload print plugin info, turn the plugin off or reread its
 * configuration; disable and reload need the matching permission. The constructor binds this
 * object as the command's executor, so building it is enough to wire the command. Any other word
 * or argument count gets an error line.
 */
package it.dravivex.pluginhider.commands;

import it.dravivex.pluginhider.PluginHiderPlus;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class PluginHider implements CommandExecutor {

    private PluginHiderPlus plugin;

    public PluginHider(PluginHiderPlus plugin) {
        this.plugin = plugin;
        // requireNonNull makes construction fail with a NullPointerException when no "pluginhider"
        // command is declared for this plugin, instead of leaving the command silently unbound.
        Objects.requireNonNull(this.plugin.getCommand("pluginhider")).setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // If this executor is ever attached to some other command, nothing is sent, but the method
        // still reports the command as handled.
        if (command.getName().equalsIgnoreCase("pluginhider")) {
            if (args.length == 0) {
                sendHelpMessages(sender);
            } else if (args.length == 1) {
                if (args[0].equalsIgnoreCase("help")) {
                    sendHelpMessages(sender);
                } else if (args[0].equalsIgnoreCase("dev")) {
                    sender.sendMessage("§c§lPluginHider§2§l+ §eCreated by §6ExampleDev_ §9- §6Version: §75.0");
                    sender.sendMessage("§ehttps://resources.example/pluginhider/");
                } else if (args[0].equalsIgnoreCase("disable")) {
                    if (sender.hasPermission("pluginhider.disable")) {
                        sender.sendMessage("§c§lPluginHider§2§l+ §ePlugin disabled, to re-enable it do /reload");
                        // The confirmation is sent first, because disabling happens from inside
                        // this plugin's own command handler.
                        Bukkit.getPluginManager().disablePlugin(plugin);
                    } else {
                        sender.sendMessage("§cFor doing this command you need the permission:§4 pluginhider.disable");
                    }
                } else if (args[0].equalsIgnoreCase("reload")) {
                    if (sender.hasPermission("pluginhider.reload")) {
                        // The listener and packet adapter call getConfig on every event, so values
                        // reread here take effect at once, with no re-registration.
                        plugin.reloadConfig();
                        sender.sendMessage("§c§lPluginHider§2§l+ §eReload completed!");
                    } else {
                        sender.sendMessage("§cFor doing this command you need the permission:§4 pluginhider.reload");
                    }
                } else {
                    sender.sendMessage("§cError, use /ph for help.");
                }
            } else {
                // Two or more arguments, such as "/ph reload now", are rejected whole rather than
                // matched on their first word.
                sender.sendMessage("§cError, use /ph for help.");
            }
        }

        // Every path returns true: the reply is sent here, so Bukkit sends no usage text.
        return true;
    }

    private void sendHelpMessages(CommandSender sender) {
        // Each string is sent as its own chat line, in list order.
        List<String> messages = Arrays.asList(
                "§c§lPluginHider§2§l+ §eCommands List:",
                "§b /Ph Dev §7- Show the plugin developer.",
                "§b /Ph Reload §7- Reload the plugin configurations.",
                "§b /Ph Disable §7- Disable the plugin."
        );
        messages.forEach(sender::sendMessage);
    }
}
