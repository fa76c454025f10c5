package com.norsavo.phoenixcrates.api.crate;

import com.norsavo.phoenixcrates.api.crate.exceptions.CrateOpeningException;
import com.norsavo.phoenixcrates.api.crate.hologram.Hologram;
import com.norsavo.phoenixcrates.api.session.OpeningContext;

import org.bukkit.Location;

/**
 * Represents a single placed crate instance.
 * 代表一个已放置的宝箱实例。
 */
public interface CrateInstance {
    CrateType getType();
    Location getLocation();

    /**
     * Optional hologram attached to the crate. Implementations may return
     * {@code null} to signal that no hologram is displayed.
     *
     * 与宝箱关联的全息。若未显示则返回 {@code null}。
     */
    default Hologram getHologram() {
        // The default is null, so callers must null-check before using a hologram from any
        // implementation that does not override this.
        return null;
    }

    /**
     * Open crate.
     * 开启宝箱。
     *
     * @param openingContext context metadata | 上下文数据
     * @throws CrateOpeningException on failure | 失败抛出异常
     */
    void openCrate(OpeningContext openingContext) throws CrateOpeningException;
}
