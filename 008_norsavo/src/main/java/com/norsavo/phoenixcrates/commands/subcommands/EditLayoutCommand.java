/*
 * Opens the layout editor on a configured menu chosen by name, and only for a player issuer. The
 * requested name is matched against the menu configuration keys, ignoring case, and the editor
 * opens with the key as stored rather than as typed. A name that matches nothing sends a message
 * listing every known menu.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.commands.validations.CrateValidations;
import com.norsavo.phoenixcrates.editor.layouts.menus.CrateMenuLayoutTarget;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.editor.LayoutEditorContext;
import com.norsavo.phoenixcrates.menus.MenuFactory;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import java.util.Set;

import org.bukkit.entity.Player;

public class EditLayoutCommand extends CrateCommandExecutable {
    @Override
    public void onExecute(NodeInvocationContext context) {
        CrateValidations.requirePlayerSender(context);
        Player player = (Player) context.getIssuer().raw();
        LayoutEditorContext editor = MenuFactory.getInstance().getPlugin().getLayoutEditor();
        String requested = context.getComputedParameter("menu", String.class);
        Set<String> menus = MenuFactory.getInstance().getConfigurations().keySet();
        // A linear scan rather than a map lookup, so that "Main" and "main" both resolve to the
        // stored key; the first match wins and returns.
        for (String menu : menus) {
            if (menu.equalsIgnoreCase(requested)) {
                editor.open(player, new CrateMenuLayoutTarget(menu), null);
                return;
            }
        }
        editor.message(player, "layout-editor.unknown-menu", "%menu%", requested, "%menus%", String.join(", ", menus));
    }
}
