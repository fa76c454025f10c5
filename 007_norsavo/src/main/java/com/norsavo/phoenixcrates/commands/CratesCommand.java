/*
 * Builds the root crates command under the name "phoenixcrates" plus five more names, and
 * registers one node per subcommand. Each node lists its parameters with their tab completions and
 * validations, a permission and the executable that runs it. The edition is checked once, and a
 * premium edition adds a further group of nodes, two of whose executables are loaded by class
 * name. Within that premium group, settings decide whether the virtual-keys and pay-key nodes
 * exist and under which extra names. Every node taking a CustomReward lists the crate parameter
 * before it, because the reward resolver looks the reward up in the computed "crate". Once all
 * nodes are in place the instance is stored in the static INSTANCE.
 */
package com.norsavo.phoenixcrates.commands;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.commands.subcommands.AttachCrateCommand;
import com.norsavo.phoenixcrates.commands.subcommands.CheckKeysCommand;
import com.norsavo.phoenixcrates.commands.subcommands.CrateCommandExecutable;
import com.norsavo.phoenixcrates.commands.subcommands.CreateCrateCommand;
import com.norsavo.phoenixcrates.commands.subcommands.DeleteCrateCommand;
import com.norsavo.phoenixcrates.commands.subcommands.DetachCrateCommand;
import com.norsavo.phoenixcrates.commands.subcommands.GiveCrateAllCommand;
import com.norsavo.phoenixcrates.commands.subcommands.GiveCrateCommand;
import com.norsavo.phoenixcrates.commands.subcommands.GiveCrateRerollCommand;
import com.norsavo.phoenixcrates.commands.subcommands.GiveCrateRewardCommand;
import com.norsavo.phoenixcrates.commands.subcommands.GiveKeyAllCommand;
import com.norsavo.phoenixcrates.commands.subcommands.GiveKeyCommand;
import com.norsavo.phoenixcrates.commands.subcommands.GiveRandomRewardCommand;
import com.norsavo.phoenixcrates.commands.subcommands.OpenCrateCommand;
import com.norsavo.phoenixcrates.commands.subcommands.PayKeyCommand;
import com.norsavo.phoenixcrates.commands.subcommands.PlaceCrateCommand;
import com.norsavo.phoenixcrates.commands.subcommands.PluginEditorCommand;
import com.norsavo.phoenixcrates.commands.subcommands.PreviewCrateCommand;
import com.norsavo.phoenixcrates.commands.subcommands.ReloadPluginCommand;
import com.norsavo.phoenixcrates.commands.subcommands.ResetCooldownCommand;
import com.norsavo.phoenixcrates.commands.subcommands.ResetGlobalWinLimitCommand;
import com.norsavo.phoenixcrates.commands.subcommands.ResetGlobalWinLimitCooldownCommand;
import com.norsavo.phoenixcrates.commands.subcommands.ResetKeyAllCommand;
import com.norsavo.phoenixcrates.commands.subcommands.ResetPlayerWinLimitCommand;
import com.norsavo.phoenixcrates.commands.subcommands.ResetPlayerWinLimitCooldownCommand;
import com.norsavo.phoenixcrates.commands.subcommands.RestartCooldownsCommand;
import com.norsavo.phoenixcrates.commands.subcommands.SetKeyCommand;
import com.norsavo.phoenixcrates.commands.subcommands.SetLanguageCommand;
import com.norsavo.phoenixcrates.commands.subcommands.SummonCrateCommand;
import com.norsavo.phoenixcrates.commands.subcommands.SummonKeyCommand;
import com.norsavo.phoenixcrates.commands.subcommands.SummonRewardCommand;
import com.norsavo.phoenixcrates.commands.subcommands.TakeCrateRerollCommand;
import com.norsavo.phoenixcrates.commands.subcommands.TakeKeyCommand;
import com.norsavo.phoenixcrates.commands.subcommands.VirtualKeysCommand;
import com.norsavo.phoenixcrates.commands.tabcompletes.CommandTabCompletes;
import com.norsavo.phoenixcrates.commands.validations.CrateValidations;
import com.norsavo.phoenixcrates.commands.validations.KeyValidations;
import com.norsavo.phoenixcrates.commands.validations.RewardValidations;
import com.norsavo.phoenixcrates.configurations.SettingsConfiguration;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;
import com.norsavo.phoenixcrates.sdk.core.commands.CommandNode;
import com.norsavo.phoenixcrates.sdk.core.commands.NodeParameter;
import com.norsavo.phoenixcrates.sdk.platforms.server.commands.ServerCommand;
import com.norsavo.phoenixcrates.sdk.platforms.server.commands.TabCompletes;

