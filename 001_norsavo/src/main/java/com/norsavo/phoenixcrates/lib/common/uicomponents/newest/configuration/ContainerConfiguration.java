/*
 * Holds a menu's base configuration: the item settings inherited from ContainerItemsConfiguration
 * plus a nested settings block with type, title, row count, refresh switch and rate, and actions
 * for when the menu opens, each field marked with @ConfigField.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configuration;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
public abstract class ContainerConfiguration extends ContainerItemsConfiguration {

    @ConfigField
    protected SettingsConfigurationMenu settings = new SettingsConfigurationMenu();

    @Getter
    @Setter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class SettingsConfigurationMenu {
        @ConfigField
        protected String type = "CUSTOM";
        @ConfigField
        protected String title = "Custom Menu";
        @ConfigField
        protected int rows = 3;
        /**
         * The two refresh values take explicit paths, so they sit together under "refresh" as
         * "enabled" and "rate" rather than under their field names.
         */
        @ConfigField(path = "refresh.enabled")
        protected boolean refreshEnabled = false;
        @ConfigField(path = "refresh.rate")
        protected int refreshRate = 40;
        @ConfigField
        protected List<String> onOpenActions = new ArrayList<>();

    }

    /**
     * Its clone returns a new instance with all default values, not a copy of the current fields.
     */
    public static class DummyContainerConfiguration extends ContainerConfiguration {
        @Override
        public DummyContainerConfiguration clone() {
            return new DummyContainerConfiguration();
        }
    }

}
