/*
 * Static HTTP client for a remote product API that lists add-ons, logs in with a license, renews
 * or ends a session, and checks ownership. Each request opens its own HttpURLConnection with the
 * shared timeouts and sends either a GET or a form-encoded POST. It rejects any HTTP status other
 * than 200 and reads the whole body as one string. The body is parsed as a JSON envelope: status
 * "ok" maps "body" to the result, "error" throws ApiResponseException with the server's
 * "error_code", and any other status throws with code -1. Every method disconnects the connection
 * in a finally block, whether it returns or throws.
 */
package com.norsavo.phoenixcrates.lib.common.utils.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.NonNull;

public final class NorsaVoAPI {
  /**
   * Timeouts are in milliseconds and apply to both connecting and reading. They are static and
   * shared by every request.
   */
  private static int connectTimeout = 10000;

  private static int readTimeout = 10000;

  /**
   * Base address used by ownsProduct. The other requests concatenate the same prefix inline.
   */
  private static final String LEGACY_API_URL = "https://api.legacy-shop.example/v3";

  private static final String API_URL = "https://api.addon-hub.example/v4";

  /**
   * Default Gson instance, used here only to parse response text into a JsonObject.
   */
  private static final Gson GSON = (new GsonBuilder()).create();

  /**
   * Issues a GET and returns one Product for each element of the body array. productId is
   * concatenated into the path as given, so it must already be valid in a URL path.
   */
  public static List<Product> fetchProductAddons(@NonNull String productId) throws Exception {
    if (productId == null)
      throw new NullPointerException("productId is marked non-null but is null");
    HttpURLConnection connection = null;
    try {
      URL url = new URL("https://api.legacy-shop.example/v3/products/" + productId + "/addons");
      connection = (HttpURLConnection)url.openConnection();
      connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.11 (KHTML, like Gecko) Chrome/23.0.1271.95 Safari/537.11");
      connection.setRequestMethod("GET");
      connection.setConnectTimeout(connectTimeout);
      connection.setReadTimeout(readTimeout);
      connection.setDoOutput(true);
      // getResponseCode sends the request. A status other than 200, for example 404, throws
      // ApiConnectionException("HttpResponseCode: 404") before any body is read.
      int responsecode = connection.getResponseCode();
      if (responsecode != 200)
        throw new ApiConnectionException("HttpResponseCode: " + responsecode);
      try (InputStreamReader inputReader = new InputStreamReader(connection.getInputStream(), Charset.forName("UTF-8"))) {
        try (BufferedReader r = new BufferedReader(inputReader)) {
          // JSON allows raw line breaks only as whitespace between tokens, so joining the lines
          // without a separator keeps the document's meaning.
          StringBuilder sb = new StringBuilder();
          String line;
          while ((line = r.readLine()) != null)
            sb.append(line);
          // Gson returns null for an empty body, and the following get then throws a
          // NullPointerException.
          JsonObject response = (JsonObject)GSON.fromJson(sb.toString(), JsonObject.class);
          String statusCode = response.get("status").getAsString();
          JsonElement bodyElement = response.get("body");
          // Cases are matched by exact string. "OK", or a status that is missing or empty, goes
          // past both cases to the -1 exception.
          switch (statusCode) {
            case "ok":
              JsonArray body = bodyElement.getAsJsonArray();
              List<Product> products = new ArrayList<>();
              for (JsonElement element : body) {
                JsonObject object = element.getAsJsonObject();
                // Every element must carry all six keys. A missing key makes get return null and
                // the chained call throw, and a value of the wrong kind makes the conversion
                // throw. Arguments go to Product in the order url, name, description, popularity
                // index, original price, current price.
                products.add(new Product(object.get("url").getAsString(), object.get("name").getAsString(), object.get("description").getAsString(), object.get("popularity_index").getAsInt(), object.get("original_price").getAsDouble(), object.get("current_price").getAsDouble()));
              } 
              // An empty "body" array gives an empty list, not an exception.
              return products;
            case "error":
              int errorCode = response.get("error_code").getAsInt();
              throw new ApiResponseException(errorCode, bodyElement.getAsString());
          } 
          throw new ApiResponseException(-1, "Unknown status code \"" + statusCode + "\"");
        } 
      } 
    } finally {
      if (connection != null)
        connection.disconnect(); 
    } 
  }

