/*
 * Holds two mutable values with value-based equality. The public fields and setters change the
 * results of equals and hashCode whenever either value changes.
 */
package com.norsavo.phoenixcrates.lib.common.utils.objects;

import java.util.Objects;

/**
 * Two values kept together.
 */
public class Pair<T, U> {

    public T first;
    public U second;

    public Pair(T first, U second) {
        this.first = first;
        this.second = second;
    }

    public T getFirst() {
        return first;
    }

    public U getSecond() {
        return second;
    }

    public void setFirst(T first) {
        this.first = first;
    }

    public void setSecond(U second) {
        this.second = second;
    }

    @Override
    public boolean equals(Object other) {
        // Type arguments are ignored and nulls compare equal, so Pair("a", null) equals another
        // Pair("a", null).
        return other instanceof Pair<?, ?> that && Objects.equals(first, that.first) && Objects.equals(second, that.second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }

    @Override
    public String toString() {
        return "Pair(" + first + ", " + second + ")";
    }
}
