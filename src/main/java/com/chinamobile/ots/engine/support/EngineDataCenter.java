/*
 * Eager singleton holding one shared map of DexClassLoader by string key. setDexMaps replaces the
 * reference, and the map stays null until it is called.
 */
package com.chinamobile.ots.engine.support;

import dalvik.system.DexClassLoader;

import java.util.Map;

/**
 * Engine-wide data: the class loaders of loaded browse capabilities by case number.
 */
public class EngineDataCenter {

	private static final EngineDataCenter INSTANCE = new EngineDataCenter();

	private Map<String, DexClassLoader> dexMaps;

	public static EngineDataCenter getInstance() {
		return INSTANCE;
	}

	public void setDexMaps(Map<String, DexClassLoader> dexMaps) {
		this.dexMaps = dexMaps;
	}
}
