/*
 * Keeps a plugin's license session alive: login asks the license API for a token, caches the token
 * and grace-period data, and schedules renewAuthToken five minutes before the token expires, each
 * renewal scheduling the next. When the API cannot be reached, the cached grace-period signature
 * lets the session count as valid; refusals by the API skip that fallback. Results reach the
 * caller's onError and onSuccess callbacks through callError and callSuccess, which also set the
 * authenticated flag that logout checks. currentTask holds the most recently scheduled renewal or
 * retry so logout can cancel it.
 */
package com.norsavo.phoenixcrates.sdk.core.license;

import com.norsavo.phoenixcrates.api.sdk.plugin.Plugin;
import com.norsavo.phoenixcrates.sdk.core.Core;

import java.util.Base64;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import lombok.Getter;

@Getter
public class AuthenticationHandler {

    private final Plugin plugin;
    private final String productId;
    private final String planId;
    private final String license;
    private final Consumer<Exception> onError;
    private final Consumer<AuthenticationResponse> onSuccess;
    private final AuthCache authCache;
    /**
     * The pending renewal or retry; each scheduling call overwrites it, and logout cancels and
     * clears it.
     */
    private ScheduledFuture<?> currentTask;
    /**
     * Set true by callSuccess and false by callError; logout does nothing while it is false.
     */
    private boolean authenticated;
    private final BuildInfo buildInfo = new BuildInfo(
            "1795672644000516",
            "stable",
            "6.14.0",
            "76"
    );

    /**
     * @deprecated Use {@link #AuthenticationHandler(Plugin, String, String, String, Consumer, Consumer)}
     * specifying the plan instead.
     */
    @Deprecated
    public AuthenticationHandler(Plugin plugin, String productId,
                                 String license, Consumer<Exception> onError
                                  ) {
        // Defaults the plan to "standard" and, through the five-argument constructor, ends with a
        // success callback that does nothing.
        this(plugin, productId, "standard", license, onError);
    }

    /** @deprecated Use a constructor that takes a plan id. */
    @Deprecated
    public AuthenticationHandler(Plugin plugin, String productId, String license,
                                 Consumer<Exception> onError,
                                 Consumer<AuthenticationResponse> onSuccess) {
        this(plugin, productId, "standard", license, onError, onSuccess);
    }

    public AuthenticationHandler(Plugin plugin, String productId, String planId,
                                 String license, Consumer<Exception> onError) {
        // The success callback does nothing.
        this(plugin, productId, planId, license, onError, auth -> {});
    }

    public AuthenticationHandler(Plugin plugin, String productId, String planId,
                                 String license, Consumer<Exception> onError,
                                 Consumer<AuthenticationResponse> onSuccess) {
        this.plugin = plugin;
        this.productId = productId;
        this.planId = planId;
        this.license = license;
        this.onError = onError;
        this.onSuccess = onSuccess;
        this.authCache = new AuthCache(plugin);
    }

    public AuthenticationResponse login() {
        try {

            // A null cache means no earlier session, so the API is sent a null signature.
            AuthCache.CacheData cacheData = authCache.read();

            AuthenticationResponse authenticationResponse =
                    LicenseAPI.login(productId, planId, license,
                            cacheData == null ? null : cacheData.getSignature(), buildInfo);

            // Cache data
            authCache.save(
                    authenticationResponse.getAuthToken(),
                    authenticationResponse.getGracePeriodSignature(),
                    authenticationResponse.getGracePeriodExpiry()
            );

            // Renew the session 5 minutes before expiration.
            long installerMillisBeforeExpire = authenticationResponse.getAuthTokenExpiry()
                    - System.currentTimeMillis()
                    - TimeUnit.MINUTES.toMillis(5);


            // Example: a token expiring 60 minutes from now gives a delay of 55 minutes (3,300,000
            // ms); one expiring within 5 minutes gives zero or less and is reported here with no
            // renewal or retry scheduled. onError is called directly, so the authenticated flag
            // keeps its value.
            if (installerMillisBeforeExpire <= 0) {
                onError.accept(new Exception("Authentication expiration time already expired. "
                        + "Is your clock with right time?"));
                return null;
            }

            currentTask = Core.getSchedulerService().schedule(
                    () -> renewAuthToken(1),
                    installerMillisBeforeExpire,
                    TimeUnit.MILLISECONDS
            );
            callSuccess(authenticationResponse);
            return authenticationResponse;
        } catch (Exception e) {
            // Refusals by the API end here, with no grace fallback and no retry.
            if (isRefusal(e)) {
                callError(e);
                return null;
            }
            // Any other failure, such as a server error, may fall back on the cached grace period.
            try {
                tryGracePeriodVerification(e);
                AuthCache.CacheData cacheData = authCache.read();
                // The grace-period response carries no token and an expiry of -1, and no renewal
                // is scheduled from it.
                AuthenticationResponse loginResponse = new AuthenticationResponse(
                        null,
                        cacheData.getSignature(),
                        -1,
                        cacheData.getGracePeriodSignature(),
                        cacheData.getGracePeriodExpiry()
                );
                callSuccess(loginResponse);
                return loginResponse;
            } catch (Exception ex) {
                callError(ex);
                // When the grace period cannot cover the failure, a full login is retried in 5
                // minutes.
                currentTask = Core.getSchedulerService().schedule(
                        this::login,
                        5,
                        TimeUnit.MINUTES
                );
                return null;
            }
        }
    }

