// Stand-in for the VotingPlugin API: the entry other plug-ins reach the users through.
package com.bencodez.votingplugin;

import com.bencodez.votingplugin.user.UserManager;

import standin.plugins.Ledger;

public class VotingPluginHooks {

    static VotingPluginHooks instance;
    private final UserManager userManager;

    VotingPluginHooks(Ledger ledger) {
        this.userManager = new UserManager(ledger, VotingPluginMain.CURRENCY);
    }

    public static VotingPluginHooks getInstance() {
        return instance;
    }

    public UserManager getUserManager() {
        return userManager;
    }
}
