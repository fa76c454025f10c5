/*
 * Pairs a kind of mouse click with a translatable label for what that click does, and builds the
 * translatable line shown for it. The nested ClickType enum holds one translation-key format per
 * kind of click, and format() fills that format's %action% placeholder with the label. Static
 * factories build labels from a verb key whose %value% placeholder takes a lowercased,
 * color-stripped form of the caller's description. Equality and hashing look only at the click
 * type, so collections treat two actions on the same click as duplicates. ClickType.from maps
 * Bukkit inventory click types onto this smaller set.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.internal.actions;

import com.norsavo.phoenixcrates.lib.common.utils.translation.Translatable;

import java.util.Objects;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.bukkit.ChatColor;

@Getter
@Setter
@ToString
public class ClickAction {
    /**
     * NAVIGATE and RELOAD are shared, ready-made left-click actions whose labels come straight
     * from fixed translation keys, with no placeholder to fill.
     */
    public static ClickAction NAVIGATE = new ClickAction(ClickType.LEFT, Translatable.key("labels.navigate"));
    public static ClickAction RELOAD = new ClickAction(ClickType.LEFT, Translatable.key("labels.reload"));

    /**
     * The click type is the only state that equals and hashCode compare; displayAction only
     * affects the rendered text.
     */
    private ClickType clickType;
    private Translatable displayAction;

    /**
     * Wraps a raw, untranslated string as a literal label, so no translation key is looked up for
     * it.
     */
    @Deprecated
    public static ClickAction legacy(ClickType clickType, String displayAction) {
        return new ClickAction(clickType, Translatable.literal(displayAction));
    }

    // All the actions
    public static ClickAction ADD(ClickType clickType, Translatable description) {
        // ADD and each factory after it differ only in the key suffix; each binds %value% to the
        // normalized description, so ADD(LEFT, "Reward") fills the add key with "reward".
        return new ClickAction(clickType, Translatable.key("layout.actions.description.add", "%value%", normalizeDescription(description)));
    }

    public static ClickAction CHOOSE(ClickType clickType, Translatable description) {
        return new ClickAction(clickType, Translatable.key("layout.actions.description.choose", "%value%", normalizeDescription(description)));
    }

    public static ClickAction SELECT(ClickType clickType, Translatable description) {
        return new ClickAction(clickType, Translatable.key("layout.actions.description.select", "%value%", normalizeDescription(description)));
    }

    public static ClickAction SET(ClickType clickType, Translatable description) {
        return new ClickAction(clickType, Translatable.key("layout.actions.description.set", "%value%", normalizeDescription(description)));
    }

    public static ClickAction CREATE(ClickType clickType, Translatable description) {
        return new ClickAction(clickType, Translatable.key("layout.actions.description.create", "%value%", normalizeDescription(description)));
    }

    public static ClickAction CHANGE(ClickType clickType, Translatable description) {
        return new ClickAction(clickType, Translatable.key("layout.actions.description.change", "%value%", normalizeDescription(description)));
    }

    public static ClickAction REMOVE(ClickType clickType, Translatable description) {
        return new ClickAction(clickType, Translatable.key("layout.actions.description.remove", "%value%", normalizeDescription(description)));
    }

    public static ClickAction EDIT(ClickType clickType, Translatable description) {
        return new ClickAction(clickType, Translatable.key("layout.actions.description.edit", "%value%", normalizeDescription(description)));
    }

    public static ClickAction DELETE(ClickType clickType, Translatable description) {
        return new ClickAction(clickType, Translatable.key("layout.actions.description.delete", "%value%", normalizeDescription(description)));
    }

    public static ClickAction CLEAR(ClickType clickType, Translatable description) {
        return new ClickAction(clickType, Translatable.key("layout.actions.description.clear", "%value%", normalizeDescription(description)));
    }

    public static ClickAction REPLACE(ClickType clickType, Translatable description) {
        return new ClickAction(clickType, Translatable.key("layout.actions.description.replace", "%value%", normalizeDescription(description)));
    }

    // Lowercased, color-stripped copy of the description
    private static Translatable normalizeDescription(Translatable key) {
        // The post-processor lowercases and then strips color codes, so "§6Crate Name" comes out
        // as "crate name".
        return key.clone().postProcessor(str -> ChatColor.stripColor(str.toLowerCase()));
    }

    public ClickAction(ClickType clickType) {
        this.clickType = clickType;
        // An action made without a label still renders through format(), with an empty %action%
        // value.
        this.displayAction = Translatable.empty();
    }

    public ClickAction(ClickType clickType, Translatable displayAction) {
        this.clickType = clickType;
        this.displayAction = displayAction;
    }

    public Translatable format() {
        // Substitutes this action's label into the click type's format, for example the left-click
        // key with %action% set to the ADD label.
        return clickType.getFormat().arguments("%action%", displayAction);
    }

    @Override
    public int hashCode() {
        // Hashes only the click type, which keeps hashCode consistent with equals; ADD(LEFT, x)
        // and NAVIGATE therefore land in the same bucket and compare equal.
        return Objects.hash(clickType);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // The exact getClass check means an instance of a subclass never equals a plain
        // ClickAction, even when both have the same click type.
        if (obj != null && getClass() == obj.getClass()) {
            ClickAction that = (ClickAction) obj;
            return clickType == that.clickType;
        }
        return false;
    }

    @Getter
    public enum ClickType {
        LEFT("layout.actions.left-click"),
        RIGHT("layout.actions.right-click"),
        SHIFT_LEFT("layout.actions.shift-left-click"),
        SHIFT_RIGHT("layout.actions.shift-right-click"),
        LEFT_AND_RIGHT("layout.actions.left-right-click"),
        DRAG_DROP("layout.actions.drag-drop-click"),;

        /**
         * Built once per constant from its key, so every action with the same click type starts
         * from this same Translatable.
         */
        private Translatable format;

        private ClickType(String key) {
            this.format = Translatable.key(key);
        }

        /**
         * LEFT_AND_RIGHT and DRAG_DROP make isLeftClick, isRightClick and isShiftClick all return
         * false.
         */
        public boolean isLeftClick() {
            return this == LEFT || this == SHIFT_LEFT;
        }

        public boolean isRightClick() {
            return this == RIGHT || this == SHIFT_RIGHT;
        }

        public boolean isShiftClick() {
            return this == SHIFT_RIGHT || this == SHIFT_LEFT;
        }

        /**
         * Because from never returns LEFT_AND_RIGHT or DRAG_DROP, similar is always false for
         * those two constants.
         */
        public boolean similar(org.bukkit.event.inventory.ClickType bukkit) {
            ClickType clickType = from(bukkit);
            return this.equals(clickType);
        }

        public static ClickType from(org.bukkit.event.inventory.ClickType other) {
            // Shift is checked inside each side, so a shifted left click maps to SHIFT_LEFT; any
            // click that is neither left nor right, such as a middle click, falls back to LEFT.
            if (other.isLeftClick()) return other.isShiftClick() ? SHIFT_LEFT : LEFT;
            else if (other.isRightClick()) return other.isShiftClick() ? SHIFT_RIGHT : RIGHT;
            else return LEFT;
        }
    }
}
