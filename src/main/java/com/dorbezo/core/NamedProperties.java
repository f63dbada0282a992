package com.dorbezo.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide named string properties: registered through Builder.add(name, value), read by
 * @Named String fields and by service URLs ("base" and {name} variables).
 */
public class NamedProperties {
	private static final Map<String, String> properties = new HashMap<String, String>();

	public static synchronized void register(String name, String value) {
		properties.put(name, value);
	}

	public static synchronized String getProperties(String name) {
		return properties.get(name);
	}
}