  /**
   * POSTs plan, license and, when signature is not null, the "token" field. On "ok" it returns the
   * current version, the auth token, the grace-period signature and their two expiries.
   */
  public static AuthenticationResponse loginWithLicenseAndToken(@NonNull String productId, @NonNull String planId, @NonNull String license, String signature) throws Exception {
    if (productId == null)
      throw new NullPointerException("productId is marked non-null but is null"); 
    if (planId == null)
      throw new NullPointerException("planId is marked non-null but is null"); 
    if (license == null)
      throw new NullPointerException("license is marked non-null but is null"); 
    HttpURLConnection connection = null;
    try {
      URL url = new URL("https://api.legacy-shop.example/v3/products/" + productId + "/auth/login");
      connection = (HttpURLConnection)url.openConnection();
      connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.11 (KHTML, like Gecko) Chrome/23.0.1271.95 Safari/537.11");
      connection.setRequestMethod("POST");
      connection.setConnectTimeout(connectTimeout);
      connection.setReadTimeout(readTimeout);
      connection.setDoOutput(true);
      // The one-argument URLEncoder.encode form-encodes each value. For example, plan "pro plan"
      // and license "A&B" give "plan=pro+plan&license=A%26B".
      StringBuilder postData = new StringBuilder();
      postData.append("plan=");
      postData.append(URLEncoder.encode(planId));
      postData.append("&license=");
      postData.append(URLEncoder.encode(license));
      if (signature != null) {
        postData.append("&token=");
        postData.append(URLEncoder.encode(signature));
      } 
      byte[] postDataBytes = postData.toString().getBytes(StandardCharsets.UTF_8);
      // The body is written and its stream closed before getResponseCode, because the request is
      // not sent until the response is asked for.
      try (OutputStream outputStream = connection.getOutputStream()) {
        outputStream.write(postDataBytes);
        outputStream.flush();
      } 
      int responsecode = connection.getResponseCode();
      if (responsecode != 200)
        throw new ApiConnectionException("HttpResponseCode: " + responsecode);
      try (InputStreamReader inputReader = new InputStreamReader(connection.getInputStream(), Charset.forName("UTF-8"))) {
        try (BufferedReader r = new BufferedReader(inputReader)) {
          StringBuilder sb = new StringBuilder();
          String line;
          while ((line = r.readLine()) != null)
            sb.append(line); 
          JsonObject jsonResponse = (JsonObject)GSON.fromJson(sb.toString(), JsonObject.class);
          String statusCode = jsonResponse.get("status").getAsString();
          JsonElement bodyElement = jsonResponse.get("body");
          switch (statusCode) {
            case "ok":
              JsonObject body = bodyElement.getAsJsonObject();
              String versionTag = body.get("current_version").getAsString();
              // Each of the five fields must be present, or the chained get throws. The exception
              // slot is always null on this success path.
              return new AuthenticationResponse(new ProductVersion(versionTag), body
                  .get("auth_token").getAsString(), body
                  .get("auth_token_expiry").getAsLong(), body
                  .get("grace_period_signature").getAsString(), body
                  .get("grace_period_expiry").getAsLong(), null);
            case "error":
              int errorCode = jsonResponse.get("error_code").getAsInt();
              throw new ApiResponseException(errorCode, bodyElement.getAsString());
          } 
          throw new ApiResponseException(-1, "Unknown status code \"" + statusCode + "\"");
        } 
      } 
    } finally {
      if (connection != null)
        connection.disconnect(); 
    } 
  }

  /**
   * POSTs plan and token. On "ok" it returns a fresh auth token, a fresh grace-period signature
   * and their expiries, without a version.
   */
  public static RenewResponse renewWithToken(@NonNull String productId, @NonNull String planId, @NonNull String signature) throws Exception {
    if (productId == null)
      throw new NullPointerException("productId is marked non-null but is null"); 
    if (planId == null)
      throw new NullPointerException("planId is marked non-null but is null"); 
    if (signature == null)
      throw new NullPointerException("signature is marked non-null but is null"); 
    HttpURLConnection connection = null;
    try {
      URL url = new URL("https://api.legacy-shop.example/v3/products/" + productId + "/auth/renew");
      connection = (HttpURLConnection)url.openConnection();
      connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.11 (KHTML, like Gecko) Chrome/23.0.1271.95 Safari/537.11");
      connection.setRequestMethod("POST");
      connection.setConnectTimeout(connectTimeout);
      connection.setReadTimeout(readTimeout);
      connection.setDoOutput(true);
      // All three fields are required here, so unlike login the body always contains "&token=".
      StringBuilder postData = new StringBuilder();
      postData.append("plan=");
      postData.append(URLEncoder.encode(planId));
      postData.append("&token=");
      postData.append(URLEncoder.encode(signature));
      byte[] postDataBytes = postData.toString().getBytes(StandardCharsets.UTF_8);
      try (OutputStream outputStream = connection.getOutputStream()) {
        outputStream.write(postDataBytes);
        outputStream.flush();
      } 
      int responsecode = connection.getResponseCode();
      if (responsecode != 200)
        throw new ApiConnectionException("HttpResponseCode: " + responsecode);
      try (InputStreamReader inputReader = new InputStreamReader(connection.getInputStream(), Charset.forName("UTF-8"))) {
        try (BufferedReader r = new BufferedReader(inputReader)) {
          StringBuilder sb = new StringBuilder();
          String line;
          while ((line = r.readLine()) != null)
            sb.append(line); 
          JsonObject jsonResponse = (JsonObject)GSON.fromJson(sb.toString(), JsonObject.class);
          String statusCode = jsonResponse.get("status").getAsString();
          JsonElement bodyElement = jsonResponse.get("body");
          switch (statusCode) {
            case "ok":
              JsonObject body = bodyElement.getAsJsonObject();
              return new RenewResponse(body
                  .get("auth_token").getAsString(), body
                  .get("auth_token_expiry").getAsLong(), body
                  .get("grace_period_signature").getAsString(), body
                  .get("grace_period_expiry").getAsLong());
            case "error":
              int errorCode = jsonResponse.get("error_code").getAsInt();
              throw new ApiResponseException(errorCode, bodyElement.getAsString());
          } 
          throw new ApiResponseException(-1, "Unknown status code \"" + statusCode + "\"");
        } 
      } 
    } finally {
      if (connection != null)
        connection.disconnect(); 
    } 
  }

