/*
 * Drives the test server with console lines and asserts on the printed output, which tags each
 * line with the player who received it. The ADMIN line joins a player holding the disable and
 * reload permissions. TestServer.edit rewrites config.yml and reloads, so later lines in a test
 * see the edited rules, and TestServer.count checks how many times a message appeared.
 */
package it.dravivex.pluginhider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.dravivex.pluginhider.events.BlockCommands;
import it.dravivex.pluginhider.listeners.CommandBlocker;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The admin command, command blocking and the command list, through the stand-in server.
 */
class PluginHiderPlusTest {

    private static final String ADMIN = "join Admin pluginhider.disable pluginhider.reload";

    @TempDir
    File folder;

    @Test
    void firstStartWritesConfigAndLaterStartKeepsEditedOne() throws Exception {
        TestServer first = new TestServer(folder);
        assertTrue(Files.readString(first.config).contains("defaultBlockedCommands"));
        Files.writeString(first.config, "defaultBlockedCommands: [pl]\ndenyMessage: edited\n");
        first.server.stop();
        // After stop the plug-in counts as disabled, so the plugins command lists none.
        assertTrue(first.run("pl").contains("Plugins (0)"));

        TestServer second = new TestServer(folder);
        // A second start in the same folder must keep the edited file rather than write the
        // default again.
        assertEquals("defaultBlockedCommands: [pl]\ndenyMessage: edited\n", Files.readString(second.config));
        assertTrue(second.run("join Alice", "as Alice /pl").contains("[Alice] edited"));
    }

    @Test
    void helpPageShowsPermittedLinesOnly() throws Exception {
        TestServer server = new TestServer(folder);
        String player = server.run("join Alice", "as Alice /ph", "as Alice /PH help", "as Alice /ph nope");
        // Bare /ph, upper-case /PH help and an unknown subcommand all show the help page, with two
        // lines each for a player lacking admin permissions.
        assertEquals(3, TestServer.count(player, "Help Page"));
        assertEquals(6, TestServer.count(player, "[Alice] §e/ph "));
        assertFalse(player.contains("/ph disable") || player.contains("/ph reload"));

        String admin = server.run(ADMIN, "as Admin /pluginhider");
        assertTrue(admin.contains("[Admin] §e/ph disable") && admin.contains("[Admin] §e/ph reload"));
    }

    @Test
    void devShowsCredits() throws Exception {
        String output = new TestServer(folder).run("join Alice", "as Alice /ph dev");
        assertTrue(output.contains("[Alice] §c§lPluginHider§2§l+ §eDeveloped by ExampleDev"));
    }

    @Test
    void reloadAppliesEditsOnlyWithPermission() throws Exception {
        TestServer server = new TestServer(folder);
        server.run("join Alice", ADMIN);
        String config = Files.readString(server.config);
        // Adds spawn under reload, on the list whose commands answer 'This command is disabled.';
        // the plug-in sees nothing of it until a reload.
        Files.writeString(server.config, config.replace("      - reload", "      - reload\n      - spawn"));

        String denied = server.run("as Alice /ph reload", "as Alice /spawn");
        assertTrue(denied.contains("[Alice] §cNo permission."));
        // Without the reload spawn is still unblocked and reaches the server, which has no such
        // command.
        assertTrue(denied.contains("[Alice] Unknown command."));

        String reloaded = server.run("as Admin /ph reload", "as Alice /spawn");
        assertTrue(reloaded.contains("[Admin] §aPluginHider+ configuration reloaded successfully."));
        assertTrue(reloaded.contains("[Alice] §cThis command is disabled."));
    }

    @Test
    void disableStopsBlockingAndTrimmingOnlyWithPermission() throws Exception {
        TestServer server = new TestServer(folder);
        String denied = server.run("join Alice", "as Alice /ph disable", "as Alice /pl");
        assertTrue(denied.contains("[Alice] §cNo permission."));
        assertFalse(denied.contains("Plugins ("));

        String disabled = server.run(ADMIN, "as Admin /ph disable", "as Alice /pl", "join Bob");
        assertTrue(disabled.contains("[Admin] §cPluginHider+ has been temporarily disabled."));
        // While disabled the plugins command runs normally and lists this plug-in.
        assertTrue(disabled.contains("[Alice] Plugins (1): PluginHiderPlus"));
        assertTrue(disabled.contains("[Bob] commands: plugins, pl, pluginhider, ph"));
    }

