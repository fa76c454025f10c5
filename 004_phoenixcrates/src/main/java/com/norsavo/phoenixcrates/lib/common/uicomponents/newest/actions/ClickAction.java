/*
 * Pairs a click type with the translatable text describing what that click does. The static
 * factories build this text from a layout.actions.description key plus the caller's description,
 * which is lowercased and stripped of colour before it fills %value%. format() then places that
 * text into the click type's own label at %action%. The nested ClickType maps Bukkit inventory
 * clicks onto a smaller set. Equality and hashing use only the click type, so the display text
 * never counts.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions;

import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;

import java.util.Objects;

import org.bukkit.ChatColor;

public class ClickAction {

    /**
     * Both shared instances use a left click, each with its own label key.
     */
    public static ClickAction NAVIGATE = new ClickAction(ClickType.LEFT, Translatable.key("labels.navigate"));
    public static ClickAction RELOAD = new ClickAction(ClickType.LEFT, Translatable.key("labels.reload"));

    @Deprecated
    public static ClickAction legacy(ClickType clickType, String displayAction) {
        // The string is used as literal text rather than as a translation key.
        return new ClickAction(clickType, Translatable.literal(displayAction));
    }

    /**
     * The verb comes from the caller. For example, action open reads the key
     * layout.actions.description.open.
     */
    public static ClickAction CUSTOM(String action, ClickType clickType, Translatable description) {
        return new ClickAction(clickType, Translatable.key("layout.actions.description." + action, "%value%", formatDescription(description)));
    }

    public static ClickAction ADD(ClickType clickType, Translatable description) {
        return new ClickAction(clickType, Translatable.key("layout.actions.description.add", "%value%", formatDescription(description)));
    }

    public static ClickAction CHOOSE(ClickType clickType, Translatable description) {
        return new ClickAction(clickType, Translatable.key("layout.actions.description.choose", "%value%", formatDescription(description)));
    }

    public static ClickAction SELECT(ClickType clickType, Translatable description) {
        return new ClickAction(clickType, Translatable.key("layout.actions.description.select", "%value%", formatDescription(description)));
    }

    public static ClickAction SET(ClickType clickType, Translatable description) {
        return new ClickAction(clickType, Translatable.key("layout.actions.description.set", "%value%", formatDescription(description)));
    }

    public static ClickAction CREATE(ClickType clickType, Translatable description) {
        return new ClickAction(clickType, Translatable.key("layout.actions.description.create", "%value%", formatDescription(description)));
    }

    public static ClickAction CHANGE(ClickType clickType, Translatable description) {
        return new ClickAction(clickType, Translatable.key("layout.actions.description.change", "%value%", formatDescription(description)));
    }

    public static ClickAction REMOVE(ClickType clickType, Translatable description) {
        return new ClickAction(clickType, Translatable.key("layout.actions.description.remove", "%value%", formatDescription(description)));
    }

    public static ClickAction EDIT(ClickType clickType, Translatable description) {
        return new ClickAction(clickType, Translatable.key("layout.actions.description.edit", "%value%", formatDescription(description)));
    }

    public static ClickAction DELETE(ClickType clickType, Translatable description) {
        return new ClickAction(clickType, Translatable.key("layout.actions.description.delete", "%value%", formatDescription(description)));
    }

    public static ClickAction CLEAR(ClickType clickType, Translatable description) {
        return new ClickAction(clickType, Translatable.key("layout.actions.description.clear", "%value%", formatDescription(description)));
    }

    public static ClickAction REPLACE(ClickType clickType, Translatable description) {
        return new ClickAction(clickType, Translatable.key("layout.actions.description.replace", "%value%", formatDescription(description)));
    }

    public static ClickAction SWAP(ClickType clickType, Translatable description) {
        return new ClickAction(clickType, Translatable.key("layout.actions.description.swap", "%value%", formatDescription(description)));
    }

    private static Translatable formatDescription(Translatable key) {
        // The post-processor is attached to the object that clone() returns, not to the caller's
        // argument. It lowercases the text and then strips colour codes.
        return key.clone().postProcessor(str -> ChatColor.stripColor(str.toLowerCase()));
    }

    public static ClickAction RECEIVE(ClickType clickType, Translatable description) {
        return new ClickAction(clickType, Translatable.key("layout.actions.description.receive", "%value%", formatDescription(description)));
    }

    /**
     * Each constant holds its label as a translatable built from its key. That label must contain
     * %action% for format() to show the action text.
     */
    public enum ClickType {
        LEFT("layout.actions.left-click"),
        RIGHT("layout.actions.right-click"),
        SHIFT_LEFT("layout.actions.shift-left-click"),
        SHIFT_RIGHT("layout.actions.shift-right-click"),
        LEFT_AND_RIGHT("layout.actions.left-right-click"),
        DRAG_DROP("layout.actions.drag-drop-click"),
        DROP("layout.actions.drop-click");

        private Translatable format;

        ClickType(String key) {
            this.format = Translatable.key(key);
        }

        public boolean isLeftClick() {
            // LEFT_AND_RIGHT, DRAG_DROP and DROP are not left, right or shift clicks for these
            // checks.
            return this == LEFT || this == SHIFT_LEFT;
        }

        public boolean isRightClick() {
            return this == RIGHT || this == SHIFT_RIGHT;
        }

        public boolean isShiftClick() {
            return this == SHIFT_RIGHT || this == SHIFT_LEFT;
        }

        /**
         * from() only returns LEFT, SHIFT_LEFT, RIGHT, SHIFT_RIGHT or DROP. So LEFT_AND_RIGHT and
         * DRAG_DROP never match, while LEFT also matches every Bukkit type that falls through to
         * the default.
         */
        public boolean similar(org.bukkit.event.inventory.ClickType bukkit) {
            ClickType clickType = from(bukkit);
            return this.equals(clickType);
        }

        public static ClickType from(org.bukkit.event.inventory.ClickType other) {
            // Left is checked before right, and the shift flag picks the variant. For example,
            // Bukkit SHIFT_RIGHT gives SHIFT_RIGHT.
            if (other.isLeftClick()) {
                return other.isShiftClick() ? SHIFT_LEFT : LEFT;
            }

            if (other.isRightClick()) {
                return other.isShiftClick() ? SHIFT_RIGHT : RIGHT;
            }

            // The drop key (Q, or Ctrl+Q) over an item.
            if (other == org.bukkit.event.inventory.ClickType.DROP || other == org.bukkit.event.inventory.ClickType.CONTROL_DROP) {
                return DROP;
            }

            // Any other Bukkit type, such as MIDDLE, is treated as a plain left click.
            return LEFT;
        }

        public Translatable getFormat() {
            return format;
        }
    }

    private ClickType clickType;
    private Translatable displayAction;

    public ClickAction(ClickType clickType) {
        this.clickType = clickType;
        // Without a label the action text is empty, so format() fills %action% with empty text.
        this.displayAction = Translatable.empty();
    }

    public ClickAction(ClickType clickType, Translatable displayAction) {
        this.clickType = clickType;
        this.displayAction = displayAction;
    }

    public Translatable format() {
        // For example, SET with a description gives the click type's label with the lowercased set
        // text in place of %action%.
        return clickType.getFormat().arguments("%action%", this.displayAction);
    }

    @Override
    public int hashCode() {
        // Only the click type is hashed and compared. Two actions with the same click but
        // different text are therefore equal, and one replaces the other as a key in a set or map.
        return Objects.hash(clickType);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        ClickAction that = (ClickAction) obj;
        return clickType == that.clickType;
    }

    @Override
    public String toString() {
        return "ClickAction(clickType=" + this.getClickType() + ", displayAction=" + this.getDisplayAction() + ")";
    }

    public ClickType getClickType() {
        return this.clickType;
    }

    public Translatable getDisplayAction() {
        return this.displayAction;
    }

    public void setClickType(ClickType clickType) {
        this.clickType = clickType;
    }

    public void setDisplayAction(Translatable displayAction) {
        this.displayAction = displayAction;
    }
}
