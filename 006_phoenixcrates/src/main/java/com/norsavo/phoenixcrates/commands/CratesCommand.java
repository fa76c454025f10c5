/*
 * Sets up the root crate command and registers eleven subcommand nodes on it. Each node is built
 * with a description, typed parameters, a permission node and the executor object that handles it.
 * Crate, key and reward parameters carry a tab completion source and a validation constant, and
 * the players parameters add online-player completion. Player, amount and flag parameters instead
 * rely on their declared type, a boolean and, for some, a default value. Once all nodes are
 * registered, the new instance is stored in the static INSTANCE field.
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

    /**
     * Assigned as the last step of the constructor, so it stays null until a CratesCommand has
     * been built and holds the most recent one if more than one is built.
     */
    public static CratesCommand INSTANCE;

    public CratesCommand() {
        super("phoenixcrates", "phoenixc", "pcrate", "pcrates", "crate", "crates");
        this.setDescription("Main command for Phoenix Crates");

        // createCrate is the one node whose crate argument uses THROW_IF_PRESENT and suggests a
        // random identifier instead of listing existing crates; the other crate nodes use CRATES
        // with THROW_IF_ABSENT.
        registerNode(CommandNode.builder("createCrate")
                .description("Create crate type")
                .parameter("crate", CrateType.class, CommandTabCompletes.RANDOM_IDENTIFIER, CrateValidations.THROW_IF_PRESENT)
                .permission("phoenixcrates.command.create")
                .onExecute(new CreateCrateCommand()));

        registerNode(CommandNode.builder("deleteCrate")
                .description("Delete crate type")
                .parameter("crate", CrateType.class, CommandTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                .permission("phoenixcrates.command.delete")
                .onExecute(new DeleteCrateCommand()));

        registerNode(CommandNode.builder("giveCrate")
                .description("Give yourself a crate to be placed")
                .parameter("crate", CrateType.class, CommandTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                .permission("phoenixcrates.command.givecrate")
                .onExecute(new GiveCrateCommand()));

        // The trailing true plus value gives amount a default of 1 and the -s flag a default of an
        // empty string. GiveKeyCommand sets silent only when that string equals -s ignoring case,
        // so the empty default yields silent = false.
        registerNode(CommandNode.builder("giveKey")
                .description("Give a player (or all players) a key")
                .parameter("key", Key.class, CommandTabCompletes.KEYS, KeyValidations.THROW_IF_ABSENT)
                .parameter("players", Players.class, TabCompletes.ONLINE_PLAYERS.and("*", "all"))
                .parameter("amount", Integer.class, true, 1)
                .parameter("-s", String.class, true, "")
                .permission("phoenixcrates.command.givekey")
                .onExecute(new GiveKeyCommand()));

        // Takes the same key, amount and -s parameters as giveKey but has no players argument,
        // because its executor grants the key to every online player.
        registerNode(CommandNode.builder("giveKeyAll")
                .description("Give every online player a key")
                .parameter("key", Key.class, CommandTabCompletes.KEYS, KeyValidations.THROW_IF_ABSENT)
                .parameter("amount", Integer.class, true, 1)
                .parameter("-s", String.class, true, "")
                .permission("phoenixcrates.command.givekeyall")
                .onExecute(new GiveKeyAllCommand()));

        // takeKey and setKey take a single Player rather than Players, so neither offers the * or
        // all literals.
        registerNode(CommandNode.builder("takeKey")
                .description("Set player virtual keys")
                .parameter("key", Key.class, CommandTabCompletes.KEYS, KeyValidations.THROW_IF_ABSENT)
                .parameter("player", Player.class)
                .parameter("amount", Integer.class, true, 1)
                .permission("phoenixcrates.command.takekey")
                .onExecute(new TakeKeyCommand()));

        // Unlike takeKey, the amount here is declared without the boolean and default value.
        registerNode(CommandNode.builder("setKey")
                .description("Set player virtual keys")
                .parameter("key", Key.class, CommandTabCompletes.KEYS, KeyValidations.THROW_IF_ABSENT)
                .parameter("player", Player.class)
                .parameter("amount", Integer.class)
                .permission("phoenixcrates.command.setkey")
                .onExecute(new SetKeyCommand()));

        // The player argument is declared with true but without a default value.
        registerNode(CommandNode.builder("preview")
                .description("Allows you to preview crate rewards")
                .parameter("crate", CrateType.class, CommandTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                .parameter("player", Player.class, true)
                .permission("phoenixcrates.command.preview")
                .onExecute(new PreviewCrateCommand()));

        // The crate and the reward are each validated on their own, and the reward parameter is
        // typed as CustomReward with REWARDS completion.
        registerNode(CommandNode.builder("giveReward")
                .description("Give a player (or all players) a crate reward")
                .parameter("crate", CrateType.class, CommandTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                .parameter("reward", CustomReward.class, CommandTabCompletes.REWARDS, RewardValidations.THROW_IF_ABSENT)
                .parameter("players", Players.class, TabCompletes.ONLINE_PLAYERS.and("*", "all"))
                .permission("phoenixcrates.command.givereward")
                .onExecute(new GiveCrateRewardCommand()));

        // editor and reload declare no parameters, only a description, a permission and an
        // executor.
        registerNode(CommandNode.builder("editor")
                .description("Allows you to edit all crates in-game")
                .permission("phoenixcrates.command.editor")
                .onExecute(new PluginEditorCommand()));

        registerNode(CommandNode.builder("reload")
                .description("Reload all PhoenixCrates configuration files")
                .permission("phoenixcrates.command.reload")
                .onExecute(new ReloadPluginCommand()));

        INSTANCE = this;
    }

}
