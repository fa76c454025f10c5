/*
 * Logs a license in against NorsaVoAPI, keeps the session alive by renewing its token shortly
 * before expiry, and falls back to a cached grace-period signature when a call fails. login reads
 * the AuthCache, sends any cached signature along with the license, saves the returned token and
 * grace data, then schedules renewAuthToken five minutes before the token expires; renewAuthToken
 * repeats that cycle by itself. Failures go through tryGracePeriodVerification first, and when
 * that also fails, through callError plus a later retry. login, renewAuthToken and logout share
 * currentTask, the pending scheduled call, and the authenticated flag, which only callSuccess and
 * callError set and which gates logout and ownsAddon.
 */
package com.norsavo.phoenixcrates.lib.common.utils.api.authentication;

import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.api.NorsaVoAPI;
import com.norsavo.phoenixcrates.sdk.core.license.AuthCache;
import com.norsavo.phoenixcrates.lib.common.utils.utility.BukkitUtil;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import java.util.Base64;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public class AuthenticationHandler {
    private final ServerPlugin plugin;
    private final String productId;
    private final String planId;
    private final String license;
    private final Consumer<Exception> onError;
    private final Consumer<NorsaVoAPI.AuthenticationResponse> onSuccess;
    private final AuthCache authCache;
    /**
     * Holds the latest scheduled renewal or login retry; each scheduling step overwrites it and
     * logout cancels it.
     */
    private ScheduledFuture<?> currentTask;
    /**
     * True after callSuccess and false after callError; while it is false, logout does nothing and
     * ownsAddon throws.
     */
    private boolean authenticated;

    @Deprecated
    public AuthenticationHandler(ServerPlugin plugin, String productId, String license, Consumer<Exception> onError) {
        // Older signature without a plan; the plan id "standard" is filled in.
        this(plugin, productId, "standard", license, onError);
    }

    @Deprecated
    public AuthenticationHandler(ServerPlugin plugin, String productId, String license, Consumer<Exception> onError, Consumer<NorsaVoAPI.AuthenticationResponse> onSuccess) {
        this(plugin, productId, "standard", license, onError, onSuccess);
    }

    public AuthenticationHandler(ServerPlugin plugin, String productId, String planId, String license, Consumer<Exception> onError) {
        // The success callback defaults to a no-op lambda, so callSuccess can invoke it without a
        // null check.
        this(plugin, productId, planId, license, onError, authenticationData -> {
        });
    }

    public AuthenticationHandler(ServerPlugin plugin, String productId, String planId, String license, Consumer<Exception> onError, Consumer<NorsaVoAPI.AuthenticationResponse> onSuccess) {
        this.plugin = plugin;
        this.productId = productId;
        this.planId = planId;
        this.license = license;
        this.onError = onError;
        this.onSuccess = onSuccess;
        // One AuthCache per handler, built from the plugin; login, renewal, logout and ownsAddon
        // all read it.
        this.authCache = new AuthCache(plugin);
    }

    /**
     * Authenticates the given product id with the given license.
     *
     * @return The authenticate response data.
     */
    public NorsaVoAPI.AuthenticationResponse login() {
        try {
            AuthCache.CacheData data = authCache.read();
            // A cached signature, if any, is sent with the license; with an empty cache null is
            // sent.
            NorsaVoAPI.AuthenticationResponse response = NorsaVoAPI.loginWithLicenseAndToken(productId, planId, license, data == null ? null : data.getSignature());

            // The new token and grace data are stored before the expiry check, so later renewals
            // and the grace fallback read them even if this login then reports an expiry error.
            authCache.save(response.getAuthToken(), response.getGracePeriodSignature(), response.getGracePeriodExpiry());

            // Calculate milliseconds until expiry
            long millis = response.getAuthTokenExpiry() - System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(5);
            // Renewal is aimed five minutes ahead of expiry: a token expiring 30 minutes from now
            // gives 1,800,000 - 300,000 = 1,500,000 ms. Zero or less means the token has five
            // minutes or less left by the local clock.
            if (millis <= 0) {
                // Milliseconds already expired
                this.onError.accept(new Exception("Authentication expiration time already expired. Is your clock with right time?"));
                return null;
            }

            // Renewal starts at try 1; from here on it reschedules itself without going through
            // login.
            this.currentTask = Utilities.getSchedulerService().schedule(() -> this.renewAuthToken(1), millis, TimeUnit.MILLISECONDS);
            callSuccess(response);
            return response;
        } catch (Exception exception) {
            try {
                // Any failure above is checked against the cached grace period; it rethrows the
                // original exception when nothing is cached, or throws a new one once the period
                // has run out.
                tryGracePeriodVerification(exception);
                AuthCache.CacheData data = authCache.read();
                // The session carries on from cache: the cached signature and grace values go into
                // a response together with the original exception, and this still counts as a
                // success.
                NorsaVoAPI.AuthenticationResponse response = new NorsaVoAPI.AuthenticationResponse(null, data.getSignature(), -1, data.getGracePeriodSignature(), data.getGracePeriodExpiry(), exception);
                callSuccess(response);
                return response;
            } catch (Exception handledException) {
                callError(handledException);
                // Both the live login and the grace fallback failed, so a full login is retried
                // five minutes later, repeating until one succeeds.
                currentTask = Utilities.getSchedulerService().schedule(() -> this.login(), 5, TimeUnit.MINUTES);
            }
        }
        return null;
    }

    private void tryGracePeriodVerification(Exception exception) throws Exception {
        AuthCache.CacheData data = authCache.read();
        if (data == null) {
            throw exception;
        }
        // The grace signature is kept Base64-encoded in the cache and is decoded before
        // GracePeriodVerification checks it against the stored expiry.
        GracePeriodVerification gracePeriodVerification = new GracePeriodVerification(Base64.getDecoder().decode(data.getGracePeriodSignature()), data.getGracePeriodExpiry());
        if (!gracePeriodVerification.validate()) {
            throw new Exception(exception.getMessage()+". Grace period has passed.");
        }
    }

    /**
     * Terminates the current session and cancels the pending renewal, so the
     * license can be used elsewhere before the session expires naturally.
     */
    public void logout() {
        try {
            // No session was ever reported as successful, so there is nothing to end.
            if (!authenticated) {
                return;
            }
            AuthCache.CacheData data = authCache.read();
            if (currentTask != null) {
                // Cancelled with interruption before the logout call, so no pending renewal or
                // retry runs after the session ends.
                this.currentTask.cancel(true);
                this.currentTask = null;
            }
            if (data == null) {
                return;
            }
            // Exceptions from the cache read or from this call are swallowed; logout reports
            // nothing.
            NorsaVoAPI.logoutWithToken(this.productId, this.planId, data.getSignature());
        } catch (Exception ex) {
            //Silent
        }
    }

    /**
     * Renew current authentication token using a stored token from {@link AuthCache.CacheData#getSignature()},
     * internal use only!
     */
    private void renewAuthToken(int tryCount) {
        try {
            AuthCache.CacheData data = authCache.read();
            // Without a cached token there is nothing to renew, so a full login runs instead.
            if (data == null) {
                this.login();
                return;
            }
            NorsaVoAPI.RenewResponse response = NorsaVoAPI.renewWithToken(productId, planId, data.getSignature());
            authCache.save(response.getAuthToken(), response.getGracePeriodSignature(), response.getGracePeriodExpiry());

            // Calculate milliseconds until expiry
            long millis = response.getAuthTokenExpiry() - System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(5);
            // Same five-minute margin as in login; on this error path no further task is
            // scheduled.
            if (millis <= 0) {
                // Milliseconds already expired
                this.onError.accept(new Exception("Authentication expiration time already expired. Is your clock with right time"));
                return;
            }

            this.currentTask = Utilities.getSchedulerService().schedule(() -> this.renewAuthToken(1), millis, TimeUnit.MILLISECONDS);
        } catch (NorsaVoAPI.ApiResponseException exception) {
            // An error answer from the API is reported directly, skipping the grace fallback and
            // the retry.
            callError(exception);
        } catch (Exception exception) {
            try {
                tryGracePeriodVerification(exception);
                AuthCache.CacheData data = authCache.read();
                NorsaVoAPI.AuthenticationResponse response = new NorsaVoAPI.AuthenticationResponse(null, data.getSignature(), -1, data.getGracePeriodSignature(), data.getGracePeriodExpiry(), exception);
                callSuccess(response);
            } catch (Exception handledException) {
                plugin.getLogger().warn("An unexpected error occurred while renewing plugin connection: " + handledException.getMessage());

                // tryCount counts consecutive failures: tries 1 and 2 schedule tries 2 and 3 five
                // minutes apart; the third failure reports the error and switches to a login
                // retry.
                if (tryCount == 3) {
                    callError(handledException);

                    this.currentTask = Utilities.getSchedulerService().schedule(() -> this.login(), 5, TimeUnit.MINUTES);
                    return;
                }

                this.currentTask = Utilities.getSchedulerService().schedule(() -> this.renewAuthToken(tryCount + 1), 5, TimeUnit.MINUTES);
            }
        }
    }

    /**
     * Asks the licence server whether this license owns the add-on product. Throws when there is
     * no session or the server can't answer.
     */
    public boolean ownsAddon(String addonProductId) throws Exception {
        AuthCache.CacheData data = authCache.read();
        // Needs both a reported success and a cached signature, which is sent as the session
        // token.
        if (!authenticated || data == null) {
            throw new Exception("No licence session");
        }
        return NorsaVoAPI.ownsProduct(addonProductId, planId, data.getSignature());
    }

    /**
     * Calls error bukkit scheduler.
     *
     * @param error The error exception.
     */
    public void callError(Exception error) {
        // The flag changes before the callback is handed to BukkitUtil.runSync, so isAuthenticated
        // already reflects the failure when onError runs.
        this.authenticated = false;
        BukkitUtil.runSync(plugin, () -> onError.accept(error));
    }

    /**
     * Calls success bukkit scheduler.
     *
     * @param response The success authentication response.
     */
    public void callSuccess(NorsaVoAPI.AuthenticationResponse response) {
        // Set before the hand-off, so onSuccess sees isAuthenticated as true.
        this.authenticated = true;
        BukkitUtil.runSync(plugin, () -> onSuccess.accept(response));
    }

    public ServerPlugin getPlugin() {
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

    public Consumer<NorsaVoAPI.AuthenticationResponse> getOnSuccess() {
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
}
