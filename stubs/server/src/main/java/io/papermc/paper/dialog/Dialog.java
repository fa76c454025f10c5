// Stand-in for the Paper API: a dialog screen (base plus type), built through Dialog.create.
package io.papermc.paper.dialog;

import io.papermc.paper.registry.RegistryBuilderFactory;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.DialogRegistryEntry;
import io.papermc.paper.registry.data.dialog.type.DialogType;
import net.kyori.adventure.dialog.DialogLike;

import java.util.function.Consumer;

public interface Dialog extends DialogLike {
    DialogBase base();

    DialogType type();

    static Dialog create(Consumer<RegistryBuilderFactory<Dialog, ? extends DialogRegistryEntry.Builder>> value) {
        DialogRegistryEntry.Builder builder = new DialogRegistryEntry.Builder();
        value.accept(() -> builder);
        DialogBase base = builder.base();
        DialogType type = builder.type();
        return new Dialog() {
            @Override
            public DialogBase base() {
                return base;
            }

            @Override
            public DialogType type() {
                return type;
            }
        };
    }
}
