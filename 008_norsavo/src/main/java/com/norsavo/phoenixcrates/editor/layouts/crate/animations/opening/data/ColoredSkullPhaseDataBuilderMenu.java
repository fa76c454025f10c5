/*
 * Builds a four-row chest menu where an editor picks a color and a skull texture for a
 * colored-skull opening phase, then passes the result to a create or cancel callback. open(player)
 * wraps the starting data in a holder that becomes the inventory's holder, and setup both reads
 * and changes that holder. Edits reopen the menu with the same holder, so changes carry over
 * between redraws. Color edits go through a selection submenu, and texture edits go through a
 * Bedrock form or chat input, with username lookups run on an async service. A flag set before
 * leaving for a submenu or prompt makes the next close event skip the cancel callback.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.animations.opening.data;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.bedrock.BedrockForms;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.CustomInventory;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.mojang.MojangTexture;
import com.norsavo.phoenixcrates.lib.common.utils.objects.TextReader;
import com.norsavo.phoenixcrates.lib.common.utils.utility.ColorUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.limbo.menus.SelectOptionMenu;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.ColoredSkullOpeningPhaseData;
import com.norsavo.phoenixcrates.sdk.compat.Materials;

import java.awt.Color;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Material;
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
     * Set just before this menu is closed to hand the player to a submenu, form or chat prompt, so
     * onMenuClose treats that close as navigation rather than cancellation; the first close that
     * sees it clears it.
     */
    private boolean ignoreNextInventoryClose;

    public ColoredSkullPhaseDataBuilderMenu(PhoenixCrates plugin, CrateType crateType,
                                            ColoredSkullOpeningPhaseData initialData,
                                            Consumer<Player> onCancel,
                                            Consumer<ColoredSkullOpeningPhaseData> onCreate) {
        // The title is the translated crate title with the crate identifier humanized, and only
        // the first translated line is used.
        super(plugin, Translations.t("editor.titles.crate.opening-animation", "%crate%", StringUtil.humanize(crateType.getIdentifier()))[0], 4);
        this.crateType = crateType;
        this.initialData = initialData;
        this.onCancel = onCancel;
        this.onCreate = onCreate;
    }

    @Override
    public void setup(Player player, Inventory inventory) {
        // This is the holder passed to open(player, holder), so every click handler below captures
        // and edits the same state object.
        EditorColoredSkullOpeningPhaseHolder holder = (EditorColoredSkullOpeningPhaseHolder) inventory.getHolder();

        for (int i = 1; i <= 4; i++)
            setItem(i, 4, ItemBuilder.of(Material.RED_STAINED_GLASS_PANE).setDisplayName("§cCancel"), __ -> {
                player.closeInventory();
                onCancel.accept(player);
            });

        setItem(5, 4, ItemBuilder.of(Material.BLACK_STAINED_GLASS_PANE).setDisplayName("§r"));

        for (int i = 6; i <= 9; i++)
            setItem(i, 4, ItemBuilder.of(Material.LIME_STAINED_GLASS_PANE).setDisplayName("§aCreate"), __ ->  {
                player.closeInventory();
                // The phase data is built from the holder at click time, so it includes every
                // color and texture change made since the menu was opened.
                onCreate.accept(new ColoredSkullOpeningPhaseData(holder.getColor(), holder.getTextureSkull()));
            });

        setItem(4, 2, ItemBuilder.of(Materials.orElse("WHITE_DYE", Material.BONE_MEAL))
                .setDisplayName("§aColor")
                .setLore("§7By clicking here you will be able", "§7to change the color of this phase", "",
                        "§fColor: " + applyHexColor(holder.color) + ColorUtil.getColorDisplayName(holder.color) + " §7(" + ColorUtil.getHexColor(holder.color) + ")",
                        "", "§6Left-Click: §eEdit color."), __ -> {
            // One book option per color from ColorUtil.getColors(), with each label tinted in its
            // own color.
            List<SelectOptionMenu.OptionItem<Color>> options = Lists.newArrayList();
            for (Color color : ColorUtil.getColors())
                options.add(new SelectOptionMenu.OptionItem<>(color, Material.BOOK, Translations.t("editor.edit-standby-effect.color-select.title", "%name%", applyHexColor(color) + ColorUtil.getColorDisplayName(color))[0], Translations.t("editor.edit-standby-effect.color-select.description")));

            // Picking an option stores the color in the holder and reopens this menu with it;
            // going back reopens the menu unchanged.
            SelectOptionMenu<Color> optionSelector = new SelectOptionMenu<>(
                    plugin,
                    getTitle(),
                    options,
                    object -> {
                        holder.setColor(object);
                        open(player, holder);
                    }
            );
            optionSelector.setBackConsumer(event -> open(player, holder));
            // Must be set before optionSelector.open, because opening the selector closes this
            // menu and that close must not fire onCancel.
            ignoreNextInventoryClose = true;
            optionSelector.open(player);
        });

        // Long ids are shortened for the lore: a 64-character id becomes its first 57 characters
        // plus "...", 60 in total, and ids of 60 characters or fewer are shown whole.
        String displayTextureUrl = holder.textureSkull;
        if (displayTextureUrl.length() > 60)
            displayTextureUrl = displayTextureUrl.substring(0, 57) + "...";

        setItem(6, 2, ItemBuilder.of(Material.PAPER)
                .setDisplayName("§aTexture Url")
                .setLore(Translations.r(Lists.newArrayList("&7By clicking here you will be able",
                        "&7to change the texture of this npc",
                        "&7from a &ftextures.minecraft.net &7url.",
                        "", "&fCurrent Texture:", "&7%texture_url%", "",
                        "&a&lTIP: &7You can use &fminecraft-heads.com", "       &7to find your favorite texture url.",
                        "", "&6Left-Click: &eEdit with texture url.", "&6Right-Click: &eEdit with player username."),
                        "%texture_url%", displayTextureUrl)), event -> {
            // Set first because both the Bedrock form and the chat prompt take the player out of
            // this inventory; a click that is neither left nor right also closes it below without
            // starting a prompt.
            ignoreNextInventoryClose = true;
            // Handles a texture from either input path. Null input just reopens the menu, and
            // blank input sends an error first. Otherwise only the text after the last slash is
            // kept, so a full texture URL and a bare id both end up as the id; for example "a/b/c"
            // stores "c".
            Consumer<String> byTexture = input -> {
                if (input != null) {
                    if (input.replace(" ", "").isEmpty())
                        Translations.send(player, Translations.t("editor.errors.invalid-input"));
                    else {
                        String[] split = input.split("/");
                        holder.textureSkull = split[split.length - 1];
                    }
                }

                open(player, holder);
            };

            // When askValue returns true, a Bedrock form has taken over and will call the handler
            // itself, so the chat flow below is skipped.
            if (event.isLeftClick() && BedrockForms.askValue(player, "bedrock.input.skull-texture", holder.textureSkull, byTexture))
                return;

            if (event.isRightClick() && BedrockForms.askValue(player, "bedrock.input.skull-player", "", input -> askedUsername(player, holder, input)))
                return;

            // Chat fallback: the instructions are sent, the inventory is closed, and TextReader
            // delivers the player's next message to the handler that matches the click.
            Translations.send(player, Translations.t("editor.messages.write-in-chat"));
            Translations.send(player, "§aIf you are using texture url id make sure to put only the id.");
            Translations.send(player, "§aExample: §e28dc3c84491c4ff103de6ea01880e2d83432cd4878b84d6b43253cc51fd978e7");
            player.closeInventory();
            if (event.isLeftClick()) {
                TextReader.askForInput(player, byTexture);
            } else if (event.isRightClick()) {
                TextReader.askForInput(player, input -> askedUsername(player, holder, input));
            }
        });
    }

    /**
     * Handles a username from the form or chat. The menu is reopened at the end right away, while
     * a non-blank name is resolved on the async service. The holder's texture is therefore written
     * after the reopen and appears on a later redraw.
     */
    private void askedUsername(Player player, EditorColoredSkullOpeningPhaseHolder holder, String input) {
        if (input != null) {
            if (input.replace(" ", "").isEmpty())
                Translations.send(player, Translations.t("editor.errors.invalid-input"));
            else {
                Utilities.getAsyncService().execute(() -> {
                    // The Integer.MAX_VALUE stay time keeps the waiting title on screen until the
                    // short title sent after the lookup replaces it.
                    Utilities.getNMSFactory().sendTitlePacket(Arrays.asList(player),
                            "§a", "§aRequesting Texture...", 0, Integer.MAX_VALUE, 0);
                    try {
                        // Waits at most 5 seconds for the Mojang lookup; a timeout surfaces as a
                        // general exception and reaches Translations.error.
                        Optional<MojangTexture> optional = MojangTexture.fetchTextureFromUsername(input).get(5, TimeUnit.SECONDS);
                        // A missing profile becomes an IllegalStateException carrying the
                        // translated not-found text, so the first catch sends it as a plain
                        // message instead of an error report.
                        if (!optional.isPresent())
                            throw new IllegalStateException(Translations.t("editor.username-not-found", "%username%", input)[0]);

                        MojangTexture texture = optional.get();
                        String textureUrl = texture.extractTextureUrl();
                        String[] split = textureUrl.split("/");
                        // As with typed input, only the part after the last slash of the resolved
                        // texture URL is stored.
                        holder.textureSkull = split[split.length - 1];
                    } catch (IllegalStateException e) {
                        Translations.send(player, e.getMessage());
                    } catch (Exception e) {
                        Translations.error(player, e);
                    }
                    Utilities.getNMSFactory().sendTitlePacket(Arrays.asList(player), "§a", "§a", 0, 10, 0);
                });
            }
        }

        open(player, holder);
    }

    /**
     * Builds a color code by prefixing the hex form with & and translating it, used to tint color
     * names in the lore.
     */
    private String applyHexColor(Color color) {
        return Utilities.getNMSFactory().translateColorCodes("&" + ColorUtil.getHexColor(color));
    }

    @Override
    public void open(Player player) {
        // Each plain open starts a fresh holder seeded from initialData, which discards edits from
        // earlier sessions; reopens inside the menu pass the existing holder instead.
        open(player, new EditorColoredSkullOpeningPhaseHolder(this, initialData));
    }

    @Override
    @EventHandler
    public void onMenuClose(InventoryCloseEvent event) {
        // A close caused by moving to a submenu or prompt uses up the flag and keeps the session;
        // any other close reports cancellation.
        if (ignoreNextInventoryClose) {
            ignoreNextInventoryClose = false;
            return;
        }
        Player player = (Player) event.getPlayer();
        onCancel.accept(player);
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
     * Edit state for one session, attached as the inventory holder. It defaults to white with a
     * fixed texture id and takes both values from data when data is not null.
     */
    @Getter
    @Setter
    public static class EditorColoredSkullOpeningPhaseHolder extends PaginationWrapper {
        private Color color = Color.WHITE;
        private String textureSkull = "f98bc63f05f6378bf29ef10e3d82acb3ceb73a720bf80f30bc576d0ad8c40cfb";

        public EditorColoredSkullOpeningPhaseHolder(CustomInventory sustainer, ColoredSkullOpeningPhaseData data) {
            super(sustainer);
            if (data != null) {
                color = data.getColor();
                textureSkull = data.getTextureSkull();
            }
        }
    }
}