  /**
   * POSTs plan and token to end the session. It returns normally only when the envelope status is
   * "ok"; on other statuses it throws.
   */
  public static void logoutWithToken(@NonNull String productId, @NonNull String planId, @NonNull String signature) throws Exception {
    if (productId == null)
      throw new NullPointerException("productId is marked non-null but is null"); 
    if (planId == null)
      throw new NullPointerException("planId is marked non-null but is null"); 
    if (signature == null)
      throw new NullPointerException("signature is marked non-null but is null"); 
    HttpURLConnection connection = null;
    try {
      URL url = new URL("https://api.legacy-shop.example/v3/products/" + productId + "/auth/logout");
      connection = (HttpURLConnection)url.openConnection();
      connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.11 (KHTML, like Gecko) Chrome/23.0.1271.95 Safari/537.11");
      connection.setRequestMethod("POST");
      connection.setConnectTimeout(connectTimeout);
      connection.setReadTimeout(readTimeout);
      connection.setDoOutput(true);
      StringBuilder postData = new StringBuilder();
      postData.append("plan=");
      postData.append(URLEncoder.encode(planId));
      postData.append("&token=");
      postData.append(URLEncoder.encode(signature));
      byte[] postDataBytes = postData.toString().getBytes(StandardCharsets.UTF_8);
      try (OutputStream outputStream = connection.getOutputStream()) {
        outputStream.write(postDataBytes);
        outputStream.flush();
      } 
      int responsecode = connection.getResponseCode();
      if (responsecode != 200)
        throw new ApiConnectionException("HttpResponseCode: " + responsecode);
      try (InputStreamReader inputReader = new InputStreamReader(connection.getInputStream(), Charset.forName("UTF-8"))) {
        try (BufferedReader r = new BufferedReader(inputReader)) {
          StringBuilder sb = new StringBuilder();
          String line;
          while ((line = r.readLine()) != null)
            sb.append(line); 
          JsonObject response = (JsonObject)GSON.fromJson(sb.toString(), JsonObject.class);
          String statusCode = response.get("status").getAsString();
          JsonElement bodyElement = response.get("body");
          switch (statusCode) {
            case "ok":
              // The body of a successful logout is not read.
              return;
            case "error":
              int errorCode = response.get("error_code").getAsInt();
              throw new ApiResponseException(errorCode, bodyElement.getAsString());
          } 
          throw new ApiResponseException(-1, "Unknown status code \"" + statusCode + "\"");
        } 
      } 
    } finally {
      if (connection != null)
        connection.disconnect(); 
    } 
  }

