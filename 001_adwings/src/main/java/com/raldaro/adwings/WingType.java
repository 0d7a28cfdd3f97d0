package com.raldaro.adwings;

import java.util.Locale;

public enum WingType {
	ANGEL, BIRD, DEMON, BAT, BUTTERFLY, DRAGON, FAIRY, PHOENIX, MECHANICAL, CRYSTAL;

	/**
	 * Ids are the lower-case constant names, e.g. MECHANICAL gives "mechanical".
	 */
	public String id() {
		return name().toLowerCase(Locale.ROOT);
	}

	/**
	 * Matching is exact and case-sensitive. Null or an unknown id throws IllegalArgumentException,
	 * which commands turn into a failure message.
	 */
	public static WingType parse(String id) {
		if (id == null) throw new IllegalArgumentException("Missing wing type");
		for (WingType type : values()) if (type.id().equals(id)) return type;
		throw new IllegalArgumentException("Unknown wing type: " + id);
	}
}
