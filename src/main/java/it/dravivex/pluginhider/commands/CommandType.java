/*
 * The kind of sender a command accepts, checked by CommandsManager's constructor.
 */
package it.dravivex.pluginhider.commands;

public enum CommandType {

    PLAYER,
    CONSOLE
    
}
