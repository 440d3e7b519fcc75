/*
 * Integration tests that start the stub proxy with the built plug-in jar in a temporary plugins
 * folder and seven named servers. Standard output is captured so the tests can read what commands
 * and the stub print. Each test may edit config.yml, and after each test the default file is
 * written back and reloaded through the console, so edits never leak into the next test. The hub
 * helper joins a player to a server, runs /hub as that player and returns the server the player
 * ends on.
 */
package cn.lantetra.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class HubTest {
    /**
     * Shared capture buffer; run resets it, so each call returns only the output of its own
     * command.
     */
    private static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private static BungeeCord proxy;
    private static Path config;
    private static byte[] defaults;

    @BeforeClass
    public static void start() throws Exception {
        Path plugins = Files.createTempDirectory("plugins");
        // The jar must already be built, and the path is relative to the working directory.
        Files.copy(Paths.get("target/hub.jar"), plugins.resolve("hub.jar"));
        // Redirected before the proxy is built, so the output printed while plug-ins are enabled
        // is captured too.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        // Plug-ins are enabled inside this constructor, so Hub has already written its default
        // config when the next lines read it.
        proxy = new BungeeCord(plugins.toFile(), "lobby", "bwlobby1", "bwlobby2", "bw1", "bw2", "vipgame", "survival");
        config = plugins.resolve("Hub/config.yml");
        // Snapshot of the default config that restore writes back after every test.
        defaults = Files.readAllBytes(config);
    }

    @After
    public void restore() throws Exception {
        Files.write(config, defaults);
        // Without this reload the plug-in's maps would keep the edited values.
        run(proxy.getConsole(), "bungeehub");
    }

    // Writes config.yml with one text replaced.
    private static void edit(String from, String to) throws Exception {
        // Replaces every occurrence; when the text is absent the file is rewritten unchanged and
        // no error is raised.
        Files.write(config, new String(Files.readAllBytes(config), "UTF-8").replace(from, to).getBytes("UTF-8"));
    }

    // Runs a command line through the proxy and returns what it printed.
    private static String run(CommandSender sender, String line) throws Exception {
        out.reset();
        proxy.getPluginManager().dispatchCommand(sender, line);
        return out.toString("UTF-8");
    }

    private static String hub(String player, String server) throws Exception {
        // Joining again under a known name reuses that player and moves them to the given server.
        ProxiedPlayer sender = proxy.join(player, server);
        run(sender, "hub");
        // If the command moved no one, this is still the server passed in.
        return sender.getServer().getInfo().getName();
    }

    @Test
    public void startWritesDefaultConfig() throws Exception {
        String text = new String(defaults, "UTF-8");
        assertTrue(text.contains("default_group: lobby"));
    }

    @Test
    public void serverGroupGoesToGroupServer() throws Exception {
        assertEquals("lobby", hub("a", "bwlobby1"));
        assertEquals("lobby", hub("d", "survival"));
    }

    @Test
    public void commandGroupRunsCommandsAsConsole() throws Exception {
        assertEquals("lobby", hub("c", "vipgame"));
    }

    @Test
    public void queueGroupGoesToQueueServerElseDefault() throws Exception {
        // bw1 belongs to group bw with queue bwlobby; the stub queue lookup picks the emptiest
        // server whose name starts with bwlobby.
        assertTrue(hub("b", "bw1").startsWith("bwlobby"));
        // No server name starts with full, so the queue lookup yields null and the test expects
        // the default group's lobby.
        edit("queue: bwlobby", "queue: full");
        run(proxy.getConsole(), "bungeehub");
        assertEquals("lobby", hub("b", "bw2"));
        // Every type: SERVER entry becomes NONE, and the test then expects the player to stay on
        // bw2.
        edit("type: SERVER", "type: NONE");
        run(proxy.getConsole(), "bungeehub");
        assertEquals("bw2", hub("b", "bw2"));
    }

    @Test
    public void consoleHubIsRefused() throws Exception {
        String printed = run(proxy.getConsole(), "hub");
        assertTrue(printed.contains("此命令必须在游戏中执行."));
        // " -> " is what the stub prints on connect, so its absence shows the console was not
        // moved anywhere.
        assertFalse(printed.contains(" -> "));
    }

    @Test
    public void reloadNeedsAdminAndRereadsConfig() throws Exception {
        // Edited but not yet reloaded, so the next check shows the old config still applies until
        // the console reloads.
        edit("servers: [bw1, bw2]", "servers: [bw1, bw2, survival]");
        assertTrue(run(proxy.join("e", "lobby"), "bungeehub").contains("无权操作"));
        assertEquals("lobby", hub("f", "survival"));
        assertTrue(run(proxy.getConsole(), "bungeehub").contains("重载成功"));
        assertTrue(hub("f", "survival").startsWith("bwlobby"));
    }

    @Test
    public void hubHookAnswersOtherPlugins() throws Exception {
        // Loaded through the plug-in's own class loader and called by reflection, so the calls see
        // the static state the running plug-in filled.
        Class<?> hook = proxy.getPluginManager().getPlugin("Hub").getClass().getClassLoader().loadClass("cn.lantetra.hub.HubHook");
        assertEquals("bw", hook.getMethod("getGroupName", String.class).invoke(null, "bw1"));
        assertEquals("lobby", hook.getMethod("getGroupName", String.class).invoke(null, "survival"));
        assertEquals("QUEUE", hook.getMethod("getGroupType", String.class).invoke(null, "bw"));
        assertEquals("bwlobby", hook.getMethod("getGroupQueue", String.class).invoke(null, "bw"));
        assertEquals("lobby", hook.getMethod("getDefaultGroup").invoke(null));
    }
}
