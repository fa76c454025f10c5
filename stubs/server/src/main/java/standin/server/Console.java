// Stand-in console: starts the stand-in server with plug-ins and reads console commands and "@" host lines from standard input.
package standin.server;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Rotatable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.FurnaceBurnEvent;
import org.bukkit.event.inventory.FurnaceSmeltEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.inventory.PrepareGrindstoneEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.GameMode;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.GrindstoneInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.SimplePluginManager;
import standin.server.inventory.Menus;
import standin.server.inventory.StandInInventory;
import standin.server.inventory.StandInInventoryView;
import standin.server.world.StandInBlockData;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.ServiceLoader;
import java.util.logging.Level;

public final class Console {
    private static final String HELP = String.join("\n",
            "Host lines (anything else is a console command):",
            "  @join <player>                      @quit <player>",
            "  @cmd <player> <command...>          @chat <player> <text...>",
            "  @tab <player|console> <line...>     (tab completion; a trailing space completes the next word)",
            "  @op <player>   @deop <player>       @perm <player> <node> true|false|unset",
            "  @gamemode <player> <mode>           @hold <player> <material|none> [amount]   @slot <player> <0-8>",
            "  @inv <player>                       @menu <player>      @close <player>",
            "  @click <player> <slot> [left|right|shift|shift_right|middle|double|drop]",
            "  @tp <player> <x> <y> <z> [yaw pitch] [world]      @look <player> <x> <y> <z>",
            "  @world load|unload <name>           @sneak <player> true|false      @state <player>   (game mode, velocity)",
            "  @particles <player>                 (how many particles of each kind the player was shown, with a version module)",
            "  @prepare <player> anvil|craft|grindstone|furnace   (the held item as input: calls the station's event, tells the result)",
            "  @place <player> <x> <y> <z>         @break <player> <x> <y> <z>",
            "  @right <player> [<x> <y> <z>]       @left <player> [<x> <y> <z>]",
            "  @entity <player> <id> attack|interact|interact_at   (click an entity by id, e.g. one from a recorded packet)",
            "  @tick [n]                           @messages <player>",
            "  @wait <millis>                      (ticks in real time, 20 a second, for work the plug-in runs on its own threads)",
            "Every line is followed by one server tick; @tick n runs n ticks.");
    private static final long ASYNC_WAIT_MILLIS = Long.getLong("standin.asyncWaitMillis", 2000L);

    private final StandInServer server;
    private String currentLine = "";

