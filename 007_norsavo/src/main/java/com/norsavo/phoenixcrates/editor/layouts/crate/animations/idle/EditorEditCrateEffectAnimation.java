/*
 * Provides a four-row inventory editor for one idle effect's shape, particle, color, spread,
 * velocity, amount and X/Y/Z offsets. Pending values live on an EffectEditorWrapper holder created
 * when the menu opens: it is seeded from the effect, or from defaults when the effect is null,
 * which puts it in creating mode. Each click changes the holder and then redraws with
 * updateInventorySync, or reopens with the same holder after a selection sub-menu, so pending
 * edits survive navigation. The save panes either append a new IdleEffect or copy the holder into
 * the existing one, then save or register the crate type and return to the parent. The cancel
 * panes reopen the parent and write nothing back.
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
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.limbo.menus.SelectOptionMenu;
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
     * The crate that receives the effect on save. It is also what gets saved or registered.
     */
    private final CrateType crateType;
    /**
     * The effect being edited. A null value makes the holder start in creating mode.
     */
    private final IdleEffect effect;
    /**
     * The inventory that is reopened on cancel and after a successful save.
     */
    private final CustomInventory parent;

    public EditorEditCrateEffectAnimation(CrateType crateType, IdleEffect effect, CustomInventory parent) {
        // The title is the first line of the translated crate-effect title, with the humanized
        // crate identifier filled in. The menu has 4 rows.
        super(parent.getPlugin(), Translations.t("editor.titles.crate.effect", "%crate%", StringUtil.humanize(crateType.getIdentifier()))[0], 4);
        this.crateType = crateType;
        this.effect = effect;
        this.parent = parent;
    }

    @Override
    public void setup(Player player, Inventory inventory) {
        // The cast relies on the inventory having been opened through one of the open methods,
        // which both supply an EffectEditorWrapper.
        EffectEditorWrapper holder = (EffectEditorWrapper) inventory.getHolder();

        ItemBuilder cancelItem = ItemBuilder.of(XMaterial.RED_STAINED_GLASS_PANE)
                .setDisplayName("§c" + Translations.t("labels.cancel")[0]);
        // Rows 1 to 4 of column 1 all act as cancel. They reopen the parent without touching the
        // effect or the crate.
        for (int y = 1; y <= 4; y++) {
            setItem(1, y, cancelItem, event -> parent.open(player));
        }

        ItemBuilder saveItem = ItemBuilder.of(XMaterial.LIME_STAINED_GLASS_PANE)
                .setDisplayName("§a" + Translations.t("labels.save")[0]);
        for (int y = 1; y <= 4; y++) {
            setItem(9, y, saveItem, event -> {
                // The holder is in creating mode only when it was built from a null effect. In
                // that case a new IdleEffect is assembled from every pending holder value.
                if (holder.creating) {
                    crateType.getIdleEffects().add(new IdleEffect(
                            holder.effectType,
                            new IdleEffectData(holder.particleType, holder.color,
                                    holder.offsetX, holder.offsetY, holder.offsetZ,
                                    holder.spread, holder.velocity, holder.amount)
                    ));
                } else {
                    // In edit mode each holder value is copied onto the existing effect and its
                    // data object in place, so every list that holds this effect sees the change.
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

                // Registered crates are saved; unregistered ones are registered with the true
                // flag. Either way the in-memory effect has already been changed at this point. If
                // persisting throws, the error is reported to the player and the inventory is
                // closed instead of returning to the parent.
                try {
                    CratesManager manager = Crates.getCratesManager();
                    if (crateType.isRegistered())
                        manager.saveCrateType(crateType);
                    else
                        manager.registerCrateType(crateType, true);
                    parent.open(player);
                } catch (Exception e) {
                    Translations.error(player, e);
                    player.closeInventory();
                }
            });
        }

        // The shape lore lists every IdleEffectType, marking the currently pending one with a
        // green filled square and the others with gray hollow squares.
        List<String> displayedEffects = Lists.newArrayList();
        for (IdleEffectType type : IdleEffectType.values()) {
            if (holder.effectType.equals(type)) {
                displayedEffects.add("§a▪ " + StringUtil.humanize(type));
            } else {
                displayedEffects.add("§7▫ " + StringUtil.humanize(type));
            }
        }

        setItem(3, 2,
                ItemBuilder.of(XMaterial.COMPARATOR)
                        .setDisplayName(Translations.t("editor.edit-standby-effect.effect-type.title", "%effect_type%", StringUtil.humanize(holder.effectType))[0])
                        .setLore(Translations.t("editor.edit-standby-effect.effect-type.description", "%effects%", displayedEffects)),
                event -> {
                    if (event.isLeftClick()) {
                        IdleEffectType[] values = IdleEffectType.values();
                        // A left click steps forward with wrap-around. With 5 types, ordinal 4
                        // becomes (4 + 1) % 5 = 0.
                        holder.effectType = values[(holder.effectType.ordinal() + 1) % values.length];
                        updateInventorySync(player);
                    } else if (event.isRightClick()) {
                        IdleEffectType[] values = IdleEffectType.values();
                        // A right click steps backward, and ordinal 0 wraps to the last type
                        // (values.length - 1).
                        int newValue = holder.effectType.ordinal() - 1;
                        if (newValue < 0) newValue = values.length - 1;
                        holder.effectType = values[newValue];
                        updateInventorySync(player);
                    }
                });

        String particleName = StringUtil.humanize(holder.particleType.name());
        setItem(4, 2,
                ItemBuilder.of(XMaterial.REDSTONE)
                        .setDisplayName(Translations.t("editor.edit-standby-effect.particle-type.title", "%particle_type%", particleName)[0])
                        .setLore(Translations.t("editor.edit-standby-effect.particle-type.description", "%particle_type%", particleName)),
                event -> {
                    // The offered particles exclude the one whose field name is NONE and any that
                    // need block or item data, since the holder has no field to carry such data.
                    // Each option's lore lists the particle's properties, or "None".
                    List<SelectOptionMenu.OptionItem<ParticleEffect>> options = Lists.newArrayList();
                    for (ParticleEffect effect : ParticleEffect.values()) {
                        if (effect.getFieldName().equalsIgnoreCase("NONE")) continue;
                        List<PropertyType> properties = Lists.newArrayList(effect.getProperties());
                        if (properties.contains(PropertyType.REQUIRES_BLOCK) || properties.contains(PropertyType.REQUIRES_ITEM))
                            continue;
                        options.add(new SelectOptionMenu.OptionItem<>(
                                effect, XMaterial.BOOK,
                                Translations.t("editor.edit-standby-effect.particle-select.title", "%name%", StringUtil.humanize(effect.name()))[0],
                                Translations.t("editor.edit-standby-effect.particle-select.description", "%properties%", properties.isEmpty() ? "None" : properties.stream().map(p -> StringUtil.humanize(p.name())).collect(Collectors.joining(", ")))
                        ));
                    }

                    // Choosing a particle writes it into the same holder and reopens with that
                    // holder. Going back also reuses the holder, so other pending edits are kept.
                    SelectOptionMenu<ParticleEffect> optionSelector = new SelectOptionMenu<>(plugin, getTitle(), options, object -> {
                        holder.particleType = object;
                        open(player, holder);
                    });
                    optionSelector.setBackConsumer(__ -> open(player, holder));
                    optionSelector.open(player);
                });

        // The color label is prefixed with a color code built from the color's hex value, so the
        // name is drawn in that color.
        String displayColor = getHexColor(holder.color) + ColorUtil.getColorDisplayName(holder.color);
        setItem(6, 2,
                ItemBuilder.of(XMaterial.WHITE_DYE.or(XMaterial.BONE_MEAL))
                        .setDisplayName(Translations.t("editor.edit-standby-effect.color.title", "%color%", displayColor)[0])
                        .setLore(Translations.t("editor.edit-standby-effect.color.description", "%color%", displayColor)),
                event -> {
                    List<SelectOptionMenu.OptionItem<Color>> options = Lists.newArrayList();
                    // Colors are deduplicated by display name, so only the first color ColorUtil
                    // returns for each name is offered.
                    Set<String> alreadyAdded = new HashSet<>();
                    for (Color color : ColorUtil.getColors()) {
                        String displayName = ColorUtil.getColorDisplayName(color);
                        if (alreadyAdded.contains(displayName)) continue;
                        alreadyAdded.add(displayName);
                        options.add(new SelectOptionMenu.OptionItem<>(
                                color, XMaterial.BOOK,
                                Translations.t("editor.edit-standby-effect.color-select.title", "%name%", getHexColor(color) + displayName)[0],
                                Translations.t("editor.edit-standby-effect.color-select.description")
                        ));
                    }

                    SelectOptionMenu<Color> optionSelector = new SelectOptionMenu<>(plugin, getTitle(), options, object -> {
                        holder.color = object;
                        open(player, holder);
                    });
                    optionSelector.setBackConsumer(__ -> open(player, holder));
                    optionSelector.open(player);
                });

        String displaySpread = Constants.DECIMAL1_FORMAT.format(holder.spread);
        setItem(6, 2,
                ItemBuilder.of(XMaterial.SLIME_BALL)
                        .setDisplayName(Translations.t("editor.edit-standby-effect.spread.title", "%spread%", displaySpread)[0])
                        .setLore(Translations.t("editor.edit-standby-effect.spread.description", "%spread%", displaySpread)),
                event -> {
                    // A left click adds and a right click subtracts, in steps of 1 with shift or
                    // 0.1 without. The result passes through DoubleUtil.fix and is then clamped to
                    // 0 to 5. For example, 4.5 with shift-left gives 5.5, which is clamped to 5.0.
                    if (event.isLeftClick()) holder.spread += (event.isShiftClick() ? 1D : 0.1D);
                    else if (event.isRightClick()) holder.spread -= (event.isShiftClick() ? 1D : 0.1D);
                    holder.spread = MathUtil.clamp(DoubleUtil.fix(holder.spread), 0.0, 5.0);
                    updateInventorySync(player);
                });

        String displayVelocity = Constants.DECIMAL1_FORMAT.format(holder.velocity);
        setItem(6, 2,
                ItemBuilder.of(XMaterial.COMPASS)
                        .setDisplayName(Translations.t("editor.edit-standby-effect.particle-velocity.title", "%particle_velocity%", displayVelocity)[0])
                        .setLore(Translations.t("editor.edit-standby-effect.particle-velocity.description", "%particle_velocity%", displayVelocity)),
                event -> {
                    // Velocity uses the same step rules but is clamped to 0 to 4. For example, 0.0
                    // with a right click gives -0.1, which is clamped back to 0.0.
                    if (event.isLeftClick()) holder.velocity += (event.isShiftClick() ? 1D : 0.1D);
                    else if (event.isRightClick()) holder.velocity -= (event.isShiftClick() ? 1D : 0.1D);
                    holder.velocity = MathUtil.clamp(DoubleUtil.fix(holder.velocity), 0.0, 4.0);
                    updateInventorySync(player);
                });

        String displayAmount = Constants.DECIMAL1_FORMAT.format(holder.amount);
        setItem(3, 3,
                ItemBuilder.of(XMaterial.CLAY_BALL)
                        .setDisplayName(Translations.t("editor.edit-standby-effect.amount.title", "%amount%", displayAmount)[0])
                        .setLore(Translations.t("editor.edit-standby-effect.amount.description", "%amount%", displayAmount)),
                event -> {
                    // Amount steps by 1 with or without shift and is clamped to 1 to 10. For
                    // example, 10 with a left click gives 11, which is clamped to 10.
                    if (event.isLeftClick()) holder.amount++;
                    else if (event.isRightClick()) holder.amount--;
                    holder.amount = MathUtil.clamp(holder.amount, 1, 10);
                    updateInventorySync(player);
                });

        // A decorative pane with no click handler.
        setItem(4, 3, ItemBuilder.of(XMaterial.GRAY_STAINED_GLASS_PANE).setDisplayName("§a"));

        String displayOffsetX = Constants.DECIMAL1_FORMAT.format(holder.offsetX);
        setItem(5, 3,
                ItemBuilder.of(XMaterial.FLINT)
                        .setDisplayName(Translations.t("editor.edit-standby-effect.offset-x.title", "%offset_x%", displayOffsetX)[0])
                        .setLore(Translations.t("editor.edit-standby-effect.offset-x.description", "%offset_x%", displayOffsetX)),
                event -> {
                    // Each offset uses shift steps of 1 and plain steps of 0.1, clamped to -5 to
                    // 5. For example, -4.5 with shift-right gives -5.5, which is clamped to -5.0.
                    // The Y and Z offsets below follow the same rules.
                    if (event.isLeftClick()) holder.offsetX += (event.isShiftClick() ? 1D : 0.1D);
                    else if (event.isRightClick()) holder.offsetX -= (event.isShiftClick() ? 1D : 0.1D);
                    holder.offsetX = MathUtil.clamp(DoubleUtil.fix(holder.offsetX), -5.0, 5.0);
                    updateInventorySync(player);
                });

        String displayOffsetY = Constants.DECIMAL1_FORMAT.format(holder.offsetY);
        setItem(6, 3,
                ItemBuilder.of(XMaterial.FLINT)
                        .setDisplayName(Translations.t("editor.edit-standby-effect.offset-y.title", "%offset_y%", displayOffsetY)[0])
                        .setLore(Translations.t("editor.edit-standby-effect.offset-y.description", "%offset_y%", displayOffsetY)),
                event -> {
                    if (event.isLeftClick()) holder.offsetY += (event.isShiftClick() ? 1D : 0.1D);
                    else if (event.isRightClick()) holder.offsetY -= (event.isShiftClick() ? 1D : 0.1D);
                    holder.offsetY = MathUtil.clamp(DoubleUtil.fix(holder.offsetY), -5.0, 5.0);
                    updateInventorySync(player);
                });

        String displayOffsetZ = Constants.DECIMAL1_FORMAT.format(holder.offsetZ);
        setItem(7, 3,
                ItemBuilder.of(XMaterial.FLINT)
                        .setDisplayName(Translations.t("editor.edit-standby-effect.offset-z.title", "%offset_z%", displayOffsetZ)[0])
                        .setLore(Translations.t("editor.edit-standby-effect.offset-z.description", "%offset_z%", displayOffsetZ)),
                event -> {
                    if (event.isLeftClick()) holder.offsetZ += (event.isShiftClick() ? 1D : 0.1D);
                    else if (event.isRightClick()) holder.offsetZ -= (event.isShiftClick() ? 1D : 0.1D);
                    holder.offsetZ = MathUtil.clamp(DoubleUtil.fix(holder.offsetZ), -5.0, 5.0);
                    updateInventorySync(player);
                });
    }

    /**
     * The method prefixes ColorUtil's hex value with an ampersand and translates it through the
     * NMS factory into an in-game color code for labels.
     */
    private String getHexColor(Color color) {
        return Utilities.getNMSFactory().translateColorCodes("&" + ColorUtil.getHexColor(color));
    }

    @Override
    public void open(Player player) {
        // Opening without a holder builds a fresh wrapper from the effect, which drops any pending
        // edits from an earlier holder.
        super.open(player, new EffectEditorWrapper(this));
    }

    /**
     * Reopening with an existing wrapper keeps its pending values. The selection sub-menus return
     * this way.
     */
    public void open(Player player, EffectEditorWrapper wrapper) {
        super.open(player, wrapper);
    }

    /**
     * The wrapper holds the pending edit state for one open menu, and every click handler in setup
     * reads and writes these fields.
     */
    public class EffectEditorWrapper extends EditorFacade.EditorHolderWrapper {
        protected boolean creating;
        protected ParticleEffect particleType;
        protected IdleEffectType effectType;
        protected Color color = Color.WHITE;
        protected double offsetX, offsetY, offsetZ;
        protected double spread, velocity;
        protected int amount;

        public EffectEditorWrapper(final EditorEditCrateEffectAnimation sustainer) {
            super(sustainer);
            // The defaults are the DEFAULT shape, the FLAME particle, amount 1 and white color,
            // with offsets, spread and velocity at 0. Every one of these is replaced when an
            // effect is given.
            effectType = IdleEffectType.DEFAULT;
            particleType = ParticleEffect.FLAME;
            amount = 1;

            IdleEffect effect = sustainer.effect;
            // Creating mode stays on only when no effect was given. When an effect exists, all of
            // its values are loaded so saving without any change writes them back unchanged.
            creating = true;
            if (effect != null) {
                creating = false;
                particleType = effect.getData().getParticle();
                effectType = effect.getType();
                color = effect.getData().getColor();
                offsetX = effect.getData().getOffsetX();
                offsetY = effect.getData().getOffsetY();
                offsetZ = effect.getData().getOffsetZ();
                spread = effect.getData().getSpread();
                velocity = effect.getData().getVelocity();
                amount = effect.getData().getAmount();
            }
        }
    }
}
