/*
 * Holds per-player flight state keyed by UUID and converts it to and from a versioned Snapshot for
 * saving. get() creates a pilot on first use. snapshot() writes version 2 in UUID order with
 * stamina, level, unlocked wing ids and selection. restore() accepts version 1 (access and stamina
 * only) or version 2, and rejects malformed or duplicate entries with IllegalArgumentException.
 */
package com.raldaro.adwings;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class PilotBook {
    public record SavedPilot(UUID uuid, WingPilot.Access access, double stamina,
                             Integer level, List<String> unlocked, String selected) {
        public SavedPilot(UUID uuid, WingPilot.Access access, double stamina) {
            this(uuid, access, stamina, null, null, null);
        }
    }

    public record Snapshot(int version, List<SavedPilot> players) {
    }

    private final Map<UUID, WingPilot> players = new HashMap<>();

    public WingPilot get(UUID id, FlightSettings rules) {
        // New pilots start with DEFAULT access and stamina equal to the smaller of starting
        // stamina and level x 10 when flight is on by default, or 0 when it is off; level 1 with
        // starting 10 gives 10.
        return players.computeIfAbsent(id, key ->
                new WingPilot(WingPilot.Access.DEFAULT, Math.min(rules.enabledByDefault()
                        ? rules.defaultLevel() * 10.0 : 0.0, rules.startingStamina())));
    }

    public Snapshot snapshot() {
        return new Snapshot(2, players.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .map(e -> new SavedPilot(e.getKey(), null, e.getValue().stamina(),
                        e.getValue().savedLevel(), e.getValue().unlocked().stream().map(WingType::id).toList(),
                        e.getValue().selected().id()))
                .toList());
    }

    public static PilotBook restore(Snapshot snapshot) {
        if (snapshot == null || snapshot.version < 1 || snapshot.version > 2
                || snapshot.players == null || snapshot.players.size() > 100_000) {
            throw new IllegalArgumentException("Unsupported wing data format");
        }
        PilotBook book = new PilotBook();
        for (SavedPilot saved : snapshot.players) {
            if (saved == null || saved.uuid == null || book.players.containsKey(saved.uuid)) {
                throw new IllegalArgumentException("Invalid or duplicate wing player");
            }
            if (snapshot.version == 1) {
                // Version 1 stamina must be finite and between 0 and one million.
                if (!Double.isFinite(saved.stamina) || saved.stamina < 0 || saved.stamina > 1_000_000) {
                    throw new IllegalArgumentException("Invalid legacy stamina");
                }
                book.players.put(saved.uuid, new WingPilot(saved.access, saved.stamina));
                continue;
            }
            if (saved.level == null || saved.unlocked == null
                    || saved.unlocked.size() > WingType.values().length) {
                throw new IllegalArgumentException("Missing wing unlocks or level");
            }
            EnumSet<WingType> types = EnumSet.noneOf(WingType.class);
            for (String type : saved.unlocked) {
                // EnumSet.add returns false for a repeat, so listing the same wing twice fails.
                if (!types.add(WingType.parse(type))) {
                    throw new IllegalArgumentException("Duplicate wing unlock");
                }
            }
            book.players.put(saved.uuid, new WingPilot(saved.level, saved.stamina, types,
                    WingType.parse(saved.selected)));
        }
        return book;
    }
}
