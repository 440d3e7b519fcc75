/*
 * Sets up a BungeeCord proxy plug-in that keeps a config.yml in its data folder, copying the
 * bundled one there on first start. It loads the file into public static maps that any class can
 * read: server to group, and per group its type, command list and queue, plus the default group
 * name. It then registers two commands. readConfig can run again after enabling to replace all of
 * that state from the file on disk.
 */
package cn.lantetra.hub;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class Hub extends Plugin {
    /**
     * Server name to group; a server listed under two groups ends up with whichever group is read
     * last, e.g. servers [bw1, bw2] under bw gives bw1→bw and bw2→bw.
     */
    public static Map<String, String> servermap = new HashMap<>();
    public static Map<String, String> typemap = new HashMap<>();
    public static Map<String, List<String>> groupmap = new HashMap<>();
    public static Map<String, String> queuemap = new HashMap<>();
    public static String default_group;
    /**
     * Set only in onEnable, so readConfig works only after the plug-in has been enabled.
     */
    private static File configFile;

    @Override
    public void onEnable() {
        configFile = new File(getDataFolder(), "config.yml");
        // An existing file is never overwritten, so edits survive restarts.
        if(!configFile.exists()) {
            // Files.copy does not create parent folders, so the data folder must exist first.
            getDataFolder().mkdirs();
            try(InputStream in = getResourceAsStream("config.yml")) {
                Files.copy(in, configFile.toPath());
            }catch(IOException e) {
                throw new RuntimeException(e);
            }
        }
        readConfig();
        getProxy().getPluginManager().registerCommand(this, new Hubcommand());
        getProxy().getPluginManager().registerCommand(this, new HubReloadcommand());
    }

    public static void readConfig() {
        Configuration config;
        try {
            config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(configFile);
        }catch(IOException e) {
            throw new RuntimeException(e);
        }
        // Clearing before refilling means a group or server removed from the file disappears on
        // reload instead of lingering.
        servermap.clear();
        typemap.clear();
        groupmap.clear();
        queuemap.clear();
        default_group = config.getString("default_group");
        Configuration groups = config.getSection("groups");
        for(String group : groups.getKeys()) {
            Configuration section = groups.getSection(group);
            typemap.put(group, section.getString("type"));
            groupmap.put(group, section.getStringList("commands"));
            // A group without a queue key is stored with null.
            queuemap.put(group, section.getString("queue", null));
            for(String server : section.getStringList("servers")) {
                servermap.put(server, group);
            }
        }
    }
}
