package com.norsavo.phoenixcrates.editor;

import com.norsavo.phoenixcrates.editor.layouts.crate.rewards.EditorCrateAddMultipleRewardsLayout;
import com.norsavo.phoenixcrates.limbo.PremiumEditorKeys;
import com.norsavo.phoenixcrates.registries.EditorRegistry;

/**
 * The editor pages only Premium has, put into the editor registry at start (PhoenixCrates calls
 * {@link #registerEditors()} by name on Premium). A page whose key has no entry shows nothing.
 */
public final class PremiumEditorBootstrap {

    private PremiumEditorBootstrap() {
    }

    public static void registerEditors() {
        EditorRegistry.register(PremiumEditorKeys.ADD_MULTIPLE_REWARDS, EditorCrateAddMultipleRewardsLayout::new);
    }
}
