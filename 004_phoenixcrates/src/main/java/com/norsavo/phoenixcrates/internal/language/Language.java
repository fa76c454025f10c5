/*
 * Maps a locale or language code to one of a fixed set of languages, and can guess one from the
 * server's public address. fetchLanguageByHostAddress waits on getHostAddress for the public IP,
 * asks a country lookup service about that IP, reads the country field from its JSON reply, and
 * resolves it through getByCountryCode. A non-200 reply or a caught failure ends in UNDEFINED.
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

@Deprecated
public enum Language {

    UNDEFINED("en", "Undefined (Default English)", "Undefined (Default English)"),
    EN_US("en", "English (United States)", "English"),
    AR_SA("ar", "Arabic (Saudi Arabia)", "العربية"),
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

    /**
     * Set by the constructor in argument order: symbol is the two-letter code that
     * getByCountryCode matches, localName the English description and displayName the name written
     * in the language itself.
     */
    private final String symbol, localName, displayName;

    /**
     * Takes the text after the last underscore and returns the first constant, in declaration
     * order, whose name or symbol equals it ignoring case. For example, pt_BR gives BR, which
     * matches PT_BR's symbol br, while en_US gives US, which matches nothing and so gives
     * UNDEFINED. Since UNDEFINED is declared first with symbol en, the input en returns UNDEFINED,
     * not EN_US. A lone underscore splits into no parts.
     */
    public static Language getByCountryCode(String countryCode) {
        String[] parts = countryCode.split("_");
        if (parts.length > 0) {
            String countryPart = parts[parts.length - 1];

            for (Language language : Language.values()) {
                if (language.name().equalsIgnoreCase(countryPart) || language.symbol.equalsIgnoreCase(countryPart)) {
                    return language;
                }
            }
        }
        return UNDEFINED;
    }

    public static CompletableFuture<Language> fetchLanguageByHostAddress() {
        return CompletableFuture.supplyAsync(() -> {
            try {
                // Blocks until the address lookup finishes; if that lookup threw, the error
                // arrives as an ExecutionException and the result falls back to UNDEFINED.
                String ipAddress = getHostAddress().get();
                URL url = new URL("https://api.country.is/" + ipAddress);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                int responseCode = connection.getResponseCode();

                if (responseCode == 200) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String inputLine;

                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }

                    in.close();

                    String countryCode = parseCountryCodeFromResponse(response.toString());
                    return getByCountryCode(countryCode);
                } else {
                    System.out.println("HTTP request failed with response code: " + responseCode);
                }
            } catch (IOException | ExecutionException | InterruptedException ignored) {
            }

            // Only IO, execution and interrupt failures are caught; other exceptions, such as from
            // parsing the reply, complete the future exceptionally.
            return UNDEFINED;
        });
    }

    public static CompletableFuture<String> getHostAddress() {
        return CompletableFuture.supplyAsync(() -> {
            try {
                URL url = new URL("https://api.ipify.org");
                URLConnection conn = url.openConnection();
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String ip = reader.readLine();
                reader.close();
                return ip;
            } catch (IOException e) {
                throw new RuntimeException("Failed to retrieve public IP address", e);
            }
        });
    }

    private static String parseCountryCodeFromResponse(String jsonResponse) {
        JsonObject jsonObject = new Gson().fromJson(jsonResponse, JsonObject.class);
        return jsonObject.get("country").getAsString();
    }

    public String getSymbol() {
        return this.symbol;
    }

    public String getLocalName() {
        return this.localName;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    Language(final String symbol, final String localName, final String displayName) {
        this.symbol = symbol;
        this.localName = localName;
        this.displayName = displayName;
    }

}
