/*
 * Builds the root plugin command, with five further labels, and eleven named subcommand nodes.
 * Each node binds a description, zero or more typed parameters, a permission string and the
 * executable that runs it. A parameter may also carry a tab-completion source and a validator from
 * the validations classes. All of this happens in the constructor, so every node is registered as
 * soon as the command object is created.
 */
package com.norsavo.phoenixcrates.commands;

import com.norsavo.phoenixcrates.commands.subcommands.CreateCrateCommand;
import com.norsavo.phoenixcrates.commands.subcommands.DeleteCrateCommand;
import com.norsavo.phoenixcrates.commands.subcommands.GiveCrateCommand;
import com.norsavo.phoenixcrates.commands.subcommands.GiveCrateRewardCommand;
import com.norsavo.phoenixcrates.commands.subcommands.GiveKeyAllCommand;
import com.norsavo.phoenixcrates.commands.subcommands.GiveKeyCommand;
import com.norsavo.phoenixcrates.commands.subcommands.PluginEditorCommand;
import com.norsavo.phoenixcrates.commands.subcommands.PreviewCrateCommand;
import com.norsavo.phoenixcrates.commands.subcommands.ReloadPluginCommand;
import com.norsavo.phoenixcrates.commands.subcommands.SetKeyCommand;
import com.norsavo.phoenixcrates.commands.subcommands.TakeKeyCommand;
import com.norsavo.phoenixcrates.commands.tabcompletes.CommandTabCompletes;
import com.norsavo.phoenixcrates.commands.validations.CrateValidations;
import com.norsavo.phoenixcrates.commands.validations.KeyValidations;
import com.norsavo.phoenixcrates.commands.validations.RewardValidations;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;
import com.norsavo.phoenixcrates.sdk.core.commands.CommandNode;
import com.norsavo.phoenixcrates.sdk.platforms.server.commands.ServerCommand;
import com.norsavo.phoenixcrates.sdk.platforms.server.commands.TabCompletes;
import com.norsavo.phoenixcrates.sdk.platforms.server.commands.objects.Players;

import org.bukkit.entity.Player;

public class CratesCommand extends ServerCommand {

    public CratesCommand() {
        // The first string is the main label and the rest are further labels.
        // PluginEditorCommand's welcome book runs "/pcrates editor", so that command only works
        // while "pcrates" stays in this list.
        super("phoenixcrates",
                "phoenixc", "pcrate", "pcrates", "crate", "crates");
        this.setDescription("Main command for Phoenix Crates");
        // createCrate suggests a random identifier instead of the existing crates and pairs it
        // with THROW_IF_PRESENT. The other crate nodes use the CRATES completer with
        // THROW_IF_ABSENT.
        this.registerNode(CommandNode.builder("createCrate")
                .description("Create crate type")
                .parameter("crate", CrateType.class, CommandTabCompletes.RANDOM_IDENTIFIER, CrateValidations.THROW_IF_PRESENT)
                .permission("phoenixcrates.command.create")
                .onExecute(new CreateCrateCommand()));
        this.registerNode(CommandNode.builder("deleteCrate")
                .description("Delete crate type")
                .parameter("crate", CrateType.class, CommandTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                .permission("phoenixcrates.command.delete")
                .onExecute(new DeleteCrateCommand()));
        this.registerNode(CommandNode.builder("giveCrate")
                .description("Give yourself a crate to be placed")
                .parameter("crate", CrateType.class, CommandTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                .permission("phoenixcrates.command.givecrate")
                .onExecute(new GiveCrateCommand()));
        // The players parameter offers the online-player suggestions extended with "*" and "all".
        // GiveKeyCommand also reads the raw text of this parameter, so a name that does not
        // resolve to online players can still reach its virtual-key path.
        this.registerNode(CommandNode.builder("giveKey")
                .description("Give a player (or all players) a key")
                .parameter("key", Key.class, CommandTabCompletes.KEYS, KeyValidations.THROW_IF_ABSENT)
                .parameter("players", Players.class, TabCompletes.ONLINE_PLAYERS.and("*", "all"))
                .parameter("amount", Integer.class, true, 1)
                .permission("phoenixcrates.command.givekey")
                .onExecute(new GiveKeyCommand()));
        // giveKeyAll has no players parameter because GiveKeyAllCommand loops over Bukkit's online
        // players itself.
        this.registerNode(CommandNode.builder("giveKeyAll")
                .description("Give every online player a key")
                .parameter("key", Key.class, CommandTabCompletes.KEYS, KeyValidations.THROW_IF_ABSENT)
                .parameter("amount", Integer.class, true, 1)
                .permission("phoenixcrates.command.givekeyall")
                .onExecute(new GiveKeyAllCommand()));
        // takeKey and setKey each take a single Player. setKey's amount is declared without the
        // extra true and 1 arguments that the other amount parameters pass.
        this.registerNode(CommandNode.builder("takeKey")
                .description("Set player virtual keys")
                .parameter("key", Key.class, CommandTabCompletes.KEYS, KeyValidations.THROW_IF_ABSENT)
                .parameter("player", Player.class)
                .parameter("amount", Integer.class, true, 1)
                .permission("phoenixcrates.command.takekey")
                .onExecute(new TakeKeyCommand()));
        this.registerNode(CommandNode.builder("setKey")
                .description("Set player virtual keys")
                .parameter("key", Key.class, CommandTabCompletes.KEYS, KeyValidations.THROW_IF_ABSENT)
                .parameter("player", Player.class)
                .parameter("amount", Integer.class)
                .permission("phoenixcrates.command.setkey")
                .onExecute(new SetKeyCommand()));
        // Here the player parameter gets an extra true argument, which the player parameters of
        // takeKey and setKey lack.
        this.registerNode(CommandNode.builder("preview")
                .description("Allows you to preview crate rewards")
                .parameter("crate", CrateType.class, CommandTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                .parameter("player", Player.class, true)
                .permission("phoenixcrates.command.preview")
                .onExecute(new PreviewCrateCommand()));
        // giveReward validates the crate and the reward separately and reuses the players
        // parameter shape of giveKey.
        this.registerNode(CommandNode.builder("giveReward")
                .description("Give a player (or all players) a crate reward")
                .parameter("crate", CrateType.class, CommandTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                .parameter("reward", CustomReward.class, CommandTabCompletes.REWARDS, RewardValidations.THROW_IF_ABSENT)
                .parameter("players", Players.class, TabCompletes.ONLINE_PLAYERS.and("*", "all"))
                .permission("phoenixcrates.command.givereward")
                .onExecute(new GiveCrateRewardCommand()));
        // editor and reload declare no parameters, so the permission is the only requirement set
        // here. PluginEditorCommand also requires a player sender inside its own code.
        this.registerNode(CommandNode.builder("editor")
                .description("Allows you to edit all crates in-game")
                .permission("phoenixcrates.command.editor")
                .onExecute(new PluginEditorCommand()));
        this.registerNode(CommandNode.builder("reload")
                .description("Reload all PhoenixCrates configuration files")
                .permission("phoenixcrates.command.reload")
                .onExecute(new ReloadPluginCommand()));
    }
}
