/*
 * Abstract Configuration base that declares a productLicense field marked @ConfigField and exposes
 * it read-only through getProductLicense.
 */
package com.norsavo.phoenixcrates.lib.common.utils.plugin;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;

public abstract class PluginConfiguration extends Configuration {

    @ConfigField
    protected String productLicense;

    public String getProductLicense() {
        return productLicense;
    }
}
