/*
 * Stores every player's wing state as a JSON string inside a world saved-data file and controls
 * access to it. get keeps one instance per server. When the server changes, it first checks the
 * file on disk, and any read failure sets a blocked message so the game's storage never replaces
 * an unreadable file with an empty one. Version 1 data gets a timestamped backup and is then
 * marked dirty so it is rewritten. Data that cannot be restored is kept as-is in preserved, saved
 * back unchanged, and makes get refuse access. clearCache must run after a server stops so the
 * next server checks again.
 */
package com.raldaro.adwings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.LevelResource;

public final class WingsData extends SavedData {
	private static final Gson GSON = new GsonBuilder().create();
	/**
	 * WingsData::new is used when no file exists; load is used when the storage finds one.
	 */
	private static final Factory<WingsData> FACTORY = new Factory<>(WingsData::new, WingsData::load);
	private static MinecraftServer cachedServer;
	private static WingsData cached;
	private static String blocked;

	private PilotBook book = new PilotBook();
	private CompoundTag preserved;
	private boolean migrated;

	public static WingsData get(MinecraftServer server) {
		// Compares by reference, so a new server resets the cached instance and the blocked state.
		if (server != cachedServer) {
			cachedServer = server;
			cached = null;
			blocked = null;
			// Inspect the file on disk first so an unreadable file blocks access instead of being overwritten.
			Path file = server.getWorldPath(LevelResource.ROOT).resolve("data/adcustom_wings.dat");
			try {
				if (Files.exists(file)) {
					// Caps the read at 16,777,216 bytes; a larger file throws, is caught below and
					// blocks access.
					CompoundTag root = NbtIo.readCompressed(file, NbtAccounter.create(16_777_216L));
					if (root == null || !root.contains("data", Tag.TAG_COMPOUND))
						throw new IllegalArgumentException("Missing wing data compound");
					// Parsed here only to read the version; the real restore happens in load.
					PilotBook.Snapshot snapshot = GSON.fromJson(root.getCompound("data").getString("players"),
							PilotBook.Snapshot.class);
					if (snapshot != null && snapshot.version() == 1) {
						// The millisecond timestamp keeps backups from separate server starts from
						// sharing a name.
						Path backup = file.resolveSibling("adcustom_wings.v1-" + System.currentTimeMillis() + ".dat.bak");
						Files.copy(file, backup);
						WingsMod.LOG.info("Backed up version 1 wing data before upgrading levels and unlocks: {}",
								backup.getFileName());
					}
				}
			} catch (Exception error) {
				blocked = "Wing data could not be read. It has been preserved. Ask an operator to restore a backup.";
				WingsMod.LOG.error("Cannot read adcustom_wings.dat; wing flight is disabled and the file is preserved.", error);
			}
		}
		// Stays set until the server changes or clearCache runs, so every call in between throws.
		if (blocked != null)
			throw new IllegalStateException(blocked);
		if (cached == null) {
			cached = server.overworld().getDataStorage().computeIfAbsent(FACTORY, "adcustom_wings");
			// Forces a save, so version 1 data is written back through save after loading.
			if (cached.migrated) cached.setDirty();
		}
		// Checked on every call, not only the first, because the preserved state lasts for this
		// instance's lifetime.
		if (cached.preserved != null)
			throw new IllegalStateException("Unsupported wing data was preserved. Wing commands and flight are disabled.");
		return cached;
	}

	public PilotBook book() {
		return book;
	}

	public WingPilot player(UUID id, FlightSettings rules) {
		// Marked dirty up front because callers may change the returned pilot.
		setDirty();
		return book.get(id, rules);
	}

	public static void clearCache() {
		cachedServer = null;
		cached = null;
		blocked = null;
	}

	/**
	 * Any runtime failure, including a snapshot with no data, ends in the catch and keeps the raw
	 * tag.
	 */
	private static WingsData load(CompoundTag tag, HolderLookup.Provider registries) {
		WingsData data = new WingsData();
		try {
			PilotBook.Snapshot snapshot = GSON.fromJson(tag.getString("players"), PilotBook.Snapshot.class);
			data.book = PilotBook.restore(snapshot);
			data.migrated = snapshot.version() == 1;
		} catch (RuntimeException error) {
			// A copy of the whole tag, so save can write the original contents back.
			data.preserved = tag.copy();
			WingsMod.LOG.error("Unsupported or invalid wing data. Disabling wings without resetting saved players.", error);
		}
		return data;
	}

	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
		if (preserved != null)
			return preserved.copy();
		tag.putString("players", GSON.toJson(book.snapshot()));
		return tag;
	}
}
