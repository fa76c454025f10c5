/*
 * Lists languages with a short symbol, an English name and a native name, and resolves one either
 * from a code string or from the host's public IP. fetchLanguageByHostAddress chains two
 * asynchronous lookups: getHostAddress reads the public IP from an IP service, then a country
 * service is queried with that IP. The "country" field of its JSON reply is passed to
 * getByCountryCode. Both service URLs can be overridden through system properties, and I/O,
 * execution and interruption failures resolve to UNDEFINED.
 */
package com.norsavo.phoenixcrates.internal.language;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Deprecated
@Getter
@AllArgsConstructor
public enum Language {
    /**
     * Fallback returned for any unmatched code or failed I/O lookup.
     */
    UNDEFINED("en", "Undefined (Default English)", "Undefined (Default English)"),
    // Major English-Speaking Countries
    EN_US("en", "English (United States)", "English"),

    // Major Non-English Speaking Countries
    AR_SA("ar", "Arabic (Saudi Arabia)", "العربية"),
    /**
     * Its symbol is "br", so a code ending in BR maps here while a bare "pt" maps to PT_PT.
     */
    PT_BR("br", "Portuguese (Brazil)", "Português de Brasil"),
    CS_CZ("cs", "Czech (Czechia)", "Čeština"),
    DE_DE("de", "German (Germany)", "Deutsch"),
    EL_GR("el", "Greek (Greece)", "Ελληνικά"),
    ES_ES("es", "Spanish (Spain)", "Español"),
    FR_FR("fr", "French (France)", "Français"),
    HI_IN("hi", "Hindi (India)", "हिन्दी"),
    ID_ID("id", "Indonesian (Indonesia)", "Bahasa Indonesia"),
    IT_IT("it", "Italian (Italy)", "Italiano"),
    JA_JP("ja", "Japanese (Japan)", "日本語"),
    KO_KR("ko", "Korean (South Korea)", "한국어"),
    NL_NL("nl", "Dutch (Netherlands)", "Nederlands"),
    PT_PT("pt", "Portuguese (Portugal)", "Português de Portugal"),
    PL_PL("pl", "Polish (Poland)", "Polski"),
    RU_RU("ru", "Russian (Russia)", "Русский"),
    SV_SE("sv", "Swedish (Sweden)", "Svenska"),
    TR_TR("tr", "Turkish (Turkey)", "Türkçe"),
    VI_VN("vi", "Vietnamese (Vietnam)", "Tiếng Việt"),
    ZH_CN("zh", "Chinese (Simplified, China)", "中文 (简体)");

    private final String symbol;
    private final String localName;
    private final String displayName;


    /**
     * Keeps only the text after the last underscore and matches it case-insensitively against each
     * constant's name or symbol, first hit in declaration order. "pt_BR" becomes "BR" and matches
     * PT_BR by symbol, while "en_US" becomes "US", which matches nothing and gives UNDEFINED. A
     * code of only underscores splits to an empty array and also gives UNDEFINED.
     */
    public static Language getByCountryCode(String countryCode) {
        String[] parts = countryCode.split("_");
        if (parts.length > 0) {
            countryCode = parts[parts.length - 1];

            for (Language language : values()) {
                if (language.name().equalsIgnoreCase(countryCode) || language.getSymbol().equalsIgnoreCase(countryCode)) {
                    return language;
                }
            }
        }

        return UNDEFINED;
    }

    public static CompletableFuture<Language> fetchLanguageByHostAddress() {
        return CompletableFuture.supplyAsync(() -> {
            try {

                // Blocks this worker until the IP lookup ends; a failed lookup surfaces as
                // ExecutionException and resolves to UNDEFINED.
                String ipAddress = getHostAddress().get();

                // The IP is appended directly to the base URL, so an overriding base must end with
                // a slash.
                URL url = new URL(System.getProperty("phoenixcrates.country-lookup-url", "https://api.country.is/") + ipAddress);

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");

                int responseCode = connection.getResponseCode();
                if (responseCode == 200) {

                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String inputLine;
                    StringBuilder response = new StringBuilder();

                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();

                    // A country code such as "DE" is matched against symbols, giving DE_DE;
                    // runtime errors while parsing aren't caught and complete the future
                    // exceptionally.
                    String countryCode = parseCountryCodeFromResponse(response.toString());
                    return getByCountryCode(countryCode);
                } else {
                    System.out.println("HTTP request failed with response code: " + responseCode);
                    return UNDEFINED;
                }


            } catch (IOException | ExecutionException | InterruptedException e) {
                return UNDEFINED;
            }
        });
    }


    public static CompletableFuture<String> getHostAddress() {
        return CompletableFuture.supplyAsync(() -> {
            try {
                URL url = new URL(System.getProperty("phoenixcrates.ip-lookup-url", "https://api.ipify.org"));
                URLConnection conn = url.openConnection();
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // Only the first line of the reply is used as the address.
                String ip = reader.readLine();
                reader.close();
                return ip;
            } catch (IOException e) {
                // Wrapping makes the future complete exceptionally, which the caller's get reports
                // as ExecutionException.
                throw new RuntimeException("Failed to retrieve public IP address", e);
            }
        });
    }

    private static String parseCountryCodeFromResponse(String jsonResponse) {
        JsonObject jsonObject = new Gson().fromJson(jsonResponse, JsonObject.class);
        return jsonObject.get("country").getAsString();
    }

}
