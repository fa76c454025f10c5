/*
 * Edits one idle effect of a crate type, or builds a new one, as a draft held in an
 * EffectEditorWrapper that serves as the inventory holder. open(Player) creates the draft from the
 * effect passed in, while open(Player, wrapper) reuses an existing draft, so the particle and
 * colour pickers can return without losing edits. Each setting button changes the draft, clamps
 * numbers to fixed ranges and redraws through updateInventorySync. The save column writes the
 * draft into the crate type, saves or registers it and reopens the parent; the cancel column
 * reopens the parent and drops the draft.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.animations.idle;

import static com.norsavo.phoenixcrates.internal.Translations.error;
import static com.norsavo.phoenixcrates.internal.Translations.t;
import static com.norsavo.phoenixcrates.lib.common.utils.Utilities.getNMSFactory;
import static com.norsavo.phoenixcrates.lib.common.utils.utility.ColorUtil.getColorDisplayName;
import static com.norsavo.phoenixcrates.lib.common.utils.utility.DoubleUtil.fix;
import static com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil.humanize;

import com.google.common.collect.Lists;
import com.norsavo.legacy.menus.SelectOptionMenu;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.editor.LegacyEditorFacade;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.PropertyType;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.CustomInventory;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.ColorUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.lib.common.utils.version.ServerVersion;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectData;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectType;

import java.awt.Color;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

@Deprecated
public class EditorEditCrateEffectAnimation extends CustomInventory {

    /**
     * Crate type that receives the effect on save.
     */
    private final CrateType crateType;
    /**
     * Effect being edited, or null when this screen creates a new one; the wrapper copies its
     * values when the screen opens.
     */
    private final IdleEffect effect;
    /**
     * Screen reopened after a cancel or a successful save.
     */
    private final CustomInventory parent;

    public EditorEditCrateEffectAnimation(final CrateType crateType, final IdleEffect effect, final CustomInventory parent) {
        super(parent.getPlugin(), t("editor.titles.crate.effect", "%crate%", humanize(crateType.getIdentifier()))[0], 4);
        this.crateType = crateType;
        this.effect = effect;
        this.parent = parent;
    }

    @Override
    public void setup(Player player, Inventory inventory) {
        // The holder is the wrapper given to open, so every handler below reads and writes the
        // same draft.
        final EffectEditorWrapper holder = (EffectEditorWrapper) inventory.getHolder();

        final ItemBuilder cancelItem = ItemBuilder.of(XMaterial.RED_STAINED_GLASS_PANE).setDisplayName("\u00a7c" + t("labels.cancel")[0]);
        // The whole first column, rows 1 to 4, cancels. It reopens the parent and leaves the crate
        // type untouched.
        for (int y = 1; y <= 4; y++) {
            this.setItem(1, y, cancelItem, event -> this.parent.open(player));
        }

        final ItemBuilder saveItem = ItemBuilder.of(XMaterial.LIME_STAINED_GLASS_PANE).setDisplayName("\u00a7a" + t("labels.save")[0]);
        for (int y = 1; y <= 4; y++) {
            // Every slot of the last column saves. A new draft is appended to the crate's effect
            // list as a fresh IdleEffect. An existing effect is changed in place, field by field,
            // so the object passed in carries the new values.
            this.setItem(9, y, saveItem, event -> {
                if(holder.creating) {
                    this.crateType.getIdleEffects().add(new IdleEffect(holder.effectType, new IdleEffectData(holder.particleType, holder.color, holder.offsetX, holder.offsetY, holder.offsetZ, holder.spread, holder.velocity, holder.amount)));
                } else {
                    this.effect.setType(holder.effectType);
                    this.effect.getData().setParticle(holder.particleType);
                    this.effect.getData().setOffsetX(holder.offsetX);
                    this.effect.getData().setOffsetY(holder.offsetY);
                    this.effect.getData().setOffsetZ(holder.offsetZ);
                    this.effect.getData().setColor(holder.color);
                    this.effect.getData().setSpread(holder.spread);
                    this.effect.getData().setVelocity(holder.velocity);
                    this.effect.getData().setAmount(holder.amount);
                }

                try {
                    CratesManager manager = Crates.getCratesManager();
                    // A crate type that is not yet registered is registered rather than saved. On
                    // failure the error is reported and the menu closed instead of returning to
                    // the parent.
                    if(this.crateType.isRegistered()) {
                        manager.saveCrateType(this.crateType);
                    } else {
                        manager.registerCrateType(this.crateType, true);
                    }
                    this.parent.open(player);
                } catch (Exception e) {
                    error(player, e);
                    player.closeInventory();
                }
            });
        }

        final List<String> displayedEffects = Lists.newArrayList();
        // The lore lists every effect type: premium ones in dark grey with a premium-only label,
        // the selected one in green, and the rest in grey.
        for (final IdleEffectType type : IdleEffectType.values()) {
            if(type.isPremium()) {
                displayedEffects.add("\u00a78▫ " + humanize(type) + " §c(" + t("labels.only-premium")[0] + ")");
            } else {
                if(holder.effectType.equals(type)) {
                    displayedEffects.add("\u00a7a▪ " + humanize(type));
                } else {
                    displayedEffects.add("\u00a77▫ " + humanize(type));
                }
            }
        }

        this.setItem(3, 2, ItemBuilder.of(XMaterial.COMPARATOR)
                .setDisplayName(t("editor.edit-standby-effect.effect-type.title", "%effect_type%", humanize(holder.effectType))[0])
                .setLore(t("editor.edit-standby-effect.effect-type.description",
                        "%effects%", displayedEffects)), event -> {
            // Left click steps forward through IdleEffectType, and the modulo wraps it from the
            // last value to the first. Right click steps back and wraps from the first to the
            // last; for example, ordinal 0 goes to values.length - 1.
            if(event.isLeftClick()) {
                final IdleEffectType[] values = IdleEffectType.values();
                holder.effectType = values[(holder.effectType.ordinal() + 1)%values.length];
                this.updateInventorySync(player);
            } else if(event.isRightClick()) {
                final IdleEffectType[] values = IdleEffectType.values();
                int newValue = holder.effectType.ordinal() - 1;
                if(newValue < 0) {
                    newValue = values.length - 1;
                }
                holder.effectType = values[newValue];
                this.updateInventorySync(player);
            }
        });

        final String particleName = humanize(holder.particleType.name());
        this.setItem(4, 2, ItemBuilder.of(XMaterial.REDSTONE)
                .setDisplayName(t("editor.edit-standby-effect.particle-type.title", "%particle_type%", particleName)[0])
                .setLore(t("editor.edit-standby-effect.particle-type.description",
                        "%particle_type%", particleName)), event -> {

            // The option list for the particle picker is rebuilt on each click.
            final List<SelectOptionMenu.OptionItem<ParticleEffect>> options = Lists.newArrayList();
            for (final ParticleEffect effect : ParticleEffect.values()) {
                // The NONE particle is never offered.
                if(effect.getFieldName().equalsIgnoreCase("NONE")) {
                    continue;
                }
                // Particles needing block or item data cannot be configured here
                final List<PropertyType> properties = Lists.newArrayList(effect.getProperties());
                if(properties.contains(PropertyType.REQUIRES_BLOCK) || properties.contains(PropertyType.REQUIRES_ITEM)) {
                    continue;
                }
                // Each option's lore lists the particle's humanized properties, or None when it
                // has none.
                options.add(new SelectOptionMenu.OptionItem<>(effect, XMaterial.BOOK,
                        t("editor.edit-standby-effect.particle-select.title", "%name%", humanize(effect.name()))[0],
                        t("editor.edit-standby-effect.particle-select.description", "%properties%", properties.isEmpty() ?
                                "None" : properties.stream().map(p -> humanize(p.name())).collect(Collectors.joining(", ")))));
            }

            // Picking a particle, or going back, reopens this screen with the same holder, so the
            // other draft values survive. Only a pick changes particleType.
            SelectOptionMenu<ParticleEffect> optionSelector = new SelectOptionMenu<>(this.plugin,
                    this.getTitle(), options, object -> {
                holder.particleType = object;
                open(player, holder);
            });
            optionSelector.setBackConsumer(object -> open(player, holder));
            optionSelector.open(player);
        });

        // The colour shown in the button title, prefixed with its hex code on 1.16 and later.
        final String displayColor = this.getHexColor(holder.color, "") + getColorDisplayName(holder.color);
        this.setItem(5, 2, ItemBuilder.of(XMaterial.WHITE_DYE)
                .setDisplayName(t("editor.edit-standby-effect.color.title", "%color%", displayColor)[0])
                .setLore(t("editor.edit-standby-effect.color.description", "%color%", displayColor)), event -> {
            final List<SelectOptionMenu.OptionItem<Color>> options = Lists.newArrayList();
            // On 1.16 and later the picker offers ColorUtil's colours, keeping only the first
            // colour for each display name so that no name appears twice. Older servers get a
            // fixed set of 17 Bukkit colours converted to AWT colours.
            if(ServerVersion.isGreaterEqualThan(ServerVersion.v1_16_R1)) {
                final Set<String> alreadyAdded = new HashSet<>();
                for (final Color color : ColorUtil.getColors()) {
                    final String displayName = ColorUtil.getColorDisplayName(color);
                    if(alreadyAdded.contains(displayName)) {
                        continue;
                    }
                    alreadyAdded.add(displayName);
                    options.add(new SelectOptionMenu.OptionItem<>(color, XMaterial.BOOK,
                            t("editor.edit-standby-effect.color-select.title", "%name%", this.getHexColor(color, "") + displayName)[0],
                            t("editor.edit-standby-effect.color-select.description")));
                }
            } else {
                for (final org.bukkit.Color bukkit : Lists.newArrayList(org.bukkit.Color.WHITE, org.bukkit.Color.SILVER, org.bukkit.Color.GRAY,
                        org.bukkit.Color.BLACK, org.bukkit.Color.RED, org.bukkit.Color.MAROON, org.bukkit.Color.YELLOW, org.bukkit.Color.OLIVE,
                        org.bukkit.Color.LIME, org.bukkit.Color.GREEN, org.bukkit.Color.AQUA, org.bukkit.Color.TEAL, org.bukkit.Color.BLUE, org.bukkit.Color.NAVY,
                        org.bukkit.Color.FUCHSIA, org.bukkit.Color.PURPLE, org.bukkit.Color.ORANGE)) {
                    final Color color = new Color(bukkit.getRed(), bukkit.getGreen(), bukkit.getBlue());
                    options.add(new SelectOptionMenu.OptionItem<>(color, XMaterial.BOOK,
                            t("editor.edit-standby-effect.color-select.title", "%name%", this.getHexColor(color, "") + getColorDisplayName(color))[0],
                            t("editor.edit-standby-effect.color-select.description")));
                }
            }

            // As with the particle picker, both a pick and going back reopen this screen with the
            // same holder.
            SelectOptionMenu<Color> optionSelector = new SelectOptionMenu<>(this.plugin,
                    this.getTitle(), options, object -> {
                holder.color = object;
                this.open(player, holder);
            });
            optionSelector.setBackConsumer(object -> this.open(player, holder));
            optionSelector.open(player);
        });

        final String displaySpread = Constants.DECIMAL1_FORMAT.format(holder.spread);
        this.setItem(6, 2, ItemBuilder.of(XMaterial.SLIME_BALL)
                .setDisplayName(t("editor.edit-standby-effect.spread.title", "%spread%", displaySpread)[0])
                .setLore(t("editor.edit-standby-effect.spread.description", "%spread%", displaySpread)), event -> {
            // Left click adds 0.1, or 1 with shift, and right click subtracts the same amount. The
            // result goes through fix and is then clamped to 0 to 5, so 4.5 shift-left-clicked
            // becomes 5.0, not 5.5. Other click types change nothing but still redraw.
            if(event.isLeftClick()) {
                holder.spread += event.isShiftClick() ? 1 : 0.1;
            } else if(event.isRightClick()) {
                holder.spread -= event.isShiftClick() ? 1 : 0.1;
            }
            holder.spread = MathUtil.clamp(fix(holder.spread), 0.0, 5.0);
            this.updateInventorySync(player);
        });

        final String displayVelocity = Constants.DECIMAL1_FORMAT.format(holder.velocity);
        this.setItem(7, 2, ItemBuilder.of(XMaterial.COMPASS)
                .setDisplayName(t("editor.edit-standby-effect.particle-velocity.title", "%particle_velocity%", displayVelocity)[0])
                .setLore(t("editor.edit-standby-effect.particle-velocity.description", "%particle_velocity%", displayVelocity)), event -> {
            if(event.isLeftClick()) {
                holder.velocity += event.isShiftClick() ? 1 : 0.1;
            } else if(event.isRightClick()) {
                holder.velocity -= event.isShiftClick() ? 1 : 0.1;
            }
            // Velocity uses the same steps as spread but is clamped to 0 to 4.
            holder.velocity = MathUtil.clamp(fix(holder.velocity), 0.0, 4.0);
            this.updateInventorySync(player);
        });

        final String displayAmount = Constants.DECIMAL1_FORMAT.format(holder.amount);
        this.setItem(3, 3, ItemBuilder.of(XMaterial.CLAY_BALL)
                .setDisplayName(t("editor.edit-standby-effect.amount.title", "%amount%", displayAmount)[0])
                .setLore(t("editor.edit-standby-effect.amount.description", "%amount%", displayAmount)), event -> {
            // Amount moves by 1 whether or not shift is held and stays within 1 to 10, so
            // right-clicking at 1 leaves it at 1.
            if(event.isLeftClick()) {
                holder.amount += 1;
            } else if(event.isRightClick()) {
                holder.amount -= 1;
            }
            holder.amount = MathUtil.clamp(holder.amount, 1, 10);
            this.updateInventorySync(player);
        });

        // Filler pane with no click handler, placed between the amount and offset buttons.
        this.setItem(4, 3, ItemBuilder.of(XMaterial.GRAY_STAINED_GLASS_PANE)
                .setDisplayName("\u00a7a"));

        final String displayOffsetX = Constants.DECIMAL1_FORMAT.format(holder.offsetX);
        this.setItem(5, 3, ItemBuilder.of(XMaterial.FLINT)
                .setDisplayName(t("editor.edit-standby-effect.offset-x.title", "%offset_x%", displayOffsetX)[0])
                .setLore(t("editor.edit-standby-effect.offset-x.description", "%offset_x%", displayOffsetX)), event -> {
            // Each offset axis uses the spread steps and is clamped to -5 to 5. So 0.0
            // right-clicked becomes -0.1, and -4.5 shift-right-clicked stops at -5.0.
            if(event.isLeftClick()) {
                holder.offsetX += event.isShiftClick() ? 1 : 0.1;
            } else if(event.isRightClick()) {
                holder.offsetX -= event.isShiftClick() ? 1 : 0.1;
            }
            holder.offsetX = MathUtil.clamp(fix(holder.offsetX), -5.0, 5.0);
            this.updateInventorySync(player);
        });

        final String displayOffsetY = Constants.DECIMAL1_FORMAT.format(holder.offsetY);
        this.setItem(6, 3, ItemBuilder.of(XMaterial.FLINT)
                .setDisplayName(t("editor.edit-standby-effect.offset-y.title", "%offset_y%", displayOffsetY)[0])
                .setLore(t("editor.edit-standby-effect.offset-y.description", "%offset_y%", displayOffsetY)), event -> {
            if(event.isLeftClick()) {
                holder.offsetY += event.isShiftClick() ? 1 : 0.1;
            } else if(event.isRightClick()) {
                holder.offsetY -= event.isShiftClick() ? 1 : 0.1;
            }
            holder.offsetY = MathUtil.clamp(fix(holder.offsetY), -5.0, 5.0);
            this.updateInventorySync(player);
        });

        final String displayOffsetZ = Constants.DECIMAL1_FORMAT.format(holder.offsetZ);
        this.setItem(7, 3, ItemBuilder.of(XMaterial.FLINT)
                .setDisplayName(t("editor.edit-standby-effect.offset-z.title", "%offset_z%", displayOffsetZ)[0])
                .setLore(t("editor.edit-standby-effect.offset-z.description", "%offset_z%", displayOffsetZ)), event -> {
            if(event.isLeftClick()) {
                holder.offsetZ += event.isShiftClick() ? 1 : 0.1;
            } else if(event.isRightClick()) {
                holder.offsetZ -= event.isShiftClick() ? 1 : 0.1;
            }
            holder.offsetZ = MathUtil.clamp(fix(holder.offsetZ), -5.0, 5.0);
            this.updateInventorySync(player);
        });
    }

    // Hex colour codes are only supported from 1.16 on
    private String getHexColor(Color color, String defaultColor) {
        // Builds an &-prefixed hex code and has the NMS factory translate it; servers before 1.16
        // get defaultColor instead.
        return ServerVersion.isGreaterEqualThan(ServerVersion.v1_16_R1) ? getNMSFactory().translateColorCodes("&" + ColorUtil.getHexColor(color)) : defaultColor;
    }

    @Override
    public void open(Player player) {
        // A new wrapper copies its values from effect, so any unsaved draft is discarded.
        super.open(player, new EditorEditCrateEffectAnimation.EffectEditorWrapper(this));
    }

    /**
     * Reopens with an existing draft; the pickers use this to come back without resetting edits.
     */
    public void open(Player player, EffectEditorWrapper wrapper) {
        super.open(player, wrapper);
    }

    /**
     * Holds the draft values; setup's handlers and the save button read and write its fields
     * directly.
     */
    public class EffectEditorWrapper extends LegacyEditorFacade.EditorHolderWrapper {

        /**
         * True when no effect was given, which makes save append a new effect instead of updating
         * one.
         */
        protected boolean creating;
        protected ParticleEffect particleType;
        protected IdleEffectType effectType;
        /**
         * A new draft stays white, because only an existing effect overwrites this colour in the
         * constructor.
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
            // Defaults for a new draft are DEFAULT type, FLAME particle and amount 1, with
            // offsets, spread and velocity left at 0.
            this.effectType = IdleEffectType.DEFAULT;
            this.particleType = ParticleEffect.FLAME;
            this.amount = 1;

            // The effect is read from the editor passed in, not from the enclosing instance. When
            // it is present, every draft value is copied from it and creating is cleared.
            final IdleEffect effect = sustainer.effect;
            this.creating = true;
            if(effect != null) {
                this.creating = false;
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
