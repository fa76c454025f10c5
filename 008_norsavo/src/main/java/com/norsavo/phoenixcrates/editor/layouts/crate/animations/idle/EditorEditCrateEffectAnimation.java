/*
 * Provides a chest-inventory editor for one idle particle effect, which is either an existing
 * effect or a new one to add to the crate type. Opening without a wrapper builds an
 * EffectEditorWrapper that copies the effect's settings, or uses defaults when the effect is null.
 * That wrapper is the working draft: setup reads it to draw every button, and each button's
 * handler changes only the draft and redraws. Only the save column writes the draft back, either
 * into the existing effect or as a new IdleEffect, then saves or registers the crate type and
 * reopens the parent. The particle and color pickers reopen this inventory with the same wrapper,
 * so unsaved draft values are kept.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.animations.idle;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.PropertyType;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.CustomInventory;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.ColorUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.DoubleUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.limbo.menus.SelectOptionMenu;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectData;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectType;
import com.norsavo.phoenixcrates.sdk.compat.Materials;

import java.awt.Color;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

@Deprecated
public class EditorEditCrateEffectAnimation extends CustomInventory {

    private final CrateType crateType;
    /**
     * Null means a new effect is being created; the wrapper then sets creating and save appends
     * instead of updating.
     */
    private final IdleEffect effect;
    /**
     * Reopened by the cancel column and after a successful save.
     */
    private final CustomInventory parent;

    public EditorEditCrateEffectAnimation(
            CrateType crateType,
            IdleEffect effect,
            CustomInventory parent
    ) {
        super(
                parent.getPlugin(),
                Translations.t(
                        "editor.titles.crate.effect",
                        "%crate%", StringUtil.humanize(crateType.getIdentifier())
                )[0],
                4
        );
        this.crateType = crateType;
        this.effect = effect;
        this.parent = parent;
    }

    @Override
    public void setup(Player player, Inventory inventory) {
        // Both open overloads in this class supply an EffectEditorWrapper as holder, which this
        // cast relies on; all current values below are read from it.
        EffectEditorWrapper holder = (EffectEditorWrapper) inventory.getHolder();

        /* Back */
        ItemBuilder cancelItem = ItemBuilder.of(Material.RED_STAINED_GLASS_PANE)
                .setDisplayName("§c" + Translations.t("labels.cancel")[0]);
        // Column 1, rows 1 to 4, returns to the parent without writing the draft, so any unsaved
        // edits are dropped.
        for (int y = 1; y <= 4; y++) {
            setItem(1, y, cancelItem, event -> parent.open(player));
        }

        /* Save */
        ItemBuilder saveItem = ItemBuilder.of(Material.LIME_STAINED_GLASS_PANE)
                .setDisplayName("§a" + Translations.t("labels.save")[0]);
        for (int y = 1; y <= 4; y++) {
            setItem(9, y, saveItem, event -> {
                // When creating, a new IdleEffect is built from every draft field. Otherwise each
                // field is copied in place into the existing effect, so other holders of that
                // effect object see the change at once.
                if (holder.creating) {
                    crateType.getIdleEffects().add(new IdleEffect(
                            holder.effectType,
                            new IdleEffectData(
                                    holder.particleType,
                                    holder.color,
                                    holder.offsetX,
                                    holder.offsetY,
                                    holder.offsetZ,
                                    holder.spread,
                                    holder.velocity,
                                    holder.amount
                            )
                    ));
                } else {
                    effect.setType(holder.effectType);
                    effect.getData().setParticle(holder.particleType);
                    effect.getData().setOffsetX(holder.offsetX);
                    effect.getData().setOffsetY(holder.offsetY);
                    effect.getData().setOffsetZ(holder.offsetZ);
                    effect.getData().setColor(holder.color);
                    effect.getData().setSpread(holder.spread);
                    effect.getData().setVelocity(holder.velocity);
                    effect.getData().setAmount(holder.amount);
                }

                // An already registered crate type is saved, and an unregistered one is registered
                // with true. On any exception the error is sent to the player and the inventory
                // closes instead of returning to the parent. The effect was already changed or
                // added above before this point.
                try {
                    CratesManager manager = Crates.getCratesManager();
                    if (crateType.isRegistered()) {
                        manager.saveCrateType(crateType);
                    } else {
                        manager.registerCrateType(crateType, true);
                    }
                    parent.open(player);
                } catch (Exception e) {
                    Translations.error(player, e);
                    player.closeInventory();
                }
            });
        }

        /* Change effect-type */
        List<String> displayedEffects = Lists.newArrayList();
        // The lore lists every effect type in enum order and marks the current one green with a
        // filled square; the others are gray with a hollow square.
        for (IdleEffectType type : IdleEffectType.values()) {
            if (holder.effectType.equals(type)) {
                displayedEffects.add("§a▪ " + StringUtil.humanize(type));
            } else {
                displayedEffects.add("§7▫ " + StringUtil.humanize(type));
            }
        }
        setItem(3, 2, ItemBuilder.of(Material.COMPARATOR)
                .setDisplayName(Translations.t("editor.edit-standby-effect.effect-type.title",
                        "%effect_type%", StringUtil.humanize(holder.effectType))[0])
                .setLore(Translations.t("editor.edit-standby-effect.effect-type.description",
                        "%effects%", displayedEffects)), event -> {
            if (event.isLeftClick()) {
                IdleEffectType[] values = IdleEffectType.values();
                // A left click steps forward and wraps with modulo. For example, with three types,
                // ordinal 2 gives (2 + 1) % 3 = 0.
                holder.effectType = values[(holder.effectType.ordinal() + 1) % values.length];
                updateInventorySync(player);
            } else if (event.isRightClick()) {
                IdleEffectType[] values = IdleEffectType.values();
                // A right click steps back; ordinal 0 gives -1, which is reset to the last index.
                int newValue = holder.effectType.ordinal() - 1;
                if (newValue < 0) {
                    newValue = values.length - 1;
                }
                holder.effectType = values[newValue];
                updateInventorySync(player);
            }
        });

        /* Change particle effect */
        String particleName = StringUtil.humanize(holder.particleType.name());
        setItem(4, 2, ItemBuilder.of(Material.REDSTONE)
                .setDisplayName(Translations.t("editor.edit-standby-effect.particle-type.title",
                        "%particle_type%", particleName)[0])
                .setLore(Translations.t("editor.edit-standby-effect.particle-type.description",
                        "%particle_type%", particleName)), event -> {
            // The choices are every ParticleEffect except the one whose field name is "NONE"
            // (compared ignoring case) and any that require block or item data.
            List<SelectOptionMenu.OptionItem<ParticleEffect>> options = Lists.newArrayList();
            for (ParticleEffect effect : ParticleEffect.values()) {
                if (effect.getFieldName().equalsIgnoreCase("NONE")) {
                    continue;
                }

                List<PropertyType> properties = Lists.newArrayList(effect.getProperties());
                if (properties.contains(PropertyType.REQUIRES_BLOCK) || properties.contains(PropertyType.REQUIRES_ITEM)) {
                    continue;
                }

                // The option lore lists the particle's humanized properties joined by commas, or
                // "None" when it has no properties.
                options.add(new SelectOptionMenu.OptionItem<>(effect, Material.BOOK,
                        Translations.t("editor.edit-standby-effect.particle-select.title",
                                "%name%", StringUtil.humanize(effect.name()))[0],
                        Translations.t("editor.edit-standby-effect.particle-select.description",
                                "%properties%", properties.isEmpty() ?
                                        "None" :
                                        properties.stream()
                                                .map(p -> StringUtil.humanize(p.name()))
                                                .collect(Collectors.joining(", ")))
                ));
            }

            // Both the choice and the back action call open(player, holder) rather than
            // open(player), because the single-argument open builds a fresh wrapper from the
            // stored effect and would drop the other unsaved draft values.
            SelectOptionMenu<ParticleEffect> optionSelector = new SelectOptionMenu<>(plugin, getTitle(), options, object -> {
                holder.particleType = object;
                open(player, holder);
            });
            optionSelector.setBackConsumer(__ -> open(player, holder));
            optionSelector.open(player);
        });

        /* Change color */
        String displayColor = getHexColor(holder.color) + ColorUtil.getColorDisplayName(holder.color);
        setItem(5, 2,
                ItemBuilder.of(Materials.orElse("WHITE_DYE", Material.BONE_MEAL))
                        .setDisplayName(Translations.t("editor.edit-standby-effect.color.title", "%color%", displayColor)[0])
                        .setLore(Translations.t("editor.edit-standby-effect.color.description", "%color%", displayColor)),
                event -> {
                    List<SelectOptionMenu.OptionItem<Color>> options = Lists.newArrayList();
                    // Colors are deduplicated by display name, so only the first color from
                    // ColorUtil.getColors() with a given name is offered.
                    Set<String> alreadyAdded = new HashSet<>();
                    for (Color color : ColorUtil.getColors()) {
                        String displayName = ColorUtil.getColorDisplayName(color);
                        if (alreadyAdded.contains(displayName)) {
                            continue;
                        }
                        alreadyAdded.add(displayName);

                        options.add(new SelectOptionMenu.OptionItem<>(
                                color,
                                Material.BOOK,
                                Translations.t("editor.edit-standby-effect.color-select.title",
                                        "%name%", getHexColor(color) + displayName)[0],
                                Translations.t("editor.edit-standby-effect.color-select.description")
                        ));
                    }

                    // Same reopen pattern as the particle picker: the chosen color goes into the
                    // draft and the same holder is reused.
                    SelectOptionMenu<Color> optionSelector = new SelectOptionMenu<>(plugin, getTitle(), options, object -> {
                        holder.color = object;
                        open(player, holder);
                    });
                    optionSelector.setBackConsumer(__ -> open(player, holder));
                    optionSelector.open(player);
                });

        /* Change spread */
        String displaySpread = Constants.DECIMAL1_FORMAT.format(holder.spread);
        setItem(6, 2,
                ItemBuilder.of(Material.SLIME_BALL)
                        .setDisplayName(Translations.t("editor.edit-standby-effect.spread.title",
                                "%spread%", displaySpread)[0])
                        .setLore(Translations.t("editor.edit-standby-effect.spread.description",
                                "%spread%", displaySpread)),
                event -> {
                    if (event.isLeftClick()) {
                        // Left adds and right subtracts 0.1, or 1.0 with shift; other click kinds
                        // change nothing but still pass through the clamp and redraw.
                        holder.spread += event.isShiftClick() ? 1.0 : 0.1;
                    } else if (event.isRightClick()) {
                        holder.spread -= event.isShiftClick() ? 1.0 : 0.1;
                    }
                    // The result goes through DoubleUtil.fix, then is limited to 0.0 to 5.0; for
                    // example, spread 4.6 with a shift-left click becomes 5.6 and is clamped to
                    // 5.0.
                    holder.spread = MathUtil.clamp(DoubleUtil.fix(holder.spread), 0.0, 5.0);
                    updateInventorySync(player);
                });

        /* Change particle velocity */
        String displayVelocity = Constants.DECIMAL1_FORMAT.format(holder.velocity);
        setItem(7, 2, ItemBuilder.of(Material.COMPASS)
                        .setDisplayName(Translations.t("editor.edit-standby-effect.particle-velocity.title",
                                "%particle_velocity%", displayVelocity)[0])
                        .setLore(Translations.t("editor.edit-standby-effect.particle-velocity.description",
                                "%particle_velocity%", displayVelocity)),
                event -> {
                    if (event.isLeftClick()) {
                        holder.velocity += event.isShiftClick() ? 1.0 : 0.1;
                    } else if (event.isRightClick()) {
                        holder.velocity -= event.isShiftClick() ? 1.0 : 0.1;
                    }
                    // Velocity uses the same steps but is limited to 0.0 to 4.0; for example, 0.0
                    // with a right click gives -0.1, which is clamped back to 0.0.
                    holder.velocity = MathUtil.clamp(DoubleUtil.fix(holder.velocity), 0.0, 4.0);
                    updateInventorySync(player);
                });

        /* Change particle amount */
        String displayAmount = Constants.DECIMAL1_FORMAT.format(holder.amount);
        setItem(3, 3, ItemBuilder.of(Material.CLAY_BALL)
                        .setDisplayName(Translations.t("editor.edit-standby-effect.amount.title",
                                "%amount%", displayAmount)[0])
                        .setLore(Translations.t("editor.edit-standby-effect.amount.description",
                                "%amount%", displayAmount)),
                event -> {
                    // Amount always steps by 1 whether or not shift is held, and is kept between 1
                    // and 10; a right click at 1 gives 0, which is raised back to 1.
                    if (event.isLeftClick()) {
                        holder.amount += 1;
                    } else if (event.isRightClick()) {
                        holder.amount -= 1;
                    }
                    holder.amount = MathUtil.clamp(holder.amount, 1, 10);
                    updateInventorySync(player);
                });

        /* Filler */
        setItem(4, 3, ItemBuilder.of(Material.GRAY_STAINED_GLASS_PANE).setDisplayName("§a"));

        /* Change x-direction */
        String displayOffsetX = Constants.DECIMAL1_FORMAT.format(holder.offsetX);
        setItem(5, 3,
                ItemBuilder.of(Material.FLINT)
                        .setDisplayName(Translations.t("editor.edit-standby-effect.offset-x.title",
                                "%offset_x%", displayOffsetX)[0])
                        .setLore(Translations.t("editor.edit-standby-effect.offset-x.description",
                                "%offset_x%", displayOffsetX)),
                event -> {
                    // The X offset steps like spread but may go negative, and is limited to -5.0
                    // to 5.0.
                    if (event.isLeftClick()) {
                        holder.offsetX += event.isShiftClick() ? 1.0 : 0.1;
                    } else if (event.isRightClick()) {
                        holder.offsetX -= event.isShiftClick() ? 1.0 : 0.1;
                    }
                    holder.offsetX = MathUtil.clamp(DoubleUtil.fix(holder.offsetX), -5.0, 5.0);
                    updateInventorySync(player);
                });

        /* Change y-direction */
        String displayOffsetY = Constants.DECIMAL1_FORMAT.format(holder.offsetY);
        setItem(6, 3,
                ItemBuilder.of(Material.FLINT)
                        .setDisplayName(Translations.t("editor.edit-standby-effect.offset-y.title",
                                "%offset_y%", displayOffsetY)[0])
                        .setLore(Translations.t("editor.edit-standby-effect.offset-y.description",
                                "%offset_y%", displayOffsetY)),
                event -> {
                    // The Y offset uses the same steps and the same -5.0 to 5.0 range as X.
                    if (event.isLeftClick()) {
                        holder.offsetY += event.isShiftClick() ? 1.0 : 0.1;
                    } else if (event.isRightClick()) {
                        holder.offsetY -= event.isShiftClick() ? 1.0 : 0.1;
                    }
                    holder.offsetY = MathUtil.clamp(DoubleUtil.fix(holder.offsetY), -5.0, 5.0);
                    updateInventorySync(player);
                });

        /* Change z-direction */
        String displayOffsetZ = Constants.DECIMAL1_FORMAT.format(holder.offsetZ);
        setItem(7, 3,
                ItemBuilder.of(Material.FLINT)
                        .setDisplayName(Translations.t("editor.edit-standby-effect.offset-z.title",
                                "%offset_z%", displayOffsetZ)[0])
                        .setLore(Translations.t("editor.edit-standby-effect.offset-z.description",
                                "%offset_z%", displayOffsetZ)),
                event -> {
                    // The Z offset uses the same steps and the same -5.0 to 5.0 range as X and Y.
                    if (event.isLeftClick()) {
                        holder.offsetZ += event.isShiftClick() ? 1.0 : 0.1;
                    } else if (event.isRightClick()) {
                        holder.offsetZ -= event.isShiftClick() ? 1.0 : 0.1;
                    }
                    holder.offsetZ = MathUtil.clamp(DoubleUtil.fix(holder.offsetZ), -5.0, 5.0);
                    updateInventorySync(player);
                });
    }

    private String getHexColor(Color color) {
        // Prefixes "&" to ColorUtil's hex code for the color and runs it through the NMS factory's
        // color-code translation; the result is placed before color names in titles.
        return Utilities.getNMSFactory().translateColorCodes("&" + ColorUtil.getHexColor(color));
    }

    @Override
    public void open(Player player) {
        // Builds a new wrapper from the effect's stored values on every call, so opening through
        // this overload discards any unsaved draft.
        super.open(player, new EffectEditorWrapper(this));
    }

    /**
     * Reopens with an existing wrapper; the pickers use this to come back without losing draft
     * edits.
     */
    public void open(Player player, EffectEditorWrapper wrapper) {
        super.open(player, wrapper);
    }

    /**
     * Inventory holder that also holds the draft values being edited; a single instance is shared
     * by this inventory and the pickers it opens.
     */
    public class EffectEditorWrapper extends EditorFacade.EditorHolderWrapper {

        /**
         * True only when the editor was given a null effect; it decides whether save appends a new
         * effect or updates the existing one.
         */
        protected boolean creating;

        protected ParticleEffect particleType;
        protected IdleEffectType effectType;
        /**
         * Defaults used when creating a new effect: white color, DEFAULT type, FLAME particle,
         * amount 1, and zero offsets, spread and velocity.
         */
        protected Color color = Color.WHITE;
        protected double offsetX;
        protected double offsetY;
        protected double offsetZ;
        protected double spread;
        protected double velocity;
        protected int amount;

        public EffectEditorWrapper(final EditorEditCrateEffectAnimation sustainer) {
            super(sustainer);
            this.effectType = IdleEffectType.DEFAULT;
            this.particleType = ParticleEffect.FLAME;
            this.amount = 1;

            // Values are copied out of the effect's data field by field, so changing the draft
            // leaves the effect untouched until save writes them back.
            IdleEffect effect = sustainer.effect;
            creating = true;
            if (effect != null) {
                creating = false;
                this.particleType = effect.getData().getParticle();
                this.effectType = effect.getType();
                this.color = effect.getData().getColor();
                this.offsetX = effect.getData().getOffsetX();
                this.offsetY = effect.getData().getOffsetY();
                this.offsetZ = effect.getData().getOffsetZ();
                this.spread = effect.getData().getSpread();
                this.velocity = effect.getData().getVelocity();
                this.amount = effect.getData().getAmount();
            }
        }
    }
}
