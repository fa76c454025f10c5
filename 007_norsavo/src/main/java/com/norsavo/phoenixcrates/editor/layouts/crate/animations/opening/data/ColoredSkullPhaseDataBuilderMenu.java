/*
 * Runs a chest menu that edits a colored skull phase for a crate's opening animation, holding a
 * color and a skull texture id. Both values are kept in an EditorColoredSkullOpeningPhaseHolder
 * that is seeded from the initial data, or from defaults when that data is null. The menu is
 * reopened with that same holder after each edit. The color is chosen through a SelectOptionMenu.
 * The texture is read from chat, either as a texture URL or id, or as a player username that is
 * resolved through MojangTexture on a worker thread. Clicking Create passes the holder's values to
 * onCreate as a ColoredSkullOpeningPhaseData, while Cancel or an unexpected close runs onCancel.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.animations.opening.data;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.CustomInventory;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.mojang.MojangTexture;
import com.norsavo.phoenixcrates.lib.common.utils.utility.ColorUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.limbo.menus.SelectOptionMenu;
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

import static com.norsavo.phoenixcrates.internal.Translations.error;
import static com.norsavo.phoenixcrates.internal.Translations.r;
import static com.norsavo.phoenixcrates.internal.Translations.send;
import static com.norsavo.phoenixcrates.internal.Translations.t;
import static com.norsavo.phoenixcrates.lib.common.utils.objects.TextReader.askForInput;

@Deprecated
public class ColoredSkullPhaseDataBuilderMenu extends CustomInventory {
    private final CrateType crateType;
    private final ColoredSkullOpeningPhaseData initialData;
    /**
     * onCancel runs from the Cancel panes and from any close that ignoreNextInventoryClose has not
     * flagged. onCreate receives the built data.
     */
    private final Consumer<Player> onCancel;
    private final Consumer<ColoredSkullOpeningPhaseData> onCreate;

    /**
     * One-shot flag that onMenuClose reads and clears. It is set before leaving for the color
     * selector or for chat input, so that those closes do not count as a cancel.
     */
    private boolean ignoreNextInventoryClose;

    public ColoredSkullPhaseDataBuilderMenu(PhoenixCrates plugin, CrateType crateType, ColoredSkullOpeningPhaseData initialData, Consumer<Player> onCancel, Consumer<ColoredSkullOpeningPhaseData> onCreate) {
        super(plugin, t("editor.titles.crate.opening-animation", "%crate%", StringUtil.humanize(crateType.getIdentifier()))[0], 4);
        this.crateType = crateType;
        this.initialData = initialData;
        this.onCancel = onCancel;
        this.onCreate = onCreate;
    }

    @Override
    public void setup(Player player, Inventory inventory) {
        // The cast holds because every open passes an EditorColoredSkullOpeningPhaseHolder, either
        // a fresh one from open(player) or the one reused after an edit.
        EditorColoredSkullOpeningPhaseHolder holder = (EditorColoredSkullOpeningPhaseHolder) inventory.getHolder();

        // Row 4 has Cancel in columns 1–4, a blank divider in column 5 and Create in columns 6–9.
        for(int i = 1; i <= 4; i++) {
            setItem(i, 4, ItemBuilder.of(XMaterial.RED_STAINED_GLASS_PANE).setDisplayName("§cCancel"), __ -> {
                player.closeInventory();
                onCancel.accept(player);
            });
        }
        setItem(5, 4, ItemBuilder.of(XMaterial.BLACK_STAINED_GLASS_PANE).setDisplayName("§r"));
        for(int i = 6; i <= 9; i++) {
            setItem(i, 4, ItemBuilder.of(XMaterial.LIME_STAINED_GLASS_PANE).setDisplayName("§aCreate"), __ -> {
                player.closeInventory();
                // Uses the holder's current color and texture id, which include any edits made
                // since the menu opened.
                onCreate.accept(new ColoredSkullOpeningPhaseData(holder.getColor(), holder.getTextureSkull()));
            });
        }

        setItem(4, 2, ItemBuilder.of(XMaterial.WHITE_DYE.or(XMaterial.BONE_MEAL)).setDisplayName("§aColor")
                .setLore(
                        "§7By clicking here you will be able",
                        "§7to change the color of this phase",
                        "",
                        "§fColor: " + applyHexColor(holder.color) + ColorUtil.getColorDisplayName(holder.color) + " §7(" + ColorUtil.getHexColor(holder.color) + ")",
                        "",
                        "§6Left-Click: §eEdit color."
                ), __ -> {

            // One book option for each color from ColorUtil.getColors, titled in its own color.
            List<SelectOptionMenu.OptionItem<Color>> options = Lists.newArrayList();
            for(Color color : ColorUtil.getColors()) {
                options.add(new SelectOptionMenu.OptionItem<>(
                        color,
                        XMaterial.BOOK,
                        t("editor.edit-standby-effect.color-select.title",
                                "%name%", applyHexColor(color) + ColorUtil.getColorDisplayName(color))[0],
                        t("editor.edit-standby-effect.color-select.description")));
            }

            // A pick stores the color in the holder and reopens this menu with the same holder.
            // The back action reopens it unchanged.
            SelectOptionMenu<Color> optionSelector = new SelectOptionMenu<>(plugin, getTitle(), options, object -> {
                holder.setColor(object);
                open(player, holder);
            });
            optionSelector.setBackConsumer(event -> open(player, holder));
            // Set before the selector opens, because swapping inventories fires this menu's close
            // event.
            ignoreNextInventoryClose = true;
            optionSelector.open(player);
        });

        // The lore shortens long ids to 60 characters, for example a 64-character id becomes its
        // first 57 characters plus "...". Only the display is shortened; the holder keeps the full
        // value.
        String displayTextureUrl = holder.textureSkull;
        if(displayTextureUrl.length() > 60) {
            displayTextureUrl = displayTextureUrl.substring(0, 57) + "...";
        }
        setItem(6, 2, ItemBuilder.of(XMaterial.PAPER).setDisplayName("§aTexture Url")
                .setLore(r(Lists.newArrayList(
                        "&7By clicking here you will be able",
                        "&7to change the texture of this npc",
                        "&7from a &ftextures.minecraft.net &7url.",
                        "",
                        "&fCurrent Texture:",
                        "&7%texture_url%",
                        "",
                        "&a&lTIP: &7You can use &fminecraft-heads.com",
                        "       &7to find your favorite texture url.",
                        "",
                        "&6Left-Click: &eEdit with texture url.",
                        "&6Right-Click: &eEdit with player username."
                ), "%texture_url%", displayTextureUrl)), event -> {
            // Set before closeInventory below, so the close made to free the player for chat input
            // skips onCancel.
            ignoreNextInventoryClose = true;

            send(player, t("editor.messages.write-in-chat"));
            send(player, "§aIf you are using texture url id make sure to put only the id.");
            send(player, "§aExample: §e28dc3c84491c4ff103de6ea01880e2d83432cd4878b84d6b43253cc51fd978e7");

            player.closeInventory();

            // Left-click reads a texture URL or id. Right-click reads a username. Other click
            // types only close the menu.
            if(event.isLeftClick()) {
                askForInput(player, input -> {
                    if(input != null) {
                        // Input made only of spaces is rejected, while null input leaves the
                        // texture unchanged. In every case the menu reopens with the holder.
                        if(input.replace(" ", "").isEmpty()) {
                            send(player, t("editor.errors.invalid-input"));
                        } else {
                            // Keep only the texture id when a full url is given
                            String[] split = input.split("/");
                            // Only the last "/" segment is kept, so ".../texture/abc" becomes
                            // "abc" and input with no slash is stored as it is.
                            holder.textureSkull = split[split.length - 1];
                        }
                    }

                    open(player, holder);
                });
            } else if(event.isRightClick()) {
                askForInput(player, input -> {
                    if(input != null) {
                        if(input.replace(" ", "").isEmpty()) {
                            send(player, t("editor.errors.invalid-input"));
                        } else {
                            // The lookup runs off the calling thread, so the blocking wait on the
                            // fetch does not hold up that thread.
                            Executors.newCachedThreadPool().execute(() -> {
                                // Shows a subtitle with the largest possible stay time, so it
                                // remains until the shorter title sent after the lookup replaces
                                // it.
                                Utilities.getNMSFactory().sendTitlePacket(Arrays.asList(player), "§a", "§aRequesting Texture...", 0, Integer.MAX_VALUE, 0);

                                try {
                                    // Waits at most 5 seconds for the future. A timeout or any
                                    // other failure falls to the general catch and is reported
                                    // through error().
                                    Optional<MojangTexture> optional = MojangTexture.fetchTextureFromUsername(input).get(5L, TimeUnit.SECONDS);
                                    if(!optional.isPresent()) {
                                        // An unknown username is raised as IllegalStateException
                                        // with a translated message, so the first catch sends it
                                        // to the player as plain text.
                                        throw new IllegalStateException(t("editor.username-not-found", "%username%", input)[0]);
                                    }

                                    MojangTexture texture = optional.get();
                                    String textureUrl = texture.extractTextureUrl();
                                    String[] split = textureUrl.split("/");
                                    // As with left-click, only the id after the last "/" of the
                                    // resolved texture URL is stored.
                                    holder.textureSkull = split[split.length - 1];
                                } catch(IllegalStateException e) {
                                    send(player, e.getMessage());
                                } catch(Exception e) {
                                    error(player, e);
                                }

                                // Replaces the long-lived "Requesting Texture..." subtitle with an
                                // almost empty title that has a short stay time, whether the
                                // lookup succeeded or failed.
                                Utilities.getNMSFactory().sendTitlePacket(Arrays.asList(player), "§a", "§a", 0, 10, 0);
                            });
                        }
                    }

                    // Reopens immediately with the holder. This line is not inside the task
                    // submitted to the thread pool.
                    open(player, holder);
                });
            }
        });
    }

    private String applyHexColor(Color color) {
        // Prefixes "&" to ColorUtil's hex form of the color and translates it, so the text after
        // it is drawn in that color.
        return Utilities.getNMSFactory().translateColorCodes("&" + ColorUtil.getHexColor(color));
    }

    @Override
    public void open(Player player) {
        // Only here is a new holder made from initialData. Every later reopen reuses the edited
        // holder.
        open(player, new EditorColoredSkullOpeningPhaseHolder(this, initialData));
    }

    @Override
    @EventHandler
    public void onMenuClose(InventoryCloseEvent event) {
        // Consumes the flag so that exactly one expected close is skipped.
        if(ignoreNextInventoryClose) {
            ignoreNextInventoryClose = false;
            return;
        }

        Player player = (Player) event.getPlayer();
        onCancel.accept(player);
    }

    private boolean isMalformedUrl(String input) {
        try {
            // Returns true when the URL constructor throws MalformedURLException for the input,
            // and false when parsing succeeds.
            new URL(input);
            return false;
        } catch (MalformedURLException e) {
            return true;
        }
    }

    @Getter
    @Setter
    public static class EditorColoredSkullOpeningPhaseHolder extends PaginationWrapper {
        /**
         * Defaults used when the constructor gets null data. Otherwise both values are copied from
         * that data.
         */
        private Color color = Color.WHITE;
        private String textureSkull  = "f98bc63f05f6378bf29ef10e3d82acb3ceb73a720bf80f30bc576d0ad8c40cfb";

        public EditorColoredSkullOpeningPhaseHolder(CustomInventory sustainer, ColoredSkullOpeningPhaseData data) {
            super(sustainer);
            if(data != null) {
                color = data.getColor();
                textureSkull = data.getTextureSkull();
            }
        }
    }
}
