/*
 * A four-row chest menu builds a colored skull opening phase from a color and a skull texture id,
 * and returns it through the onCreate and onCancel callbacks. open(Player) seeds a holder from the
 * initial data, and setup draws cancel and create rows, a color button and a texture button from
 * that holder. The color button goes through a selection menu, and the texture button takes chat
 * input, either a texture URL or id on left click or a player username on right click. Each path
 * writes into the same holder and reopens the menu with it. ignoreNextInventoryClose is set before
 * every switch so that the switch does not reach onCancel as a close.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.animations.opening.data;

import com.google.common.collect.Lists;
import com.norsavo.legacy.menus.SelectOptionMenu;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.CustomInventory;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.mojang.MojangTexture;
import com.norsavo.phoenixcrates.lib.common.utils.objects.TextReader;
import com.norsavo.phoenixcrates.lib.common.utils.utility.ColorUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.lib.common.utils.version.ServerVersion;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.ColoredSkullOpeningPhaseData;

import java.awt.Color;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import lombok.Getter;
import lombok.Setter;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;

@Deprecated
public class ColoredSkullPhaseDataBuilderMenu extends CustomInventory {
    private final CrateType crateType;
    private final ColoredSkullOpeningPhaseData initialData;
    private final Consumer<Player> onCancel;
    private final Consumer<ColoredSkullOpeningPhaseData> onCreate;
    /**
     * This is consumed by the next onMenuClose call, which then returns without calling onCancel;
     * it is set before opening the selector and before closing for chat input.
     */
    private boolean ignoreNextInventoryClose;

    public ColoredSkullPhaseDataBuilderMenu(PhoenixCrates plugin, CrateType crateType, ColoredSkullOpeningPhaseData initialData, Consumer<Player> onCancel, Consumer<ColoredSkullOpeningPhaseData> onCreate) {
        super(plugin, Translations.t("editor.titles.crate.opening-animation", "%crate%", StringUtil.humanize(crateType.getIdentifier()))[0], 4);
        this.crateType = crateType;
        this.initialData = initialData;
        this.onCancel = onCancel;
        this.onCreate = onCreate;
    }

    @Override
    public void setup(Player player, Inventory inventory) {
        // open(Player) and every reopen below pass an EditorColoredSkullOpeningPhaseHolder, so
        // this cast depends on the menu only being opened through them.
        EditorColoredSkullOpeningPhaseHolder holder = (EditorColoredSkullOpeningPhaseHolder) inventory.getHolder();

        for(int i = 1; i <= 4; ++i) {
            this.setItem(i, 4, ItemBuilder.of(XMaterial.RED_STAINED_GLASS_PANE).setDisplayName("§cCancel"), (__) -> {
                player.closeInventory();
                this.onCancel.accept(player);
            });
        }

        this.setItem(5, 4, ItemBuilder.of(XMaterial.BLACK_STAINED_GLASS_PANE).setDisplayName("§r"));

        for(int i = 6; i <= 9; ++i) {
            this.setItem(i, 4, ItemBuilder.of(XMaterial.LIME_STAINED_GLASS_PANE).setDisplayName("§aCreate"), (__) -> {
                player.closeInventory();
                // Both the current color and the current texture id come from the holder, so edits
                // from the selector and from chat input are included.
                this.onCreate.accept(new ColoredSkullOpeningPhaseData(holder.getColor(), holder.getTextureSkull()));
            });
        }

        this.setItem(4, 2, ItemBuilder.of(XMaterial.WHITE_DYE).setDisplayName("§aColor").setLore(
                "§7By clicking here you will be able", "§7to change the color of this phase", "",
               "§fColor: "+this.applyHexColor(holder.color, "§7")+ColorUtil.getColorDisplayName(holder.color)+" §7("+ColorUtil.getHexColor(holder.color)+")", "",
                "§6Left-Click: §eEdit color."
        ), __ -> {
            List<SelectOptionMenu.OptionItem<Color>> options = Lists.newArrayList();

            for(Color color : ColorUtil.getColors()) {
                options.add(new SelectOptionMenu.OptionItem<>(color, XMaterial.BOOK,
                        Translations.t("editor.edit-standby-effect.color-select.title", "%name%", this.applyHexColor(color, "")+ColorUtil.getColorDisplayName(color))[0],
                        Translations.t("editor.edit-standby-effect.color-select.description")));
            }

            // Storing the pick in the same holder keeps any texture already entered, because the
            // texture lives in that holder too.
            SelectOptionMenu<Color> optionSelector = new SelectOptionMenu<>(plugin, this.getTitle(), options, (object) -> {
                holder.setColor(object);
                this.open(player, holder);
            });
            optionSelector.setBackConsumer(event -> this.open(player, holder));
            this.ignoreNextInventoryClose = true;
            optionSelector.open(player);
        });

        String displayTextureUrl = holder.textureSkull;
        // Long values are cut to the first 57 characters plus "..." to fit the lore; for example,
        // a 64-character id is shown as 57 characters followed by the dots, 60 in total.
        if(displayTextureUrl.length() > 60) {
            displayTextureUrl = displayTextureUrl.substring(0, 57)+"...";
        }

        this.setItem(6, 2, ItemBuilder.of(XMaterial.PAPER).setDisplayName("§aTexture Url").setLore(
               Translations.r(Lists.newArrayList(
                       "&7By clicking here you will be able", "&7to change the texture of this npc", "&7from a &ftextures.minecraft.net &7url.", "",
                       "&fCurrent Texture:","&7%texture_url%", "",
                       "&a&lTIP: &7You can use &fminecraft-heads.com","       &7to find your favorite texture url.", "",
                       "&6Left-Click: &eEdit with texture url.","&6Right-Click: &eEdit with player username."
               ), "%texture_url%", displayTextureUrl)
        ), (event) -> {
            // The flag is set before closeInventory, since the close made to free the chat for
            // input must not be reported as a cancel.
            this.ignoreNextInventoryClose = true;
            Translations.send(player, Translations.t("editor.messages.write-in-chat"));
            Translations.send(player, "§aIf you are using texture url id make sure to put only the id.");
            Translations.send(player, "§aExample: §e28dc3c84491c4ff103de6ea01880e2d83432cd4878b84d6b43253cc51fd978e7");
            player.closeInventory();
            if(event.isLeftClick()) {
                TextReader.askForInput(player, (input) -> {
                    // A null input leaves the texture unchanged, and input made only of spaces is
                    // rejected with an error message; in both cases the menu is reopened.
                    if(input != null) {
                        if (input.replace(" ", "").isEmpty()) {
                            Translations.send(player, Translations.t("editor.errors.invalid-input"));
                        } else {
                            // Only the text after the last "/" is kept, so a full textures URL and
                            // a bare id both reduce to the id, and input with no slash is kept
                            // whole.
                            String[] split = input.split("/");
                            holder.textureSkull = split[split.length-1];
                        }
                    }
                    this.open(player, holder);
                });
            } else if(event.isRightClick()) {
                TextReader.askForInput(player, (input) -> {
                    if(input != null) {
                        if (input.replace(" ", "").isEmpty()) {
                            Translations.send(player, Translations.t("editor.errors.invalid-input"));
                        } else {
                            // The lookup runs on a pool thread, so the main thread is not blocked;
                            // the "Requesting Texture" title uses Integer.MAX_VALUE stay time so
                            // it remains until the short blank title below replaces it.
                            Executors.newCachedThreadPool().execute(() -> {
                                Utilities.getNMSFactory().sendTitlePacket(Arrays.asList(player), "§a", "§aRequesting Texture...", 0, Integer.MAX_VALUE, 0);

                                try {
                                    // The lookup waits at most 5 seconds; a timeout or any other
                                    // failure falls through to Translations.error.
                                    Optional<MojangTexture> optional = MojangTexture.fetchTextureFromUsername(input).get(5L, TimeUnit.SECONDS);
                                    if (optional.isPresent()) {
                                        MojangTexture texture = optional.get();
                                        String textureUrl = texture.extractTextureUrl();
                                        String[] split = textureUrl.split("/");
                                        holder.textureSkull = split[split.length-1];
                                    } else {
                                        // A missing username is thrown as IllegalStateException so
                                        // the next catch sends its translated text as a plain
                                        // message rather than an error report.
                                        throw new IllegalStateException(Translations.t("editor.username-not-found", "%username%", input)[0]);
                                    }
                                } catch (IllegalStateException e) {
                                    Translations.send(player, e.getMessage());
                                } catch (Exception e) {
                                    Translations.error(player, e);
                                }

                                // This blank title runs after both success and failure, and its
                                // 10-tick stay replaces the persistent requesting title.
                                Utilities.getNMSFactory().sendTitlePacket(Arrays.asList(player), "§a", "§a", 0, 10, 0);
                            });
                        }
                    }
                    // The reopen does not wait for the lookup; a texture found later is written
                    // into the holder and shows the next time setup redraws the menu.
                    this.open(player, holder);
                });
            }
        });
    }

    /**
     * This returns the translated hex color code on 1.16_R1 and later, and the fallback string on
     * older servers.
     */
    private String applyHexColor(Color color, String defaultColor) {
        return ServerVersion.isGreaterEqualThan(ServerVersion.v1_16_R1) ? Utilities.getNMSFactory().translateColorCodes("&"+ColorUtil.getHexColor(color)) : defaultColor;
    }

    @Override
    public void open(Player player) {
        // A fresh holder is made from initialData on each call, dropping color and texture edits
        // from any earlier session.
        this.open(player, new EditorColoredSkullOpeningPhaseHolder(this, this.initialData));
    }

    @Override
    @EventHandler
    public void onMenuClose(InventoryCloseEvent event) {
        if(this.ignoreNextInventoryClose) {
            this.ignoreNextInventoryClose = false;
            return;
        }
        Player player = (Player)event.getPlayer();
        this.onCancel.accept(player);
    }

    private boolean isMalformedUrl(String input) {
        try {
            new URL(input);
            return false;
        } catch (MalformedURLException e) {
            return true;
        }
    }

    /**
     * EditorColoredSkullOpeningPhaseHolder class represents a menu wrapper that contains a color and a texture url.
     *
     */
    @Getter
    @Setter
    public static class EditorColoredSkullOpeningPhaseHolder extends CustomInventory.PaginationWrapper {
        private Color color = Color.WHITE;
        /**
         * This is the texture id used when no initial data is given.
         */
        private String textureSkull = "f98bc63f05f6378bf29ef10e3d82acb3ceb73a720bf80f30bc576d0ad8c40cfb";

        /**
         * With null data the holder keeps white and the default texture id; otherwise both are
         * taken from the data.
         */
        public EditorColoredSkullOpeningPhaseHolder(CustomInventory sustainer, ColoredSkullOpeningPhaseData data) {
            super(sustainer);

            if(data != null) {
                this.color = data.getColor();
                this.textureSkull = data.getTextureSkull();
            }
        }

    }
}
