/*
 * Opens the in-game crate editor for a player. On the first use recorded in the key store it shows
 * a written welcome book instead. The book's last entry runs the editor command again, and because
 * the flag is stored before the book opens, that second call goes straight to
 * EditorFacade.openEditor.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.commands.validations.CrateValidations;
import com.norsavo.phoenixcrates.editor.EditorFacade;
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
        // This check comes before the cast below, which assumes the raw issuer is a Player.
        CrateValidations.requirePlayerSender(context);
        Player player = (Player) context.getIssuer().raw();
        // First use shows a welcome book instead of opening the editor
        if (!StringKeyStore.contains("welcome-message")) {
            // The flag is stored before the book is built or opened, so even if opening fails,
            // later calls go to the editor. The key carries no player identity, so it is not
            // tracked per player.
            StringKeyStore.add("welcome-message");
            // The bold clickable entry runs "/pcrates editor", which works through the labels
            // registered in CratesCommand.
            ItemStack book = BookUtil
                    .writtenBook()
                    .author("Vendor Studio")
                    .title("Introducing Phoenix Crates")
                    .pages(
                            new BookUtil.PageBuilder()
                                    .add(new TextComponent(ChatColor.DARK_GREEN + "Thank you for downloading Phoenix Crates!"))
                                    .add(new TextComponent(ChatColor.RESET + " We hope you enjoy the plugin."))
                                    .newLine()
                                    .newLine()
                                    .add(new TextComponent("You are using the Lite version, consider "))
                                            .add(BookUtil.TextBuilder
                                                    .of("purchasing the premium/pro version on our website")
                                                    .color(ChatColor.DARK_PURPLE)
                                                    .onClick(BookUtil.ClickAction.openUrl("https://www.vendor.example/products/item"))
                                                    .onHover(BookUtil.HoverAction.showText("Open website"))
                                                    .build())
                                    .add(new TextComponent(" for additional features."))
                                    .newLine()
                                    .newLine()
                                    .add(BookUtil.TextBuilder
                                            .of("Click here to get started.")
                                            .color(ChatColor.DARK_AQUA)
                                            .style(ChatColor.BOLD)
                                            .onClick(BookUtil.ClickAction.runCommand("/pcrates editor"))
                                            .onHover(BookUtil.HoverAction.showText("Open editor"))
                                            .build())
                                    .build()
                    ).build();
            BookUtil.openPlayer(player, book);
        } else {
            EditorFacade.openEditor(player);
        }
    }
}