import org.bukkit.entity.Player;

/**
 * All node registration happens in the constructor, so building an instance is what defines the
 * subcommand tree. A second instance builds its own tree and replaces INSTANCE.
 */
public class CratesCommand extends ServerCommand {

    /**
     * Holds the most recently constructed command. It is assigned at the very end of the
     * constructor, so while nodes are being registered it still holds the previous instance, or
     * null on the first construction.
     */
    public static CratesCommand INSTANCE;

    public CratesCommand() {
        super("phoenixcrates", "phoenixc", "pcrate", "pcrates", "crate", "crates");
        setDescription("Main command for Phoenix Crates");
        // Read once here, and every premium block below tests this same value, so a change of
        // edition only shows once a new instance is built.
        boolean premium = Crates.getPlugin().getEdition() == Edition.PREMIUM;

        if (premium) {
            // This crate parameter pairs RANDOM_IDENTIFIER completions with THROW_IF_PRESENT. The
            // nodes that act on an existing crate use the opposite pairing, CRATES completions
            // with THROW_IF_ABSENT.
            registerNode(CommandNode.builder("createCrate")
                    .description("Create crate type")
                    .parameter("crate", CrateType.class, CommandTabCompletes.RANDOM_IDENTIFIER, CrateValidations.THROW_IF_PRESENT)
                    .permission("phoenixcrates.command.create")
                    .onExecute(new CreateCrateCommand()));
        }

        registerNode(CommandNode.builder("deleteCrate")
                .description("Delete crate type")
                .parameter("crate", CrateType.class, CommandTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                .permission("phoenixcrates.command.delete")
                .onExecute(new DeleteCrateCommand()));

        // Parameters are declared in typing order: crate, player, then amount and "-s". Amount and
        // "-s" use the overload with a trailing true and a value (1 and ""), the same pattern the
        // other give and take nodes follow.
        registerNode(CommandNode.builder("giveCrate")
                .description("Give yourself a crate to be placed")
                .parameter("crate", CrateType.class, CommandTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                .parameter("player", Player.class, TabCompletes.ONLINE_PLAYERS)
                .parameter("amount", Integer.class, true, 1)
                .parameter("-s", String.class, true, "")
                .permission("phoenixcrates.command.givecrate")
                .onExecute(new GiveCrateCommand()));

        // There is no player parameter here, so the typed arguments are only crate, amount and
        // "-s"; giveKeyAll below has the same shape with a key.
        registerNode(CommandNode.builder("giveCrateAll")
                .description("Give every online player a crate")
                .parameter("crate", CrateType.class, CommandTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                .parameter("amount", Integer.class, true, 1)
                .parameter("-s", String.class, true, "")
                .permission("phoenixcrates.command.givecrateall")
                .onExecute(new GiveCrateAllCommand()));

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

        // The player parameter is declared without a tab completion, unlike giveKey's
        // ONLINE_PLAYERS.
        registerNode(CommandNode.builder("takeKey")
                .description("Set player virtual keys")
                .parameter("key", Key.class, CommandTabCompletes.KEYS, KeyValidations.THROW_IF_ABSENT)
                .parameter("player", Player.class)
                .parameter("amount", Integer.class, true, 1)
                .parameter("-s", String.class, true, "")
                .permission("phoenixcrates.command.takekey")
                .onExecute(new TakeKeyCommand()));

        if (premium) {
            // Premium only: resetKeyAll takes just a key. In setKey, amount is declared without
            // the trailing true and value that takeKey's amount carries.
            registerNode(CommandNode.builder("resetKeyAll")
                    .description("Reset a key for all players")
                    .parameter("key", Key.class, CommandTabCompletes.KEYS, KeyValidations.THROW_IF_ABSENT)
                    .permission("phoenixcrates.command.resetkeyall")
                    .onExecute(new ResetKeyAllCommand()));

            registerNode(CommandNode.builder("setKey")
                    .description("Set player virtual keys")
                    .parameter("key", Key.class, CommandTabCompletes.KEYS, KeyValidations.THROW_IF_ABSENT)
                    .parameter("player", Player.class)
                    .parameter("amount", Integer.class)
                    .permission("phoenixcrates.command.setkey")
                    .onExecute(new SetKeyCommand()));
        }

        // The player parameter here is declared with a trailing true and no value; takeReroll
        // declares its amount the same way.
        registerNode(CommandNode.builder("preview")
                .description("Allows you to preview crate rewards")
                .parameter("crate", CrateType.class, CommandTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                .parameter("player", Player.class, true)
                .permission("phoenixcrates.command.preview")
                .onExecute(new PreviewCrateCommand()));

        if (premium) {

            // giveReroll's amount carries the value 1, whereas takeReroll's amount below is
            // declared with true alone and no value.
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
                    .parameter("amount", Integer.class, true)
                    .permission("phoenixcrates.command.takereroll")
                    .onExecute(new TakeCrateRerollCommand()));

            // The two edit executables are not referenced by import but created by name through
            // newPremiumOnlyExecutable, and only inside this premium branch. A class that cannot
            // be loaded therefore aborts the constructor only on premium. Both edit nodes share
            // the permission phoenixcrates.command.edit.
            registerNode(CommandNode.builder("editCrate")
                    .description("Edit crate")
                    .parameter("crate", CrateType.class, CommandTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                    .permission("phoenixcrates.command.edit")
                    .onExecute(newPremiumOnlyExecutable("EditCrateCommand")));

            registerNode(CommandNode.builder("editKey")
                    .description("Edit key")
                    .parameter("key", Key.class, CommandTabCompletes.KEYS, KeyValidations.THROW_IF_ABSENT)
                    .permission("phoenixcrates.command.edit")
                    .onExecute(newPremiumOnlyExecutable("EditKeyCommand")));
        }

        // Worked order: typing the tokens basic, diamond and a player name resolves the crate
        // basic first, then looks up diamond among basic's rewards, then resolves the player.
        registerNode(CommandNode.builder("giveReward")
                .description("Give a player a crate reward")
                .parameter("crate", CrateType.class, CommandTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                .parameter("reward", CustomReward.class, CommandTabCompletes.REWARDS, RewardValidations.THROW_IF_ABSENT)
                .parameter("player", Player.class, TabCompletes.ONLINE_PLAYERS)
                .permission("phoenixcrates.command.givereward")
                .onExecute(new GiveCrateRewardCommand()));

        // No reward is typed here, only crate, player and the "-s" string.
        registerNode(CommandNode.builder("giveRandomReward")
                .description("Give a player a random crate reward")
                .parameter("crate", CrateType.class, CommandTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                .parameter("player", Player.class, TabCompletes.ONLINE_PLAYERS)
                .parameter("-s", String.class, true, "")
                .permission("phoenixcrates.command.giverandomreward")
                .onExecute(new GiveRandomRewardCommand()));

        // editor, reload and detachCrate are declared with no parameters at all.
        registerNode(CommandNode.builder("editor")
                .description("Allows you to edit all crates in-game")
                .permission("phoenixcrates.command.editor")
                .onExecute(new PluginEditorCommand()));

        // language is plain text completed from CommandTabCompletes.LANGUAGES, and no validation
        // object is passed for it, unlike the crate and key parameters.
        registerNode(CommandNode.builder("setLanguage")
                .description("Set the plugin default language")
                .parameter("language", String.class, CommandTabCompletes.LANGUAGES)
                .permission("phoenixcrates.command.setlanguage")
                .onExecute(new SetLanguageCommand()));

        registerNode(CommandNode.builder("reload")
                .description("Reload all PhoenixCrates configuration files")
                .permission("phoenixcrates.command.reload")
                .onExecute(new ReloadPluginCommand()));

        if (premium) {
            // Settings are read only in the premium branch, and only once, when the command is
            // built; later changes to these values are picked up only by a newly constructed
            // CratesCommand.
            SettingsConfiguration config = Crates.getConfiguration();

            // Boolean.TRUE.equals treats a null setting the same as false, so an unset value
            // leaves the node out instead of failing on unboxing.
            if (Boolean.TRUE.equals(config.getVirtualKeysCommandEnabled())) {
                // No permission appears in the virtualKeys or payKey builder chains, unlike the
                // administrative nodes.
                registerNode(CommandNode.builder("virtualKeys")
                        .description("View your virtual keys")
                        .onExecute(new VirtualKeysCommand()));
                // A null or empty alternative is skipped. Otherwise a second node with its own
                // VirtualKeysCommand is registered under the configured name, so an alternative of
                // "vk" yields both virtualKeys and vk.
                String vkAlternative = config.getVirtualKeysCommandAlternative();
                if (vkAlternative != null && !vkAlternative.isEmpty()) {
                    registerNode(CommandNode.builder(vkAlternative)
                            .description("View your virtual keys")
                            .onExecute(new VirtualKeysCommand()));
                }
            }

            if (Boolean.TRUE.equals(config.getPayKeyCommandEnabled())) {
                // payKey completes key names from VIRTUAL_KEYS rather than KEYS, and still
                // validates them with THROW_IF_ABSENT.
                registerNode(CommandNode.builder("payKey")
                        .description("Pay virtual keys to another player")
                        .parameter("key", Key.class, CommandTabCompletes.VIRTUAL_KEYS, KeyValidations.THROW_IF_ABSENT)
                        .parameter("player", Player.class, TabCompletes.ONLINE_PLAYERS)
                        .parameter("amount", Integer.class, true, 1)
                        .onExecute(new PayKeyCommand()));
                String pkAlternative = config.getPayKeyCommandAlternative();
                // The alternative is skipped when null, empty or exactly "payKey", so the default
                // name is not registered twice; equals is case-sensitive, so only that exact
                // spelling is skipped. The alternative repeats the same three parameters, so both
                // names take key, player and amount.
                if (pkAlternative != null && !pkAlternative.isEmpty() && !pkAlternative.equals("payKey")) {
                    registerNode(CommandNode.builder(pkAlternative)
                            .description("Pay virtual keys to another player")
                            .parameter("key", Key.class, CommandTabCompletes.VIRTUAL_KEYS, KeyValidations.THROW_IF_ABSENT)
                            .parameter("player", Player.class, TabCompletes.ONLINE_PLAYERS)
                            .parameter("amount", Integer.class, true, 1)
                            .onExecute(new PayKeyCommand()));
                }
            }

            // open completes from OPEN_COMMAND_CRATES, a completion set separate from CRATES,
            // while validating the same way with THROW_IF_ABSENT.
            registerNode(CommandNode.builder("open")
                    .description("Open a crate (player only)")
                    .parameter("crate", CrateType.class, CommandTabCompletes.OPEN_COMMAND_CRATES, CrateValidations.THROW_IF_ABSENT)
                    .permission("phoenixcrates.command.open")
                    .onExecute(new OpenCrateCommand()));
        }

        // Registered on every edition; the player is its only argument.
        registerNode(CommandNode.builder("checkKeys")
                .description("Check a player's virtual keys")
                .parameter("player", Player.class, TabCompletes.ONLINE_PLAYERS)
                .permission("phoenixcrates.command.checkkeys")
                .onExecute(new CheckKeysCommand()));

        if (premium) {
            // The global reset nodes take only crate and reward, while the per-player variants
            // below add a player after the reward.
            registerNode(CommandNode.builder("resetGlobalWinLimit")
                    .description("Reset the global win count for a crate reward")
                    .parameter("crate", CrateType.class, CommandTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                    .parameter("reward", CustomReward.class, CommandTabCompletes.REWARDS, RewardValidations.THROW_IF_ABSENT)
                    .permission("phoenixcrates.command.resetglobalwinlimit")
                    .onExecute(new ResetGlobalWinLimitCommand()));

            // resetCooldown has no reward parameter, just crate, player and the "-s" string.
            registerNode(CommandNode.builder("resetCooldown")
                    .description("Reset crate cooldown for a player")
                    .parameter("crate", CrateType.class, CommandTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                    .parameter("player", Player.class)
                    .parameter("-s", String.class, true, "")
                    .permission("phoenixcrates.command.resetcooldown")
                    .onExecute(new ResetCooldownCommand()));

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

            // Here reward is declared as String, so it stays the typed text and passes through
            // neither the CustomReward resolver nor RewardValidations; its completions come from
            // TIME_LIMITED_REWARDS.
            registerNode(CommandNode.builder("restartCooldowns")
                    .description("Restart the time-limited cooldown for a crate reward")
                    .parameter("crate", CrateType.class, CommandTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                    .parameter("reward", String.class, CommandTabCompletes.TIME_LIMITED_REWARDS)
                    .permission("phoenixcrates.command.restartcooldowns")
                    .onExecute(new RestartCooldownsCommand()));
        }

        if (premium) {
            // The summon nodes share the permission phoenixcrates.command.summon and take the
            // world as text followed by three Integer coordinates, for example summonCrate basic
            // world 10 64 -20.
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

            // summonReward places the reward between crate and world, giving crate, reward, world,
            // x, y, z.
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

        // attachCrate and detachCrate are registered on every edition; only attachCrate takes a
        // crate.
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
            // placeCrate adds a facing argument built with NodeParameter.builder and passed
            // through the plural parameters method. It is marked optional with default "SOUTH" and
            // completions from FACING_DIRECTIONS, so placeCrate basic world 10 64 -20 gets facing
            // SOUTH.
            registerNode(CommandNode.builder("placeCrate")
                    .description("Place a crate at a specific world location")
                    .parameter("crate", CrateType.class, CommandTabCompletes.CRATES, CrateValidations.THROW_IF_ABSENT)
                    .parameter("world", String.class, CommandTabCompletes.WORLDS)
                    .parameter("x", Integer.class)
                    .parameter("y", Integer.class)
                    .parameter("z", Integer.class)
                    .parameters(NodeParameter.builder("facing", String.class)
                            .optional()
                            .defaultValue("SOUTH")
                            .onTabComplete(CommandTabCompletes.FACING_DIRECTIONS)
                            .build())
                    .permission("phoenixcrates.command.place")
                    .onExecute(new PlaceCrateCommand()));
        }

        // Assigned last, after every registerNode call has returned, so INSTANCE only ever points
        // at an instance whose registrations have all run. If the constructor throws, for example
        // from newPremiumOnlyExecutable, INSTANCE keeps its earlier value.
        INSTANCE = this;
    }

    // Instantiates a subcommand from the subcommands package by its simple class name via reflection.
    private static CrateCommandExecutable newPremiumOnlyExecutable(String simpleClassName) {
        try {
            // The simple name is appended to the subcommands package, so "EditCrateCommand"
            // becomes com.norsavo.phoenixcrates.commands.subcommands.EditCrateCommand; the class
            // must sit in exactly that package.
            Class<?> clazz = Class.forName("com.norsavo.phoenixcrates.commands.subcommands." + simpleClassName);
            // Requires a no-argument constructor. The cast is checked only at run time, so a class
            // that does not implement CrateCommandExecutable fails with ClassCastException, which
            // the catch below does not cover.
            return (CrateCommandExecutable) clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // Any reflective failure is rethrown unchecked with the class name and the cause: an
            // absent class, a missing or inaccessible constructor, or an exception thrown inside
            // the constructor. This aborts the CratesCommand constructor.
            throw new IllegalStateException("Could not instantiate " + simpleClassName, e);
        }
    }

}
