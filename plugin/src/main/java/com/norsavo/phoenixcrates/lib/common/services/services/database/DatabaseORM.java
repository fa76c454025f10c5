package com.norsavo.phoenixcrates.lib.common.services.services.database;

import com.norsavo.phoenixcrates.lib.common.services.services.database.context.annotations.DatabaseField;
import com.norsavo.phoenixcrates.lib.common.services.services.database.context.annotations.DatabaseTable;
import com.norsavo.phoenixcrates.lib.common.services.services.database.context.annotations.keys.PrimaryKey;
import com.norsavo.phoenixcrates.lib.common.services.services.database.context.annotations.keys.Unique;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.WordUtils;

/**
 * Builds the SQL of a model class: its table, columns and the statements the repository runs.
 * Columns are the fields marked DatabaseField, in declaration order, named with their first letter
 * capitalized. Values always go in as "?" parameters.
 */
public final class DatabaseORM {

    /**
     * The column type name the database reports for each field type (primitives as wrappers); a
     * column whose reported type differs is migrated.
     */
    public static final Map<Class<?>, String> lookupMap;

    /**
     * A string column longer than this is a LONGTEXT on MySQL and MariaDB.
     */
    private static final int MYSQL_MAX_VARCHAR = 16383;
    private static final int DEFAULT_STRING_SIZE = 255;

    static {
        Map<Class<?>, String> map = new HashMap<>();
        map.put(Integer.class, "INTEGER");
        map.put(Short.class, "INTEGER");
        map.put(Long.class, "BIGINT");
        map.put(Double.class, "DOUBLE");
        map.put(Float.class, "FLOAT");
        map.put(Boolean.class, "BOOLEAN");
        map.put(String.class, "VARCHAR");
        lookupMap = Collections.unmodifiableMap(map);
    }

    private DatabaseORM() {
    }

    public static String columnName(Field field) {
        return WordUtils.capitalize(field.getName());
    }

    private static List<Field> columns(Class<?> modelClass) {
        return Arrays.stream(modelClass.getDeclaredFields())
                .filter(field -> field.isAnnotationPresent(DatabaseField.class))
                .collect(Collectors.toList());
    }

    private static String table(DatabaseProvider provider, Class<?> modelClass) {
        return provider.formatTableName(modelClass.getAnnotation(DatabaseTable.class));
    }

    /**
     * The declared type of the field's column: INTEGER, BIGINT, DOUBLE, FLOAT, BOOLEAN or
     * VARCHAR(size) (LONGTEXT for long strings on MySQL and MariaDB).
     */
    public static String getSqlDataType(DatabaseProvider provider, Field field) {
        Class<?> type = com.google.gson.internal.Primitives.wrap(field.getType());
        String name = lookupMap.get(type);
        if (name == null) throw new IllegalArgumentException("Unsupported column type " + type.getSimpleName() + " of field " + field.getName());
        if (!"VARCHAR".equals(name)) return name;
        int size = field.getAnnotation(DatabaseField.class).size();
        if (size <= 0) size = DEFAULT_STRING_SIZE;
        if (provider.getType() != DatabaseType.SQLITE && size > MYSQL_MAX_VARCHAR) return "LONGTEXT";
        return "VARCHAR(" + size + ")";
    }

