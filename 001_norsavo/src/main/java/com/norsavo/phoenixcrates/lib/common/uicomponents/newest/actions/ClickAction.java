/*
 * Builds the labelled click hints that menu items show, pairing a click kind with a translatable
 * label. The verb factories wrap a description in a key such as add or remove and pass it as
 * %value%. format() then places that label into the click kind's own key as %action%. ClickType
 * maps raw Bukkit inventory clicks onto the six kinds. Equality looks only at the click kind,
 * which is what lets other code treat two actions for the same click as duplicates.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions;

import com.norsavo.phoenixcrates.sdk.api.locales.translatable.Translatable;

import java.util.Objects;

import org.bukkit.ChatColor;

public class ClickAction {
    /**
     * NAVIGATE and RELOAD are single shared instances with public setters, so calling setClickType
     * or setDisplayAction on either changes it for every menu that uses it.
     */
    public static ClickAction NAVIGATE = new ClickAction(ClickType.LEFT, Translatable.key("labels.navigate"));
    public static ClickAction RELOAD = new ClickAction(ClickType.LEFT, Translatable.key("labels.reload"));

    @Deprecated
    public static ClickAction legacy(ClickType clickType, String displayAction) {
        return new ClickAction(clickType, Translatable.literal(displayAction));
    }

    /**
     * Like the other verb factories, the description goes through f and is passed as %value%, so a
     * description translating to "Reward" is inserted as "reward" into the add key's text.
     */
    public static ClickAction ADD(ClickType clickType, Translatable description) {
        return new ClickAction(clickType, Translatable.key("layout.actions.description.add", "%value%", f(description)));
    }

    public static ClickAction CHOOSE(ClickType clickType, Translatable description) {
        return new ClickAction(clickType, Translatable.key("layout.actions.description.choose", "%value%", f(description)));
    }

    public static ClickAction SELECT(ClickType clickType, Translatable description) {
        return new ClickAction(clickType, Translatable.key("layout.actions.description.select", "%value%", f(description)));
    }

    public static ClickAction SET(ClickType clickType, Translatable description) {
        return new ClickAction(clickType, Translatable.key("layout.actions.description.set", "%value%", f(description)));
    }

    public static ClickAction CREATE(ClickType clickType, Translatable description) {
        return new ClickAction(clickType, Translatable.key("layout.actions.description.create", "%value%", f(description)));
    }

    public static ClickAction CHANGE(ClickType clickType, Translatable description) {
        return new ClickAction(clickType, Translatable.key("layout.actions.description.change", "%value%", f(description)));
    }

    public static ClickAction REMOVE(ClickType clickType, Translatable description) {
        return new ClickAction(clickType, Translatable.key("layout.actions.description.remove", "%value%", f(description)));
    }

    public static ClickAction EDIT(ClickType clickType, Translatable description) {
        return new ClickAction(clickType, Translatable.key("layout.actions.description.edit", "%value%", f(description)));
    }

    public static ClickAction DELETE(ClickType clickType, Translatable description) {
        return new ClickAction(clickType, Translatable.key("layout.actions.description.delete", "%value%", f(description)));
    }

    public static ClickAction CLEAR(ClickType clickType, Translatable description) {
        return new ClickAction(clickType, Translatable.key("layout.actions.description.clear", "%value%", f(description)));
    }

    public static ClickAction REPLACE(ClickType clickType, Translatable description) {
        return new ClickAction(clickType, Translatable.key("layout.actions.description.replace", "%value%", f(description)));
    }

    public static ClickAction SWAP(ClickType clickType, Translatable description) {
        return new ClickAction(clickType, Translatable.key("layout.actions.description.swap", "%value%", f(description)));
    }

    /**
     * Lowercases the translated text and then strips colour codes from it, attaching that post
     * processor to a clone rather than to the passed description.
     */
    private static Translatable f(Translatable key) {
        return key.clone().postProcessor(text -> ChatColor.stripColor(text.toLowerCase()));
    }

    private ClickType clickType;
    private Translatable displayAction;

    /**
     * Uses an empty translatable as the label, so format() fills %action% with nothing.
     */
    public ClickAction(ClickType clickType) {
        this.clickType = clickType;
        this.displayAction = Translatable.empty();
    }

    public ClickAction(ClickType clickType, Translatable displayAction) {
        this.clickType = clickType;
        this.displayAction = displayAction;
    }

    /**
     * Takes the click kind's key, for example layout.actions.left-click for LEFT, and supplies
     * displayAction as its %action% argument; the result is still untranslated.
     */
    public Translatable format() {
        return this.clickType.getFormat().arguments("%action%", displayAction);
    }

    @Override
    public int hashCode() {
        // Hashes only clickType to stay consistent with equals, which ignores the label.
        return Objects.hash(clickType);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ClickAction that = (ClickAction) obj;
        // Two actions are equal when their click kinds match, even if their labels differ; a
        // subclass instance never equals a plain ClickAction because the classes are compared.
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

    public enum ClickType {
        LEFT("layout.actions.left-click"),
        RIGHT("layout.actions.right-click"),
        SHIFT_LEFT("layout.actions.shift-left-click"),
        SHIFT_RIGHT("layout.actions.shift-right-click"),
        LEFT_AND_RIGHT("layout.actions.left-right-click"),
        DRAG_DROP("layout.actions.drag-drop-click");

        private Translatable format;

        ClickType(String key) {
            this.format = Translatable.key(key);
        }

        /**
         * LEFT_AND_RIGHT and DRAG_DROP count as neither left nor right clicks here, and
         * isShiftClick is true only for the two shift kinds.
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
         * Since from never returns LEFT_AND_RIGHT or DRAG_DROP, this is always false when called
         * on either of them.
         */
        public boolean similar(org.bukkit.event.inventory.ClickType bukkit) {
            ClickType clickType = from(bukkit);
            return this.equals(clickType);
        }

        /**
         * Checks the left side first, then the right, each split by shift. Any other Bukkit click,
         * such as a middle click, falls back to LEFT, so similar treats it as a plain left click.
         */
        public static ClickType from(org.bukkit.event.inventory.ClickType other) {
            if (other.isLeftClick()) {
                return other.isShiftClick() ? ClickType.SHIFT_LEFT : ClickType.LEFT;
            }

            if (other.isRightClick()) {
                return other.isShiftClick() ? ClickType.SHIFT_RIGHT : ClickType.RIGHT;
            }

            return ClickType.LEFT;
        }

        public Translatable getFormat() {
            return format;
        }
    }
}
