package com.norsavo.phoenixcrates.api;

import com.norsavo.phoenixcrates.api.managers.CratesManager;
import com.norsavo.phoenixcrates.api.managers.KeysManager;
import com.norsavo.phoenixcrates.api.managers.PlayersManager;
import com.norsavo.phoenixcrates.api.registries.AnimationsRegistry;

import java.util.Objects;

import org.jetbrains.annotations.ApiStatus;

/**
 * Central static facade for accessing plugin services once initialized.
 * 插件初始化后对外暴露的静态访问入口。
 */
public final class PhoenixCratesAPI {

    /**
     * A single shared instance with no state of its own. Its setters write the static fields of
     * this class.
     */
    private static final Unsafe UNSAFE = new Unsafe();

    /**
     * setPluginInstance always assigns both fields together, so they refer to the same object.
     */
    private static CratesPlugin PLUGIN_INSTANCE;
    private static CratesPlugin PROVIDER;

    /**
     * Write-once through Unsafe. It stays null until set, and until then getAnimationsRegistry()
     * throws NullPointerException.
     */
    private static AnimationsRegistry ANIMATION_REGISTRY;

    @ApiStatus.Internal
    public static Unsafe unsafe() {
        return UNSAFE;
    }

    /**
     * Internal unsafe operations for plugin bootstrap (not for external use).
     */
    @ApiStatus.Internal
    public static class Unsafe {

        public void setPluginInstance(CratesPlugin newProvider) {
            // This is a write-once guard on PROVIDER, so a second call throws even when it passes
            // the same object. Passing null leaves the field unset, so a later call is still
            // accepted.
            if (PROVIDER != null) {
                throw new IllegalStateException("Provider is already set and cannot be changed.");
            }
            PROVIDER = newProvider;
            PLUGIN_INSTANCE = newProvider;
        }

        public void setAnimationRegistry(AnimationsRegistry animationRegistry) {
            // Same write-once rule: a null argument does not lock the field, but any non-null
            // value does.
            if (ANIMATION_REGISTRY != null) {
                throw new IllegalStateException("AnimationRegistry is already set and cannot be changed.");
            }
            ANIMATION_REGISTRY = animationRegistry;
        }

    }

    /**
     * @return animations registry | 动画注册表
     */
    public static AnimationsRegistry getAnimationsRegistry() {
        return Objects.requireNonNull(ANIMATION_REGISTRY, "AnimationRegistry has not been initialized.");
    }

    /**
     * Obtain directly plugin instance. Prefer more specific getters when possible.
     * 直接获取插件实例（优先使用更具体的访问方法）。
     *
     * @return plugin instance | 插件实例
     */
    public static CratesPlugin getPluginInstance() {
        // Throws NullPointerException with "API not initialized" until setPluginInstance has
        // received a non-null provider.
        return Objects.requireNonNull(PLUGIN_INSTANCE, "API not initialized");
    }

    /**
     * Access crates manager from provider.
     * 获取宝箱管理器。
     *
     * @return crates manager | 宝箱管理器
     * @throws NullPointerException if provider not initialized | 若 provider 未初始化
     */
    public static CratesManager getCratesManager() {
        return Objects.requireNonNull(PROVIDER, "CratesPlugin provider has not been initialized.")
                .getCratesManager();
    }

    /**
     * Access keys manager.
     * 获取钥匙管理器。
     */
    public static KeysManager getKeysManager() {
        return Objects.requireNonNull(PROVIDER, "CratesPlugin provider has not been initialized.")
                .getKeysManager();
    }

    /**
     * Check premium status.
     * 是否高级状态。
     */
    public static boolean isPremium() {
        return Objects.requireNonNull(PROVIDER, "CratesPlugin provider has not been initialized.")
                .isPremium();
    }

    /**
     * Access players manager.
     * 获取玩家管理器。
     */
    public static PlayersManager getPlayersManager() {
        return Objects.requireNonNull(PROVIDER, "CratesPlugin provider has not been initialized.")
                .getPlayersManager();
    }

    /**
     * Private so the facade cannot be instantiated; all access is static.
     */
    private PhoenixCratesAPI() {
    }

}
