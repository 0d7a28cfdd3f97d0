// Stand-in for Minecraft 1.21.1's DimensionDataStorage: SavedData per name, read from and written to data/NAME.dat.
package net.minecraft.world.level.storage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DimensionDataStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger(DimensionDataStorage.class);
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Path dataFolder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    private File getDataFile(String name) {
        return dataFolder.resolve(name + ".dat").toFile();
    }

    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data != null) return data;
        T created = factory.constructor().get();
        set(name, created);
        return created;
    }

    // Reads the file once per name; a missing or unreadable file gives null (the error is logged).
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null && !cache.containsKey(name)) {
            data = readSavedData(factory, name);
            cache.put(name, data);
        }
        return (T) data;
    }

    /**
     * Unlike the game, which passes factory.type() to its data fixer to upgrade older files by
     * their DataVersion, this stub reads the tag as stored, so the type is ignored and old data is
     * not upgraded.
     */
    @Nullable
    private <T extends SavedData> T readSavedData(SavedData.Factory<T> factory, String name) {
        try {
            File file = getDataFile(name);
            if (file.exists()) {
                CompoundTag root = NbtIo.readCompressed(file.toPath(), NbtAccounter.unlimitedHeap());
                return factory.deserializer().apply(root.getCompound("data"), registries);
            }
        } catch (Exception error) {
            LOGGER.error("Error loading saved data: {}", name, error);
        }
        return null;
    }

    public void set(String name, SavedData data) {
        cache.put(name, data);
    }

    public void save() {
        try {
            Files.createDirectories(dataFolder);
        } catch (Exception error) {
            LOGGER.error("Could not create data folder {}", dataFolder, error);
        }
        cache.forEach((name, data) -> {
            if (data != null) data.save(getDataFile(name), registries);
        });
    }
}
