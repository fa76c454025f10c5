package com.norsavo.phoenixcrates.lib.common.services.services.database.context;

import com.google.common.collect.Lists;
import com.google.gson.internal.Primitives;
import com.norsavo.phoenixcrates.lib.common.services.services.database.DatabaseORM;
import com.norsavo.phoenixcrates.lib.common.services.services.database.DatabaseProvider;
import com.norsavo.phoenixcrates.lib.common.services.services.database.DatabaseType;
import com.norsavo.phoenixcrates.lib.common.services.services.database.context.annotations.DatabaseField;
import com.norsavo.phoenixcrates.lib.common.services.services.database.context.annotations.DatabaseTable;
import com.norsavo.phoenixcrates.lib.common.services.services.database.context.annotations.keys.PrimaryKey;
import com.norsavo.phoenixcrates.lib.common.services.services.database.schema.SchemaColumn;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang.Validate;
import org.apache.commons.lang.WordUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Contains several helper methods to work with the database.
 * @param <T> A sub-class of {@link ModelIdentifier} this repository will work with.
 */
public class DatabaseRepository<T extends ModelIdentifier> {
	
	/** A static field containing the threads to be used on multi-threaded tasks */
	public static ExecutorService THREAD_POOL;
	
	static {
		// This runs when the class is first loaded. If the plugin instance is not set yet, class
		// initialization fails and the class cannot be used. The pool size is read once, from the
		// configured maximum pool size.
		Validate.isTrue(Utilities.getPluginInstance() != null, "Utilities not initialized");
		THREAD_POOL = Executors.newFixedThreadPool(Utilities.getPluginInstance().getConfiguration().getDatabase().getMaximumPoolSize(), new ThreadFactory() {
			private final AtomicInteger counter = new AtomicInteger(1);
			private final ThreadFactory defaultFactory = Executors.defaultThreadFactory();

			@Override
			public Thread newThread(@NotNull Runnable r) {
				Thread t = defaultFactory.newThread(r);
				// Threads are named "<plugin name>-Db-1", "-Db-2" and so on, because the counter
				// starts at 1.
				t.setName(Utilities.getPluginInstance().getName() + "-Db-" + counter.getAndIncrement()); // Set a custom name
				return t;
			}
		});
	}

	/** The database provider */
	protected final DatabaseProvider provider;
	
	/** The model class */
	private final Class<T> modelClass;
	
	/** The {@link DatabaseTable} table annotation */
	private final DatabaseTable table;
	
	protected final String currentMigration;

