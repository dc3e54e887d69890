/*
 * Runs the plug-in inside the console Server with a temporary plugins folder, acting out typed
 * lines through run and checking the printed text, the player's profile and the saved nicks.yml.
 * One local HTTP server, started once for the whole class, answers the Mojang look-ups; its
 * address reaches MojangAPI through the zenrara.mojang-url system property, which is set before
 * any server is enabled. Each test gets a fresh Server writing into the shared output buffer.
 */
package com.zenrara.nick;

import static org.junit.jupiter.api.Assertions.*;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.MojangStandIn;

/** Drives the plug-in as the server loads it, against the Mojang stand-in on a free loopback port. */
class ZenraRaPluginTest {

    /**
     * Shared by every test; started in startMojang and stopped in stopMojang.
     */
    private static HttpServer mojang;

    /**
     * JUnit gives each test its own empty folder, so one test's nicks.yml never reaches another,
     * while within a test it survives disable and startServer.
     */
    @TempDir
    Path plugins;
    /**
     * Everything the server prints lands here, through the auto-flushing stream made in
     * startServer.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Server server;

    @BeforeAll
    static void startMojang() throws Exception {
        // Port 0 asks for any free port, whose number is read back from the server's address on
        // the next line.
        mojang = MojangStandIn.start(0);
        // MojangAPI reads this property in its constructor and uses it for both the profile and
        // the session look-up.
        System.setProperty("zenrara.mojang-url", "http://localhost:" + mojang.getAddress().getPort());
    }

    @AfterAll
    static void stopMojang() {
        mojang.stop(0);
    }

    @BeforeEach
    void startServer() throws Exception {
        // Each new Server also becomes the one that Bukkit's static methods reach.
        server = new Server(plugins.toFile(), new PrintStream(output, true));
        server.enable();
    }

    /** Acts out the lines and returns what the server printed for them. */
    private String run(String... lines) throws InterruptedException {
        // Clears earlier output so the result holds only what these lines printed.
        output.reset();
        for (String line : lines) {
            // After each line, handle runs the tasks that the line's work handed back, so replies
            // to /nick show up before run returns.
            server.handle(line);
        }
        return output.toString();
    }

    private Player joinNickedAlice() throws InterruptedException {
        Player alice = server.join("Alice");
        run("Alice: /nick notch");
        return alice;
    }

    @Test
    void nickTakesTheAccountsExactNameAndSignedSkin() throws Exception {
        Player alice = server.join("Alice");
        String out = run("Alice: /nick notch");
        PlayerProfile profile = alice.getPlayerProfile();
        assertEquals("Notch", profile.getName());
        assertNotNull(profile.getProperty("textures").value());
        assertNotNull(profile.getProperty("textures").signature());
        assertEquals("Notch", alice.getDisplayName());
        assertEquals("Notch", alice.getPlayerListName());
        // A nick is shown as the real name leaving and the nick joining.
        assertTrue(out.contains("[broadcast] Alice left the game\n[broadcast] Notch joined the game\n"), out);
        assertTrue(out.contains("[to Alice] (Skin applied - the server now knows you as 'Notch'.)"), out);
        String saved = Files.readString(plugins.resolve("ZenraRa/nicks.yml"));
        // Entries are keyed by the player's UUID with a nested nickname, written in block style.
        assertTrue(saved.contains(alice.getUniqueId() + ":\n    nickname: Notch"), saved);
    }

    @Test
    void unnickGivesTheRealIdentityBack() throws Exception {
        Player alice = server.join("Alice");
        PlayerProfile original = alice.getPlayerProfile();
        run("Alice: /nick notch", "Alice: /nick Kit_Builder");
        String out = run("Alice: /unnick");
        // The very profile held before the first nick comes back, even after a second nick in
        // between.
        assertSame(original, alice.getPlayerProfile());
        assertEquals("Alice", alice.getDisplayName());
        assertEquals("Alice", alice.getPlayerListName());
        assertTrue(out.contains("[broadcast] Kit_Builder left the game\n[broadcast] Alice joined the game\n"
                + "[to Alice] Your nick has been removed, welcome back Alice."), out);
    }

