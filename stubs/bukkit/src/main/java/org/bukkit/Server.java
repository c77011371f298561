// Stand-in for a Bukkit server (stubs/bukkit): not a Minecraft server. It loads the plugin jars of plugins/,
// runs console lines and tasks on its main thread at 20 ticks a second, and simulates players from the console.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private static final File PLAYERS_FILE = new File("players.yml");
    private final SimpleCommandMap commandMap = new SimpleCommandMap();
    private final SimplePluginManager pluginManager = new SimplePluginManager(commandMap);
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ServicesManager servicesManager = new ServicesManager();
    private final Messenger messenger = new Messenger();
    private final Map<String, World> worlds = new LinkedHashMap<String, World>();
    private final Map<String, Player> online = new LinkedHashMap<String, Player>();
    /** players.yml: known (name to uuid), ops (names) and permissions (name to node to true/false). */
    private Map<String, Object> data;
    private final Thread mainThread = Thread.currentThread();
    private int nextPort = 50000;
    private boolean running = true;
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            System.out.println(message);
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean isOp() {
            return true;
        }
    };

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        Bukkit.server = server;
        server.run();
    }

    @SuppressWarnings("unchecked")
    private void run() throws Exception {
        for (String name : Arrays.asList("world", "world_nether", "world_the_end")) {
            worlds.put(name, new World(name));
        }
        if (PLAYERS_FILE.exists()) {
            try (Reader reader = new FileReader(PLAYERS_FILE)) {
                data = (Map<String, Object>) new Yaml().load(reader);
            }
        }
        if (data == null) {
            data = new LinkedHashMap<String, Object>();
        }
        section("known");
        section("permissions");
        if (!(data.get("ops") instanceof List)) {
            data.put("ops", new ArrayList<String>());
        }
        System.out.println("Starting the stand-in Bukkit server");
        File pluginFolder = new File("plugins");
        pluginFolder.mkdirs();
        for (Plugin plugin : pluginManager.loadPlugins(pluginFolder)) {
            pluginManager.enablePlugin(plugin);
        }
        System.out.println("Done; type stop to end");
        final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
                    for (String line = in.readLine(); line != null; line = in.readLine()) {
                        lines.add(line);
                    }
                } catch (IOException e) {
                    System.out.println("Console closed: " + e);
                }
                lines.add("stop");
            }
        }, "Console");
        reader.setDaemon(true);
        reader.start();
        long nextTick = System.nanoTime();
        while (running) {
            nextTick += TimeUnit.MILLISECONDS.toNanos(50);
            for (String line = lines.poll(); line != null && running; line = lines.poll()) {
                try {
                    console(line.replaceFirst("^\\s+", ""));
                } catch (RuntimeException e) {
                    System.out.println("Could not run '" + line + "': " + e);
                    e.printStackTrace(System.out);
                }
            }
            if (running) {
                scheduler.heartbeat();
            }
            long sleep = nextTick - System.nanoTime();
            if (sleep > 0) {
                TimeUnit.NANOSECONDS.sleep(sleep);
            }
        }
        pluginManager.disablePlugins();
        System.out.println("Stopped");
        System.exit(0);
    }

    @SuppressWarnings("unchecked")
    private <T> Map<String, T> section(String key) {
        if (!(data.get(key) instanceof Map)) {
            data.put(key, new LinkedHashMap<String, Object>());
        }
        return (Map<String, T>) data.get(key);
    }

    @SuppressWarnings("unchecked")
    private List<String> ops() {
        return (List<String>) data.get("ops");
    }

    private void save() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer writer = new FileWriter(PLAYERS_FILE)) {
            new Yaml(options).dump(data, writer);
        } catch (IOException e) {
            System.out.println("Could not save players.yml: " + e);
        }
    }

    /** A console line: a simulated player's action or else a command run by the console. */
    private void console(String line) {
        String[] args = line.split(" ");
        Player player = args.length > 1 ? getPlayerExact(args[1]) : null;
        String verb = args[0].toLowerCase();
        if (line.isEmpty()) {
            return;
        } else if (verb.equals("join") && args.length == 2) {
            join(args[1]);
            return;
        } else if (Arrays.asList("quit", "chat", "tp", "food", "channel", "put", "click", "close").contains(verb)
                && args.length > 1 && player == null) {
            System.out.println(args[1] + " is not online");
            return;
        }
        if (verb.equals("quit")) {
            quit(player);
        } else if (verb.equals("chat") && args.length > 2) {
            chat(player, line.substring(line.indexOf(' ', 5) + 1));
        } else if (verb.equals("tab") && args.length > 2) {
            CommandSender sender = args[1].equalsIgnoreCase("console") ? console : player;
            String[] parts = line.substring(line.indexOf(' ', 4) + 1).replaceFirst("^/", "").split(" ", -1);
            Command command = commandMap.getCommand(parts[0]);
            if (sender != null && command != null && parts.length > 1) {
                System.out.println("[tab] " + command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length)));
            }
        } else if (verb.equals("tp") && args.length == 3 && getWorld(args[2]) != null) {
            player.setLocation(new Location(getWorld(args[2]), 0, 64, 0));
        } else if (verb.equals("food") && args.length == 3) {
            FoodLevelChangeEvent event = new FoodLevelChangeEvent(player, Integer.parseInt(args[2]));
            if (!fire(event)) {
                player.setFoodLevel(event.getFoodLevel());
            }
            System.out.println(player.getName() + "'s food level is " + player.getFoodLevel());
        } else if (verb.equals("channel") && args.length >= 3) {
            String hex = args.length > 3 ? args[3] : "";
            byte[] message = new byte[hex.length() / 2];
            for (int i = 0; i < message.length; i++) {
                message[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            messenger.dispatchIncomingMessage(player, args[2], message);
        } else if (verb.equals("put") && args.length >= 4 && player.getOpenInventory() != null) {
            ItemStack item = new ItemStack(Material.valueOf(args[3].toUpperCase()), args.length > 4 ? Integer.parseInt(args[4]) : 1);
            if (args.length > 5) {
                ItemMeta meta = item.getItemMeta();
                meta.setDisplayName(line.substring(line.indexOf(args[5], line.indexOf(args[4], line.indexOf(args[3])))));
                item.setItemMeta(meta);
            }
            player.getOpenInventory().getTopInventory().setItem(Integer.parseInt(args[2]), item);
        } else if (verb.equals("click") && args.length == 4 && player.getOpenInventory() != null) {
            fire(new InventoryClickEvent(player.getOpenInventory(), Integer.parseInt(args[2]), ClickType.valueOf(args[3].toUpperCase())));
        } else if (verb.equals("close")) {
            player.closeInventory();
        } else {
            dispatchCommand(console, line);
        }
    }

    private boolean fire(Event event) {
        pluginManager.callEvent(event);
        return event instanceof Cancellable && ((Cancellable) event).isCancelled();
    }

    private void join(String name) {
        if (getPlayerExact(name) != null) {
            System.out.println(name + " is online already");
            return;
        }
        Map<String, Object> known = section("known");
        Player player = new Player(name, known.containsKey(name), worlds.get("world"), nextPort++);
        known.put(name, player.getUniqueId().toString());
        save();
        online.put(name, player);
        System.out.println(name + " joined the game");
        fire(new PlayerJoinEvent(player));
    }

    /** The player leaves: PlayerQuitEvent, then they are no longer online. */
    public void quit(Player player) {
        player.closeInventory();
        fire(new PlayerQuitEvent(player));
        online.remove(player.getName());
        System.out.println(player.getName() + " left the game");
    }

    private void chat(final Player player, final String text) {
        if (text.startsWith("/")) {
            if (!fire(new PlayerCommandPreprocessEvent(player, text))) {
                dispatchCommand(player, text.substring(1));
            }
            return;
        }
        // The main thread blocks here until the chat thread ends, while Bukkit fires
        // AsyncPlayerChatEvent off the main thread and does not wait for it.
        Thread chat = new Thread(new Runnable() {
            @Override
            public void run() {
                if (!fire(new AsyncPlayerChatEvent(player, text))) {
                    // The original text is printed here, so a message or format that listeners set
                    // on the event is never shown, unlike Bukkit, which prints the event's message
                    // in the event's format.
                    System.out.println("<" + player.getName() + "> " + text);
                }
            }
        }, "Async Chat Thread");
        chat.start();
        try {
            chat.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        String label = parts[0].toLowerCase();
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        Command command = commandMap.getCommand(label);
        if (command != null) {
            return command.execute(sender, label, args);
        }
        // These server commands are not in the command map, so the tab console line never
        // completes them, and they check only isOp, unlike Bukkit, where they are registered
        // commands that each test their own permission.
        if (!sender.isOp() || !serverCommand(label, args)) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return true;
    }

    /** The server's own commands, for the console and ops. */
    private boolean serverCommand(String label, String[] args) {
        if (label.equals("stop") && args.length == 0) {
            running = false;
        } else if (label.equals("plugins") && args.length == 0) {
            StringBuilder list = new StringBuilder();
            for (Plugin plugin : pluginManager.getPlugins()) {
                list.append(list.length() == 0 ? "" : "§f, ").append(plugin.isEnabled() ? "§a" : "§c").append(plugin.getName());
            }
            System.out.println("Plugins (" + pluginManager.getPlugins().length + "): " + list);
        } else if (label.equals("say") && args.length > 0) {
            System.out.println("[Server] " + String.join(" ", args));
        } else if ((label.equals("op") || label.equals("deop")) && args.length == 1) {
            ops().remove(args[0]);
            if (label.equals("op")) {
                ops().add(args[0]);
            }
            save();
            System.out.println(label.equals("op") ? "Made " + args[0] + " a server operator" : args[0] + " is no longer a server operator");
        } else if (label.equals("perm") && args.length == 3) {
            Map<String, Boolean> granted = this.<Map<String, Boolean>>section("permissions").get(args[0]);
            if (granted == null) {
                granted = new LinkedHashMap<String, Boolean>();
                section("permissions").put(args[0], granted);
            }
            granted.put(args[1], Boolean.parseBoolean(args[2]));
            save();
            System.out.println("Set " + args[1] + " to " + Boolean.parseBoolean(args[2]) + " for " + args[0]);
        } else {
            return false;
        }
        return true;
    }

    /** A node set from the console, else its default in a plugin.yml, else true only for ops. */
    public boolean hasPermission(Player player, String node) {
        Map<String, Boolean> granted = this.<Map<String, Boolean>>section("permissions").get(player.getName());
        if (granted != null) {
            for (Map.Entry<String, Boolean> entry : granted.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(node)) {
                    return entry.getValue();
                }
            }
        }
        String def = pluginManager.getPermissionDefault(node);
        boolean op = player.isOp();
        if (def == null) {
            return op;
        }
        return def.equals("true") || (def.equals("op") && op) || (def.matches("not ?op|!op|non ?op") && !op);
    }

    public boolean isOp(String name) {
        return ops().contains(name);
    }

    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    public SimplePluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public Messenger getMessenger() {
        return messenger;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public Collection<Player> getOnlinePlayers() {
        // A mutable copy is returned here; Bukkit gives an unmodifiable view that follows players
        // as they join and quit.
        return new ArrayList<Player>(online.values());
    }

    /** The online player of exactly that name, case ignored, else null. */
    public Player getPlayerExact(String name) {
        for (Player player : online.values()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    /** The online player of that name, else the one whose name starts with it. */
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) {
            return exact;
        }
        // The first prefix match in join order wins here, unlike Bukkit, which picks the online
        // player whose name is shortest among the matches and stops early on an exact length.
        for (Player player : online.values()) {
            if (player.getName().toLowerCase().startsWith(name.toLowerCase())) {
                return player;
            }
        }
        return null;
    }

    public Player getPlayer(UUID uuid) {
        for (Player player : online.values()) {
            if (player.getUniqueId().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    /** The online player, or one known from players.yml, or one who never played. */
    public OfflinePlayer getOfflinePlayer(final String name) {
        Player player = getPlayerExact(name);
        if (player != null) {
            return player;
        }
        String known = null;
        for (String knownName : section("known").keySet()) {
            known = knownName.equalsIgnoreCase(name) ? knownName : known;
        }
        final String playerName = known == null ? name : known;
        final boolean playedBefore = known != null;
        return new OfflinePlayer() {
            @Override
            public String getName() {
                return playerName;
            }

            @Override
            public UUID getUniqueId() {
                return Player.offlineUUID(playerName);
            }

            @Override
            public boolean hasPlayedBefore() {
                return playedBefore;
            }
        };
    }
}
