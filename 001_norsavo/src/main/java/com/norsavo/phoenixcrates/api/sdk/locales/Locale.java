/*
 * Defines a small value type that pairs a short language prefix with a human-readable name, plus
 * shared constants for common languages. Lombok generates getters for both fields. The class
 * declares no equals or hashCode, so two Locale objects with the same prefix are different unless
 * they are the same instance, and callers should reuse these constants.
 */
package com.norsavo.phoenixcrates.api.sdk.locales;

import lombok.Getter;

public class Locale {

    /**
     * Each constant's prefix is a two-letter ISO 639-1 language code with no region part. CHINESE,
     * for example, carries only "zh", and its script appears only in the display name.
     */
    public static final Locale ENGLISH = new Locale("en", "English");
    public static final Locale SPANISH = new Locale("es", "Spanish");
    public static final Locale FRENCH = new Locale("fr", "French");
    public static final Locale GERMAN = new Locale("de", "German");
    public static final Locale ITALIAN = new Locale("it", "Italian");
    public static final Locale PORTUGUESE = new Locale("pt", "Portuguese");
    public static final Locale DUTCH = new Locale("nl", "Dutch");
    public static final Locale RUSSIAN = new Locale("ru", "Russian");
    public static final Locale CHINESE = new Locale("zh", "Chinese (Simplified)");
    public static final Locale JAPANESE = new Locale("ja", "Japanese");
    public static final Locale KOREAN = new Locale("ko", "Korean");
    public static final Locale ARABIC = new Locale("ar", "Arabic");
    public static final Locale HINDI = new Locale("hi", "Hindi");
    public static final Locale TURKISH = new Locale("tr", "Turkish");
    public static final Locale POLISH = new Locale("pl", "Polish");
    public static final Locale SWEDISH = new Locale("sv", "Swedish");
    public static final Locale NORWEGIAN = new Locale("no", "Norwegian");
    public static final Locale FINNISH = new Locale("fi", "Finnish");
    public static final Locale DANISH = new Locale("da", "Danish");
    public static final Locale GREEK = new Locale("el", "Greek");
    public static final Locale HUNGARIAN = new Locale("hu", "Hungarian");
    public static final Locale THAI = new Locale("th", "Thai");
    public static final Locale HEBREW = new Locale("he", "Hebrew");
    public static final Locale CZECH = new Locale("cs", "Czech");
    public static final Locale ROMANIAN = new Locale("ro", "Romanian");
    public static final Locale UKRAINIAN = new Locale("uk", "Ukrainian");
    public static final Locale VIETNAMESE = new Locale("vi", "Vietnamese");
    public static final Locale INDONESIAN = new Locale("id", "Indonesian");
    public static final Locale MALAY = new Locale("ms", "Malay");

    /**
     * Short language code such as "en". It has no setter, so it stays fixed after construction,
     * although it is not declared final.
     */
    @Getter
    private String prefix;
    /**
     * Display label shown to people, for example "English".
     */
    @Getter
    private String name;

    /**
     * Stores both strings as given, with no null check and no case normalisation.
     */
    public Locale(String prefix, String name) {
        this.prefix = prefix;
        this.name = name;
    }
}
