package com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.exceptions.ErrorException;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.exceptions.WarningException;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers.ConfigurationReader;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers.ConfigurationWriter;

import java.lang.reflect.Type;

/**
 * Converts values of type T to and from their yaml form S. An adapter overrides either the
 * reader/writer methods or the context methods; the context ones also carry the root object being
 * read or written.
 */
public abstract class ConfigAdapter<T, S> {

    public T deserialize(ConfigurationReader reader, Type type, Object object) throws ErrorException, WarningException {
        return deserialize(new ReaderContext(reader, type, object, reader.getRootObject()));
    }

    public T deserialize(ReaderContext context) throws ErrorException, WarningException {
        throw new ErrorException("Adapter \"" + getClass().getSimpleName() + "\" can't read values");
    }

    public S serialize(ConfigurationWriter writer, T object) throws ErrorException {
        return serialize(new WriterContext<>(writer, object, writer.getConfiguration()));
    }

    public S serialize(WriterContext<T> context) throws ErrorException {
        throw new ErrorException("Adapter \"" + getClass().getSimpleName() + "\" can't write values");
    }

    /**
     * A value being read: the yaml value, the type asked for, and the object the whole read
     * started from.
     */
    public static class ReaderContext {
        private final ConfigurationReader reader;
        private final Type type;
        private final Object object;
        private final Object rootObject;

        public ReaderContext(ConfigurationReader reader, Type type, Object object, Object rootObject) {
            this.reader = reader;
            this.type = type;
            this.object = object;
            this.rootObject = rootObject;
        }

        public ConfigurationReader getReader() {
            return reader;
        }

        public Type getType() {
            return type;
        }

        public Object getObject() {
            return object;
        }

        public Object getRootObject() {
            return rootObject;
        }
    }

    /**
     * A value being written and the configuration the write started from.
     */
    public static class WriterContext<T> {
        private final ConfigurationWriter writer;
        private final T object;
        private final Object rootObject;

        public WriterContext(ConfigurationWriter writer, T object, Object rootObject) {
            this.writer = writer;
            this.object = object;
            this.rootObject = rootObject;
        }

        public ConfigurationWriter getWriter() {
            return writer;
        }

        public T getObject() {
            return object;
        }

        public Object getRootObject() {
            return rootObject;
        }
    }
}
