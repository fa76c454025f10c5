/*
 * Logs in with the license through LicenseAPI, saves the returned token and grace-period data to
 * AuthCache, and schedules a renewal five minutes before the token expires. Each renewal repeats
 * the save and reschedules itself. When a network call fails, the cached grace-period signature is
 * checked; if it is still valid, success is reported from cached data. Otherwise the error is
 * reported and login or renewal is retried every five minutes. currentTask holds the pending
 * scheduled task, and each new schedule replaces it. authenticated follows the last callSuccess or
 * callError, and both callbacks run through the plugin's sync scheduler.
 */
package com.norsavo.phoenixcrates.sdk.core.license;

import com.norsavo.phoenixcrates.api.sdk.plugin.Plugin;
import com.norsavo.phoenixcrates.sdk.core.Core;

import java.util.Base64;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public class AuthenticationHandler {

    private final Plugin plugin;
    private final String productId;
    private final String planId;
    private final String license;
    private final Consumer<Exception> onError;
    private final Consumer<AuthenticationResponse> onSuccess;
    private final AuthCache authCache;
    private ScheduledFuture<?> currentTask;
    private boolean authenticated;

    private final BuildInfo buildInfo = new BuildInfo("176320707100089", "%%__BUILD_TYPE__%%", "%%__BUILD_VERSION__%%", "%%__BUILD_NUMBER__%%");

    @Deprecated
    public AuthenticationHandler(Plugin plugin, String productId, String licenseKey, Consumer<Exception> onError) {
        this(plugin, productId, "standard", licenseKey, onError);
    }

    @Deprecated
    public AuthenticationHandler(Plugin plugin, String productId, String licenseKey, Consumer<Exception> onError, Consumer<AuthenticationResponse> onSuccess) {
        this(plugin, productId, "standard", licenseKey, onError, onSuccess);
    }

    public AuthenticationHandler(Plugin plugin, String productId, String planId, String licenseKey, Consumer<Exception> onError) {
        this(plugin, productId, planId, licenseKey, onError, auth -> {
        });
    }

    public AuthenticationHandler(Plugin plugin, String productId, String planId, String licenseKey, Consumer<Exception> onError, Consumer<AuthenticationResponse> onSuccess) {
        this.plugin = plugin;
        this.productId = productId;
        this.planId = planId;
        this.license = licenseKey;
        this.onError = onError;
        this.onSuccess = onSuccess;
        this.authCache = new AuthCache(plugin);
    }

    public AuthenticationResponse login() {
        try {
            AuthCache.CacheData cacheData = authCache.read();

            // On a first run there is no cache, so null is sent in place of the previous
            // signature.
            AuthenticationResponse response = LicenseAPI.login(productId, planId, license, (cacheData == null) ? null : cacheData.getSignature(), buildInfo);
            // The response is cached before the expiry check, so even a token that is already too
            // close to expiry overwrites the stored data.
            authCache.save(response.getAuthToken(), response.getGracePeriodSignature(), response.getGracePeriodExpiry());
            // The renewal is planned five minutes early. For example, a token that expires 60
            // minutes from now gives a delay of 3,300,000 ms (55 minutes); a token that expires
            // within 5 minutes gives a delay of zero or less.
            long delay = (response.getAuthTokenExpiry() - System.currentTimeMillis()) - TimeUnit.MINUTES.toMillis(5);

            // On this path nothing is scheduled and callSuccess is not called, so the
            // authenticated flag keeps its previous value.
            if (delay <= 0) {
                onError.accept(new Exception("Authentication expiration time already expired. Is your clock with right time?"));
                return null;
            }

            currentTask = Core.getSchedulerService().schedule(() -> renewAuthToken(1), delay, TimeUnit.MILLISECONDS);
            callSuccess(response);
            return response;
        } catch (Exception e) {
            try {
                // This throws the original exception if nothing is cached, or a "Grace period has
                // passed" exception if the grace-period check fails; either one lands in the inner
                // catch.
                tryGracePeriodVerification(e);

                AuthCache.CacheData cacheData = authCache.read();

                // The response is built only from cached values, and no renewal is scheduled after
                // this grace-period fallback.
                AuthenticationResponse response = new AuthenticationResponse(null, cacheData.getSignature(), -1, cacheData.getGracePeriodSignature(), cacheData.getGracePeriodExpiry());
                callSuccess(response);
                return response;
            } catch (Exception ex) {
                callError(ex);
                // The scheduler ignores login's return value; a retry reports its outcome only
                // through the callbacks.
                currentTask = Core.getSchedulerService().schedule(this::login, 5, TimeUnit.MINUTES);
            }
        }

        return null;
    }

    private void tryGracePeriodVerification(Exception e) throws Exception {
        AuthCache.CacheData cacheData = authCache.read();
        if (cacheData == null) {
            throw e;
        }

        // The cached grace-period signature is stored as Base64 text and is decoded to bytes
        // before validation.
        GracePeriodVerification verification = new GracePeriodVerification(Base64.getDecoder().decode(cacheData.getGracePeriodSignature()), cacheData.getGracePeriodExpiry());
        if (!verification.validate()) {
            throw new Exception(e.getMessage() + ". Grace period has passed.");
        }
    }

    public void logout() {
        try {
            // Logout does nothing unless the last callback was a success.
            if (!authenticated) {
                return;
            }

            AuthCache.CacheData cacheData = authCache.read();
            if (currentTask != null) {
                // The pending renewal or retry is cancelled, with interruption, before the server
                // is told, so it cannot run again after logout.
                currentTask.cancel(true);
                currentTask = null;
            }

            if (cacheData == null) {
                return;
            }

            // Any failure here, including the server call, is swallowed by the catch below.
            LicenseAPI.logout(cacheData.getSignature());
        } catch (Exception ignored) {

        }
    }

    /**
     * retries starts at 1. After a failure with no valid grace period, renew runs again five
     * minutes later as renew(2), then as renew(3). If renew(3) also fails, the error is reported
     * and full login attempts take over.
     */
    private void renewAuthToken(int retries) {
        try {
            AuthCache.CacheData cacheData = authCache.read();
            if (cacheData == null) {
                // If the cache is gone, a full login is done instead, since no signature is left
                // to renew.
                login();
                return;
            }

            RenewResponse response = LicenseAPI.renew(cacheData.getSignature());
            authCache.save(response.getAuthToken(), response.getGracePeriodSignature(), response.getGracePeriodExpiry());
            long delay = (response.getAuthTokenExpiry() - System.currentTimeMillis()) - TimeUnit.MINUTES.toMillis(5);
            if (delay <= 0) {
                onError.accept(new Exception("Authentication expiration time already expired. Is your clock with right time"));
                return;
            }

            currentTask = Core.getSchedulerService().schedule(() -> renewAuthToken(1), delay, TimeUnit.MILLISECONDS);
        } catch (LicenseAPI.ApiException e) {
            // An API error is reported at once, with no grace-period fallback and no rescheduling,
            // so renewal stops until login is called again.
            callError(e);
        } catch (Exception e) {
            try {
                tryGracePeriodVerification(e);

                AuthCache.CacheData cacheData = authCache.read();

                AuthenticationResponse response = new AuthenticationResponse(null, cacheData.getSignature(), -1, cacheData.getGracePeriodSignature(), cacheData.getGracePeriodExpiry());
                callSuccess(response);
            } catch (Exception ex) {
                plugin.getLogger().warn("An unexpected error occurred while renewing plugin connection: " + ex.getMessage());

                if (retries == 3) {
                    callError(ex);
                    currentTask = Core.getSchedulerService().schedule(this::login, 5, TimeUnit.MINUTES);
                } else {
                    currentTask = Core.getSchedulerService().schedule(() -> renewAuthToken(retries + 1), 5, TimeUnit.MINUTES);
                }
            }
        }
    }

    public void callError(Exception e) {
        // The flag changes at once on the calling thread, while the callback itself runs later
        // through runSync.
        this.authenticated = false;
        this.plugin.getScheduler().runSync(() -> this.onError.accept(e));
    }

    public void callSuccess(AuthenticationResponse response) {
        this.authenticated = true;
        this.plugin.getScheduler().runSync(() -> this.onSuccess.accept(response));
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public String getProductId() {
        return productId;
    }

    public String getPlanId() {
        return planId;
    }

    public String getLicense() {
        return license;
    }

    public Consumer<Exception> getOnError() {
        return onError;
    }

    public Consumer<AuthenticationResponse> getOnSuccess() {
        return onSuccess;
    }

    public AuthCache getAuthCache() {
        return authCache;
    }

    public ScheduledFuture<?> getCurrentTask() {
        return currentTask;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public BuildInfo getBuildInfo() {
        return buildInfo;
    }
}
