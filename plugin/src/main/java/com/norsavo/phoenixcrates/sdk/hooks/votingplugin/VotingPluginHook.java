package com.norsavo.phoenixcrates.sdk.hooks.votingplugin;

import com.bencodez.votingplugin.VotingPluginHooks;
import com.bencodez.votingplugin.user.VotingPluginUser;
import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.ServerHook;

import org.apache.commons.lang.Validate;
import org.bukkit.entity.Player;

/**
 * The players' vote points through the VotingPlugin API. It holds no state; the API is looked up
 * on every call.
 */
public class VotingPluginHook extends ServerHook {

    protected VotingPluginHook() {
    }

    @Override
    public void init() {
    }

    @Override
    public void load() {
    }

    @Override
    public void unload() {
    }

    @Override
    public void reload() {
        unload();
        load();
    }

    private VotingPluginUser getUser(Player player) {
        VotingPluginHooks hooks = VotingPluginHooks.getInstance();
        Validate.isTrue(hooks != null, "VotingPlugin not found or initialized.");
        return hooks.getUserManager().getVotingPluginUser(player);
    }

    /**
     * The check is inclusive: 10 points with an amount of 10 gives true.
     */
    public boolean has(Player player, int amount) {
        return getUser(player).getPoints() >= amount;
    }

    public void addPoints(Player player, int amount) {
        getUser(player).addPoints(amount);
    }

    public void removePoints(Player player, int amount) {
        getUser(player).removePoints(amount);
    }

    public String format(int amount) {
        return amount + " Vote Points";
    }
}
