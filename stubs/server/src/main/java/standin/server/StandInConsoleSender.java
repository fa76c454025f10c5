// Stand-in server: the console as a command sender; what it is sent is printed as "[to console] ...".
package standin.server;

import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;

/**
 * Passes each console message to the server's deliver method under the name console with an empty
 * kind; both permission queries answer true for any node.
 */
public class StandInConsoleSender implements ConsoleCommandSender {
    private final StandInServer server;
    private final Spigot spigot = new Spigot() {
        @Override
        public void sendMessage(BaseComponent component) {
            StandInConsoleSender.this.sendMessage(BaseComponent.toLegacyText(component));
        }

        @Override
        public void sendMessage(BaseComponent... components) {
            StandInConsoleSender.this.sendMessage(BaseComponent.toLegacyText(components));
        }
    };

    public StandInConsoleSender(StandInServer server) {
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        server.deliver("console", "", message);
    }

    @Override
    public void sendMessage(String... messages) {
        for (String message : messages) sendMessage(message);
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    @Override
    public boolean isPermissionSet(String name) {
        return true;
    }

    @Override
    public boolean isOp() {
        return true;
    }

    @Override
    public void setOp(boolean value) {
        throw new UnsupportedOperationException("Cannot change operator status of server console");
    }

    @Override
    public Spigot spigot() {
        return spigot;
    }
}