    @Test
    void nickComesBackAfterARestart() throws Exception {
        joinNickedAlice();
        // Disabling and enabling again over the same folder acts out a restart; the new Alice gets
        // the same UUID, since it is derived from her name.
        server.disable();
        startServer();
        output.reset();
        Player alice = server.join("Alice");
        assertEquals("Notch", alice.getPlayerProfile().getName());
        assertTrue(output.toString().endsWith("\nNotch joined the game\n"), output.toString());
        assertEquals("Notch left the game\n", run("quit Alice"));
    }

    @Test
    void chatShowsTheNick() throws Exception {
        Player alice = joinNickedAlice();
        // Another plug-in may set the display name; the chat line still shows the nick.
        alice.setDisplayName("Alice");
        assertEquals("<Notch> hi\n", run("Alice: hi"));
    }

    @Test
    void nickTypedInACommandBecomesTheRealName() throws Exception {
        joinNickedAlice();
        server.join("Bob");
        // Trace: the word notch becomes Alice whatever its case, while notch2 and xnotch stay as
        // typed, so only whole words are swapped.
        assertEquals("Bob issued server command: /msg Alice hi notch2\n"
                + "Bob issued server command: /msg xnotch hi\n", run("Bob: /msg notch hi notch2", "Bob: /msg xnotch hi"));
    }

    @Test
    void tabCompletionOffersTheNickForTheRealName() throws Exception {
        joinNickedAlice();
        server.join("Bob");
        assertEquals("[tab] Bob, Notch\n", run("tab Bob /msg "));
    }

    @Test
    void nickAndUnnickRefusals() throws Exception {
        server.join("Alice");
        // Trace in order: the console is refused, no argument and two arguments give usage, a
        // hyphen fails the name check, Nobody gets a look-up and no account, unnick without a nick
        // is refused, and nameless has no skin.
        String out = run("/nick notch", "Alice: /nick", "Alice: /nick a b", "Alice: /nick not-a-name",
                "Alice: /nick Nobody", "Alice: /unnick", "Alice: /nick nameless");
        assertTrue(out.startsWith("[to console] Only players can use this command.\n"
                + "[to Alice] Usage: /nick <name>\n[to Alice] Usage: /nick <name>\n"
                + "[to Alice] That is not a valid Minecraft username.\n"
                + "[to Alice] Looking up 'Nobody'...\n[to Alice] No Minecraft account named 'Nobody' was found.\n"
                + "[to Alice] You are not currently nicked.\n"), out);
        assertTrue(out.endsWith("[to Alice] (That account has no skin on file, so only the name was changed.)\n"), out);

        // Binding port 0 and closing the socket leaves a port where nothing listens, so the
        // look-up fails to connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // setProperty returns the old address, restored in finally so later tests keep using the
        // local server.
        String mojangUrl = System.setProperty("zenrara.mojang-url", "http://localhost:" + closed.getLocalPort());
        try {
            startServer();
            server.join("Bob");
            assertTrue(run("Bob: /nick notch").endsWith("[to Bob] Could not reach Mojang's servers, please try again later.\n"));
        } finally {
            System.setProperty("zenrara.mojang-url", mojangUrl);
        }
    }

    @Test
    void handWrittenNicksFileSkipsABadKeyAndWarnsOfAnUnsignedSkin() throws Exception {
        UUID alice = server.join("Alice").getUniqueId();
        server.disable();
        Files.writeString(plugins.resolve("ZenraRa/nicks.yml"), "nicks:\n  not-a-uuid:\n    nickname: Ghost\n  "
                + alice + ":\n    nickname: Notch\n    texture-value: c2tpbg==\n");
        output.reset();
        startServer();
        // Only the bad key is reported at load time; the valid entry loads without a message.
        assertEquals("[WARNING] Skipping invalid UUID in nicks.yml: not-a-uuid\n", output.toString());
        // The missing-signature warning comes at join, before the profile line.
        assertTrue(run("join Alice").startsWith("[WARNING] Skin texture for 'Notch' has no signature; "
                + "the client will ignore it.\n[profile Alice] Notch, unsigned textures\nNotch joined the game\n"));
    }
}
