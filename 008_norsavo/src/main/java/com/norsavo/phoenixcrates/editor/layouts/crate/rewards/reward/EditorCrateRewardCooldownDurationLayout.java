/*
 * Editor page for one reward duration stored in seconds, shown as separate week, day, hour and
 * minute fields. The getter and setter passed in choose which reward field is edited, so one class
 * serves several cooldowns. onPrepare splits the stored seconds into the four fields. Any field
 * change runs applyDuration, which rebuilds the total from all four fields, writes it through the
 * setter, runs the optional afterApply hook, saves the crate and refreshes the view. A barrier
 * button sets every field and the stored value to zero.
 */
package com.norsavo.phoenixcrates.editor.layouts.crate.rewards.reward;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.editor.EditorFacade;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.EditableObject;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;

import java.util.function.BiConsumer;
import java.util.function.Function;

import lombok.Getter;

import org.bukkit.Material;
import org.jetbrains.annotations.Nullable;

public class EditorCrateRewardCooldownDurationLayout extends EditorFacade.EditorLayout {

    /**
     * Unit sizes in seconds, used both to split the stored value and to rebuild it, so the two
     * directions stay consistent.
     */
    private static final long SECONDS_PER_MINUTE = 60L;
    private static final long SECONDS_PER_HOUR = 3600L;
    private static final long SECONDS_PER_DAY = 86_400L;
    private static final long SECONDS_PER_WEEK = 604_800L;

    @Getter
    private final CrateType crateType;
    @Getter
    private final CustomReward reward;
    @Getter
    private final Function<CustomReward, Long> getter;
    @Getter
    private final BiConsumer<CustomReward, Long> setter;
    @Getter
    @Nullable
    private final Runnable afterApply;

    /**
     * These fields are assigned in onPrepare, and applyDuration reads all four, so applyDuration
     * can run only after onPrepare has built them.
     */
    @Getter private EditableObject<Number> weeksComponent;
    @Getter private EditableObject<Number> daysComponent;
    @Getter private EditableObject<Number> hoursComponent;
    @Getter private EditableObject<Number> minutesComponent;

