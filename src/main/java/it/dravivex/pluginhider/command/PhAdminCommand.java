/*
 * Handles the /ph admin command and its tab completion. The first argument picks a subcommand:
 * help, dev and unknown input only send chat lines, while reload and disable check their
 * permission first and then call into the main plugin object. The help page and the completion
 * list both show disable and reload only to senders holding pluginhider.disable or
 * pluginhider.reload, so both places must change together when a subcommand is added.
 */
package it.dravivex.pluginhider.command;

import it.dravivex.pluginhider.PluginHiderPlus;
import it.dravivex.pluginhider.util.ColorUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class PhAdminCommand implements CommandExecutor, TabCompleter {

    private final PluginHiderPlus plugin;

    public PhAdminCommand(PluginHiderPlus plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // No arguments, or "help" in any case, shows the help page; args.length is checked first
        // so args[0] is never read from an empty array.
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            showHelpPage(sender);
            return true;
        }

        // Lower-casing once lets the equals checks below also match input such as "Reload" or
        // "DISABLE".
        String sub = args[0].toLowerCase();
        if (sub.equals("dev")) {
            sender.sendMessage(ColorUtil.translateColorCodes("&c&lPluginHider&2&l+ &eDeveloped by ExampleDev"));
            return true;
        }

        if (sub.equals("reload")) {
            // A refused subcommand still returns true, so Bukkit never prints the command's usage
            // text.
            if (!sender.hasPermission("pluginhider.reload")) {
                sender.sendMessage(ChatColor.RED + "No permission.");
                return true;
            }
            plugin.reloadPluginConfig();
            sender.sendMessage(ChatColor.GREEN + "PluginHider+ configuration reloaded successfully.");
            return true;
        }

        if (sub.equals("disable")) {
            if (!sender.hasPermission("pluginhider.disable")) {
                sender.sendMessage(ChatColor.RED + "No permission.");
                return true;
            }
            // Only disabling exists here; no subcommand in this class sets the flag back to true.
            plugin.setPluginEnabled(false);
            sender.sendMessage(ChatColor.RED + "PluginHider+ has been temporarily disabled.");
            return true;
        }

        // Any other first word, such as "foo", falls through to the help page.
        showHelpPage(sender);
        return true;
    }

    private void showHelpPage(CommandSender sender) {
        sender.sendMessage(ColorUtil.translateColorCodes("&c&lPluginHider&2&l+ &7- &eHelp Page"));
        sender.sendMessage(ColorUtil.translateColorCodes("&e/ph help &7- Show this page"));
        sender.sendMessage(ColorUtil.translateColorCodes("&e/ph dev &7- Show plugin credits"));
        if (sender.hasPermission("pluginhider.disable")) {
            sender.sendMessage(ColorUtil.translateColorCodes("&e/ph disable &7- Disable the plugin"));
        }
        if (sender.hasPermission("pluginhider.reload")) {
            sender.sendMessage(ColorUtil.translateColorCodes("&e/ph reload &7- Reload configurations"));
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Suggestions are given only while the first word is typed, and this method does not
        // narrow them by the text typed so far.
        if (args.length == 1) {
            List<String> suggestions = new ArrayList<>();
            suggestions.add("help");
            suggestions.add("dev");
            if (sender.hasPermission("pluginhider.disable")) {
                suggestions.add("disable");
            }
            if (sender.hasPermission("pluginhider.reload")) {
                suggestions.add("reload");
            }
            return suggestions;
        }
        // Later arguments get no suggestions, since no subcommand here takes one.
        return Collections.emptyList();
    }
}
