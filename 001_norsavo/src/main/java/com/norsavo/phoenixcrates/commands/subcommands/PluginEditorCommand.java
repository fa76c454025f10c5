/*
 * Opens the in-game crate editor for the issuing player, except on the first use. If the
 * "welcome-message" key is not stored yet, it stores the key and shows a written welcome book
 * instead. The book's last line runs the editor command again, and because the key is now stored,
 * that second run reaches the editor.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.commands.validations.CrateValidations;
import com.norsavo.phoenixcrates.editor.LegacyEditorFacade;
import com.norsavo.phoenixcrates.internal.StringKeyStore;
import com.norsavo.phoenixcrates.lib.book.BookUtil;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PluginEditorCommand extends CrateCommandExecutable {
    @Override
    public void onExecute(NodeInvocationContext context) {
        // The player check must pass first, because the issuer is cast to Player on the next line.
        CrateValidations.requirePlayerSender(context);

        Player player = (Player) context.getIssuer().raw();

        // The key is not tied to any player, so only the first player to run this command ever
        // sees the book. It is stored before the book opens, so clicking the book's editor line
        // goes straight to the editor.
        if (!StringKeyStore.contains("welcome-message")) {
            StringKeyStore.add("welcome-message");

            // The single page is built from chat components: a thank-you line, a purchase line
            // that opens a web page on click, and a bold line whose click runs the editor command.
            ItemStack book = BookUtil.writtenBook()
                    .author("Plugin Team")
                    .title("Introducing Phoenix Crates")
                    .pages(
                            new BookUtil.PageBuilder()
                                    .add(new TextComponent(ChatColor.DARK_GREEN + "Thank you for downloading Phoenix Crates!"))
                                    .add(new TextComponent(ChatColor.RESET + " We hope you enjoy the plugin."))

                                    .newLine()
                                    .newLine()

                                    .add(new TextComponent("You are using the Lite version, consider "))
                                    .add(BookUtil.TextBuilder.of("purchasing the complete version on our website")
                                            .color(ChatColor.DARK_PURPLE)
                                            .onClick(BookUtil.ClickAction.openUrl("https://www.plugin-shop.example/items/crates"))
                                            .onHover(BookUtil.HoverAction.showText("Open website"))
                                            .build())
                                    .add(new TextComponent(" for additional features."))

                                    .newLine()
                                    .newLine()

                                    .add(BookUtil.TextBuilder.of("Click here to get started.")
                                            .color(ChatColor.DARK_AQUA)
                                            .style(ChatColor.BOLD)
                                            .onClick(BookUtil.ClickAction.runCommand("/pcrates editor"))
                                            .onHover(BookUtil.HoverAction.showText("Open editor"))
                                            .build())
                                    .build()
                    )
                    .build();

            // Only shows the book; the editor itself is not opened on this call.
            BookUtil.openPlayer(player, book);
        } else {
            // Every run after the first opens the editor directly.
            LegacyEditorFacade.openEditor(player);
        }
    }
}