    public EditorCrateRewardCooldownDurationLayout(CrateType crateType,
                                                   CustomReward reward,
                                                   EditorFacade.EditorLayout parent,
                                                   Function<CustomReward, Long> getter,
                                                   BiConsumer<CustomReward, Long> setter,
                                                   @Nullable Runnable afterApply) {
        super(Translatable.key("editor.titles.crate.reward-cooldown-duration"), parent);
        this.crateType = crateType;
        this.reward = reward;
        this.getter = getter;
        this.setter = setter;
        this.afterApply = afterApply;
        this.setViewPersistentOnGoBack(true);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // A negative stored value is shown as zero.
        long remaining = Math.max(0, this.getter.apply(this.reward));

        // Example: 694,861 s gives 1 week with 90,061 left, then 1 day with 3,661 left, then 1
        // hour with 61 left, then 1 minute.
        long weeks = remaining / SECONDS_PER_WEEK;
        remaining %= SECONDS_PER_WEEK;

        long days = remaining / SECONDS_PER_DAY;
        remaining %= SECONDS_PER_DAY;

        long hours = remaining / SECONDS_PER_HOUR;
        remaining %= SECONDS_PER_HOUR;

        // Leftover seconds below a minute are not shown. Since applyDuration rebuilds the total
        // only from the fields, the first edit drops them: 694,861 is saved as 694,860.
        long minutes = remaining / SECONDS_PER_MINUTE;

        // Each field is cast to int for the editor and carries the POSITIVE_NUMBER modifier. Every
        // change recomputes the whole duration, not just this unit.
        this.weeksComponent = new EditableNumber(
                SlotCompound.from(3, 2),
                createData(Material.CLOCK,
                        Translatable.key("editor.crate.reward.cooldowns.duration.weeks.title"),
                        Translatable.key("editor.crate.reward.cooldowns.duration.weeks.description")),
                Translatable.key("time.weeks"),
                (int) weeks
        ).addModifier(ObjectModifiers.POSITIVE_NUMBER).setOnValueChange(av -> applyDuration(view));

        this.daysComponent = new EditableNumber(
                SlotCompound.from(4, 2),
                createData(Material.CLOCK,
                        Translatable.key("editor.crate.reward.cooldowns.duration.days.title"),
                        Translatable.key("editor.crate.reward.cooldowns.duration.days.description")),
                Translatable.key("time.days"),
                (int) days
        ).addModifier(ObjectModifiers.POSITIVE_NUMBER).setOnValueChange(av -> applyDuration(view));

        this.hoursComponent = new EditableNumber(
                SlotCompound.from(5, 2),
                createData(Material.CLOCK,
                        Translatable.key("editor.crate.reward.cooldowns.duration.hours.title"),
                        Translatable.key("editor.crate.reward.cooldowns.duration.hours.description")),
                Translatable.key("time.hours"),
                (int) hours
        ).addModifier(ObjectModifiers.POSITIVE_NUMBER).setOnValueChange(av -> applyDuration(view));

        this.minutesComponent = new EditableNumber(
                SlotCompound.from(6, 2),
                createData(Material.CLOCK,
                        Translatable.key("editor.crate.reward.cooldowns.duration.minutes.title"),
                        Translatable.key("editor.crate.reward.cooldowns.duration.minutes.description")),
                Translatable.key("time.minutes"),
                (int) minutes
        ).addModifier(ObjectModifiers.POSITIVE_NUMBER).setOnValueChange(av -> applyDuration(view));

        addComponent(view, this.weeksComponent);
        addComponent(view, this.daysComponent);
        addComponent(view, this.hoursComponent);
        addComponent(view, this.minutesComponent);

        addComponent(view, createComponent(
                SlotCompound.from(7, 2),
                createData(Material.BARRIER,
                        Translatable.key("editor.crate.reward.cooldowns.duration.disable.title"),
                        Translatable.key("editor.crate.reward.cooldowns.duration.disable.description")),
                Lists.newArrayList(
                        ClickAction.SET(ClickAction.ClickType.LEFT, label("disabled"))
                ),
                context -> {
                    // The fields are reset first so they show zero. The stored value is then set
                    // directly to 0 rather than rebuilt from the fields.
                    this.weeksComponent.safeSetValue(view, 0, false, false);
                    this.daysComponent.safeSetValue(view, 0, false, false);
                    this.hoursComponent.safeSetValue(view, 0, false, false);
                    this.minutesComponent.safeSetValue(view, 0, false, false);

                    this.setter.accept(this.reward, 0L);
                    // The optional hook runs before the save, so anything it changes is persisted
                    // with the crate.
                    if (this.afterApply != null) this.afterApply.run();
                    EditorFacade.saveCrate(view, this.crateType, this.reward);
                    updateView(view);
                }
        ));
    }

    private void applyDuration(ContainerView view) {
        // Fields are summed as-is, so a field may exceed its unit's range. Example: 2 weeks and 3
        // hours give 1,209,600 + 10,800 = 1,220,400 s. Entering 8 days stores 691,200 s, which
        // reopens as 1 week and 1 day.
        long total =
                this.weeksComponent.getValue().get().longValue() * SECONDS_PER_WEEK +
                        this.daysComponent.getValue().get().longValue() * SECONDS_PER_DAY +
                        this.hoursComponent.getValue().get().longValue() * SECONDS_PER_HOUR +
                        this.minutesComponent.getValue().get().longValue() * SECONDS_PER_MINUTE;

        this.setter.accept(this.reward, total);
        // afterApply is nullable, and only some callers supply it.
        if (this.afterApply != null) this.afterApply.run();
        EditorFacade.saveCrate(view, this.crateType, this.reward);
        updateView(view);
    }
}
