/*
 * Supplies the argument suggestion lists for plugin commands as shared static lambdas, each taking
 * a NodeInvocationContext and returning strings. Most of them query live state on every call
 * (registered keys and crate types, online players, loaded worlds, menu configurations,
 * languages), so suggestions follow the current registries and are never cached. Several put the
 * "*" wildcard first. The two reward completions read the "crate" parameter already resolved in
 * the context, so they only help when the crate argument comes earlier in the command.
 */
package com.norsavo.phoenixcrates.commands.tabcompletes;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.sdk.plugin.commands.components.TabCompletion;
import com.norsavo.phoenixcrates.commands.subcommands.SetLanguageCommand;
import com.norsavo.phoenixcrates.internal.language.Language;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;
import com.norsavo.phoenixcrates.menus.MenuFactory;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;

public class CommandTabCompletes {
     public static final TabCompletion<NodeInvocationContext> KEYS = context -> Crates.getKeysManager()
             .getRegisteredKeys().stream()
             .map(Key::getIdentifier)
             .collect(Collectors.toList());

     /**
      * Lists every registered crate type whether enabled or not; ENABLED_CRATES below is the
      * filtered variant.
      */
     public static final TabCompletion<NodeInvocationContext> CRATES = context -> Crates.getCratesManager()
             .getRegisteredTypes().stream()
             .map(CrateType::getIdentifier)
             .collect(Collectors.toList());

     /**
      * Builds on CRATES, with the wildcard first: crates "a" and "b" give ["*", "a", "b"].
      */
     public static final TabCompletion<NodeInvocationContext> CRATES_OR_ALL = context -> {
          List<String> identifiers = new ArrayList<>();
          identifiers.add("*");
          identifiers.addAll(CRATES.tabComplete(context));
          return identifiers;
     };

     /**
      * The wildcard comes first, then the name of each player online at the time of the call.
      */
     public static final TabCompletion<NodeInvocationContext> PLAYERS_OR_EVERYONE = context -> {
          List<String> names = new ArrayList<>();
          names.add("*");
          Bukkit.getOnlinePlayers().forEach(player -> names.add(player.getName()));
          return names;
     };

     public static final TabCompletion<NodeInvocationContext> ENABLED_CRATES = context -> Crates.getCratesManager()
             .getRegisteredTypes().stream()
             .filter(CrateType::isEnabled)
             .map(CrateType::getIdentifier)
             .collect(Collectors.toList());

     /**
      * A crate appears only if both filters pass: it is enabled and it allows opening by command.
      */
     public static final TabCompletion<NodeInvocationContext> OPEN_COMMAND_CRATES = context -> Crates.getCratesManager()
             .getRegisteredTypes().stream()
             .filter(CrateType::isEnabled)
             .filter(CrateType::isAllowOpenCommand)
             .map(CrateType::getIdentifier)
             .collect(Collectors.toList());

     /**
      * Suggests from the crate's available rewards, whereas TIME_LIMITED_REWARDS below draws from
      * its registered rewards.
      */
     public static final TabCompletion<NodeInvocationContext> REWARDS = context -> {
          CrateType crate = context.getComputedParameter("crate", CrateType.class);
          // With no crate resolved under "crate", the result is null, not an empty list.
          if (crate == null) return null;
          return crate.getAvailableRewards().stream().map(CustomReward::getIdentifier).collect(Collectors.toList());
     };

     public static final TabCompletion<NodeInvocationContext> TIME_LIMITED_REWARDS = context -> {
          CrateType crate = context.getComputedParameter("crate", CrateType.class);
          if (crate == null) return null;
          List<String> identifiers = new ArrayList<>();

          identifiers.add("*");

          // Only rewards with a cooldown above zero are offered; zero or negative cooldowns are
          // skipped, leaving just "*" if none qualify.
          crate.getRegisteredRewards().stream()
                  .filter(reward -> reward.getTimeLimitedCooldown() > 0)
                  .map(CustomReward::getIdentifier)
                  .forEach(identifiers::add);

          return identifiers;
     };

     public static final TabCompletion<NodeInvocationContext> RANDOM_IDENTIFIER = context -> {
          // Math.random() is in [0, 1), so the sum is in [1000, 10000) and the cast truncates it
          // to a four-digit number from 1000 to 9999; 0.5 gives "crate_5500". Each call produces a
          // fresh value, not one checked against existing identifiers.
          String randomIdentifier = "crate_" + (int) (Math.random() * 9000 + 1000);
          return Collections.singletonList(randomIdentifier);
     };

     public static final TabCompletion<NodeInvocationContext> WORLDS = context -> Bukkit.getWorlds().stream()
             .map(w -> w.getName())
             .collect(Collectors.toList());

     public static final TabCompletion<NodeInvocationContext> VIRTUAL_KEYS = context -> Crates.getKeysManager()
             .getRegisteredKeys().stream()
             .filter(Key::isVirtual)
             .map(Key::getIdentifier)
             .collect(Collectors.toList());

     /**
      * Fixed suggestions that ignore the context.
      */
     public static final TabCompletion<NodeInvocationContext> FACING_DIRECTIONS = context -> Arrays.asList("SOUTH", "NORTH", "EAST", "WEST");

     public static final TabCompletion<NodeInvocationContext> PLACEMENT_MODES = context -> Arrays.asList("permanent", "temporary");

     /**
      * The key set is copied into a new list, so the returned list does not write through to the
      * menu configuration map.
      */
     public static final TabCompletion<NodeInvocationContext> MENUS = context -> new ArrayList<>(MenuFactory.getInstance().getConfigurations().keySet());

     /**
      * Each Language constant is kept only if SetLanguageCommand.Languages::isAvailable accepts
      * it, and is offered under its lower-cased enum name.
      */
     public static final TabCompletion<NodeInvocationContext> LANGUAGES = context -> Arrays.stream(Language.values())
             .filter(SetLanguageCommand.Languages::isAvailable)
             .map(language -> language.name().toLowerCase())
             .collect(Collectors.toList());
}
