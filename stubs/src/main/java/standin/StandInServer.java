// Stand-in for a Bukkit server (the host's part, not rebuilt): loads the plug-in jars in plugins/ as Bukkit does,
// offers a "Vault" plug-in with an in-memory Economy, and plays the console and players from text lines.
// Every message is printed with whom it went to; repeating tasks run on the main thread, 20 ticks to the second.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class StandInServer implements Server, PluginManager, ServicesManager, BukkitScheduler {
	private static final class PluginCommand {
		final JavaPlugin owner;
		final Command command;
		final String usage;

		PluginCommand(JavaPlugin owner, Command command, String usage) {
			this.owner = owner;
			this.command = command;
			this.usage = usage;
		}
	}

	private static final class Task {
		final Runnable runnable;
		final long period;
		long next;

		Task(Runnable runnable, long next, long period) {
			this.runnable = runnable;
			this.next = next;
			this.period = period;
		}
	}

	private final PrintStream out;
	private final VaultEconomy economy = new VaultEconomy();
	private final Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();
	private final List<JavaPlugin> javaPlugins = new ArrayList<JavaPlugin>();
	private final Map<String, PluginCommand> commands = new LinkedHashMap<String, PluginCommand>();
	private final List<Object[]> handlers = new ArrayList<Object[]>();
	private final Map<String, StandInPlayer> online = new LinkedHashMap<String, StandInPlayer>();
	private final Map<Integer, Task> tasks = new LinkedHashMap<Integer, Task>();
	private int lastTaskId;
	private long ticks;
	private final Thread mainThread = Thread.currentThread();
	private final ConsoleCommandSender console = new ConsoleCommandSender() {
		@Override
		public void sendMessage(String message) {
			print("console", message);
		}

		@Override
		public String getName() {
			return "CONSOLE";
		}

		@Override
		public boolean hasPermission(String permission) {
			return true;
		}
	};

	public StandInServer(PrintStream out) {
		this.out = out;
		Bukkit.setServer(this);
		plugins.put(economy.getName(), economy);
	}

	void print(String to, String message) {
		out.println("[" + to + "] " + message);
	}

	/** Loads a plug-in from a jar, or a folder of classes, that holds its plugin.yml. */
	public JavaPlugin load(File jar) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
		URL descriptor = loader.findResource("plugin.yml");
		if (descriptor == null) throw new IllegalArgumentException(jar + " has no plugin.yml");
		YamlConfiguration yml = YamlConfiguration.loadConfiguration(new InputStreamReader(descriptor.openStream(), StandardCharsets.UTF_8));
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(yml.getString("main")).getDeclaredConstructor().newInstance();
		plugin.init(yml.getString("name"), this);
		plugins.put(plugin.getName(), plugin);
		javaPlugins.add(plugin);
		ConfigurationSection declared = yml.getConfigurationSection("commands");
		if (declared != null) {
			for (String name : declared.getKeys(false)) {
				String usage = yml.getString("commands." + name + ".usage");
				// Only each declared name is entered: Bukkit also registers aliases and the
				// plugin:command form, and checks the command's permission before onCommand, which
				// this never does.
				commands.put(name.toLowerCase(), new PluginCommand(plugin, new Command(name), usage == null ? "/" + name : usage));
			}
		}
		return plugin;
	}

	public void enable() {
		for (JavaPlugin plugin : javaPlugins) {
			try {
				plugin.onEnable();
			} catch (Throwable t) {
				print("console", "Error occurred while enabling " + plugin.getName() + ": " + t);
				t.printStackTrace();
			}
		}
	}

	public void disable() {
		// A throwing onDisable ends this loop and skips later plug-ins; Bukkit disables them in
		// reverse load order and logs such errors.
		for (JavaPlugin plugin : javaPlugins) plugin.onDisable();
	}

	/** Handles one line of the console, as described in README.md, then runs the tasks that are due. */
	public void line(String line) {
		String[] words = line.trim().split("\\s+");
		String rest = line.trim().substring(words[0].length()).trim();
		StandInPlayer player = words.length > 1 ? online.get(words[1].toLowerCase()) : null;
		switch (words[0].toLowerCase()) {
		case "":
			break;
		case "join":
			player = new StandInPlayer(this, words[1], new HashSet<String>(Arrays.asList(words).subList(2, words.length)));
			online.put(words[1].toLowerCase(), player);
			fire(new PlayerJoinEvent(player));
			break;
		case "quit":
		case "chat":
		case "interact":
		case "as":
			if (player == null) {
				print("console", (words.length > 1 ? words[1] : "?") + " is not online");
				break;
			}
			String text = rest.substring(words[1].length()).trim();
			if (words[0].equalsIgnoreCase("quit")) {
				fire(new PlayerQuitEvent(player));
				online.remove(words[1].toLowerCase());
			} else if (words[0].equalsIgnoreCase("chat")) {
				fireAsync(new AsyncPlayerChatEvent(player));
				// The raw text is broadcast whatever the handlers did; Bukkit sends the event's
				// formatted message to its recipients, and nothing when it is cancelled.
				broadcastMessage("<" + player.getName() + "> " + text);
			} else if (words[0].equalsIgnoreCase("interact")) {
				fire(new PlayerInteractEvent(player));
			} else if (!execute(player, text)) {
				player.sendMessage("Unknown command. Type \"/help\" for help.");
			}
			break;
		default:
			if (!execute(console, line.trim())) print("dispatch", line.trim());
		}
		runDueTasks();
	}

	/** Fires the event on a thread of its own, as a server does with chat, and waits for it. */
	private void fireAsync(PlayerEvent event) {
		Thread thread = new Thread(() -> fire(event), "Async Chat Thread");
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void fire(PlayerEvent event) {
		for (Object[] handler : new ArrayList<Object[]>(handlers)) {
			Method method = (Method) handler[1];
			if (!method.getParameterTypes()[0].isInstance(event)) continue;
			try {
				method.invoke(handler[0], event);
			} catch (InvocationTargetException e) {
				print("console", "Could not pass " + event.getClass().getSimpleName() + ": " + e.getCause());
				e.getCause().printStackTrace();
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Runs a command line as the sender: the plug-in's command that it names, or the economy's money command. */
	private boolean execute(CommandSender sender, String commandLine) {
		String[] words = commandLine.split("\\s+");
		String label = words[0].startsWith("/") ? words[0].substring(1) : words[0];
		String[] args = Arrays.copyOfRange(words, 1, words.length);
		if (label.equalsIgnoreCase("money")) {
			money(sender, args);
			return true;
		}
		PluginCommand command = commands.get(label.toLowerCase());
		if (command == null) return false;
		try {
			if (!command.owner.onCommand(sender, command.command, label, args)) {
				for (String usage : command.usage.replace("<command>", label).split("\n")) sender.sendMessage(usage);
			}
		} catch (Throwable t) {
			sender.sendMessage("An internal error occurred while attempting to perform this command");
			t.printStackTrace();
		}
		return true;
	}

	private void money(CommandSender sender, String[] args) {
		if (args.length == 3 && args[0].equalsIgnoreCase("give")) {
			economy.depositPlayer(args[1], Double.parseDouble(args[2]));
			sender.sendMessage(args[1] + ": " + economy.getBalance(args[1]));
		} else if (args.length == 1) {
			sender.sendMessage(args[0] + ": " + economy.getBalance(args[0]));
		} else {
			sender.sendMessage("/money <player> | /money give <player> <amount>");
		}
	}

	@Override
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		if (Thread.currentThread() != mainThread) throw new IllegalStateException("Asynchronous command dispatch!");
		print("dispatch", commandLine);
		return execute(sender, commandLine);
	}

	@Override
	public void broadcastMessage(String message) {
		// No permission is checked; Bukkit's broadcastMessage returns a count and reaches only
		// holders of bukkit.broadcast.user.
		console.sendMessage(message);
		for (StandInPlayer player : online.values()) player.sendMessage(message);
	}

	@Override
	public Player getPlayer(String name) {
		// Of several prefix matches this takes the first to join; Bukkit picks the one whose name
		// is nearest in length.
		Player found = online.get(name.toLowerCase());
		for (StandInPlayer player : online.values()) {
			if (found == null && player.getName().toLowerCase().startsWith(name.toLowerCase())) found = player;
		}
		return found;
	}

	@Override
	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	@Override
	public PluginManager getPluginManager() {
		return this;
	}

	@Override
	public ServicesManager getServicesManager() {
		return this;
	}

	@Override
	public BukkitScheduler getScheduler() {
		return this;
	}

	@Override
	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	@Override
	public void registerEvents(Listener listener, Plugin plugin) {
		// Only public methods, inherited ones included, are seen, and handlers run in registration
		// order; Bukkit also takes the class's own non-public handlers and orders them by
		// priority.
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) handlers.add(new Object[] {listener, method});
		}
	}

	@Override
	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		return service == Economy.class ? new RegisteredServiceProvider<T>(service.cast(economy)) : null;
	}

	@Override
	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		tasks.put(++lastTaskId, new Task(task, ticks + Math.max(0, delay), Math.max(1, period)));
		return lastTaskId;
	}

	@Override
	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task) {
		// Due at the current tick, so the runDueTasks call at the end of line runs it at once;
		// Bukkit runs it on the next tick.
		tasks.put(++lastTaskId, new Task(task, ticks, 0));
		return lastTaskId;
	}

	@Override
	public void cancelTask(int taskId) {
		tasks.remove(taskId);
	}

	/** Lets the given number of ticks pass, running each task as it comes due. */
	public void advance(long count) {
		for (long i = 0; i < count; i++) {
			ticks++;
			runDueTasks();
		}
	}

	private void runDueTasks() {
		for (Map.Entry<Integer, Task> entry : new ArrayList<Map.Entry<Integer, Task>>(tasks.entrySet())) {
			Task task = entry.getValue();
			if (tasks.get(entry.getKey()) != task || task.next > ticks) continue;
			if (task.period == 0) tasks.remove(entry.getKey());
			else task.next = ticks + task.period;
			try {
				task.runnable.run();
			} catch (Throwable t) {
				print("console", "Task #" + entry.getKey() + " threw " + t);
				t.printStackTrace();
			}
		}
	}

	/** Runs the server in the current folder: plug-in jars from plugins/, console lines from standard input. */
	public static void main(String[] args) throws Exception {
		PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
		try {
			PaymentStandIn.start();
		} catch (Exception e) {
			out.println("[console] The payment stand-in could not start on 127.0.0.1:443: " + e);
		}
		StandInServer server = new StandInServer(out);
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		if (jars != null) {
			// Plug-ins load in file-name order; Bukkit orders them by their depend and softdepend
			// entries.
			Arrays.sort(jars);
			for (File jar : jars) server.load(jar);
		}
		server.enable();
		BlockingQueue<String> input = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
				for (String l = in.readLine(); l != null; l = in.readLine()) input.add(l);
			} catch (Exception e) {
				e.printStackTrace();
			}
			input.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		long start = System.nanoTime();
		while (true) {
			String l = input.poll(50, TimeUnit.MILLISECONDS);
			if (l != null && l.trim().equalsIgnoreCase("stop")) break;
			if (l != null) server.line(l);
			server.advance((System.nanoTime() - start) / 50_000_000L - server.ticks);
		}
		server.disable();
		System.exit(0);
	}
}