	/**
	 * Creates a new {@link DatabaseRepository}
	 * @param provider The database provider
	 * @param modelClass The model class
	 */
	public DatabaseRepository(DatabaseProvider provider, Class<T> modelClass) {
		this.provider = provider;
		this.modelClass = modelClass;
		this.currentMigration = "%%__USER_TOKEN_F__%%";
		
		// This check runs before anything touches the database, so a class without DatabaseTable
		// never creates a table.
		if (!modelClass.isAnnotationPresent(DatabaseTable.class)) {
		      throw new IllegalArgumentException("Cannot create a repository query from a not-table class.");
		}
		// table must be set before fetchTableSchema and the migrations, because they read it.
		this.table = modelClass.getAnnotation(DatabaseTable.class);
		
		// A failure here is only printed. Construction goes on, and the schema read and migration
		// below still run.
		try (Connection connection = getProvider().getDataSource().getConnection()) {
			try (Statement stmt = connection.createStatement()) {
				// create table
				final String query = (this.provider.getType() == DatabaseType.SQLITE) ? DatabaseORM.createSqliteTableQuery(provider, modelClass)
						: DatabaseORM.createMysqlTableQuery(provider, modelClass);
				
				stmt.execute(query);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// check for differences
		Map<String, SchemaColumn> databaseTableSchema = this.fetchTableSchema();
		
		// migrate if needs
		if (this.isNeedingMigration(databaseTableSchema)) {
			if (this.provider.getType() == DatabaseType.SQLITE) { // SQLITE can only ALTER to modify the table names, which would require to create a new table and transfer all data to it
				this.migrateAsSqlite(databaseTableSchema);
			} else {
				this.migrateAsNonSqlite(databaseTableSchema);
			}
		}
	}
	
	/**
	 * MYSQL/MariaDB specific method
	 * @param databaseTableSchema table schema
	 */
	private void migrateAsNonSqlite(Map<String, SchemaColumn> databaseTableSchema) {
		Validate.isTrue(this.provider.getType() != DatabaseType.SQLITE, "Expected Mysql or MariaDB database");
		Connection connection = null;
		try {
			connection = this.getProvider().getDataSource().getConnection();
			// The statements run with auto-commit off and are committed together at the end. Any
			// failure calls rollback and is only printed, so the constructor still returns.
			connection.setAutoCommit(false); // usage of transactions!
			
			try (Statement stmt = connection.createStatement()) {
				// add missing columns
				for (Field field : modelClass.getDeclaredFields()) {
			        if (field.isAnnotationPresent(DatabaseField.class)) {
			        	DatabaseField fieldAnnotation = field.getAnnotation(DatabaseField.class);
			        	// A column name is the field name with its first letter capitalized, so
			        	// field "amount" maps to column "Amount". Schema lookups and reads use
			        	// this same rule.
			        	String databaseColumnName = WordUtils.capitalize(field.getName());
			        	
			        	// check if column exists
						SchemaColumn columnSchema = databaseTableSchema.get(databaseColumnName);
			        	if (columnSchema == null) {
			        		stmt.execute(DatabaseORM.createAddColumnQuery(this.provider, this.modelClass, field));
			        	} else {// if exists, compare column
			        		// This change test is repeated in isNeedingMigration and
			        		// migrateAsSqlite, and all three must stay identical. A type differs
			        		// when it does not match, ignoring case, the lookupMap name of the
			        		// wrapped field type (an int field is looked up as Integer). Size
			        		// counts only when the annotation gives a size above 0.
			        		if (!columnSchema.getType().equalsIgnoreCase(DatabaseORM.lookupMap.get(Primitives.wrap(field.getType()))) || (columnSchema.getSize() != fieldAnnotation.size() && fieldAnnotation.size() > 0)) {
			        			stmt.execute(DatabaseORM.createMysqlModifyColumnQuery(this.provider, this.modelClass, field));
			        		}
			        	}
			        }
				}
			}
			
			connection.commit(); // the success of the migration is now assured
		} catch (Exception ex) {
			if (connection != null) {
				try {
					connection.rollback();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			ex.printStackTrace();
		} finally {
			if (connection != null) {
				try {
					// Auto-commit is restored before closing, so the connection is left in its
					// default mode.
					connection.setAutoCommit(true);
					connection.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * SQLITE specific method
	 * @param databaseTableSchema table schema
	 */
	private void migrateAsSqlite(Map<String, SchemaColumn> databaseTableSchema) {
		Validate.isTrue(this.provider.getType() == DatabaseType.SQLITE, "Expected Sqlite database");
		Connection connection = null;
		try {
			connection = this.getProvider().getDataSource().getConnection();
			connection.setAutoCommit(false); // usage of transactions!
			
			try (Statement stmt = connection.createStatement()) {
				// rename table to old
				stmt.execute("ALTER TABLE `" + this.provider.formatTableName(table) + "` RENAME TO `temp_" + this.provider.formatTableName(table) + "`;");

				// create new one using new schemas
				stmt.execute(DatabaseORM.createSqliteTableQuery(this.provider, this.modelClass));
				
				// remove old data & add to new table
				List<String> columns = new ArrayList<>();  // New columns
				// Kept index-aligned with columns: entry n is either the plain name of column n or
				// a cast of it.
				List<String> arguments = new ArrayList<>(); // "Casts" to the new columns
		        for (Field field : modelClass.getDeclaredFields()) {
		        	// skip non-field fields.
		            if (!field.isAnnotationPresent(DatabaseField.class)) {
		                continue;
		            }
		            
		        	DatabaseField fieldAnnotation = field.getAnnotation(DatabaseField.class);
		        	String databaseColumnName = WordUtils.capitalize(field.getName());
		        	
		        	// skip when the column doesn't exist (we can't move data that doesn't exist.)
					SchemaColumn columnSchema = databaseTableSchema.get(databaseColumnName);
		        	// A model field that is new to the table is left out of the copy, so existing
		        	// rows get that column's default. Old columns with no model field are not
		        	// copied and are lost when the temp_ table is dropped.
		        	if (columnSchema == null) {
		        		continue;
		        	}
		        	
		        	columns.add(databaseColumnName);
		        	if (!columnSchema.getType().equalsIgnoreCase(DatabaseORM.lookupMap.get(Primitives.wrap(field.getType()))) || (columnSchema.getSize() != fieldAnnotation.size() && fieldAnnotation.size() > 0)) {
		        		// must to cast it to the new type
		        		// assuming it cannot go wrong...
		        		arguments.add(String.format("cast(%s as %s)", databaseColumnName, DatabaseORM.getSqlDataType(provider, field)));
		        	} else {
		        		// otherwise just add the column name
		        		arguments.add(databaseColumnName);
		        	}
		        }
		        
		        // now let's insert
		        stmt.execute(String.format("INSERT INTO `%s` (%s) SELECT %s FROM `%s`;", this.provider.formatTableName(table), String.join(", ", columns), String.join(", ", arguments), "temp_" + this.provider.formatTableName(table)));
		        
		        // remove old table
		        stmt.execute(String.format("DROP TABLE `%s`;", "temp_" + this.provider.formatTableName(table)));
			}
			
			connection.commit(); // the success of the migration is now assured
		} catch (Exception ex) {
			if (connection != null) {
				try {
					connection.rollback();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			ex.printStackTrace();
		} finally {
			if (connection != null) {
				try {
					connection.setAutoCommit(true);
					connection.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Fetches the table schema
	 * @return the table schema
	 */
	private Map<String, SchemaColumn> fetchTableSchema() {
		// On a connection or metadata error this map stays empty, and every annotated field then
		// looks missing to isNeedingMigration.
		Map<String, SchemaColumn> columns = new HashMap<>();
		if (this.provider.getType() == DatabaseType.SQLITE) {
			// fallback for sqlite
			try (Connection connection = this.provider.getDataSource().getConnection()) {
				   DatabaseMetaData meta = connection.getMetaData();
				   ResultSet rs = meta.getColumns(null, null, this.provider.formatTableName(table), null);
				   ResultSet rs2 = connection.createStatement().executeQuery("PRAGMA table_info(" + this.provider.formatTableName(table) + ");");
	
				   while (rs.next()) {
				        String columnName = rs.getString("COLUMN_NAME");
				        String dataType = rs.getString("TYPE_NAME");
				        
				        // Keeps only the base type name, so "VARCHAR(64)" becomes "VARCHAR" and
				        // can be compared by name.
				        if (dataType.contains("(")) {
				        	dataType = dataType.substring(0, dataType.indexOf("("));
				        }

				        // Get the column size from the metadata, falling back to the "Pragma" method
				        int columnSize = rs.getInt("COLUMN_SIZE");
				        // Integer columns are stored with size -1, whatever the metadata reports.
				        if (dataType.equals("INTEGER") || dataType.equals("INT")) {
				        	// Integer doesn't have a size, so we set it to -1
				        	columnSize = -1;
				        } else if (columnSize == 2000000000) { // is LONGTEXT
					        // get the real data size
					        while (rs2.next()) {
					        	if (rs2.getString("name").equals(columnName)) {
					                // Extract the column size from the column type
					                String type = rs2.getString("type");
					                int startIndex = type.indexOf("(");
					                int endIndex = type.indexOf(")");
					                if (startIndex != -1 && endIndex != -1) {
					                    columnSize = Integer.parseInt(type.substring(startIndex + 1, endIndex));
					                }
					                break;
					        	}
					        }
				        }
				        
				        columns.put(columnName, new SchemaColumn(columnName, dataType, columnSize));
				   }
				   connection.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			try (Connection connection = this.provider.getDataSource().getConnection()) {
				   DatabaseMetaData meta = connection.getMetaData();
				   ResultSet rs = meta.getColumns(null, null, this.provider.formatTableName(table), null);
	
				   while (rs.next()) {
					    String columnName = rs.getString("COLUMN_NAME");
					    String columnType = rs.getString("TYPE_NAME");
					    // A reported INT is stored as INTEGER so that both spellings compare equal
					    // in the change checks.
					    if (columnType.equalsIgnoreCase("INT")) {
					    	columnType = "INTEGER"; // fix for "INT"
					    }
					    
						columns.put(columnName, new SchemaColumn(columnName, columnType, rs.getInt("COLUMN_SIZE")));
				   }
				   connection.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		return columns;
	}

	/**
	 * Determine if the table needs to be migrated
	 * @param databaseTableSchema
	 * @return true if the table needs to be migrated
	 */
	private boolean isNeedingMigration(Map<String, SchemaColumn> databaseTableSchema) {
		// Returns true at the first missing or changed column. Table columns with no model field
		// never cause a migration. If the schema map is empty, any annotated field makes this
		// true.
		for (Field field : modelClass.getDeclaredFields()) {
			if (!field.isAnnotationPresent(DatabaseField.class)) {
				continue;
			}
			DatabaseField fieldAnnotation = field.getAnnotation(DatabaseField.class);
			SchemaColumn columnSchema = databaseTableSchema.get(WordUtils.capitalize(field.getName()));
			
			if (columnSchema == null) {
				return true;
			}
			
			// A field type with no lookupMap entry never matches, so it counts as changed on every
			// start.
			if (!columnSchema.getType().equalsIgnoreCase(DatabaseORM.lookupMap.get(Primitives.wrap(field.getType()))) || (columnSchema.getSize() != fieldAnnotation.size() && fieldAnnotation.size() > 0)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Gets the name of the table
	 * @return the name of the table
	 */
	public String getTableName() {
		// This reads the annotation on each call and gives the same name as formatting the stored
		// table annotation.
		return this.provider.formatTableName(modelClass.getAnnotation(DatabaseTable.class));
	}
	
	/**
	 * Fetch a custom model data defined by a column name & a custom value
	 * Must NOT have to run inside synchronized blocks, this will not override them
	 * @param column The column name to fetch
	 * @param value The value to fetch
	 * @return A {@link ModelIdentifier} sub-class
	 */
	public T fetchNowBy(String column, Object value) {
		column = WordUtils.capitalize(column);
		try {
			try (Connection connection = this.getProvider().getDataSource().getConnection()) {
				// escape backticks so the column name stays a single quoted identifier
				try (PreparedStatement stmt = connection.prepareStatement(String.format("SELECT * FROM `%s` WHERE `%s` = ? LIMIT ?", this.getTableName(), column == null ? null : column.replace("`", "``")))) {
					stmt.setObject(1, value);
					stmt.setInt(2, 1);

					try (ResultSet rs = stmt.executeQuery()) {						
						// Only the first row is returned. A null result means either no match or
						// an error, and the two cannot be told apart.
						if (rs.next()) {
							return this.read(rs);
						}
					}
					connection.close();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Fetch a custom model data defined by column/value pairs
	 * Must NOT have to run inside synchronized blocks, this will not override them
	 * @param data The data to fetch
	 * @return A {@link ModelIdentifier} sub-class
	 */
	public T fetchNowBy(Object... data) {
		String[] keys = {};
		Object[] values = {};
		// Arguments alternate column and value: fetchNowBy("uuid", id, "type", t) gives keys
		// [Uuid, Type] and values [id, t]. An odd count is rejected before any connection is
		// opened.
		if (data.length % 2 != 0){
		    throw new IllegalArgumentException("Data don't have matching sizes!");
		}
		
		int length = data.length / 2;
		keys = new String[length];
		values = new Object[length];
		for (int i = 0; i < data.length; i++) {
			Object object = data[i];
			if (i % 2 == 0) {
				// A null column name throws NullPointerException here, outside the try, so it
				// reaches the caller.
				keys[i / 2] = WordUtils.capitalize(object.toString());
			} else {
				// A null value is bound as the text "null", not as SQL NULL.
				values[i / 2] = (object == null) ? "null" : object;
			}
		}
		
		try {
			try (Connection connection = this.getProvider().getDataSource().getConnection()) {
				try (PreparedStatement stmt = connection.prepareStatement(DatabaseORM.createSelectQuery(provider, modelClass, keys))) {
					// Values are bound in key order starting at index 1, the same order in which
					// the keys were passed to createSelectQuery.
					for (int i = 1; i <= values.length; i++) {
				        stmt.setObject(i, values[i - 1]);
				    }

					
					try (ResultSet rs = stmt.executeQuery()) {						
						if (rs.next()) {
							return this.read(rs);
						}
					}
					connection.close();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Fetches a list of model data defined by column/value pairs
	 * Must NOT have to run inside synchronized blocks, this will not override them
	 * @param data The data to fetch
	 * @return A list of {@link ModelIdentifier} sub-class
	 */
	public List<T> fetchAllNowBy(Object... data) {
		List<T> models = Lists.newArrayList();
		
		String[] keys = {};
		Object[] values = {};
		// The same pairing rules as fetchNowBy(Object...) apply: odd counts are rejected and null
		// values are bound as the text "null".
		if (data.length % 2 != 0){
		    throw new IllegalArgumentException("Data don't have matching sizes!");
		}

		int length = data.length / 2;
		keys = new String[length];
		values = new Object[length];
		for (int i = 0; i < data.length; i++) {
			Object object = data[i];
			if (i % 2 == 0) {
				keys[i / 2] = WordUtils.capitalize(object.toString());
			} else {
				values[i / 2] = (object == null) ? "null" : object;
			}
		}
		
		try (Connection connection = this.getProvider().getDataSource().getConnection()) {
			try (PreparedStatement stmt = connection.prepareStatement(DatabaseORM.createSelectQuery(provider, modelClass, keys))) {
				for (int i = 1; i <= values.length; i++) {
			        stmt.setObject(i, values[i - 1]);
			    }

				try (ResultSet rs = stmt.executeQuery()) {						
					while (rs.next()) {
						models.add(this.read(rs));
					}
				}
				connection.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// On an error, the rows read so far (or an empty list) are returned, and the error is only
		// printed.
		return models;
	}
	
	/**
	 * Fetches all model data that matches the table
	 * Must NOT have to run inside synchronized blocks, this will not override them
	 * @return A list of {@link ModelIdentifier} sub-class
	 */
	public List<T> fetchAllNow() {
		List<T> models = Lists.newArrayList();
		
		try (Connection connection = this.getProvider().getDataSource().getConnection()) {
			try (PreparedStatement stmt = connection.prepareStatement(String.format("SELECT * FROM `%s`", this.getTableName()))) {
				try (ResultSet rs = stmt.executeQuery()) {						
					while (rs.next()) {
						models.add(this.read(rs));
					}
				}
				connection.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return models;
	}
	
	/**
	 * Inserts the model later and sets its {@link ModelIdentifier#getId()} to the generated key
	 * @param model The model to be inserted
	 * @return Whether the model was successfully inserted
	 */
	public CompletableFuture<Boolean> insertLater(T model) {
		// This is built on the caller's thread so its stack trace records where the insert was
		// requested. It is attached as the cause of any failure on the pool thread.
		final Exception originalException = new Exception();
		
		return CompletableFuture.supplyAsync(() -> {
		    // Holding the model's lock serializes this with the other insert, update and delete
		    // calls on the same model.
		    synchronized (model.getLock()) {
		        try (Connection connection = this.getProvider().getDataSource().getConnection()) {
		            try (PreparedStatement stmt = connection.prepareStatement(DatabaseORM.createInsertQuery(provider, modelClass), Statement.RETURN_GENERATED_KEYS)) {
		                int i = 1;
		                for (Field field : modelClass.getDeclaredFields()) {
		                    if (!field.isAnnotationPresent(DatabaseField.class)) {
		                        continue;
		                    }
		                    // Parameters are bound in declared field order, skipping
		                    // auto-increment fields. This must match the column order that
		                    // createInsertQuery produces.
		                    if (field.getAnnotation(DatabaseField.class).autoIncrement()) {
		                    	// cannot modify an auto-increment column
		                    	continue;
		                    }
		                    field.setAccessible(true);
		                    stmt.setObject(i++, field.get(model));
		                }
		
		                int affectedRows = stmt.executeUpdate();
		                if (affectedRows == 0) {
		                    throw new SQLException("Creating user failed, no rows affected.");
		                }
		                
		                // Success needs a generated key. If none comes back, the result is false
		                // even though the statement ran.
		                try (ResultSet generatedKeys = stmt.getGeneratedKeys()) {
			                if (generatedKeys.next()) {
			                	// Have auto increment!
			                	if (model instanceof ModelIdentifier) {
			                		// The first generated key is read as an int and becomes the
			                		// model id.
			                		model.setId(generatedKeys.getInt(1));
			                	}
			                	return true;
			                }
			                else {
			                    throw new SQLException("Creating user failed, no ID obtained.");
			                }
		                }
		            }
		        } catch (Exception ex) {
		            ex.initCause(originalException);
		            ex.printStackTrace();
		            // Failures complete the future with false, not exceptionally.
		            return false;
		        }
		    }
		}, THREAD_POOL);
	}

	/**
	 * Inserts a new data into this {@link DatabaseRepository} instantly
	 * @param model The model to be inserting
	 * @throws SQLException An exception that can occur when executing this method
	 * @throws IllegalAccessException An exception that can happen when executing this method
	 */
	public CompletableFuture<Boolean> insertNow(T model) throws SQLException, IllegalAccessException {
		// This runs on the caller's thread. The returned future is already complete, and failures
		// are thrown instead of being turned into false.
		final Exception originalException = new Exception();
	    synchronized (model.getLock()) {
	    	try (Connection connection = this.getProvider().getDataSource().getConnection()) {
	            try (PreparedStatement stmt = connection.prepareStatement(DatabaseORM.createInsertQuery(provider, modelClass), Statement.RETURN_GENERATED_KEYS)) {
	                int i = 1;
	                for (Field field : modelClass.getDeclaredFields()) {
	                    if (!field.isAnnotationPresent(DatabaseField.class)) {
	                        continue;
	                    }
	                    if (field.getAnnotation(DatabaseField.class).autoIncrement()) {
	                    	// cannot modify an auto-increment column
	                    	continue;
	                    }
	                    field.setAccessible(true);
	                    stmt.setObject(i++, field.get(model));
	                }
	
	                int affectedRows = stmt.executeUpdate();
	                if (affectedRows == 0) {
	                    throw new SQLException("Creating user failed, no rows affected.");
	                }
	                
	                try (ResultSet generatedKeys = stmt.getGeneratedKeys()) {
		                if (generatedKeys.next()) {
		                	// Have auto increment!
		                	if (model instanceof ModelIdentifier) {
		                		model.setId(generatedKeys.getInt(1));
		                	}
		                	return CompletableFuture.completedFuture(true);
		                }
		                else {
		                    throw new SQLException("Creating user failed, no ID obtained.");
		                }
	                }
	            }
	        } catch (Exception ex) {
	            ex.initCause(originalException);
	            throw ex;
	        }
	    }
	}

	/**
	 * updates the model data instantly, as the name says
	 * @param model The model with the new only updated values
	 */
	public CompletableFuture<Boolean> updateNow(T model) {
		final Exception originalException = new Exception();
		boolean result = false;
		synchronized (model.getLock()) {
			try (Connection connection = this.getProvider().getDataSource().getConnection()) {
				try (PreparedStatement stmt = connection.prepareStatement(DatabaseORM.createUpdateQuery(provider, modelClass))) {
					
					int i = 1;
	                for (Field field : modelClass.getDeclaredFields()) {
	                    if (!field.isAnnotationPresent(DatabaseField.class)) {
	                        continue;
	                    }
	                    if (field.getAnnotation(DatabaseField.class).autoIncrement()) {
	                    	// cannot modify an auto-increment column
	                    	continue;
	                    }
	                    field.setAccessible(true);
	                    // SET values come first, in declared field order without auto-increment
	                    // fields, then every PrimaryKey field for the WHERE clause.
	                    // createUpdateQuery must use the same order. A key that is also
	                    // auto-increment is bound only in the WHERE part.
	                    stmt.setObject(i++, field.get(model));
	                }
					
					// add for primary keys
					for (Field field : modelClass.getDeclaredFields()) {
						if (field.isAnnotationPresent(PrimaryKey.class)) {
							field.setAccessible(true);
		                    stmt.setObject(i++, field.get(model));
						}
					}
					
					// The result is true only when at least one row was changed. Errors are
					// printed and give false.
					result = stmt.executeUpdate() != 0;
				}
			} catch (Exception ex) {
				ex.initCause(originalException);
				ex.printStackTrace();
			}
			return CompletableFuture.completedFuture(result);
		}
	}

	/**
	 * Updates the model data later
	 * @param model The model to be updated
	 * @return Whether the model was successfully updated
	 */
	public CompletableFuture<Boolean> updateLater(T model) {
		final Exception originalException = new Exception();
		return CompletableFuture.supplyAsync(() -> {
			synchronized (model.getLock()) {
				try (Connection connection = this.getProvider().getDataSource().getConnection()) {
					try (PreparedStatement stmt = connection.prepareStatement(DatabaseORM.createUpdateQuery(provider, modelClass))) {
						
						int i = 1;
		                for (Field field : modelClass.getDeclaredFields()) {
		                    if (!field.isAnnotationPresent(DatabaseField.class)) {
		                        continue;
		                    }
		                    if (field.getAnnotation(DatabaseField.class).autoIncrement()) {
		                    	// cannot modify an auto-increment column
		                    	continue;
		                    }
		                    field.setAccessible(true);
		                    stmt.setObject(i++, field.get(model));
		                }
						
						// add for primary keys
						for (Field field : modelClass.getDeclaredFields()) {
							if (field.isAnnotationPresent(PrimaryKey.class)) {
								field.setAccessible(true);
			                    stmt.setObject(i++, field.get(model));
							}
						}
						
						return stmt.executeUpdate() != 0;
					}
				} catch (Exception ex) {
					ex.initCause(originalException);
					ex.printStackTrace();
					return false;
				}
			}
		}, THREAD_POOL);
	}

	/**
	 * Updates all the models using one connection
	 * @param models The models to be updated
	 * @return A {@link CompletableFuture} that is responsible for the execution of the task
	 */
	public CompletableFuture<Void> updateAllLater(List<T> models) {
        final Exception originalException = new Exception();
        return CompletableFuture.supplyAsync(() -> {
            try (Connection connection = this.getProvider().getDataSource().getConnection()) {
                // One connection and one transaction cover every model. Each model's lock is held
                // only while its own row is bound and executed.
                connection.setAutoCommit(false); // usage of transactions!

                for (T model : models) {
                    synchronized (model.getLock()) {
                        try (PreparedStatement stmt = connection.prepareStatement(DatabaseORM.createUpdateQuery(provider, modelClass))) {

                            int i = 1;
                            for (Field field : modelClass.getDeclaredFields()) {
                                if (!field.isAnnotationPresent(DatabaseField.class) || field.getAnnotation(DatabaseField.class).autoIncrement()) {
                                    continue;
                                }
                                field.setAccessible(true);
                                stmt.setObject(i++, field.get(model));
                            }

                            // add for primary keys
                            for (Field field : modelClass.getDeclaredFields()) {
                                if (field.isAnnotationPresent(PrimaryKey.class)) {
                                    field.setAccessible(true);
                                    stmt.setObject(i++, field.get(model));
                                }
                            }

                            stmt.executeUpdate();
                        } catch (Exception ex) {
                            // The first failing model rolls back the whole batch, and the rethrown
                            // error makes the returned future complete exceptionally.
                            connection.rollback();
                            connection.setAutoCommit(true);
                            throw ex;
                        }
                    }
                }

                connection.commit();
                connection.setAutoCommit(true);
            } catch (Exception ex) {
                RuntimeException toThrow = new RuntimeException("Error updating all models", ex);
                toThrow.initCause(originalException);
                throw toThrow;
            }
            // The result is Void: normal completion means every row was committed.
            return null;
        }, THREAD_POOL);
    }

	/**
	 * Deletes a model data later, checks using the primary key
	 * @param model The model to be deleted
	 * @return Whether the model was successfully deleted
	 */
	public CompletableFuture<Boolean> deleteLater(T model) {
		final Exception originalException = new Exception();
		return CompletableFuture.supplyAsync(() -> {
			synchronized (model.getLock()) {
				try (Connection connection = this.getProvider().getDataSource().getConnection()) {
					try (PreparedStatement stmt = connection.prepareStatement(DatabaseORM.createDeleteQuery(provider, modelClass))) {
						int i = 1;			
						for (Field field : modelClass.getDeclaredFields()) {
							// Only PrimaryKey fields are bound, in declared order, and this must
							// match createDeleteQuery.
							if (field.isAnnotationPresent(PrimaryKey.class)) {
								field.setAccessible(true);
			                    stmt.setObject(i++, field.get(model));
							}
						}
						
						boolean success = stmt.executeUpdate() != 0;
						// The id becomes -1 only when a row was actually deleted.
						if (success) {
							// reset model id
							model.setId(-1);
						}
						return success;
					}
				} catch (Exception ex) {
					ex.initCause(originalException);
					ex.printStackTrace();
				}
				return false;
			}
		}, THREAD_POOL);
	}

	/**
	 * Deletes a row instantly
	 * Must run inside a sync lock {@link ModelIdentifier#getLock()}, otherwise, may lead to missing/incorrect database data
	 * @param column The column to verify the value
	 * @param value The value to select row & delete
	 * @return Whether the row was successfully deleted
	 */
	public boolean deleteBy(String column, Object value) {
		try {
			try (Connection connection = this.getProvider().getDataSource().getConnection()) {
				// escape backticks so the column name stays a single quoted identifier
				try (PreparedStatement stmt = connection.prepareStatement(String.format("DELETE FROM `%s` WHERE `%s` = ?", this.getTableName(), column == null ? null : column.replace("`", "``")))) {
					stmt.setObject(1, value);
					return stmt.executeUpdate() != 0;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Reads the data from the {@link ResultSet result} to a model
	 * @param result The data read
	 * @return The row converted into its {@link ModelIdentifier} sub-class
	 * @throws Exception An exception that can occur when executing this method
	 */
	@SuppressWarnings("unchecked")
	private T read(ResultSet result) throws Exception {
		// The model class needs a no-argument constructor that is reachable without setAccessible.
		T object = (T) modelClass.getDeclaredConstructor().newInstance();
		
        for (Field field : modelClass.getDeclaredFields()) {
            if (!field.isAnnotationPresent(DatabaseField.class)) {
                continue;
            }
            field.setAccessible(true);
            Class<?> fieldType = Primitives.wrap(field.getType());
            
        	String name = WordUtils.capitalize(field.getName());
        	// Columns are read by the capitalized field name, and a column missing from the result
        	// set makes getObject throw.
        	Object value = result.getObject(name);

            if (Boolean.class.isAssignableFrom(fieldType)) {
            	// booleans may be stored as integers
            	if (value instanceof Integer) {
                	field.set(object, (int) value == 1);
            	} else {
                	field.set(object, (value == null) ? false : Boolean.valueOf(value.toString()));
            	}
            } else {
				field.set(object, this.safeValue(fieldType, value));
            }
        }
		return object;
	}
	
	/**
	 * Replaces null numeric values.
	 * Ensure empty ints, doubles and longs will go into 0
	 * @param clazz The clazz/type of the value
	 * @param value The value it self, that can be null
	 * @return The value, replaced if null, if not returns the value itself.
	 */
	private Object safeValue(Class<?> clazz, Object value) {
		if (clazz.equals(Integer.TYPE) || clazz.equals(Integer.class) ||
		    clazz.equals(Double.TYPE) || clazz.equals(Double.class) ||
		    clazz.equals(Long.TYPE) || clazz.equals(Long.class)) {
		    // A null number becomes Integer 0. All other values, including nulls of other types,
		    // pass through unchanged.
		    return (value == null) ? Integer.valueOf(0) : value;
		}

		return value;
	}

	public DatabaseProvider getProvider() {
		return provider;
	}

	public Class<T> getModelClass() {
		return modelClass;
	}

	public DatabaseTable getTableAnnotation() {
		return table;
	}

	public String getCurrentMigration() {
		return currentMigration;
	}

}
