/*
 * Supplies BaseItem with a plain stack of one fixed material, which build and getType then
 * customise or read; BaseItem's vanilla and from(XMaterial) factories create these.
 */
package com.norsavo.phoenixcrates.limbo.item;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.Adaptable;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.limbo.item.adapter.BaseItemAdapter;
import com.norsavo.phoenixcrates.sdk.platforms.server.rich.RItemStack;

import lombok.AllArgsConstructor;

import org.jetbrains.annotations.NotNull;

@AllArgsConstructor
@Adaptable(adapter = BaseItemAdapter.class)
public class VanillaItem extends BaseItem {
    private final XMaterial material;

    @Override
    public RItemStack createDefault() {
        return RItemStack.of(material);
    }

    @Override
    public @NotNull BaseItem clone() {
        // The copy receives only the material, so custom properties such as name, lore or enchants
        // set on this item do not carry over.
        return new VanillaItem(this.material);
    }

    @Override
    public String getNamespace() {
        return "vanilla";
    }
}
