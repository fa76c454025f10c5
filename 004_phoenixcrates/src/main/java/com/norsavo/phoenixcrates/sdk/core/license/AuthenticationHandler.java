/*
 * Authenticates a product license through LicenseAPI and keeps it valid by renewing the token on a
 * timer. login sends the cached signature and build info, saves the returned token and
 * grace-period data to AuthCache, and schedules renewAuthToken five minutes before the token
 * expires; each renewal then schedules the next one. When a call fails, the cached grace-period
 * signature and expiry can still count as a success, and otherwise the handler retries later.
 * currentTask holds the latest scheduled task so logout can cancel it, and callSuccess and
 * callError set the authenticated flag and pass the user callbacks to the plugin's sync scheduler.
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
    /**
     * Each new schedule overwrites this, so only the newest pending login or renewal can be
     * cancelled by logout.
     */
    private ScheduledFuture<?> currentTask;

    /**
     * Changed only by callSuccess and callError; logout does nothing while it is false.
     */
    private boolean authenticated;

    /**
     * Build metadata sent with every login request.
     */
    private final BuildInfo buildInfo = new BuildInfo(
            "%%__FILE_HASH__%%",
            "%%__BUILD_TYPE__%%",
            "%%__BUILD_VERSION__%%",
            "%%__BUILD_NUMBER__%%"
    );

    /**
     * @param plugin Plugin that is using this authentication handler
     * @param product Product ID
     * @param license License key
     * @param onError Callback to be called if an error occurs
     */
    @Deprecated
    public AuthenticationHandler(Plugin plugin, String product, String license, Consumer<Exception> onError) {
        // The deprecated constructors fill in "standard" as the plan ID.
        this(plugin, product, "standard", license, onError);
    }

    /**
     * @param plugin Plugin that is using this authentication handler
     * @param product Product ID
     * @param license License key
     * @param onError Callback to be called if an error occurs
     */
    @Deprecated
    public AuthenticationHandler(Plugin plugin, String product, String license, Consumer<Exception> onError, Consumer<AuthenticationResponse> onSuccess) {
        this(plugin, product, "standard", license, onError, onSuccess);
    }

    /**
     * @param plugin Plugin that is using this authentication handler
     * @param product Product ID
     * @param plan Plan ID
     * @param license License key
     * @param onError Callback to be called if an error occurs
     */
    public AuthenticationHandler(Plugin plugin, String product, String plan, String license, Consumer<Exception> onError) {
        // Uses a no-op success callback, so only errors reach the caller.
        this(plugin, product, plan, license, onError, (auth) -> {
        });
    }

    /**
     * @param plugin Plugin that is using this authentication handler
     * @param product Product ID
     * @param plan Plan ID
     * @param license License key
     * @param onError Callback to be called if an error occurs
     */
    public AuthenticationHandler(Plugin plugin, String product, String plan, String license, Consumer<Exception> onError, Consumer<AuthenticationResponse> onSuccess) {
        this.plugin = plugin;
        this.productId = product;
        this.planId = plan;
        this.license = license;
        this.onError = onError;
        this.onSuccess = onSuccess;
        this.authCache = new AuthCache(plugin);
    }

    public AuthenticationResponse login() {
        try {
            AuthCache.CacheData cacheData = this.authCache.read();
            // Passes the cached signature when a cache entry exists, otherwise null.
            AuthenticationResponse response = LicenseAPI.login(this.productId, this.planId, this.license, cacheData == null ? null : cacheData.getSignature(), this.buildInfo);

            // Saved before the renewal is scheduled, so renewAuthToken reads this new signature
            // from the cache.
            this.authCache.save(
                    response.getAuthToken(),
                    response.getGracePeriodSignature(),
                    response.getGracePeriodExpiry()
            );

            // Renews five minutes before expiry: a token expiring 60 minutes from now gives
            // 3,300,000 ms (55 minutes); a token expiring within five minutes gives a value of
            // zero or less.
            long sleepTime = (response.getAuthTokenExpiry() - System.currentTimeMillis()) -
                    TimeUnit.MINUTES.toMillis(5);
            if(sleepTime <= 0) {
                // onError is called directly here rather than through callError, so authenticated
                // is left unchanged and no retry is scheduled.
                this.onError.accept(new Exception("Authentication expiration time already expired. Is your clock with right time?"));
                return null;
            }
            currentTask = Core.getSchedulerService().schedule(() -> this.renewAuthToken(1), sleepTime, TimeUnit.MILLISECONDS);
            this.callSuccess(response);
            return response;
        } catch (Exception e) {
            // Any exception from the block above ends up here, including one thrown after the
            // login call itself succeeded.
            try {
                this.tryGracePeriodVerification(e);
                AuthCache.CacheData cacheData = this.authCache.read();
                // Builds a response from cached data with a null token and an expiry of -1; no
                // renewal is scheduled on this path.
                AuthenticationResponse authenticationResponse = new AuthenticationResponse(null, cacheData.getSignature(),
                        -1,
                        cacheData.getGracePeriodSignature(),
                        cacheData.getGracePeriodExpiry()
                );
                this.callSuccess(authenticationResponse);
                return authenticationResponse;
            } catch (Exception e2) {
                this.callError(e2);
                // The login is retried every five minutes until it or the grace-period check
                // succeeds.
                this.currentTask = Core.getSchedulerService().schedule(() -> {
                    this.login();
                }, 5, TimeUnit.MINUTES);
                return null;
            }
        }
    }

    /**
     * Returns normally only if cached grace-period data exists and validates. With no cache it
     * rethrows the original exception, so its message is kept; an expired grace period adds a
     * suffix to that message. Invalid Base64 in the cache makes the decoder throw
     * IllegalArgumentException.
     */
    private void tryGracePeriodVerification(Exception exception) throws Exception {
        AuthCache.CacheData cacheData = this.authCache.read();

        if(cacheData == null) {
            throw exception;
        }

        GracePeriodVerification gracePeriodVerification = new GracePeriodVerification(Base64.getDecoder().decode(cacheData.getGracePeriodSignature()), cacheData.getGracePeriodExpiry());

        if(!gracePeriodVerification.validate()) {
            throw new Exception(exception.getMessage() + ". Grace period has passed.");
        }
    }

    /**
     * Cancels the pending task with interruption and then tells LicenseAPI to log out with the
     * cached signature. Every exception is swallowed, and the task is cancelled even when there is
     * no cached signature to send.
     */
    public void logout() {
        try {
            if(!authenticated) {
                return;
            }

            AuthCache.CacheData cacheData = this.authCache.read();

            if(currentTask != null) {
                this.currentTask.cancel(true);
                this.currentTask = null;
            }

            if(cacheData == null) {
                return;
            }

            LicenseAPI.logout(cacheData.getSignature());
        } catch (Exception ignored) {
        }
    }

    /**
     * tries counts failed renewal attempts in a row, starting at 1. With no cache entry it falls
     * back to a full login.
     */
    private void renewAuthToken(int tries) {
        try {
            AuthCache.CacheData cacheData = this.authCache.read();

            if(cacheData == null) {
                this.login();
                return;
            }

            RenewResponse response = LicenseAPI.renew(cacheData.getSignature());

            this.authCache.save(
                    response.getAuthToken(),
                    response.getGracePeriodSignature(),
                    response.getGracePeriodExpiry()
            );

            long sleepTime = (response.getAuthTokenExpiry() - System.currentTimeMillis()) -
                    TimeUnit.MINUTES.toMillis(5);

            if(sleepTime <= 0) {
                this.onError.accept(new Exception("Authentication expiration time already expired. Is your clock with right time"));
                return;
            }

            this.currentTask = Core.getSchedulerService().schedule(() -> this.renewAuthToken(1), sleepTime, TimeUnit.MILLISECONDS);
        } catch (LicenseAPI.ApiException e) {
            this.callError(e);
        } catch (Exception e) {
            try {
                this.tryGracePeriodVerification(e);
                AuthCache.CacheData cacheData = this.authCache.read();
                AuthenticationResponse authenticationResponse = new AuthenticationResponse(null, cacheData.getSignature(),
                        -1,
                        cacheData.getGracePeriodSignature(),
                        cacheData.getGracePeriodExpiry()
                );
                this.callSuccess(authenticationResponse);
            } catch (Exception e2) {
                plugin.getLogger().warn("An unexpected error occurred while renewing plugin connection: " + e2.getMessage());
                // Example: a failure at tries 1 schedules tries 2 in five minutes, then tries 3; a
                // failure at tries 3 reports the error and switches to a full login in five
                // minutes.
                if(tries == 3) {
                    this.callError(e2);
                    this.currentTask = Core.getSchedulerService().schedule(() -> {
                        this.login();
                    }, 5, TimeUnit.MINUTES);
                } else {
                    this.currentTask = Core.getSchedulerService().schedule(() -> this.renewAuthToken(tries + 1), 5, TimeUnit.MINUTES);
                }
            }
        }
    }

    /**
     * authenticated changes at once on the calling thread, while the callback runs later on the
     * sync scheduler.
     */
    public void callError(Exception exception) {
        this.authenticated = false;
        this.plugin.getScheduler().runSync(() -> this.onError.accept(exception));
    }

    public void callSuccess(AuthenticationResponse response) {
        this.authenticated = true;
        this.plugin.getScheduler().runSync(() -> this.onSuccess.accept(response));
    }

    public Plugin getPlugin() {
        return this.plugin;
    }

    public String getProductId() {
        return this.productId;
    }

    public String getPlanId() {
        return this.planId;
    }

    public String getLicense() {
        return this.license;
    }

    public Consumer<Exception> getOnError() {
        return this.onError;
    }

    public Consumer<AuthenticationResponse> getOnSuccess() {
        return this.onSuccess;
    }

    public AuthCache getAuthCache() {
        return this.authCache;
    }

    public ScheduledFuture<?> getCurrentTask() {
        return this.currentTask;
    }

    public boolean isAuthenticated() {
        return this.authenticated;
    }

    public BuildInfo getBuildInfo() {
        return this.buildInfo;
    }
}
