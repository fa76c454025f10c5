/*
 * Builds the root crates command and its whole tree of subcommands, each a CommandNode with its
 * parameters, tab-completion suppliers, validators, permission and executable. The constructor
 * builds one of three trees. When safeMode is true it builds a reduced safe-mode tree. Otherwise
 * it builds the full tree, where edition-gated nodes become working commands on the premium
 * edition and teaser nodes on the free one. The backup and doctor support nodes are registered
 * first in every tree, and the constructor stores itself in INSTANCE once registration ends. Two
 * static helpers return unregistered builders for viewing and paying virtual keys, so other code
 * can mount them under names it chooses.
 */
package com.norsavo.phoenixcrates.commands;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.commands.subcommands.AddonsCommand;
import com.norsavo.phoenixcrates.commands.subcommands.AttachCrateCommand;
import com.norsavo.phoenixcrates.commands.subcommands.BackupCommand;
import com.norsavo.phoenixcrates.commands.subcommands.BrokenRewardsCommand;
import com.norsavo.phoenixcrates.commands.subcommands.ChangelogCommand;
import com.norsavo.phoenixcrates.commands.subcommands.CheckKeysCommand;
import com.norsavo.phoenixcrates.commands.subcommands.CrateCommandExecutable;
import com.norsavo.phoenixcrates.commands.subcommands.CreateCrateCommand;
import com.norsavo.phoenixcrates.commands.subcommands.DashboardCommand;
import com.norsavo.phoenixcrates.commands.subcommands.DeleteCrateCommand;
import com.norsavo.phoenixcrates.commands.subcommands.DetachCrateCommand;
import com.norsavo.phoenixcrates.commands.subcommands.DoctorCommand;
import com.norsavo.phoenixcrates.commands.subcommands.EditLayoutCommand;
import com.norsavo.phoenixcrates.commands.subcommands.FormsCommand;
import com.norsavo.phoenixcrates.commands.subcommands.GiveCrateAllCommand;
import com.norsavo.phoenixcrates.commands.subcommands.GiveCrateCommand;
import com.norsavo.phoenixcrates.commands.subcommands.GiveCrateRerollCommand;
import com.norsavo.phoenixcrates.commands.subcommands.GiveCrateRewardCommand;
import com.norsavo.phoenixcrates.commands.subcommands.GiveKeyAllCommand;
import com.norsavo.phoenixcrates.commands.subcommands.GiveKeyCommand;
import com.norsavo.phoenixcrates.commands.subcommands.GiveRandomRewardCommand;
import com.norsavo.phoenixcrates.commands.subcommands.LinkServerCommand;
import com.norsavo.phoenixcrates.commands.subcommands.MigrateCommand;
import com.norsavo.phoenixcrates.commands.subcommands.OpenCrateCommand;
import com.norsavo.phoenixcrates.commands.subcommands.PayKeyCommand;
import com.norsavo.phoenixcrates.commands.subcommands.PlaceCrateCommand;
import com.norsavo.phoenixcrates.commands.subcommands.PluginEditorCommand;
import com.norsavo.phoenixcrates.commands.subcommands.PremiumTeaserCommand;
import com.norsavo.phoenixcrates.commands.subcommands.PreviewCrateCommand;
import com.norsavo.phoenixcrates.commands.subcommands.ReloadPluginCommand;
import com.norsavo.phoenixcrates.commands.subcommands.RemoveCrateCommand;
import com.norsavo.phoenixcrates.commands.subcommands.ResetCooldownCommand;
import com.norsavo.phoenixcrates.commands.subcommands.ResetGlobalWinLimitCommand;
import com.norsavo.phoenixcrates.commands.subcommands.ResetGlobalWinLimitCooldownCommand;
import com.norsavo.phoenixcrates.commands.subcommands.ResetKeyAllCommand;
import com.norsavo.phoenixcrates.commands.subcommands.ResetOpeningsCommand;
import com.norsavo.phoenixcrates.commands.subcommands.ResetPlayerWinLimitCommand;
import com.norsavo.phoenixcrates.commands.subcommands.ResetPlayerWinLimitCooldownCommand;
import com.norsavo.phoenixcrates.commands.subcommands.RestartCooldownsCommand;
import com.norsavo.phoenixcrates.commands.subcommands.SafeModeLockedCommand;
import com.norsavo.phoenixcrates.commands.subcommands.SetGlobalWinLimitCommand;
import com.norsavo.phoenixcrates.commands.subcommands.SetKeyCommand;
import com.norsavo.phoenixcrates.commands.subcommands.SetLanguageCommand;
import com.norsavo.phoenixcrates.commands.subcommands.SetOpeningsCommand;
import com.norsavo.phoenixcrates.commands.subcommands.SetPlayerWinLimitCommand;
import com.norsavo.phoenixcrates.commands.subcommands.SimulateCommand;
import com.norsavo.phoenixcrates.commands.subcommands.SummonCrateCommand;
import com.norsavo.phoenixcrates.commands.subcommands.SummonKeyCommand;
import com.norsavo.phoenixcrates.commands.subcommands.SummonRewardCommand;
import com.norsavo.phoenixcrates.commands.subcommands.TakeCrateRerollCommand;
import com.norsavo.phoenixcrates.commands.subcommands.TakeKeyCommand;
import com.norsavo.phoenixcrates.commands.subcommands.TestOpenCommand;
import com.norsavo.phoenixcrates.commands.subcommands.VirtualKeysCommand;
import com.norsavo.phoenixcrates.commands.tabcompletes.CommandTabCompletes;
import com.norsavo.phoenixcrates.commands.validations.CrateValidations;
import com.norsavo.phoenixcrates.commands.validations.KeyValidations;
import com.norsavo.phoenixcrates.commands.validations.RewardValidations;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;
import com.norsavo.phoenixcrates.sdk.core.commands.CommandNode;
import com.norsavo.phoenixcrates.sdk.core.commands.NodeParameter;
import com.norsavo.phoenixcrates.sdk.platforms.server.commands.ServerCommand;
import com.norsavo.phoenixcrates.sdk.platforms.server.commands.TabCompletes;
import com.norsavo.phoenixcrates.thirdparty.importer.MigratorRegistry;

