package com.norsavo.phoenixcrates.api;

import com.norsavo.phoenixcrates.api.managers.CratesManager;
import com.norsavo.phoenixcrates.api.managers.KeysManager;
import com.norsavo.phoenixcrates.api.managers.PlayersManager;

/**
 * Public API interface exposed to third‑party integrations.
 * 外部集成可使用的公开插件接口。
 */
public interface CratesPlugin {

    /**
     * Access crates manager instance.
     * @return crates manager | 宝箱管理器
     */
    CratesManager getCratesManager();

    /**
     * Access keys manager instance.
     * @return keys manager | 钥匙管理器
     */
    KeysManager getKeysManager();

    /**
     * Access players manager instance.
     * @return players manager | 玩家管理器
     */
    PlayersManager getPlayersManager();

    /**
     * Whether premium features are available.
     * @return premium flag | 是否高级功能
     */
    default boolean isPremium() {
        // Defaults to non-premium unless an implementation overrides it.
        // PhoenixCratesAPI.isPremium() delegates to this.
        return false;
    }

}