    private Console(StandInServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        File dir = new File("run");
        List<String> classPathPlugins = new ArrayList<>();
        List<File> jars = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--dir") && i + 1 < args.length) dir = new File(args[++i]);
            else if (args[i].equals("--plugin") && i + 1 < args.length) classPathPlugins.add(args[++i]);
            else jars.add(new File(args[i]));
        }
        // Settings a run gives the plug-ins as system properties (e.g. where a look-up service is), from <dir>/system.properties.
        File properties = new File(dir, "system.properties");
        if (properties.isFile()) {
            try (java.io.Reader reader = new java.io.FileReader(properties, StandardCharsets.UTF_8)) {
                System.getProperties().load(reader);
            }
        }
        StandInServer server = ServiceLoader.load(StandInServer.class).findFirst().orElseGet(StandInServer::new);
        server.start(dir);
        Console console = new Console(server);
        console.startPlugins(classPathPlugins, jars);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            String line;
            while (!server.isStopping() && (line = in.readLine()) != null) console.handle(line);
        }
        server.stop();
        System.out.flush();
        System.exit(0);
    }

    private void startPlugins(List<String> classPathPlugins, List<File> jars) {
        SimplePluginManager manager = (SimplePluginManager) server.getPluginManager();
        for (String name : classPathPlugins) {
            try {
                manager.loadClassPathPlugin(name);
            } catch (Exception ex) {
                server.getLogger().log(Level.SEVERE, "Could not load stand-in plugin " + name + ": " + ex.getMessage(), ex);
            }
        }
        manager.loadPlugins(jars.toArray(new File[0]));
        for (Plugin plugin : manager.getPlugins()) manager.enablePlugin(plugin);
        server.getLogger().info("Done! For help, type \"@help\"");
        settle();
    }

    /** Lets running async work finish, runs one tick, and lets the async work it started finish (each wait is bounded). */
    private void settle() {
        // Time passes only through these calls. Each line gets one tick, so a task scheduled 40
        // ticks ahead needs 40 more lines or "@tick 40", while a running server ticks 20 times a
        // second on its own.
        server.getScheduler().awaitAsync(ASYNC_WAIT_MILLIS);
        server.getScheduler().tick();
        server.getScheduler().awaitAsync(ASYNC_WAIT_MILLIS);
    }

    void handle(String raw) {
        currentLine = raw;
        String line = raw.trim();
        if (line.isEmpty() || line.startsWith("#")) return;
        synchronized (System.out) {
            System.out.println("> " + line);
        }
        try {
            if (line.startsWith("@")) {
                if (host(line.substring(1).trim().split("\\s+"))) return;
            } else {
                server.dispatchCommand(server.getConsoleSender(), line.startsWith("/") ? line.substring(1) : line);
            }
        } catch (IllegalArgumentException | IllegalStateException ex) {
            say("error: " + ex.getMessage());
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Host line failed: " + line, ex);
        }
        settle();
    }

    private static void say(String text) {
        synchronized (System.out) {
            System.out.println("[host] " + text);
        }
    }

    /** Runs a host line; returns true when it already advanced the ticks itself. */
    private boolean host(String[] a) {
        String verb = a[0].toLowerCase(Locale.ROOT);
        switch (verb) {
            case "help":
                say(HELP);
                return false;
            case "tick":
                int ticks = a.length > 1 ? Integer.parseInt(a[1]) : 1;
                for (int i = 0; i < ticks; i++) {
                    server.getScheduler().awaitAsync(ASYNC_WAIT_MILLIS);
                    server.getScheduler().tick();
                }
                server.getScheduler().awaitAsync(ASYNC_WAIT_MILLIS);
                return true;
            case "wait":
                need(a, 2, "@wait <millis>");
                long end = System.currentTimeMillis() + Long.parseLong(a[1]);
                while (System.currentTimeMillis() < end) {
                    server.getScheduler().tick();
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return true;
                    }
                }
                return true;
            case "world":
                need(a, 3, "@world load|unload <name>");
                if (a[1].equalsIgnoreCase("load")) {
                    say("loaded " + server.loadWorld(a[2]).getName());
                } else {
                    org.bukkit.World world = server.getWorld(a[2]);
                    if (world == null) throw new IllegalArgumentException("no world " + a[2]);
                    say(server.unloadWorld(world) ? "unloaded " + world.getName() : "the unload of " + world.getName() + " was cancelled");
                }
                return false;
            case "join":
                need(a, 2, "@join <player>");
                server.join(a[1]);
                return false;
            case "tab":
                need(a, 3, "@tab <player|console> <line...>");
                org.bukkit.command.CommandSender sender = a[1].equalsIgnoreCase("console") ? server.getConsoleSender() : player(a[1]);
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("^\\s*@tab\\s+\\S+\\s+/?(.*)$").matcher(currentLine);
                String partial = m.matches() ? m.group(1) : "";
                say("tab: " + String.join(", ", server.tabComplete(sender, partial)));
                return false;
            default:
                break;
        }
        need(a, 2, "@" + verb + " <player> ...");
        StandInPlayer player = player(a[1]);
        switch (verb) {
            case "quit":
                server.quit(player);
                break;
            case "cmd":
                need(a, 3, "@cmd <player> <command...>");
                String command = String.join(" ", Arrays.copyOfRange(a, 2, a.length));
                player.chat(command.startsWith("/") ? command : "/" + command);
                break;
            case "chat":
                need(a, 3, "@chat <player> <text...>");
                player.chat(String.join(" ", Arrays.copyOfRange(a, 2, a.length)));
                break;
            case "op":
                player.setOp(true);
                say(player.getName() + " is now an operator");
                break;
            case "deop":
                player.setOp(false);
                say(player.getName() + " is no longer an operator");
                break;
            case "perm":
                need(a, 4, "@perm <player> <node> true|false|unset");
                player.setPermission(a[2], a[3].equalsIgnoreCase("unset") ? null : Boolean.valueOf(a[3]));
                break;
            case "gamemode":
                need(a, 3, "@gamemode <player> <mode>");
                player.setGameMode(GameMode.valueOf(a[2].toUpperCase(Locale.ROOT)));
                break;
            case "hold":
                need(a, 3, "@hold <player> <material|none> [amount]");
                if (a[2].equalsIgnoreCase("none")) {
                    player.getInventory().setItemInMainHand(null);
                } else {
                    Material material = Material.matchMaterial(a[2]);
                    if (material == null) throw new IllegalArgumentException("unknown material " + a[2]);
                    player.getInventory().setItemInMainHand(new ItemStack(material, a.length > 3 ? Integer.parseInt(a[3]) : 1));
                }
                break;
            case "slot":
                need(a, 3, "@slot <player> <0-8>");
                player.getInventory().setHeldItemSlot(Integer.parseInt(a[2]));
                break;
            case "inv":
                say(describe(player));
                break;
            case "menu":
                say(Menus.describe(player));
                break;
            case "close":
                player.closeInventory();
                break;
            case "click":
                need(a, 3, "@click <player> <slot> [left|right|shift|...]");
                Menus.click(player, Integer.parseInt(a[2]), clickType(a.length > 3 ? a[3] : "left"));
                break;
            case "tp":
                need(a, 5, "@tp <player> <x> <y> <z> [yaw pitch] [world]");
                org.bukkit.World world = a.length == 6 || a.length > 7 ? server.getWorld(a[a.length - 1]) : player.getWorld();
                if (world == null) throw new IllegalArgumentException("no world " + a[a.length - 1]);
                Location to = new Location(world, Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]),
                        a.length > 6 ? Float.parseFloat(a[5]) : player.getLocation().getYaw(), a.length > 6 ? Float.parseFloat(a[6]) : player.getLocation().getPitch());
                player.teleport(to);
                break;
            case "sneak":
                need(a, 3, "@sneak <player> true|false");
                player.setSneaking(Boolean.parseBoolean(a[2]));
                break;
            case "state":
                say(player.getName() + ": game mode " + player.getGameMode() + ", velocity " + player.getVelocity());
                break;
            case "particles":
                java.util.Map<String, Integer> kinds = new java.util.TreeMap<>();
                try {
                    for (Object shown : (List<?>) player.getClass().getMethod("getParticles").invoke(player)) kinds.merge(shown.toString().split(" ")[0], 1, Integer::sum);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("particles are recorded only by a version module's player");
                }
                say(player.getName() + " was shown particles " + kinds);
                break;
            case "prepare":
                need(a, 3, "@prepare <player> anvil|craft|grindstone|furnace");
                prepare(player, a[2].toLowerCase(Locale.ROOT));
                break;
            case "look":
                lookAt(player, block(player, a));
                break;
            case "place":
                place(player, block(player, a));
                break;
            case "break":
                breakBlock(player, block(player, a));
                break;
            case "right":
            case "left":
                boolean right = verb.equals("right");
                ItemStack hand = held(player);
                if (a.length >= 5) {
                    Block block = block(player, a);
                    // This is fired once, for the main hand only; the server may fire the event a
                    // second time for the off hand.
                    server.getPluginManager().callEvent(new PlayerInteractEvent(player, right ? Action.RIGHT_CLICK_BLOCK : Action.LEFT_CLICK_BLOCK,
                            hand, block, faceToward(block, player), EquipmentSlot.HAND));
                } else {
                    server.getPluginManager().callEvent(new PlayerInteractEvent(player, right ? Action.RIGHT_CLICK_AIR : Action.LEFT_CLICK_AIR,
                            hand, null, BlockFace.SELF, EquipmentSlot.HAND));
                }
                break;
            case "entity":
                need(a, 4, "@entity <player> <id> attack|interact|interact_at");
                player.interactEntity(Integer.parseInt(a[2]), a[3].toLowerCase(Locale.ROOT));
                break;
            case "messages":
                List<String> received = player.getReceived();
                StringBuilder text = new StringBuilder(player.getName() + " received " + received.size() + ":");
                for (String entry : received) text.append("\n  ").append(StandInLogging.plain(entry));
                say(text.toString());
                break;
            default:
                throw new IllegalArgumentException("unknown host line @" + verb + " (try @help)");
        }
        return false;
    }

    private static void need(String[] a, int count, String usage) {
        if (a.length < count) throw new IllegalArgumentException("usage: " + usage);
    }

    private StandInPlayer player(String name) {
        org.bukkit.entity.Player player = server.getPlayerExact(name);
        if (!(player instanceof StandInPlayer)) throw new IllegalArgumentException(name + " is not online");
        return (StandInPlayer) player;
    }

    private static Block block(StandInPlayer player, String[] a) {
        need(a, 5, "@" + a[0] + " <player> <x> <y> <z>");
        return player.getWorld().getBlockAt(Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]));
    }

    private static ItemStack held(StandInPlayer player) {
        ItemStack hand = player.getInventory().getItemInMainHand();
        return hand == null || hand.getType().isAir() ? null : hand;
    }

    private static ClickType clickType(String name) {
        switch (name.toLowerCase(Locale.ROOT)) {
            case "shift":
            case "shift_left":
                return ClickType.SHIFT_LEFT;
            case "double":
                return ClickType.DOUBLE_CLICK;
            default:
                return ClickType.valueOf(name.toUpperCase(Locale.ROOT));
        }
    }

    /** Turns the player to look at the block's centre. */
    private static void lookAt(StandInPlayer player, Block block) {
        Location eye = player.getEyeLocation();
        Location target = block.getLocation().add(0.5, 0.5, 0.5);
        eye.setDirection(target.toVector().subtract(eye.toVector()));
        player.setRotation(eye.getYaw(), eye.getPitch());
    }

    /** The face of the block that points to the player's eyes (largest axis of the difference). */
    private static BlockFace faceToward(Block block, StandInPlayer player) {
        Location eye = player.getEyeLocation();
        double dx = eye.getX() - (block.getX() + 0.5), dy = eye.getY() - (block.getY() + 0.5), dz = eye.getZ() - (block.getZ() + 0.5);
        // The game reports the face its look ray hits. Here it is the face on the axis with the
        // largest eye offset, with ties going to x and then z: an eye 3 east and 3 up of the
        // centre gives dx=3, dy=3, dz=0, so EAST.
        if (Math.abs(dx) >= Math.abs(dy) && Math.abs(dx) >= Math.abs(dz)) return dx > 0 ? BlockFace.EAST : BlockFace.WEST;
        if (Math.abs(dz) >= Math.abs(dy)) return dz > 0 ? BlockFace.SOUTH : BlockFace.NORTH;
        return dy > 0 ? BlockFace.UP : BlockFace.DOWN;
    }

    /** The horizontal face the player looks towards. */
    private static BlockFace facing(StandInPlayer player) {
        BlockFace[] faces = {BlockFace.SOUTH, BlockFace.WEST, BlockFace.NORTH, BlockFace.EAST};
        return faces[Math.round(player.getLocation().getYaw() / 90f) & 3];
    }

    /**
     * Places the held block at the position, against the block below: PlayerInteractEvent (right click on the top face),
     * then BlockPlaceEvent; a cancelled place is undone. Blocks face the player; survival uses up one item.
     */
    private void place(StandInPlayer player, Block target) {
        ItemStack hand = held(player);
        if (hand == null || !hand.getType().isBlock()) throw new IllegalArgumentException(player.getName() + " holds no block");
        // The clicked block is always the one below, with the face UP, even when it is air, and
        // the target is overwritten whatever stands there. The game uses the block and face the
        // player's look hits, and places only into air or a replaceable block.
        Block against = target.getRelative(BlockFace.DOWN);
        PlayerInteractEvent interact = new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, hand, against, BlockFace.UP, EquipmentSlot.HAND);
        server.getPluginManager().callEvent(interact);
        if (interact.useItemInHand() == Event.Result.DENY) return;
        BlockState replaced = target.getState();
        BlockData data = StandInBlockData.of(hand.getType());
        // Only the four horizontal faces are used, also for Rotatable blocks. In the game a piston
        // can face up or down from the pitch, and a sign or head takes one of 16 rotations.
        BlockFace toward = facing(player).getOppositeFace();
        if (data instanceof Directional && ((Directional) data).getFaces().contains(toward)) ((Directional) data).setFacing(toward);
        if (data instanceof Rotatable) ((Rotatable) data).setRotation(toward);
        target.setBlockData(data);
        // canBuild is passed as true. The server computes it, and for example sets it to false
        // inside spawn protection.
        BlockPlaceEvent event = new BlockPlaceEvent(target, replaced, against, hand.clone(), player, true, EquipmentSlot.HAND);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled() || !event.canBuild()) {
            replaced.update(true, false);
            return;
        }
        // Adventure mode places blocks and uses up an item here just like survival. In the game,
        // adventure mode may place only where the item's CanPlaceOn allows.
        if (player.getGameMode() != GameMode.CREATIVE) {
            if (hand.getAmount() > 1) hand.setAmount(hand.getAmount() - 1);
            else player.getInventory().setItemInMainHand(null);
        }
    }

    /** Breaks the block: PlayerInteractEvent (left click), then BlockBreakEvent; survival drops the block as an item. */
    private void breakBlock(StandInPlayer player, Block block) {
        if (block.getType().isAir()) throw new IllegalArgumentException("there is no block at " + block.getX() + " " + block.getY() + " " + block.getZ());
        PlayerInteractEvent interact = new PlayerInteractEvent(player, Action.LEFT_CLICK_BLOCK, held(player), block, faceToward(block, player), EquipmentSlot.HAND);
        server.getPluginManager().callEvent(interact);
        if (interact.useInteractedBlock() == Event.Result.DENY) return;
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        Material type = block.getType();
        block.setType(Material.AIR);
        // Only survival drops anything, and the drop is one item of the block's own material.
        // Stone gives stone here, where the game's loot tables give cobblestone.
        if (player.getGameMode() == GameMode.SURVIVAL && event.isDropItems() && type.isItem()) {
            block.getWorld().dropItemNaturally(block.getLocation().add(0.5, 0.5, 0.5), new ItemStack(type));
        }
    }

    /** A grindstone's inputs and result. */
    private static final class Grindstone extends StandInInventory implements GrindstoneInventory {
        Grindstone(InventoryHolder holder) {
            super(holder, InventoryType.GRINDSTONE, 3, null);
        }
    }

    /**
     * Puts the held item into a station's first input and calls the event that station fires, with a copy of the item as the
     * result it would show; tells the result left (furnace: whether burning and smelting the item go ahead).
     */
    private void prepare(StandInPlayer player, String station) {
        ItemStack hand = held(player);
        if (hand == null) throw new IllegalArgumentException(player.getName() + " holds nothing");
        if (station.equals("furnace")) {
            Block furnace = player.getLocation().getBlock();
            // The block passed is the one at the player's feet, whether or not it is a furnace.
            // The burn time is always 200 ticks, and the smelt result is a copy of the held item;
            // the game takes both from the fuel and the recipe.
            FurnaceBurnEvent burn = new FurnaceBurnEvent(furnace, hand, 200);
            server.getPluginManager().callEvent(burn);
            FurnaceSmeltEvent smelt = new FurnaceSmeltEvent(furnace, hand, hand.clone());
            server.getPluginManager().callEvent(smelt);
            say("furnace: burn " + (burn.isCancelled() ? "cancelled" : "allowed") + ", smelt " + (smelt.isCancelled() ? "cancelled" : "allowed"));
            return;
        }
        Inventory top;
        ItemStack result;
        if (station.equals("anvil") || station.equals("grindstone")) {
            top = station.equals("anvil") ? StandInInventory.create(player, InventoryType.ANVIL, 3, null) : new Grindstone(player);
            top.setItem(0, hand);
            StandInInventoryView view = new StandInInventoryView(player, top, player.getInventory(), station);
            // The offered result is an unchanged copy of the input, where the game computes a
            // repair, rename or disenchanting result.
            org.bukkit.event.inventory.PrepareInventoryResultEvent event = station.equals("anvil")
                    ? new PrepareAnvilEvent(view, hand.clone()) : new PrepareGrindstoneEvent(view, hand.clone());
            server.getPluginManager().callEvent(event);
            result = event.getResult();
        } else if (station.equals("craft")) {
            CraftingInventory grid = (CraftingInventory) StandInInventory.create(player, InventoryType.WORKBENCH, 10, null);
            grid.setItem(1, hand);
            // The single ingredient goes in the first grid slot, with a copy of it as the result.
            // The game's result comes from a matching recipe, or is empty.
            grid.setResult(hand.clone());
            server.getPluginManager().callEvent(new PrepareItemCraftEvent(grid, new StandInInventoryView(player, grid, player.getInventory(), station), false));
            result = grid.getResult();
        } else {
            throw new IllegalArgumentException("unknown station " + station);
        }
        say(station + " result: " + (result == null || result.getType().isAir() ? "none" : result.getType().name() + " x" + result.getAmount()));
    }

    /** The player's inventory: held slot, then one line per non-empty slot. */
    private static String describe(StandInPlayer player) {
        PlayerInventory inventory = player.getInventory();
        StringBuilder text = new StringBuilder(player.getName() + "'s inventory (held slot " + inventory.getHeldItemSlot() + ")");
        ItemStack[] contents = inventory.getContents();
        for (int slot = 0; slot < contents.length; slot++) {
            ItemStack item = contents[slot];
            if (item == null || item.getType().isAir()) continue;
            text.append(String.format("%n  [%d] %s x%d", slot, item.getType().name(), item.getAmount()));
            if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
                text.append(" \"").append(StandInLogging.plain(item.getItemMeta().getDisplayName())).append('"');
            }
        }
        return text.toString();
    }
}
