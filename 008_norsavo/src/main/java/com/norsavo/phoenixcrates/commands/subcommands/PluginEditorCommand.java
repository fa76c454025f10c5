/*
 * Opens the plugin editor for a player issuer. In the lite edition, a player who is not on Bedrock
 * gets a written welcome book instead, as long as the "welcome-message" key is not yet stored. The
 * key is added before the book is built, so later runs go straight to the editor. The book's last
 * link runs the editor command, which then takes the editor path.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.bedrock.Bedrock;
import com.norsavo.phoenixcrates.commands.validations.CrateValidations;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.StringKeyStore;
import com.norsavo.phoenixcrates.lib.book.BookUtil;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PluginEditorCommand extends CrateCommandExecutable {

    @Override
    public void onExecute(NodeInvocationContext context) {
        CrateValidations.requirePlayerSender(context);
        Player player = (Player) context.getIssuer().raw();

        // All three conditions must hold. Bedrock players, and any run after the key is stored,
        // skip the book.
        if (Crates.getPlugin().getEdition() == Edition.LITE && !Bedrock.isBedrock(player) && !StringKeyStore.contains("welcome-message")) {
            // The key is stored first, so the book is shown only once, whatever the player does
            // with it.
            StringKeyStore.add("welcome-message");
            // Builds a one-page book from components: a thank-you line, a link that opens a web
            // page, and a bold link that runs "/pcrates editor" when clicked.
            ItemStack writtenBook = BookUtil.writtenBook()
                    .author("Plugin Vendor")
                    .title("Introducing Phoenix Crates")
                    .pages(new BaseComponent[][] {
                            new BookUtil.PageBuilder()
                                    .add(new TextComponent(ChatColor.DARK_GREEN + "Thank you for downloading Phoenix Crates!"))
                                    .add(new TextComponent(ChatColor.RESET + " We hope you enjoy the plugin."))
                                    .newLine()
                                    .newLine()
                                    .add(new TextComponent("You are using the free version, consider "))
                                    .add(BookUtil.TextBuilder.of("purchasing the premium on our website")
                                            .color(ChatColor.DARK_PURPLE)
                                            .onClick(BookUtil.ClickAction.openUrl("https://www.vendor.example/products/premium"))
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
                    })
                    .build();
            BookUtil.openPlayer(player, writtenBook);
            // Returning here means the editor is not opened on this run; the book's click action
            // leads there instead.
            return;
        }

        // Every case that is not shown the book ends here.
        EditorFacade.openEditor(player);
    }
}
