/*
 * Defines the root crates command and its aliases, then registers one node per subcommand. Each
 * node binds named, typed parameters with optional tab completions and validations, a permission
 * and an executor object. Executors read these parameters back by the same names, such as "crate",
 * "players" and "amount", so renaming one here means changing the executor too. Parameter order
 * matters because later resolvers read earlier computed values.
 */
package com.norsavo.phoenixcrates.commands;

import com.norsavo.phoenixcrates.commands.subcommands.CreateCrateCommand;
import com.norsavo.phoenixcrates.commands.subcommands.DeleteCrateCommand;
import com.norsavo.phoenixcrates.commands.subcommands.GiveCrateCommand;
import com.norsavo.phoenixcrates.commands.subcommands.GiveCrateKeyCommand;
import com.norsavo.phoenixcrates.commands.subcommands.GiveCrateRewardCommand;
import com.norsavo.phoenixcrates.commands.subcommands.PluginEditorCommand;
import com.norsavo.phoenixcrates.commands.subcommands.PreviewCrateCommand;
import com.norsavo.phoenixcrates.commands.subcommands.ReloadPluginCommand;
import com.norsavo.phoenixcrates.commands.subcommands.SetCrateKeyCommand;
import com.norsavo.phoenixcrates.commands.subcommands.TakeCrateKeyCommand;
import com.norsavo.phoenixcrates.commands.tabcompletes.CrateTabCompletes;
import com.norsavo.phoenixcrates.commands.validations.CrateValidations;
import com.norsavo.phoenixcrates.commands.validations.RewardValidations;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.type.reward.CrateReward;
import com.norsavo.phoenixcrates.sdk.core.commands.CommandNode;
import com.norsavo.phoenixcrates.sdk.platforms.server.commands.ServerCommand;
import com.norsavo.phoenixcrates.sdk.platforms.server.commands.TabCompletes;
import com.norsavo.phoenixcrates.sdk.platforms.server.commands.objects.Players;

import org.bukkit.entity.Player;

public class CratesCommand extends ServerCommand {
    public CratesCommand() {
        // The first string is the main label and the rest are aliases that run the same command.
        super("phoenixcrates", "phoenixc", "pcrate", "pcrates", "crate", "crates");

        setDescription("Main command for Phoenix Crates");

        // Offers RANDOM_IDENTIFIER completions and uses THROW_IF_PRESENT, the reverse of every
        // other node, because the identifier must not name an existing crate yet; the executor
        // therefore reads the raw argument rather than a computed crate.
        registerNode(CommandNode.builder("createCrate")
                .description("Create crate type")
                .parameter("crate", CrateType.class, CrateTabCompletes.RANDOM_IDENTIFIER, CrateValidations.THROW_IF_PRESENT)
                .permission("phoenixcrates.command.create")
                .onExecute(new CreateCrateCommand()));

        // THROW_IF_ABSENT means only an identifier that resolves to an existing crate reaches the
        // executor.
        registerNode(CommandNode.builder("deleteCrate")
                .description("Delete crate type")
                .parameter("crate", CrateType.class, CrateTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                .permission("phoenixcrates.command.delete")
                .onExecute(new DeleteCrateCommand()));

        // Has only the crate parameter; the executor itself rejects a sender who is not a player,
        // since the item goes into the issuer's inventory.
        registerNode(CommandNode.builder("giveCrate")
                .description("Give yourself a crate to be placed")
                .parameter("crate", CrateType.class, CrateTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                .permission("phoenixcrates.command.givecrate")
                .onExecute(new GiveCrateCommand()));

        // "players" completes online names plus "*" and "all", and the trailing true and 1 make
        // amount optional with a default of 1, so "giveKey vote Steve" gives one key. The executor
        // also reads the raw players input to reach offline players by name for virtual keys.
        registerNode(CommandNode.builder("giveKey")
                .description("Give a player (or all players) a key")
                .parameter("crate", CrateType.class, CrateTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                .parameter("players", Players.class, TabCompletes.ONLINE_PLAYERS.and("*", "all"))
                .parameter("amount", Integer.class, true, 1)
                .permission("phoenixcrates.command.givekey")
                .onExecute(new GiveCrateKeyCommand()));

        // Targets a single Player rather than a Players group, and amount is again optional with a
        // default of 1.
        registerNode(CommandNode.builder("takeKey")
                .description("Set player virtual keys")
                .parameter("crate", CrateType.class, CrateTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                .parameter("player", Player.class)
                .parameter("amount", Integer.class, true, 1)
                .permission("phoenixcrates.command.takekey")
                .onExecute(new TakeCrateKeyCommand()));

        // Unlike giveKey and takeKey, amount here has no optional flag or default, so it must be
        // typed.
        registerNode(CommandNode.builder("setKey")
                .description("Set player virtual keys")
                .parameter("crate", CrateType.class, CrateTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                .parameter("player", Player.class)
                .parameter("amount", Integer.class)
                .permission("phoenixcrates.command.setkey")
                .onExecute(new SetCrateKeyCommand()));

        // The true flag makes the player parameter optional, and no default value is given.
        registerNode(CommandNode.builder("preview")
                .description("Allows you to preview crate rewards")
                .parameter("crate", CrateType.class, CrateTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                .parameter("player", Player.class, true)
                .permission("phoenixcrates.command.preview")
                .onExecute(new PreviewCrateCommand()));

        // "reward" is declared after "crate" because the reward resolver reads the computed crate;
        // swapping them would make every reward resolve to null.
        registerNode(CommandNode.builder("giveReward")
                .description("Give a player (or all players) a crate reward")
                .parameter("crate", CrateType.class, CrateTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                .parameter("reward", CrateReward.class, CrateTabCompletes.REWARDS, RewardValidations.THROW_IF_ABSENT)
                .parameter("players", Players.class, TabCompletes.ONLINE_PLAYERS.and("*", "all"))
                .permission("phoenixcrates.command.givereward")
                .onExecute(new GiveCrateRewardCommand()));

        // Takes no parameters; the executor handles both the first-run welcome book and the
        // editor.
        registerNode(CommandNode.builder("editor")
                .description("Allows you to edit all crates in-game")
                .permission("phoenixcrates.command.editor")
                .onExecute(new PluginEditorCommand()));

        // Takes no parameters and is limited only by its permission node.
        registerNode(CommandNode.builder("reload")
                .description("Reload all PhoenixCrates configuration files")
                .permission("phoenixcrates.command.reload")
                .onExecute(new ReloadPluginCommand()));
    }

}
