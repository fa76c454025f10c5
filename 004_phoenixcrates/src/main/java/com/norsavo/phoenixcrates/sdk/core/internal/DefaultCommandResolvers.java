/*
 * Maps argument types to resolvers that turn the next raw command token into a typed value,
 * registering String, the boxed numeric types, Number, BigDecimal, BigInteger and Boolean up
 * front. Each built-in resolver pops exactly one token from the stack it receives, so each
 * parameter uses up one argument. Keys are stored in wrapped form and lookups wrap the requested
 * type as well, so primitive and boxed parameter types share one resolver. Numeric failures appear
 * as a ParameterParsingException that carries the offending text under %num%.
 */
package com.norsavo.phoenixcrates.sdk.core.internal;

import com.norsavo.phoenixcrates.api.sdk.exceptions.ParameterParsingException;
import com.norsavo.phoenixcrates.api.sdk.plugin.commands.CommandResolvers;
import com.norsavo.phoenixcrates.api.sdk.plugin.commands.components.ObjectResolver;
import com.norsavo.phoenixcrates.api.sdk.plugin.commands.contexts.InvocationContext;
import com.norsavo.phoenixcrates.sdk.core.commands.CommandTranslationKeys;
import com.norsavo.phoenixcrates.sdk.core.commands.PluginCommandManager;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.ParameterInvocationContext;
import com.norsavo.phoenixcrates.sdk.utilities.Objects;
import com.norsavo.phoenixcrates.sdk.utilities.Parsers;
import com.norsavo.phoenixcrates.sdk.utilities.Primitives;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;

import org.jetbrains.annotations.NotNull;

public class DefaultCommandResolvers implements CommandResolvers {
    protected final PluginCommandManager manager;
    /**
     * Keys are always wrapped classes, because registerResolver wraps them before storing.
     */
    protected final Map<Class<?>, ObjectResolver<? extends InvocationContext, ?>> resolverMap = new HashMap<>();

    @Override
    public Map<Class<?>, ObjectResolver<? extends InvocationContext, ?>> getResolverMap() {
        // A read-only view, so callers cannot add entries, but resolvers registered later through
        // registerResolver still show up in it.
        return Collections.unmodifiableMap(resolverMap);
    }

    public DefaultCommandResolvers(PluginCommandManager manager) {
        this.manager = manager;
        registerResolver(String.class, (c, stack) -> {
            return stack.pop();
        });
        // The integral and floating resolvers all parse through Parsers.parseNumber and then take
        // the matching xValue() of the result.
        registerResolver(Short.class, (c, stack) -> {
            String number = stack.pop();
            try {
                return Parsers.parseNumber(number).shortValue();
            } catch (NumberFormatException e) {
                // Only NumberFormatException is converted; the raw token replaces %num% in the
                // translated message.
                throw new ParameterParsingException(CommandTranslationKeys.MUST_BE_A_NUMBER, "%num%", number);
            }
        });
        registerResolver(Integer.class, (c, stack) -> {
            String number = stack.pop();

            try {
                return Parsers.parseNumber(number).intValue();
            } catch (NumberFormatException e) {
                throw new ParameterParsingException(CommandTranslationKeys.MUST_BE_A_NUMBER, "%num%", number);
            }
        });

        registerResolver(Long.class, (c, stack) -> {
            String number = stack.pop();

            try {
                return Parsers.parseNumber(number).longValue();
            } catch (NumberFormatException e) {
                throw new ParameterParsingException(CommandTranslationKeys.MUST_BE_A_NUMBER, "%num%", number);
            }
        });

        registerResolver(Float.class, (c, stack) -> {
            String number = stack.pop();

            try {
                return Parsers.parseNumber(number).floatValue();
            } catch (NumberFormatException e) {
                throw new ParameterParsingException(CommandTranslationKeys.MUST_BE_A_NUMBER, "%num%", number);
            }
        });

        registerResolver(Double.class, (c, stack) -> {
            String number = stack.pop();

            try {
                return Parsers.parseNumber(number).doubleValue();
            } catch (NumberFormatException e) {
                throw new ParameterParsingException(CommandTranslationKeys.MUST_BE_A_NUMBER, "%num%", number);
            }
        });

        // Returns whatever Number subtype Parsers.parseNumber produces, without narrowing it.
        registerResolver(Number.class, (c, stack) -> {
            String number = stack.pop();

            try {
                return Parsers.parseNumber(number);
            } catch (NumberFormatException e) {
                throw new ParameterParsingException(CommandTranslationKeys.MUST_BE_A_NUMBER, "%num%", number);
            }
        });
        registerResolver(BigDecimal.class, (c, stack) -> {

            String numberStr = stack.pop();

            try {
                // Uses BigDecimal's own syntax instead of Parsers, so for example "1e3" is
                // accepted.
                return new BigDecimal(numberStr);
            } catch (NumberFormatException e) {
                throw new ParameterParsingException(CommandTranslationKeys.MUST_BE_A_NUMBER, "%num%", numberStr);
            }

        });
        registerResolver(BigInteger.class, (c, stack) -> {

            String numberStr = stack.pop();

            try {

                // Parsing through BigDecimal accepts "1e3" (1000) and "2.0" (2), while "1.5" makes
                // toBigIntegerExact throw ArithmeticException.
                BigDecimal number = new BigDecimal(numberStr);
                return number.toBigIntegerExact();
            } catch (NumberFormatException | ArithmeticException e) {
                throw new ParameterParsingException(CommandTranslationKeys.MUST_BE_A_NUMBER, "%num%", numberStr);
            }
        });
        registerResolver(Boolean.class, (c, stack) -> {
            return Objects.isTruthy(stack.pop());
        });
    }

    @NotNull
    private static Number parseNumber(String number, InvocationContext c, Number minValue, Number maxValue) throws ParameterParsingException {
        Number val = Parsers.parseNumber(number);

        return val;
    }


    @Override
    public <T> ObjectResolver<ParameterInvocationContext, T> getClassResolver(Class<T> type) {
        // Wrapping lets a primitive such as int.class find the resolver stored under
        // Integer.class.
        Class<?> wrappedType = Primitives.wrap(type);
        for (Map.Entry<Class<?>, ObjectResolver<? extends InvocationContext, ?>> entry : resolverMap.entrySet()) {
            // Matches only on exact class equality, so a type such as AtomicInteger does not fall
            // back to the Number resolver.
            if (entry.getKey().equals(wrappedType)) {
                // The unchecked cast depends on registerResolver having stored, under this key, a
                // resolver that produces this type.
                return (ObjectResolver<ParameterInvocationContext, T>) entry.getValue();
            }
        }

        // Returns null when no resolver matches, so callers must handle a missing resolver.
        return null;
    }

    public <T> void registerResolver(@NonNull Class<T> context, @NonNull ObjectResolver<ParameterInvocationContext, T> resolver) {
        // Explicit checks that give the same messages as the @NonNull contract, for either null
        // argument.
        if (context == null) {
            throw new NullPointerException("context is marked non-null but is null");
        } else if (resolver == null) {
            throw new NullPointerException("resolver is marked non-null but is null");
        } else {
            // Registering the same wrapped type again replaces the earlier resolver, which lets
            // callers override the built-in ones.
            this.resolverMap.put(Primitives.wrap(context), resolver);
        }
    }

    @Override
    public PluginCommandManager getManager() {
        return manager;
    }
}
