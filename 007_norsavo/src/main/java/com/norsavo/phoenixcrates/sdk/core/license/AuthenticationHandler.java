/*
 * Logs a plugin into a licence server, keeps the session alive and falls back to a locally cached
 * grace period when the server can't be reached. login() reads the cached signature, exchanges it
 * through LicenseAPI for a fresh token, saves the result with AuthCache and schedules
 * renewAuthToken() five minutes before that token expires. Each renewal reschedules the next, and
 * failures lead to retries or a new login(). currentTask always holds the latest scheduled job so
 * logout() can cancel it, and callSuccess/callError keep the authenticated flag in step with the
 * callbacks they run.
 */
package com.norsavo.phoenixcrates.sdk.core.license;

import com.norsavo.phoenixcrates.sdk.api.plugin.Plugin;
import com.norsavo.phoenixcrates.sdk.core.Core;
import lombok.Getter;

import java.util.Base64;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public class AuthenticationHandler {

    @Getter private final Plugin plugin;
    @Getter private final String productId;
    @Getter private final String planId;
    @Getter private final String license;
    @Getter private final Consumer<Exception> onError;
    @Getter private final Consumer<AuthenticationResponse> onSuccess;
    /**
     * Built from the plugin and shared by every login, renewal, grace check and logout, so each
     * reads what the previous step saved.
     */
    @Getter private final AuthCache authCache;
    /**
     * Replaced on every reschedule, so only the most recent job can be cancelled by logout().
     */
    @Getter private ScheduledFuture<?> currentTask;
    @Getter private boolean authenticated;
    @Getter private final BuildInfo buildInfo = new BuildInfo("1751480331000721", "%%__BUILD_TYPE__%%", "%%__BUILD_VERSION__%%", "%%__BUILD_NUMBER__%%");

    @Deprecated
    public AuthenticationHandler(Plugin plugin, String productId, String license, Consumer<Exception> onError) {
        this(plugin, productId, "standard", license, onError);
    }

    @Deprecated
    public AuthenticationHandler(Plugin plugin, String productId, String license, Consumer<Exception> onError, Consumer<AuthenticationResponse> onSuccess) {
        this(plugin, productId, "standard", license, onError, onSuccess);
    }

    public AuthenticationHandler(Plugin plugin, String productId, String planId, String license, Consumer<Exception> onError) {
        this(plugin, productId, planId, license, onError, authResponse -> {});
    }

    public AuthenticationHandler(Plugin plugin, String productId, String planId, String license, Consumer<Exception> onError, Consumer<AuthenticationResponse> onSuccess) {
        this.plugin = plugin;
        this.productId = productId;
        this.planId = planId;
        this.license = license;
        this.onError = onError;
        this.onSuccess = onSuccess;
        this.authCache = new AuthCache(plugin);
    }

    /**
     * A cached signature, when present, is sent along with the credentials; with no cache, null is
     * passed. Returns null when authentication fails outright or the token is already too close to
     * expiry.
     */
    public AuthenticationResponse login() {
        try {
            final AuthCache.CacheData cachedData = authCache.read();

            AuthenticationResponse authenticationResponse = LicenseAPI.login(productId, planId, license, cachedData == null ? null : cachedData.getSignature(), buildInfo);

            // Saved before the expiry check, so even a response rejected below leaves its grace
            // data on disk for later fallback.
            authCache.save(authenticationResponse.getAuthToken(), authenticationResponse.getGracePeriodSignature(), authenticationResponse.getGracePeriodExpiry());

            // Let's renew authentication at 5 minutes before the auth token expires
            long renewAt = authenticationResponse.getAuthTokenExpiry() - System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(5);

            if (renewAt <= 0) {
                // Reported straight to onError, not through callError, so authenticated keeps its
                // old value and no retry is scheduled.
                onError.accept(new Exception("Authentication expiration time already expired. Is your clock with right time?"));
                return null;
            }

            currentTask = Core.getSchedulerService().schedule(() -> renewAuthToken(1), renewAt, TimeUnit.MILLISECONDS);
            callSuccess(authenticationResponse);

            return authenticationResponse;
        } catch (Exception exception) {
            try {
                // Throws unless a cache exists and its grace period still validates, in which case
                // the plugin stays usable without the server.
                tryGracePeriodVerification(exception);

                final AuthCache.CacheData cacheData = authCache.read();

                AuthenticationResponse gracePeriodResponse = new AuthenticationResponse(
                        null,
                        cacheData.getSignature(),
                        -1L,
                        cacheData.getGracePeriodSignature(),
                        cacheData.getGracePeriodExpiry()
                );

                // No renewal task is scheduled on this path; the plugin runs on cached data until
                // something calls login() again.
                callSuccess(gracePeriodResponse);

                return gracePeriodResponse;
            } catch (Exception ex) {
                callError(ex);

                // Both the server call and the grace check failed, so the whole login is retried
                // every five minutes until one succeeds.
                currentTask = Core.getSchedulerService().schedule(() -> {
                    login();
                }, 5, TimeUnit.MINUTES);

                return null;
            }
        }
    }

    /**
     * With no cache, the original exception is rethrown unchanged; a stored grace signature that
     * isn't valid Base64 makes decode throw before validate() runs.
     */
    private void tryGracePeriodVerification(Exception exception) throws Exception {
        final AuthCache.CacheData cacheData = authCache.read();

        if (cacheData == null) {
            throw exception;
        }

        GracePeriodVerification gracePeriodVerification = new GracePeriodVerification(
                Base64.getDecoder().decode(cacheData.getGracePeriodSignature()),
                cacheData.getGracePeriodExpiry()
        );

        if (!gracePeriodVerification.validate()) {
            throw new Exception(exception.getMessage() + ". Grace period has passed.");
        }
    }

    public void logout() {
        try {
            // When not authenticated, this returns before cancelling currentTask, so a pending
            // retry or renewal stays scheduled.
            if (!authenticated) {
                return;
            }

            final AuthCache.CacheData cacheData = authCache.read();

            if (currentTask != null) {
                // Passing true also interrupts the job if it is already running.
                currentTask.cancel(true);
                currentTask = null;
            }

            if (cacheData == null) {
                return;
            }

            // Any failure here, including from the server, is swallowed by the empty catch.
            LicenseAPI.logout(cacheData.getSignature());
        } catch(Exception ignored) {}
    }

    /**
     * tryCount starts at 1. A failure with an invalid grace period retries at 2 and then 3, five
     * minutes apart, and the third failure gives up on renewal and falls back to login().
     */
    private void renewAuthToken(int tryCount) {
        try {
            final AuthCache.CacheData cacheData = authCache.read();

            if (cacheData == null) {
                // If cache data doesn't exists, let's login instead.
                login();
                return;
            }

            // Only the cached signature is sent, so renewal depends on login() having saved one.
            RenewResponse renewResponse = LicenseAPI.renew(cacheData.getSignature());

            authCache.save(renewResponse.getAuthToken(), renewResponse.getGracePeriodSignature(), renewResponse.getGracePeriodExpiry());

            // Let's renew authentication at 5 minutes before the auth token expires
            long renewAt = renewResponse.getAuthTokenExpiry() - System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(5);

            if (renewAt <= 0) {
                onError.accept(new Exception("Authentication expiration time already expired. Is your clock with right time"));
                return;
            }

            currentTask = Core.getSchedulerService().schedule(() -> {
                // A successful renewal restarts the count at 1.
                renewAuthToken(1);
            }, renewAt, TimeUnit.MILLISECONDS);
        } catch (LicenseAPI.ApiException apiException) {
            // Server-side rejections stop renewal entirely: nothing is rescheduled, unlike the
            // other failure paths.
            callError(apiException);
        } catch (Exception exception) {
            try {
                tryGracePeriodVerification(exception);

                final AuthCache.CacheData cacheData = authCache.read();

                AuthenticationResponse gracePeriodResponse = new AuthenticationResponse(
                        null,
                        cacheData.getSignature(),
                        -1L,
                        cacheData.getGracePeriodSignature(),
                        cacheData.getGracePeriodExpiry()
                );

                callSuccess(gracePeriodResponse);
            } catch (Exception ex) {
                plugin.getLogger().warn("An unexpected error occurred while renewing plugin connection: " + ex.getMessage());

                if (tryCount == 3) {
                    callError(ex);

                    currentTask = Core.getSchedulerService().schedule(() -> {
                        login();
                    }, 5, TimeUnit.MINUTES);
                } else {
                    currentTask = Core.getSchedulerService().schedule(() -> {
                        renewAuthToken(tryCount + 1);
                    }, 5, TimeUnit.MINUTES);
                }
            }
        }
    }

    public void callError(Exception error) {
        // The flag is set on the calling thread at once, while the callback itself runs later
        // through the plugin's sync scheduler.
        authenticated = false;
        plugin.getScheduler().runSync(() -> onError.accept(error));
    }

    public void callSuccess(AuthenticationResponse success) {
        authenticated = true;
        plugin.getScheduler().runSync(() -> onSuccess.accept(success));
    }
}