import java.util.Arrays;
import java.util.Collections;

import org.bukkit.entity.Player;

/**
 * Every node built here is passed to registerNode, inherited from ServerCommand. Apart from the
 * static INSTANCE, the class keeps no fields of its own.
 */
public class CratesCommand extends ServerCommand {

    /**
     * Assigned as the last step of both constructor paths, so it stays null until a constructor
     * has finished registering nodes. Each later construction replaces the earlier value, and
     * because the field is public and mutable, readers see whichever instance was built most
     * recently.
     */
    public static CratesCommand INSTANCE;

    /**
     * safeMode selects the reduced tree; when it is false, the edition decides which nodes work
     * and which are teasers. If building a node throws, for example from the reflective lookup for
     * editCrate or editKey, the constructor does not finish and INSTANCE keeps its previous value.
     */
    public CratesCommand(boolean safeMode) {
        super("phoenixcrates", "phoenixc", "pcrate", "pcrates", "crate", "crates");
        setDescription("Main command for Phoenix Crates");
        // Read once and reused by every edition gate below. It is computed before the safe-mode
        // check, but the safe-mode tree never consults it, so in safe mode the free edition also
        // gets a working setKey.
        boolean premium = Crates.getPlugin().getEdition() == Edition.PREMIUM;
        if (safeMode) {
            // The early return skips every normal node, so INSTANCE has to be assigned on this
            // path too; the assignment at the end of the constructor is never reached in safe
            // mode.
            registerSafeModeNodes();
            INSTANCE = this;
            return;
        }
        // Registered first so backup and doctor exist on both editions. registerSafeModeNodes
        // calls the same helper, which keeps the support commands identical across trees.
        registerSupportNodes();
        // Each premium branch below has a matching teaser call in registerPremiumTeasers for the
        // free edition, so adding or moving a premium-only node means updating both places.
        if (premium) {
            // Suggestions come from RANDOM_IDENTIFIER instead of CRATES, and the validator is
            // THROW_IF_PRESENT, the opposite constant to the THROW_IF_ABSENT used by every other
            // crate parameter in this file. On the free edition a teaser takes this name with the
            // same permission.
            registerNode(CommandNode.builder("createCrate")
                    .description("Create crate type")
                    .parameter("crate", CrateType.class, CommandTabCompletes.RANDOM_IDENTIFIER, CrateValidations.THROW_IF_PRESENT)
                    .permission("phoenixcrates.command.create")
                    .onExecute(new CreateCrateCommand()));
        }
        // Available on both editions. The crate argument is resolved as a CrateType, suggested
        // from CRATES and checked by THROW_IF_ABSENT, the pattern most crate parameters in this
        // file follow.
        registerNode(CommandNode.builder("deleteCrate")
                .description("Delete crate type")
                .parameter("crate", CrateType.class, CommandTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                .permission("phoenixcrates.command.delete")
                .onExecute(new DeleteCrateCommand()));
        // amount and -s carry true plus a fallback value, 1 and an empty string. This is the
        // shorthand counterpart of the optional().defaultValue() builder chains used for migrate
        // and doctor, so giveCrate CRATE PLAYER asks for one crate.
        registerNode(CommandNode.builder("giveCrate")
                .description("Give yourself a crate to be placed")
                .parameter("crate", CrateType.class, CommandTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                .parameter("player", Player.class, TabCompletes.ONLINE_PLAYERS)
                .parameter("amount", Integer.class, true, 1)
                .parameter("-s", String.class, true, "")
                .permission("phoenixcrates.command.givecrate")
                .onExecute(new GiveCrateCommand()));
        // Same arguments as giveCrate without the player, because the targets are all online
        // players. It has its own permission string, separate from giveCrate's.
        registerNode(CommandNode.builder("giveCrateAll")
                .description("Give every online player a crate")
                .parameter("crate", CrateType.class, CommandTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                .parameter("amount", Integer.class, true, 1)
                .parameter("-s", String.class, true, "")
                .permission("phoenixcrates.command.givecrateall")
                .onExecute(new GiveCrateAllCommand()));
        // An identical copy of this node is built in registerSafeModeNodes; change both together,
        // or the command will take different arguments depending on the mode.
        registerNode(CommandNode.builder("giveKey")
                .description("Give a player a key")
                .parameter("key", Key.class, CommandTabCompletes.KEYS, KeyValidations.THROW_IF_ABSENT)
                .parameter("player", Player.class, TabCompletes.ONLINE_PLAYERS)
                .parameter("amount", Integer.class, true, 1)
                .parameter("-s", String.class, true, "")
                .permission("phoenixcrates.command.givekey")
                .onExecute(new GiveKeyCommand()));
        // Duplicated in registerSafeModeNodes with the same parameters and permission.
        registerNode(CommandNode.builder("giveKeyAll")
                .description("Give every online player a key")
                .parameter("key", Key.class, CommandTabCompletes.KEYS, KeyValidations.THROW_IF_ABSENT)
                .parameter("amount", Integer.class, true, 1)
                .parameter("-s", String.class, true, "")
                .permission("phoenixcrates.command.givekeyall")
                .onExecute(new GiveKeyAllCommand()));
        // The player parameter has no tab-completion supplier, unlike giveKey's, so no names are
        // suggested for it. A copy with the same parameters and permission is registered in safe
        // mode.
        registerNode(CommandNode.builder("takeKey")
                .description("Set player virtual keys")
                .parameter("key", Key.class, CommandTabCompletes.KEYS, KeyValidations.THROW_IF_ABSENT)
                .parameter("player", Player.class)
                .parameter("amount", Integer.class, true, 1)
                .parameter("-s", String.class, true, "")
                .permission("phoenixcrates.command.takekey")
                .onExecute(new TakeKeyCommand()));
        if (premium) {
            // Premium only. On the free edition, resetKeyAll and setKey exist as teasers under the
            // same permissions, both pointing at the key-commands feature.
            registerNode(CommandNode.builder("resetKeyAll")
                    .description("Reset a key for all players")
                    .parameter("key", Key.class, CommandTabCompletes.KEYS, KeyValidations.THROW_IF_ABSENT)
                    .permission("phoenixcrates.command.resetkeyall")
                    .onExecute(new ResetKeyAllCommand()));
            // amount has no fallback value here, unlike giveKey and takeKey, so the count must be
            // typed. On the free edition, SetKeyCommand runs only when the plugin is in safe mode.
            registerNode(CommandNode.builder("setKey")
                    .description("Set player virtual keys")
                    .parameter("key", Key.class, CommandTabCompletes.KEYS, KeyValidations.THROW_IF_ABSENT)
                    .parameter("player", Player.class)
                    .parameter("amount", Integer.class)
                    .permission("phoenixcrates.command.setkey")
                    .onExecute(new SetKeyCommand()));
        }
        // player is marked with a single true and has no suggestions or fallback value.
        // PreviewCrateCommand therefore has to handle the case where the argument is left out.
        registerNode(CommandNode.builder("preview")
                .description("Allows you to preview crate rewards")
                .parameter("crate", CrateType.class, CommandTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                .parameter("player", Player.class, true)
                .permission("phoenixcrates.command.preview")
                .onExecute(new PreviewCrateCommand()));
        if (premium) {
            // Both reroll nodes take a crate, not a key. giveReroll suggests online players for
            // player, while takeReroll offers no suggestions there.
            registerNode(CommandNode.builder("giveReroll")
                    .description("Give a player rerolls")
                    .parameter("crate", CrateType.class, CommandTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                    .parameter("player", Player.class, TabCompletes.ONLINE_PLAYERS)
                    .parameter("amount", Integer.class, true, 1)
                    .permission("phoenixcrates.command.givereroll")
                    .onExecute(new GiveCrateRerollCommand()));
            registerNode(CommandNode.builder("takeReroll")
                    .description("Takes player rerolls")
                    .parameter("crate", CrateType.class, CommandTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                    .parameter("player", Player.class)
                    .parameter("amount", Integer.class, true, 1)
                    .permission("phoenixcrates.command.takereroll")
                    .onExecute(new TakeCrateRerollCommand()));
            // The executable is created by name through newPremiumOnlyExecutable instead of a
            // constructor call, and only inside this premium branch, so the free edition never
            // performs the lookup. If the class cannot be found or built, the failure appears here
            // at runtime as IllegalStateException, not at compile time.
            registerNode(CommandNode.builder("editCrate")
                    .description("Edit crate")
                    .parameter("crate", CrateType.class, CommandTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                    .permission("phoenixcrates.command.edit")
                    .onExecute(newPremiumOnlyExecutable("EditCrateCommand")));
            // Shares phoenixcrates.command.edit with editCrate, so one permission grants both;
            // this executable is also resolved reflectively.
            registerNode(CommandNode.builder("editKey")
                    .description("Edit key")
                    .parameter("key", Key.class, CommandTabCompletes.KEYS, KeyValidations.THROW_IF_ABSENT)
                    .permission("phoenixcrates.command.edit")
                    .onExecute(newPremiumOnlyExecutable("EditKeyCommand")));
        }
        // The only node in the normal tree built without a permission, and it takes no arguments.
        registerNode(CommandNode.builder("forms")
                .description("Switch between Bedrock forms and chest menus")
                .onExecute(new FormsCommand()));
        // Arguments are crate, then reward, then player. The reward is suggested from REWARDS and
        // checked with RewardValidations.THROW_IF_ABSENT.
        registerNode(CommandNode.builder("giveReward")
                .description("Give a player a crate reward")
                .parameter("crate", CrateType.class, CommandTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                .parameter("reward", CustomReward.class, CommandTabCompletes.REWARDS, RewardValidations.THROW_IF_ABSENT)
                .parameter("player", Player.class, TabCompletes.ONLINE_PLAYERS)
                .permission("phoenixcrates.command.givereward")
                .onExecute(new GiveCrateRewardCommand()));
        // Takes no reward argument, only the crate, the target player and the optional -s text;
        // GiveRandomRewardCommand does the choosing.
        registerNode(CommandNode.builder("giveRandomReward")
                .description("Give a player a random crate reward")
                .parameter("crate", CrateType.class, CommandTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                .parameter("player", Player.class, TabCompletes.ONLINE_PLAYERS)
                .parameter("-s", String.class, true, "")
                .permission("phoenixcrates.command.giverandomreward")
                .onExecute(new GiveRandomRewardCommand()));
        registerNode(CommandNode.builder("editor")
                .description("Allows you to edit all crates in-game")
                .permission("phoenixcrates.command.editor")
                .onExecute(new PluginEditorCommand()));
        if (premium) {
            // Reuses phoenixcrates.command.editor, so on premium anyone holding the editor
            // permission can also edit menu layouts. The menu is a plain String suggested from
            // MENUS, with no validator attached.
            registerNode(CommandNode.builder("editLayout")
                    .description("Edit the layout of a menu in-game")
                    .parameter("menu", String.class, CommandTabCompletes.MENUS)
                    .permission("phoenixcrates.command.editor")
                    .onExecute(new EditLayoutCommand()));
        }
        registerNode(CommandNode.builder("changelog")
                .description("See what changed in the latest builds")
                .permission("phoenixcrates.command.changelog")
                .onExecute(new ChangelogCommand()));
        // The only node registered solely on the free edition. It is guarded by the broad
        // phoenixcrates.admin permission instead of a command-specific one.
        if (!premium) {
            registerNode(CommandNode.builder("link")
                    .description("Link this server to your Phoenix Plugins account for a free version bonus")
                    .permission("phoenixcrates.admin")
                    .onExecute(new LinkServerCommand()));
        }
        // action falls back to an empty string, so a bare dashboard still matches this node and
        // DashboardCommand decides what an empty action means.
        registerNode(CommandNode.builder("dashboard")
                .description("Show the web dashboard status, or get a code to link this server")
                .parameter("action", String.class, true, "")
                .permission("phoenixcrates.command.dashboard")
                .onExecute(new DashboardCommand()));
        // The language is a plain String with no validator; CommandTabCompletes.LANGUAGES only
        // supplies suggestions.
        registerNode(CommandNode.builder("setLanguage")
                .description("Set the plugin default language")
                .parameter("language", String.class, CommandTabCompletes.LANGUAGES)
                .permission("phoenixcrates.command.setlanguage")
                .onExecute(new SetLanguageCommand()));
        // The safe-mode tree registers the same ReloadPluginCommand under this name, with
        // different description text.
        registerNode(CommandNode.builder("reload")
                .description("Reload all PhoenixCrates configuration files")
                .permission("phoenixcrates.command.reload")
                .onExecute(new ReloadPluginCommand()));
        // Source suggestions are read from MigratorRegistry.ids() each time completion runs, so
        // every registered migrator is offered without changes here. confirm falls back to an
        // empty string, and its only suggestion is the literal word confirm.
        registerNode(CommandNode.builder("migrate")
                .description("Import crates, keys and player data from another crate plugin")
                .parameter("source", String.class, context -> MigratorRegistry.ids())
                .parameters(NodeParameter.builder("confirm", String.class).optional().defaultValue("")
                        .onTabComplete(context -> Collections.singletonList("confirm")).build())
                .permission("phoenixcrates.command.migrate")
                .onExecute(new MigrateCommand()));
        if (premium) {
            // Suggestions come from OPEN_COMMAND_CRATES, a different supplier from the CRATES list
            // the other crate parameters use.
            registerNode(CommandNode.builder("open")
                    .description("Open a crate (player only)")
                    .parameter("crate", CrateType.class, CommandTabCompletes.OPEN_COMMAND_CRATES, CrateValidations.THROW_IF_ABSENT)
                    .permission("phoenixcrates.command.open")
                    .onExecute(new OpenCrateCommand()));
        }
        // A separate premium check from the one around open. The two could be merged without
        // changing behaviour, because premium is fixed for the whole constructor.
        if (premium) {
            registerNode(CommandNode.builder("addons")
                    .description("List the add-ons available and the ones installed")
                    .permission("phoenixcrates.command.addons")
                    .onExecute(new AddonsCommand()));
        }
        // Also registered in the safe-mode tree with the same parameters and permission.
        registerNode(CommandNode.builder("checkKeys")
            .description("Check a player's virtual keys")
            .parameter("player", Player.class, TabCompletes.ONLINE_PLAYERS)
            .permission("phoenixcrates.command.checkkeys")
            .onExecute(new CheckKeysCommand()));

        // Win-limit, cooldown and opening administration belong to the premium edition.
        if (premium) {
            // Every node in this block takes a crate first, and most take a reward after it. On
            // the free edition, the teasers for these names use the win-limit-commands or
            // openings-commands feature.
            registerNode(CommandNode.builder("resetGlobalWinLimit")
                    .description("Reset the global win count for a crate reward")
                    .parameter("crate", CrateType.class, CommandTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                    .parameter("reward", CustomReward.class, CommandTabCompletes.REWARDS, RewardValidations.THROW_IF_ABSENT)
                    .permission("phoenixcrates.command.resetglobalwinlimit")
                    .onExecute(new ResetGlobalWinLimitCommand()));
            // Works per crate and player with no reward argument, and takes the optional -s text
            // like the give commands do.
            registerNode(CommandNode.builder("resetCooldown")
                    .description("Reset crate cooldown for a player")
                    .parameter("crate", CrateType.class, CommandTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                    .parameter("player", Player.class)
                    .parameter("-s", String.class, true, "")
                    .permission("phoenixcrates.command.resetcooldown")
                    .onExecute(new ResetCooldownCommand()));
            // player is a Player here, while setPlayerWinLimit below declares it as a String.
            registerNode(CommandNode.builder("resetPlayerWinLimit")
                    .description("Reset a player's win count for a crate reward")
                    .parameter("crate", CrateType.class, CommandTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                    .parameter("reward", CustomReward.class, CommandTabCompletes.REWARDS, RewardValidations.THROW_IF_ABSENT)
                    .parameter("player", Player.class)
                    .permission("phoenixcrates.command.resetplayerwinlimit")
                    .onExecute(new ResetPlayerWinLimitCommand()));
            registerNode(CommandNode.builder("resetPlayerWinLimitCooldown")
                    .description("Reset a player's win limit cooldown for a crate reward")
                    .parameter("crate", CrateType.class, CommandTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                    .parameter("reward", CustomReward.class, CommandTabCompletes.REWARDS, RewardValidations.THROW_IF_ABSENT)
                    .parameter("player", Player.class)
                    .permission("phoenixcrates.command.resetplayerwinlimitcooldown")
                    .onExecute(new ResetPlayerWinLimitCooldownCommand()));
            registerNode(CommandNode.builder("resetGlobalWinLimitCooldown")
                    .description("Reset the global win limit cooldown for a crate reward")
                    .parameter("crate", CrateType.class, CommandTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                    .parameter("reward", CustomReward.class, CommandTabCompletes.REWARDS, RewardValidations.THROW_IF_ABSENT)
                    .permission("phoenixcrates.command.resetglobalwinlimitcooldown")
                    .onExecute(new ResetGlobalWinLimitCooldownCommand()));
            // reward is a String suggested from TIME_LIMITED_REWARDS with no RewardValidations
            // check, unlike every other reward parameter in this file, so the typed text reaches
            // RestartCooldownsCommand unresolved.
            registerNode(CommandNode.builder("restartCooldowns")
                    .description("Restart the time-limited cooldown for a crate reward")
                    .parameter("crate", CrateType.class, CommandTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                    .parameter("reward", String.class, CommandTabCompletes.TIME_LIMITED_REWARDS)
                    .permission("phoenixcrates.command.restartcooldowns")
                    .onExecute(new RestartCooldownsCommand()));
            // amount carries no fallback value, so the new count must be given.
            registerNode(CommandNode.builder("setGlobalWinLimit")
                    .description("Set the global win count for a crate reward")
                    .parameter("crate", CrateType.class, CommandTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                    .parameter("reward", CustomReward.class, CommandTabCompletes.REWARDS, RewardValidations.THROW_IF_ABSENT)
                    .parameter("amount", Integer.class)
                    .permission("phoenixcrates.command.setglobalwinlimit")
                    .onExecute(new SetGlobalWinLimitCommand()));
            // player is declared as String rather than Player, so the name is passed on as typed,
            // while suggestions still list only online players.
            registerNode(CommandNode.builder("setPlayerWinLimit")
                    .description("Set a player's win count for a crate reward")
                    .parameter("crate", CrateType.class, CommandTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                    .parameter("reward", CustomReward.class, CommandTabCompletes.REWARDS, RewardValidations.THROW_IF_ABSENT)
                    .parameter("player", String.class, TabCompletes.ONLINE_PLAYERS)
                    .parameter("amount", Integer.class)
                    .permission("phoenixcrates.command.setplayerwinlimit")
                    .onExecute(new SetPlayerWinLimitCommand()));
            // player is suggested from PLAYERS_OR_EVERYONE. crate falls back to "*" with
            // suggestions from CRATES_OR_ALL, so resetOpenings NAME alone passes "*" as the crate.
            // confirm falls back to an empty string and suggests only the word confirm.
            registerNode(CommandNode.builder("resetOpenings")
                    .description("Reset the crate openings of a player, or * for everyone")
                    .parameter("player", String.class, CommandTabCompletes.PLAYERS_OR_EVERYONE)
                    .parameters(NodeParameter.builder("crate", String.class).optional().defaultValue("*")
                            .onTabComplete(CommandTabCompletes.CRATES_OR_ALL).build())
                    .parameters(NodeParameter.builder("confirm", String.class).optional().defaultValue("")
                            .onTabComplete(context -> Collections.singletonList("confirm")).build())
                    .permission("phoenixcrates.command.resetopenings")
                    .onExecute(new ResetOpeningsCommand()));
            // Argument order is player, crate, amount, unlike setPlayerWinLimit's crate, reward,
            // player, amount. player is a String here as well.
            registerNode(CommandNode.builder("setOpenings")
                    .description("Set how many times a player opened a crate")
                    .parameter("player", String.class, TabCompletes.ONLINE_PLAYERS)
                    .parameter("crate", CrateType.class, CommandTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                    .parameter("amount", Integer.class)
                    .permission("phoenixcrates.command.setopenings")
                    .onExecute(new SetOpeningsCommand()));
        }

        if (premium) {
            // The three summon nodes share phoenixcrates.command.summon and take a world name plus
            // integer x, y and z. The world is a plain String suggested from WORLDS, with no
            // validator.
            registerNode(CommandNode.builder("summonCrate")
                    .description("Summon a crate item at a world location")
                    .parameter("crate", CrateType.class, CommandTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                    .parameter("world", String.class, CommandTabCompletes.WORLDS)
                    .parameter("x", Integer.class)
                    .parameter("y", Integer.class)
                    .parameter("z", Integer.class)
                    .permission("phoenixcrates.command.summon")
                    .onExecute(new SummonCrateCommand()));
            registerNode(CommandNode.builder("summonKey")
                    .description("Summon a key item at a world location")
                    .parameter("key", Key.class, CommandTabCompletes.KEYS, KeyValidations.THROW_IF_ABSENT)
                    .parameter("world", String.class, CommandTabCompletes.WORLDS)
                    .parameter("x", Integer.class)
                    .parameter("y", Integer.class)
                    .parameter("z", Integer.class)
                    .permission("phoenixcrates.command.summon")
                    .onExecute(new SummonKeyCommand()));
            // Takes both crate and reward before the location, and the reward is validated against
            // RewardValidations like the other reward parameters.
            registerNode(CommandNode.builder("summonReward")
                    .description("Summon a reward display item at a world location")
                    .parameter("crate", CrateType.class, CommandTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                    .parameter("reward", CustomReward.class, CommandTabCompletes.REWARDS, RewardValidations.THROW_IF_ABSENT)
                    .parameter("world", String.class, CommandTabCompletes.WORLDS)
                    .parameter("x", Integer.class)
                    .parameter("y", Integer.class)
                    .parameter("z", Integer.class)
                    .permission("phoenixcrates.command.summon")
                    .onExecute(new SummonRewardCommand()));
        }
        // attachCrate and detachCrate take no location, since they act on the block the sender
        // looks at. detachCrate does not take a crate either.
        registerNode(CommandNode.builder("attachCrate")
                .description("Attach a crate to the block you are looking at")
                .parameter("crate", CrateType.class, CommandTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                .permission("phoenixcrates.command.attach")
                .onExecute(new AttachCrateCommand()));
        registerNode(CommandNode.builder("detachCrate")
                .description("Detach the crate from the block you are looking at")
                .permission("phoenixcrates.command.detach")
                .onExecute(new DetachCrateCommand()));
        if (premium) {
            // facing falls back to SOUTH and mode to permanent. Both are plain Strings suggested
            // from FACING_DIRECTIONS and PLACEMENT_MODES, with no validator attached here.
            registerNode(CommandNode.builder("placeCrate")
                    .description("Place a crate at a specific world location")
                    .parameter("crate", CrateType.class, CommandTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                    .parameter("world", String.class, CommandTabCompletes.WORLDS)
                    .parameter("x", Integer.class)
                    .parameter("y", Integer.class)
                    .parameter("z", Integer.class)
                    .parameters(NodeParameter.builder("facing", String.class).optional().defaultValue("SOUTH")
                            .onTabComplete(CommandTabCompletes.FACING_DIRECTIONS).build())
                    .parameters(NodeParameter.builder("mode", String.class).optional().defaultValue("permanent")
                            .onTabComplete(CommandTabCompletes.PLACEMENT_MODES).build())
                    .permission("phoenixcrates.command.place")
                    .onExecute(new PlaceCrateCommand()));
            // Shares phoenixcrates.command.place with placeCrate. registerPremiumTeasers has no
            // entry for removeCrate, so the free edition registers no node under this name.
            registerNode(CommandNode.builder("removeCrate")
                    .description("Remove the crate at a specific world location")
                    .parameter("world", String.class, CommandTabCompletes.WORLDS)
                    .parameter("x", Integer.class)
                    .parameter("y", Integer.class)
                    .parameter("z", Integer.class)
                    .permission("phoenixcrates.command.place")
                    .onExecute(new RemoveCrateCommand()));
        }
        // Available on both editions; in safe mode this name is registered as a locked node
        // instead.
        registerNode(CommandNode.builder("brokenRewards")
                .description("Check every crate reward again and list the broken ones")
                .permission("phoenixcrates.command.brokenrewards")
                .onExecute(new BrokenRewardsCommand()));
        if (premium) {
            // count falls back to 10000, and its suggestions are 1000, 10000, 100000 and 1000000.
            registerNode(CommandNode.builder("simulate")
                    .description("Roll a crate many times without giving anything and show the odds")
                    .parameter("crate", CrateType.class, CommandTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                    .parameters(NodeParameter.builder("count", Integer.class).optional().defaultValue(10000)
                            .onTabComplete(context -> Arrays.asList("1000", "10000", "100000", "1000000")).build())
                    .permission("phoenixcrates.command.simulate")
                    .onExecute(new SimulateCommand()));
            // Takes only the crate; the safe-mode tree registers a locked node under this name.
            registerNode(CommandNode.builder("testOpen")
                    .description("Play a crate opening without a key, rewards or stats")
                    .parameter("crate", CrateType.class, CommandTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                    .permission("phoenixcrates.command.testopen")
                    .onExecute(new TestOpenCommand()));
        }
        // Runs after all working nodes. The teaser list must follow the premium blocks above name
        // for name, so the free edition gets a teaser for each premium command it advertises and
        // no name is built twice.
        if (!premium) {
            registerPremiumTeasers();
        }
        // Reached only on the normal path; the safe-mode path assigns INSTANCE before its early
        // return.
        INSTANCE = this;
    }

    /*
     * Support utilities registered in every mode, safe mode included.
     */
    private void registerSupportNodes() {
        registerNode(CommandNode.builder("backup")
                .description("Save a zip backup of the PhoenixCrates files")
                .permission("phoenixcrates.command.backup")
                .onExecute(new BackupCommand()));
        // output falls back to an empty string, and its single suggestion is the word file.
        registerNode(CommandNode.builder("doctor")
                .description("Show the health of PhoenixCrates for a support ticket")
                .parameters(NodeParameter.builder("output", String.class).optional().defaultValue("")
                        .onTabComplete(context -> Collections.singletonList("file")).build())
                .permission("phoenixcrates.command.doctor")
                .onExecute(new DoctorCommand()));
    }

    /*
     * Safe mode keeps the support and key management commands; the other
     * commands stay registered but only answer with a locked notice.
     */
    private void registerSafeModeNodes() {
        // Called first so the support nodes come before the key nodes, the same position they take
        // in the normal tree.
        registerSupportNodes();
        // The key nodes below repeat their normal-tree definitions, parameters and permissions
        // included; edit both copies together.
        registerNode(CommandNode.builder("giveKey")
                .description("Give a player a key")
                .parameter("key", Key.class, CommandTabCompletes.KEYS, KeyValidations.THROW_IF_ABSENT)
                .parameter("player", Player.class, TabCompletes.ONLINE_PLAYERS)
                .parameter("amount", Integer.class, true, 1)
                .parameter("-s", String.class, true, "")
                .permission("phoenixcrates.command.givekey")
                .onExecute(new GiveKeyCommand()));
        registerNode(CommandNode.builder("giveKeyAll")
                .description("Give every online player a key")
                .parameter("key", Key.class, CommandTabCompletes.KEYS, KeyValidations.THROW_IF_ABSENT)
                .parameter("amount", Integer.class, true, 1)
                .parameter("-s", String.class, true, "")
                .permission("phoenixcrates.command.givekeyall")
                .onExecute(new GiveKeyAllCommand()));
        registerNode(CommandNode.builder("takeKey")
                .description("Take virtual keys from a player")
                .parameter("key", Key.class, CommandTabCompletes.KEYS, KeyValidations.THROW_IF_ABSENT)
                .parameter("player", Player.class)
                .parameter("amount", Integer.class, true, 1)
                .parameter("-s", String.class, true, "")
                .permission("phoenixcrates.command.takekey")
                .onExecute(new TakeKeyCommand()));
        // Registered here on both editions, while the normal tree makes setKey a working command
        // only on premium.
        registerNode(CommandNode.builder("setKey")
                .description("Set player virtual keys")
                .parameter("key", Key.class, CommandTabCompletes.KEYS, KeyValidations.THROW_IF_ABSENT)
                .parameter("player", Player.class)
                .parameter("amount", Integer.class)
                .permission("phoenixcrates.command.setkey")
                .onExecute(new SetKeyCommand()));
        registerNode(CommandNode.builder("checkKeys")
                .description("Check a player's virtual keys")
                .parameter("player", Player.class, TabCompletes.ONLINE_PLAYERS)
                .permission("phoenixcrates.command.checkkeys")
                .onExecute(new CheckKeysCommand()));
        // Same executable as the normal reload node; only the description differs, and it is
        // worded for checking the license.
        registerNode(CommandNode.builder("reload")
                .description("Check the license again")
                .permission("phoenixcrates.command.reload")
                .onExecute(new ReloadPluginCommand()));
        // These sixteen names belong to commands of the normal tree and stay registered in safe
        // mode, but they are routed to SafeModeLockedCommand. The locked nodes declare no
        // parameters and no permission.
        for (String name : Arrays.asList(
                "open", "preview", "editor", "editCrate", "editKey", "giveCrate", "giveCrateAll", "giveReward",
                "giveRandomReward", "addons", "simulate", "testOpen", "brokenRewards", "migrate", "placeCrate",
                "attachCrate")) {
            // Translations.t returns an array, and only its first element becomes the description,
            // so every locked node shares that one text.
            registerNode(CommandNode.builder(name)
                    .description(Translations.t("safe-mode.command-description")[0])
                    .onExecute(new SafeModeLockedCommand()));
        }
    }

    /*
     * On the free edition the premium-only commands are registered as teasers
     * that describe the feature they belong to.
     */
    private void registerPremiumTeasers() {
        // Each call passes the node name, the permission of the matching premium node and a
        // feature key that is used for the description and by PremiumTeaserCommand. Several names
        // share a feature; for example, the eight win-limit names all pass win-limit-commands.
        registerPremiumTeaser("createCrate", "phoenixcrates.command.create", "create-crate-command");
        registerPremiumTeaser("resetKeyAll", "phoenixcrates.command.resetkeyall", "key-commands");
        registerPremiumTeaser("setKey", "phoenixcrates.command.setkey", "key-commands");
        registerPremiumTeaser("giveReroll", "phoenixcrates.command.givereroll", "rerolls");
        registerPremiumTeaser("takeReroll", "phoenixcrates.command.takereroll", "rerolls");
        registerPremiumTeaser("editCrate", "phoenixcrates.command.edit", "edit-commands");
        registerPremiumTeaser("editKey", "phoenixcrates.command.edit", "edit-commands");
        registerPremiumTeaser("editLayout", "phoenixcrates.command.editor", "menu-layouts");
        registerPremiumTeaser("open", "phoenixcrates.command.open", "open-command");
        registerPremiumTeaser("addons", "phoenixcrates.command.addons", "addons");
        registerPremiumTeaser("resetGlobalWinLimit", "phoenixcrates.command.resetglobalwinlimit", "win-limit-commands");
        registerPremiumTeaser("resetCooldown", "phoenixcrates.command.resetcooldown", "win-limit-commands");
        registerPremiumTeaser("resetPlayerWinLimit", "phoenixcrates.command.resetplayerwinlimit", "win-limit-commands");
        registerPremiumTeaser("resetPlayerWinLimitCooldown", "phoenixcrates.command.resetplayerwinlimitcooldown", "win-limit-commands");
        registerPremiumTeaser("resetGlobalWinLimitCooldown", "phoenixcrates.command.resetglobalwinlimitcooldown", "win-limit-commands");
        registerPremiumTeaser("restartCooldowns", "phoenixcrates.command.restartcooldowns", "win-limit-commands");
        registerPremiumTeaser("setGlobalWinLimit", "phoenixcrates.command.setglobalwinlimit", "win-limit-commands");
        registerPremiumTeaser("setPlayerWinLimit", "phoenixcrates.command.setplayerwinlimit", "win-limit-commands");
        registerPremiumTeaser("resetOpenings", "phoenixcrates.command.resetopenings", "openings-commands");
        registerPremiumTeaser("setOpenings", "phoenixcrates.command.setopenings", "openings-commands");
        registerPremiumTeaser("summonCrate", "phoenixcrates.command.summon", "summon-commands");
        registerPremiumTeaser("summonKey", "phoenixcrates.command.summon", "summon-commands");
        registerPremiumTeaser("summonReward", "phoenixcrates.command.summon", "summon-commands");
        registerPremiumTeaser("placeCrate", "phoenixcrates.command.place", "place-command");
        registerPremiumTeaser("simulate", "phoenixcrates.command.simulate", "simulate-command");
        registerPremiumTeaser("testOpen", "phoenixcrates.command.testopen", "test-open");
    }

    /**
     * Builds the description with two lookups. It first takes line one of
     * premium-teaser.features.<feature>, then puts that text in place of %feature% in
     * premium-teaser.command-description. For feature rerolls, the inner key is
     * premium-teaser.features.rerolls. The permission string is the one the premium node uses.
     */
    private void registerPremiumTeaser(String name, String permission, String feature) {
        registerNode(CommandNode.builder(name)
                .description(Translations.t("premium-teaser.command-description",
                        "%feature%", Translations.t("premium-teaser.features." + feature)[0])[0])
                .permission(permission)
                .onExecute(new PremiumTeaserCommand(feature)));
    }

    /**
     * Returns a builder that is not registered; the caller chooses the name and must register it.
     * No permission and no parameters are set on it.
     */
    public static CommandNode.CommandNodeBuilder virtualKeysNode(String name) {
        return CommandNode.builder(name)
                .description("View your virtual keys")
                .onExecute(new VirtualKeysCommand());
    }

    /**
     * Also returned unregistered. Key suggestions come from VIRTUAL_KEYS rather than KEYS but are
     * still checked by THROW_IF_ABSENT, and amount falls back to 1. Neither helper is called
     * inside this class.
     */
    public static CommandNode.CommandNodeBuilder payKeyNode(String name) {
        return CommandNode.builder(name)
                .description("Pay virtual keys to another player")
                .parameter("key", Key.class, CommandTabCompletes.VIRTUAL_KEYS, KeyValidations.THROW_IF_ABSENT)
                .parameter("player", Player.class, TabCompletes.ONLINE_PLAYERS)
                .parameter("amount", Integer.class, true, 1)
                .onExecute(new PayKeyCommand());
    }

    /*
     * Instantiates a premium-only executable, looked up at runtime by its
     * simple class name in the subcommands package.
     */
    private static CrateCommandExecutable newPremiumOnlyExecutable(String simpleClassName) {
        try {
            // The full name is the subcommands package plus simpleClassName, so EditCrateCommand
            // resolves to com.norsavo.phoenixcrates.commands.subcommands.EditCrateCommand.
            // Renaming or moving that class breaks this call only at runtime.
            Class<?> type = Class.forName(
                    "com.norsavo.phoenixcrates.commands.subcommands." + simpleClassName);
            // Needs an accessible no-argument constructor. If the class does not implement
            // CrateCommandExecutable, the cast throws ClassCastException, which the catch below
            // does not handle.
            return (CrateCommandExecutable) type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // Any reflective failure, whether the class is not found, the constructor is missing
            // or inaccessible, or the constructor throws, is rethrown unchecked with its cause
            // attached, so it escapes the CratesCommand constructor.
            throw new IllegalStateException("Could not instantiate " + simpleClassName, e);
        }
    }

}
