/*
 * Bundles the details of one command invocation, which are read back through getters; construction
 * also checks the sender against the expected CommandType.
 */
package it.dravivex.pluginhider.commands;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CommandsManager {

    private CommandSender commandSender;
    private String commandName;
    private String commandPermission;
    private String commandSyntax;
    private String errorMessage;
    private CommandType commandType;
   
    
    public CommandsManager(CommandSender commandSender, String commandName, String commandPermission, String commandSyntax, String errorMessage, CommandType commandType) {
        this.commandSender = commandSender;
        this.commandName = commandName;
        this.commandPermission = commandPermission;
        this.commandSyntax = commandSyntax;
        this.errorMessage = errorMessage;
        this.commandType = commandType;
        // The sender check only logs to the console. It neither throws nor stops construction, and
        // a null commandType passes both checks. A PLAYER command sent from the console, or a
        // CONSOLE command sent by a player, prints one warning line.
        if(commandType == CommandType.PLAYER) {
            if (!(commandSender instanceof Player)) {
                Bukkit.getConsoleSender().sendMessage("This command is only for players");
            }
        } if(commandType == CommandType.CONSOLE) {
            if(commandSender instanceof Player) {
                Bukkit.getConsoleSender().sendMessage("This command is only for the console");
            }
        }
    }
    

    public CommandSender getCommandSender() {
        return this.commandSender;
    }

    public String getCommandName() {
        return this.commandName;
    }

    public String getCommandPermission() {
        return this.commandPermission;
    }

    public String getCommandSyntax() {
        return this.commandSyntax;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public CommandType getCommandType() {
        return this.commandType ;
    }

}