    /**
     * Unexpected API status codes below this are treated as refusals and not
     * covered by the grace period; server errors at or above it are.
     */
    private static final int RETRYABLE_STATUS_CEILING = 500;

    /**
     * Example: an unexpected status of 403 is a refusal and 503 is not; any other ApiException is
     * a refusal unless it is an InternalServerErrorException. The unexpected-status test runs
     * first, so for that type its status code alone decides.
     */
    private static boolean isRefusal(Exception exception) {
        if (exception instanceof LicenseAPI.UnexpectedApiException unexpected) {
            return unexpected.getStatusCode() < RETRYABLE_STATUS_CEILING;
        }
        return exception instanceof LicenseAPI.ApiException
                && !(exception instanceof LicenseAPI.InternalServerErrorException);
    }

    private void tryGracePeriodVerification(Exception e) throws Exception {
        AuthCache.CacheData cacheData = authCache.read();

        // Without cached data there is nothing to fall back on, so the original failure is
        // rethrown unchanged.
        if (cacheData == null) {
            throw e;
        }

        GracePeriodVerification gracePeriodVerification =
                new GracePeriodVerification(
                        Base64.getDecoder().decode(cacheData.getGracePeriodSignature()),
                        cacheData.getGracePeriodExpiry()
                );

        // A failed check keeps the original message and adds that the grace period has passed.
        if (!gracePeriodVerification.validate()) {
            throw new Exception(e.getMessage() + ". Grace period has passed.");
        }
    }

    public void logout() {
        // Only a session whose last result was a success is closed; a failure in any step is
        // swallowed.
        try {
            if (!authenticated) {
                return;
            }

            AuthCache.CacheData cacheData = authCache.read();
            // The pending task is cancelled before the cache check, so renewals stop even when no
            // signature is left to log out with.
            if (currentTask != null) {
                currentTask.cancel(true);
                currentTask = null;
            }
            if (cacheData == null) {
                return;
            }
            LicenseAPI.logout(cacheData.getSignature());
        } catch (Exception ignored) {}
    }

    private void renewAuthToken(int tryCount) {
        try {
            AuthCache.CacheData cacheData = authCache.read();

            // With no cached signature a renewal is impossible, so a full login starts over.
            if (cacheData == null) {
                login();
                return;
            }

            RenewResponse renewResponse = LicenseAPI.renew(cacheData.getSignature());

            // Cache data
            authCache.save(
                    renewResponse.getAuthToken(),
                    renewResponse.getGracePeriodSignature(),
                    renewResponse.getGracePeriodExpiry()
            );

            // Renew the session 5 minutes before expiration.
            long installerMillisBeforeExpire = renewResponse.getAuthTokenExpiry()
                    - System.currentTimeMillis()
                    - TimeUnit.MINUTES.toMillis(5);


            if (installerMillisBeforeExpire <= 0) {
                onError.accept(new Exception("Authentication expiration time already expired. Is your clock with right time"));
                return;
            }

            currentTask = Core.getSchedulerService().schedule(
                    () -> renewAuthToken(1),
                    installerMillisBeforeExpire,
                    TimeUnit.MILLISECONDS
            );
        } catch (LicenseAPI.ApiException e) {
            // API errors end renewal: the error is reported and nothing further is scheduled.
            callError(e);
        }  catch (Exception e) {
            try {
                tryGracePeriodVerification(e);
                AuthCache.CacheData cacheData = authCache.read();
                AuthenticationResponse loginResponse = new AuthenticationResponse(
                        null,
                        cacheData.getSignature(),
                        -1,
                        cacheData.getGracePeriodSignature(),
                        cacheData.getGracePeriodExpiry()
                );
                callSuccess(loginResponse);
            } catch (Exception ex) {
                plugin.getLogger().warn("An unexpected error occurred while renewing plugin connection: " + ex.getMessage());
                // tryCount starts at 1, so renewal is tried at most three times, 5 minutes apart;
                // after the third failure the error is reported and a full login follows in 5
                // minutes.
                if (tryCount == 3) {
                    callError(ex);
                    currentTask = Core.getSchedulerService().schedule(
                            this::login,
                            5,
                            TimeUnit.MINUTES
                    );
                } else {
                    currentTask = Core.getSchedulerService().schedule(
                            () -> renewAuthToken(tryCount + 1),
                            5,
                            TimeUnit.MINUTES
                    );
                }
            }
        }
    }

    public void callError(Exception e) {
        authenticated = false;
        // The flag changes at once on the calling thread, while the callback itself is handed to
        // the plugin scheduler through runSync.
        plugin.getScheduler().runSync(() -> {
            onError.accept(e);
        });
    }

    public void callSuccess(AuthenticationResponse authenticationResponse) {
        authenticated = true;
        plugin.getScheduler().runSync(() -> {
            onSuccess.accept(authenticationResponse);
        });
    }

}
