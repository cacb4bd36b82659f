/*
 * Drives the test server with console lines and checks what each player's embedded channel printed
 * or still holds. Config edits go through TestServer.edit, which reloads the plug-in, so every
 * later line sees the new rules; one test instead calls the replacement service directly.
 */
package it.dravivex.pluginhider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.channel.ChannelPipeline;
import io.netty.channel.embedded.EmbeddedChannel;

import it.dravivex.pluginhider.service.MessageReplacementService;

import java.io.File;

import net.kyori.adventure.text.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * System chat rewriting and the server brand, through each player's channel on the stand-in
 * server.
 */
class MessageReplacementTest {

    private static final String INTERCEPTOR = "pluginhider_packet_interceptor";

    @TempDir
    File folder;

    private static EmbeddedChannel channel(TestServer server, String name) {
        // The cast holds because every joined player's connection is an EmbeddedChannel, whose
        // outbound queue the tests read directly.
        return (EmbeddedChannel) server.server.player(name).getHandle().connection.channel;
    }

    @Test
    void systemMessagesAreRewrittenForEachReceiver() throws Exception {
        TestServer server = new TestServer(folder);
        // %player% is filled per receiver, so the one say line reaches Alice and Bob as different
        // texts.
        server.edit("replacement: \"&e%0% arrived\"", "replacement: \"&e%0% arrived, %player%\"");
        String output = server.run("join Alice", "join Bob", "say Steve joined the game", "say hello");
        // Only the tail is compared, since the joins print brand and command lines first; hello
        // matches no rule and passes unchanged.
        assertTrue(output.endsWith("[Alice] §eSteve arrived, Alice\n[Bob] §eSteve arrived, Bob\n[Alice] hello\n[Bob] hello\n"));

        server.edit("enable-messageReplacements: true", "enable-messageReplacements: false");
        assertEquals("[Alice] Steve joined the game\n[Bob] Steve joined the game\n", server.run("say Steve joined the game"));
    }

    @Test
    void adventureContentIsRewritten() throws Exception {
        TestServer server = new TestServer(folder);
        server.run("join Alice");
        EmbeddedChannel channel = channel(server, "Alice");
        // Written straight into the pipeline, so only the interceptor can rewrite it; each child
        // text is matched on its own.
        channel.writeAndFlush(new ClientboundSystemChatPacket(
                Component.text("Steve joined the game").append(Component.text("Bob joined the game")), true));
        ClientboundSystemChatPacket packet = channel.readOutbound();
        assertEquals(Component.text("§eSteve arrived").append(Component.text("§eBob arrived")), packet.content());
        assertTrue(packet.overlay());
    }

    @Test
    void disableLeavesMessagesUnchanged() throws Exception {
        String output = new TestServer(folder).run("join Alice", "ph disable", "say Steve joined the game");
        assertTrue(output.endsWith("[Alice] Steve joined the game\n"));
    }

    @Test
    void customBrandReplacesServerBrandAndIsSentAfterJoin() throws Exception {
        TestServer server = new TestServer(folder);
        String output = server.run("join Alice");
        // Two brand packets reach Alice and none carries the server's own brand.
        assertEquals(2, TestServer.count(output, "[Alice] brand: vanilla\n"));
        assertFalse(output.contains("stand-in"));

        server.edit("custom-server-brand: \"vanilla\"", "custom-server-brand: none");
        output = server.run("join Bob");
        assertTrue(output.contains("[Bob] brand: stand-in\n"));
        assertFalse(output.contains("vanilla"));
    }

    @Test
    void interceptorIsAddedOnJoinAndRemovedOnQuitAndStop() throws Exception {
        TestServer server = new TestServer(folder);
        server.run("join Alice", "join Bob");
        ChannelPipeline alice = channel(server, "Alice").pipeline();
        ChannelPipeline bob = channel(server, "Bob").pipeline();
        assertEquals(1, alice.names().stream().filter(INTERCEPTOR::equals).count());
        // Exactly one interceptor, placed immediately before packet_handler.
        assertEquals(alice.names().indexOf("packet_handler") - 1, alice.names().indexOf(INTERCEPTOR));

        server.run("quit Alice");
        assertNull(alice.get(INTERCEPTOR));
        assertTrue(bob.get(INTERCEPTOR) != null);
        server.server.stop();
        // Stopping the server disables the plug-in, whose cleanup must also reach players still
        // online.
        assertNull(bob.get(INTERCEPTOR));
    }

    @Test
    void replacementRules() throws Exception {
        TestServer server = new TestServer(folder);
        server.edit("""
                  joined:
                    message: "%0% joined the game"
                    replacement: "&e%0% arrived"
                """, """
                  said:
                    message: "%0% said %1%"
                    replacement: "%1% (%0%)"
                  price:
                    message: "$5 (x+y)*"
                    replacement: "$1 \\\\"
                  first:
                    message: "ping"
                    replacement: "pong"
                  second:
                    message: "pong"
                    replacement: "done"
                """);
        MessageReplacementService service = PluginHiderPlus.getPlugin(PluginHiderPlus.class).getMessageReplacementService();
        // %0% takes the shortest possible text, so with 'Bob said hi said yo' it is Bob and %1% is
        // 'hi said yo'.
        assertEquals("hi said yo (Bob)", service.replace("Bob said hi said yo"));
        // The $, brackets, + and * in the message and the $1 and backslash in the replacement are
        // all literal, and the match may sit inside a longer text.
        assertEquals("cost $1 \\ now", service.replace("cost $5 (x+y)* now"));
        // Rules run in config order on the previous result: ping becomes pong, then done.
        assertEquals("done", service.replace("ping"));
        // Only JSON string values are rewritten; the key, the number and the boolean stay.
        assertEquals("{\"ping\":[\"done\",3,true]}", service.replaceJsonString("{\"ping\":[\"ping\",3,true]}"));
        // Text that is not valid JSON comes back unchanged.
        assertEquals("{ping", service.replaceJsonString("{ping"));
    }
}
