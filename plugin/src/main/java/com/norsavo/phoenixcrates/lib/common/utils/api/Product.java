/*
 * Immutable value for one store listing: the constructor keeps the six values as given and the
 * getters return them, with no parsing or checks of its own.
 */
package com.norsavo.phoenixcrates.lib.common.utils.api;

/**
 * A product of the store, as the store API lists an add-on: page, name, description, popularity
 * and prices.
 */
public class Product {

    private final String url;
    private final String name;
    private final String description;
    /**
     * Kept as a plain int; nothing here sets its scale or range.
     */
    private final int popularityIndex;
    /**
     * Both prices are kept, and nothing here compares them or works out a discount.
     */
    private final double originalPrice;
    private final double currentPrice;

    public Product(String url, String name, String description, int popularityIndex, double originalPrice, double currentPrice) {
        this.url = url;
        this.name = name;
        this.description = description;
        this.popularityIndex = popularityIndex;
        this.originalPrice = originalPrice;
        this.currentPrice = currentPrice;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getPopularityIndex() {
        return popularityIndex;
    }

    public double getOriginalPrice() {
        return originalPrice;
    }

    public double getCurrentPrice() {
        return currentPrice;
    }
}