    @Test
    void tabCompletionOffersPermittedSubcommands() throws Exception {
        String output = new TestServer(folder).run("join Alice", ADMIN, "tab Alice /ph ", "tab Admin /ph ", "tab Admin /ph dev ");
        assertTrue(output.contains("[Alice] suggestions: help, dev\n"));
        assertTrue(output.contains("[Admin] suggestions: help, dev, disable, reload\n"));
        // Past the first argument no suggestions are offered.
        assertTrue(output.contains("[Admin] suggestions: \n"));
    }

    @Test
    void commandBlocking() throws Exception {
        TestServer server = new TestServer(folder);
        String output = server.run("join Alice", "join Vip pluginhider.view.message pluginhider.bypassbc",
                "as Alice /reload", "as Vip /reload", "as Alice /help", "as Vip /help", "as Alice /pl", "as Vip /pl");
        assertTrue(output.contains("[Alice] §cThis command is disabled."));
        assertTrue(output.contains("[Vip] §cThis command is disabled."));
        assertTrue(output.contains("[Alice] §cYou are not allowed to use this command."));
        // Vip's bypass permission lets /help reach the server, which has no help command, yet the
        // disabled list still stops /reload for Vip.
        assertTrue(output.contains("[Vip] Unknown command."));
        // Alice's /pl is refused with the configured deny message, not the server's own text.
        assertTrue(output.contains("[Alice] §fUnknown command. Type \"/help\" for help."));
        assertFalse(output.contains("[Alice] Plugins"));
        // With the view permission the blocked /pl runs after a notice naming that permission.
        assertTrue(output.contains("[Vip] §7You can see this command because you have pluginhider.view.message.\n[Vip] Plugins (1)"));
    }

    @Test
    void blockingRulesOrderWholeWordsAndNone() throws Exception {
        TestServer server = new TestServer(folder);
        server.edit("      - help", "      - help\n      - pl");
        server.edit("      - reload", "      - reload\n      - pl");
        String output = server.run("join Alice", "as Alice /PL", "as Alice /reload now", "as Alice /reloading");
        // /PL and '/reload now' both match: case is ignored and only the first word counts; pl is
        // on both lists and gets the disabled reply.
        assertEquals(2, TestServer.count(output, "[Alice] §cThis command is disabled."));
        assertFalse(output.contains("not allowed") || output.contains("§fUnknown"));
        // /reloading is a different command from reload, so it is not blocked.
        assertTrue(output.contains("[Alice] Unknown command."));

        server.edit("denyMessage: \"&fUnknown command. Type \\\"/help\\\" for help.\"", "denyMessage: NONE");
        String silent = server.run("as Alice /version");
        // With denyMessage NONE a blocked command prints nothing at all.
        assertEquals("", silent);
    }

    @Test
    void olderListenersMatchWholeCommandNames() throws Exception {
        TestServer server = new TestServer(folder);
        PluginHiderPlus plugin = JavaPlugin.getPlugin(PluginHiderPlus.class);
        new CommandBlocker(plugin);
        server.server.getPluginManager().registerEvents(new BlockCommands(), plugin);
        // Neither listener may block /reloading as reload or the namespaced worldedit:replace, so
        // both reach the server's unknown-command reply.
        String output = server.run("join Alice", "as Alice /reloading", "as Alice /worldedit:replace");
        assertEquals(2, TestServer.count(output, "[Alice] Unknown command."));
    }

    @Test
    void commandListSentOnJoin() throws Exception {
        TestServer server = new TestServer(folder);
        // A plain player gets an empty command list by default, while the suggestions permission
        // lets everything through.
        assertTrue(server.run("join A").contains("[A] commands: \n"));
        assertTrue(server.run("join B pluginhider.view.suggestions").contains("[B] commands: plugins, pl, pluginhider, ph\n"));
        server.edit("  - spawn", "  - spawn\n  - PL");
        // Adding PL to the list after spawn shows pl to a plain player, matched regardless of
        // case.
        assertTrue(server.run("join C").contains("[C] commands: pl\n"));
        server.edit("reverse-suggestionsWhitelist: false", "reverse-suggestionsWhitelist: true");
        // Reversing the list hides pl and shows the rest.
        assertTrue(server.run("join D").contains("[D] commands: plugins, pluginhider, ph\n"));
        server.edit("blockAllTabCompletions: false", "blockAllTabCompletions: true");
        // blockAllTabCompletions empties the list even for listed commands.
        assertTrue(server.run("join E").contains("[E] commands: \n"));
        server.edit("enable-suggestionsFilter: true", "enable-suggestionsFilter: false");
        // Turning the filter off leaves the server's list untouched.
        assertTrue(server.run("join F").contains("[F] commands: plugins, pl, pluginhider, ph\n"));
    }
}