    /**
     * "CREATE TABLE IF NOT EXISTS" with an INTEGER PRIMARY KEY AUTOINCREMENT id and inline UNIQUE
     * columns.
     */
    public static String createSqliteTableQuery(DatabaseProvider provider, Class<?> modelClass) {
        List<String> definitions = new ArrayList<>();
        for (Field field : columns(modelClass)) {
            StringBuilder definition = new StringBuilder("`" + columnName(field) + "` " + getSqlDataType(provider, field));
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                definition.append(" PRIMARY KEY");
                if (field.getAnnotation(DatabaseField.class).autoIncrement()) definition.append(" AUTOINCREMENT");
            } else if (field.isAnnotationPresent(Unique.class)) {
                definition.append(" UNIQUE");
            }
            definitions.add(definition.toString());
        }
        return "CREATE TABLE IF NOT EXISTS `" + table(provider, modelClass) + "` (" + String.join(", ", definitions) + ");";
    }

    /**
     * "CREATE TABLE IF NOT EXISTS" with AUTO_INCREMENT, PRIMARY KEY and UNIQUE clauses, utf8mb4.
     */
    public static String createMysqlTableQuery(DatabaseProvider provider, Class<?> modelClass) {
        List<String> definitions = new ArrayList<>();
        List<String> primary = new ArrayList<>();
        List<String> unique = new ArrayList<>();
        for (Field field : columns(modelClass)) {
            definitions.add(mysqlColumnDefinition(provider, field));
            if (field.isAnnotationPresent(PrimaryKey.class)) primary.add("`" + columnName(field) + "`");
            if (field.isAnnotationPresent(Unique.class)) unique.add("UNIQUE (`" + columnName(field) + "`)");
        }
        if (!primary.isEmpty()) definitions.add("PRIMARY KEY (" + String.join(", ", primary) + ")");
        definitions.addAll(unique);
        return "CREATE TABLE IF NOT EXISTS `" + table(provider, modelClass) + "` (" + String.join(", ", definitions) + ") DEFAULT CHARSET=utf8mb4;";
    }

    private static String mysqlColumnDefinition(DatabaseProvider provider, Field field) {
        String definition = "`" + columnName(field) + "` " + getSqlDataType(provider, field);
        if (field.getAnnotation(DatabaseField.class).autoIncrement()) definition += " NOT NULL AUTO_INCREMENT";
        return definition;
    }

    public static String createAddColumnQuery(DatabaseProvider provider, Class<?> modelClass, Field field) {
        return "ALTER TABLE `" + table(provider, modelClass) + "` ADD COLUMN `" + columnName(field) + "` " + getSqlDataType(provider, field) + ";";
    }

    public static String createMysqlModifyColumnQuery(DatabaseProvider provider, Class<?> modelClass, Field field) {
        return "ALTER TABLE `" + table(provider, modelClass) + "` MODIFY COLUMN " + mysqlColumnDefinition(provider, field) + ";";
    }

    /**
     * "SELECT * ... WHERE `K1` = ? AND `K2` = ?" for the given column names; none selects every
     * row.
     */
    public static String createSelectQuery(DatabaseProvider provider, Class<?> modelClass, String... keys) {
        String query = "SELECT * FROM `" + table(provider, modelClass) + "`";
        if (keys.length == 0) return query + ";";
        return query + " WHERE " + Arrays.stream(keys).map(key -> "`" + key.replace("`", "``") + "` = ?").collect(Collectors.joining(" AND ")) + ";";
    }

    /**
     * Inserts every column but the auto-increment ones, in declaration order.
     */
    public static String createInsertQuery(DatabaseProvider provider, Class<?> modelClass) {
        List<String> names = new ArrayList<>();
        for (Field field : columns(modelClass)) {
            if (field.getAnnotation(DatabaseField.class).autoIncrement()) continue;
            names.add("`" + columnName(field) + "`");
        }
        return "INSERT INTO `" + table(provider, modelClass) + "` (" + String.join(", ", names) + ") VALUES ("
                + String.join(", ", Collections.nCopies(names.size(), "?")) + ");";
    }

    /**
     * Sets every column but the auto-increment ones, then matches the primary key columns.
     */
    public static String createUpdateQuery(DatabaseProvider provider, Class<?> modelClass) {
        List<String> assignments = new ArrayList<>();
        for (Field field : columns(modelClass)) {
            if (field.getAnnotation(DatabaseField.class).autoIncrement()) continue;
            assignments.add("`" + columnName(field) + "` = ?");
        }
        return "UPDATE `" + table(provider, modelClass) + "` SET " + String.join(", ", assignments) + " WHERE " + primaryKeyCondition(modelClass) + ";";
    }

    public static String createDeleteQuery(DatabaseProvider provider, Class<?> modelClass) {
        return "DELETE FROM `" + table(provider, modelClass) + "` WHERE " + primaryKeyCondition(modelClass) + ";";
    }

    private static String primaryKeyCondition(Class<?> modelClass) {
        List<String> conditions = new ArrayList<>();
        for (Field field : modelClass.getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) conditions.add("`" + columnName(field) + "` = ?");
        }
        if (conditions.isEmpty()) throw new IllegalArgumentException(modelClass.getSimpleName() + " has no primary key");
        return String.join(" AND ", conditions);
    }
}
