package it.dravivex.pluginhider;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

import org.bukkit.craftbukkit.CraftServer;

/**
 * Starts the stand-in server in a fresh folder, with the real plugin.yml and config.yml, and runs
 * console lines on it.
 */
final class TestServer {

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    final Path config;
    final CraftServer server;

    TestServer(File folder) throws Exception {
        config = folder.toPath().resolve("plugins/PluginHiderPlus/config.yml");
        server = new CraftServer(folder, new PrintStream(output, true, StandardCharsets.UTF_8));
        server.start();
    }

    /**
     * Runs the lines and returns what they printed.
     */
    String run(String... lines) {
        output.reset();
        for (String line : lines) {
            server.run(line);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    /**
     * Replaces text in the written config.yml and reloads it from the console.
     */
    void edit(String from, String to) throws IOException {
        String text = Files.readString(config);
        assertTrue(text.contains(from), from);
        Files.writeString(config, text.replace(from, to));
        run("ph reload");
    }
}
