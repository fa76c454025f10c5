/*
 * Base class for per-player data modules, each bound to one model type. The constructor reads the
 * model class from the subclass's generic argument and takes a repository from a static map
 * holding one per module class. Subclasses supply the load and save hooks. The dirty flag records
 * unsaved changes through markDirty and unmarkDirty.
 */
package com.norsavo.phoenixcrates.limbo.playerdata;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.lib.common.services.services.database.context.DatabaseRepository;
import com.norsavo.phoenixcrates.lib.common.services.services.database.context.ModelIdentifier;
import com.norsavo.phoenixcrates.managers.players.PlayerData;

import java.lang.reflect.ParameterizedType;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

@Getter
public abstract class DataModule<T extends ModelIdentifier> {

    private static final ConcurrentHashMap<Class<?>, DatabaseRepository<?>> REPOSITORIES = new ConcurrentHashMap<>();

    protected final Object lock = new Object();
    protected final DatabaseRepository<T> repository;
    protected PlayerData playerData;
    @Getter
    private boolean dirty;

    public DataModule(PlayerData playerData) {
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        this.repository = repositoryOf(getClass(), type);
        this.playerData = playerData;
    }

    @SuppressWarnings("unchecked")
    protected static <M extends ModelIdentifier> DatabaseRepository<M> repositoryOf(Class<?> moduleClass, Class<M> modelClass) {
        // The key is the module class, so the model class is used only when the first repository
        // is created for that module.
        return (DatabaseRepository<M>) REPOSITORIES.computeIfAbsent(moduleClass, cls -> new DatabaseRepository<>(Crates.getDatabaseProvider(), modelClass));
    }

    public abstract void onLoad();

    public abstract void onSave();

    public void markDirty() {
        this.dirty = true;
    }

    public void unmarkDirty() {
        this.dirty = false;
    }
}