  /**
   * Posts the plan and the session token to the add-on product's ownership endpoint; the body is
   * true when the license owns that product.
   */
  public static boolean ownsProduct(@NonNull String productId, @NonNull String planId, @NonNull String signature) throws Exception {
    // Unlike the other requests, this one sets no User-Agent and encodes productId into the path.
    // The UTF-8 overload of URLEncoder.encode is used for all three values.
    HttpURLConnection connection = null;
    try {
      URL url = new URL(LEGACY_API_URL + "/products/" + URLEncoder.encode(productId, StandardCharsets.UTF_8) + "/auth/owns");
      connection = (HttpURLConnection)url.openConnection();
      connection.setRequestMethod("POST");
      connection.setConnectTimeout(connectTimeout);
      connection.setReadTimeout(readTimeout);
      connection.setDoOutput(true);
      // For example, plan "basic" and token "a b" give "plan=basic&token=a+b".
      byte[] postDataBytes = ("plan=" + URLEncoder.encode(planId, StandardCharsets.UTF_8) + "&token=" + URLEncoder.encode(signature, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
      try (OutputStream outputStream = connection.getOutputStream()) {
        outputStream.write(postDataBytes);
      }
      int responsecode = connection.getResponseCode();
      if (responsecode != 200)
        throw new ApiConnectionException("HttpResponseCode: " + responsecode);
      // Closing the BufferedReader also closes the InputStreamReader and the connection's input
      // stream under it.
      try (BufferedReader r = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = r.readLine()) != null)
          sb.append(line);
        JsonObject response = GSON.fromJson(sb.toString(), JsonObject.class);
        String statusCode = response.get("status").getAsString();
        JsonElement bodyElement = response.get("body");
        switch (statusCode) {
          case "ok":
            // getAsBoolean also accepts a string body, parsing it like Boolean.parseBoolean, so
            // "true" becomes true and any other text becomes false.
            return bodyElement.getAsBoolean();
          case "error":
            throw new ApiResponseException(response.get("error_code").getAsInt(), bodyElement.getAsString());
        }
        throw new ApiResponseException(-1, "Unknown status code \"" + statusCode + "\"");
      }
    } finally {
      if (connection != null)
        connection.disconnect();
    }
  }

  /**
   * Common parent, so callers can catch transport failures and envelope errors in one clause.
   */
  public static class ApiException extends Exception {
    public ApiException(String message) {
      super(message);
    }
  }

  /**
   * Thrown when the HTTP status is not 200. The message carries the status code.
   */
  public static class ApiConnectionException extends ApiException {
    public ApiConnectionException(String message) {
      super(message);
    }
  }

  /**
   * Carries the server's "error_code" together with the body text, or -1 with a description when
   * the status string is not recognised.
   */
  public static class ApiResponseException extends ApiException {
    /**
     * -1 is set only by this class, for unknown statuses. Any other value comes from the server.
     */
    private final int errorCode;

    public ApiResponseException(int errorCode, String message) {
      super(message);
      this.errorCode = errorCode;
    }

    public int getErrorCode() {
      return this.errorCode;
    }
  }

  /**
   * Immutable result of a successful login. The two expiries are copied as the server's raw long
   * values, and their unit is not converted.
   */
  public static class AuthenticationResponse {
    private final ProductVersion currentVersion;

    private final String authToken;

    private final long authTokenExpiry;

    private final String gracePeriodSignature;

    private final long gracePeriodExpiry;

    /**
     * loginWithLicenseAndToken always passes null here. The constructor is public, so other
     * callers can attach an exception.
     */
    private final Exception exception;

    public ProductVersion getCurrentVersion() {
      return this.currentVersion;
    }

    public String getAuthToken() {
      return this.authToken;
    }

    public long getAuthTokenExpiry() {
      return this.authTokenExpiry;
    }

    public String getGracePeriodSignature() {
      return this.gracePeriodSignature;
    }

    public long getGracePeriodExpiry() {
      return this.gracePeriodExpiry;
    }

    public Exception getException() {
      return this.exception;
    }

    public AuthenticationResponse(ProductVersion currentVersion, String authToken, long authTokenExpiry, String gracePeriodSignature, long gracePeriodExpiry, Exception exception) {
      this.currentVersion = currentVersion;
      this.authToken = authToken;
      this.authTokenExpiry = authTokenExpiry;
      this.gracePeriodSignature = gracePeriodSignature;
      this.gracePeriodExpiry = gracePeriodExpiry;
      this.exception = exception;
    }
  }

  /**
   * Immutable result of a renewal. It holds the same token and grace-period fields as
   * AuthenticationResponse, without a version or an exception.
   */
  public static class RenewResponse {
    private final String authToken;

    private final long authTokenExpiry;

    private final String gracePeriodSignature;

    private final long gracePeriodExpiry;

    public String getAuthToken() {
      return this.authToken;
    }

    public long getAuthTokenExpiry() {
      return this.authTokenExpiry;
    }

    public String getGracePeriodSignature() {
      return this.gracePeriodSignature;
    }

    public long getGracePeriodExpiry() {
      return this.gracePeriodExpiry;
    }

    public RenewResponse(String authToken, long authTokenExpiry, String gracePeriodSignature, long gracePeriodExpiry) {
      this.authToken = authToken;
      this.authTokenExpiry = authTokenExpiry;
      this.gracePeriodSignature = gracePeriodSignature;
      this.gracePeriodExpiry = gracePeriodExpiry;
    }
  }
}
