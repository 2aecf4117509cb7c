/*
 * Holds the parsed SDK configuration: a version string and the components grouped first by
 * platform, then by module. Both map levels are TreeMaps, so keys iterate in sorted order.
 */
package com.wa.sdk.core;

import java.util.SortedMap;
import java.util.TreeMap;

final class WASdkConfig {

	private String version;
	/**
	 * Outer key is the platform, inner key is the module, and the value is the component.
	 */
	private SortedMap<String, SortedMap<String, WAComponent>> supportedComponents = new TreeMap<String, SortedMap<String, WAComponent>>();

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public SortedMap<String, SortedMap<String, WAComponent>> getSupportedComponents() {
		// Returns the live map, so a caller's changes show up in this config.
		return supportedComponents;
	}

	public void setSupportedComponents(
			SortedMap<String, SortedMap<String, WAComponent>> supportedFnByRegion) {
		this.supportedComponents = supportedFnByRegion;
	}

	public void addComponent(WAComponent component) {

		if (null == component) return;

		String plaf = component.getPlaf();
		// Reuses the platform's inner map when it exists. Adding (A, CORE) then (A, PAY) gives
		// {A={CORE, PAY}}, and a second (A, CORE) replaces the first.
		if (this.supportedComponents.containsKey(plaf)) {
			SortedMap<String, WAComponent> filterComps = this.supportedComponents.get(plaf);
			filterComps.put(component.getModule(), component);
		} else {
			SortedMap<String, WAComponent> filterComps = new TreeMap<String, WAComponent>();
			filterComps.put(component.getModule(), component);
			this.supportedComponents.put(plaf, filterComps);
		}
	}

	@Override
	public String toString() {
		return "SdkConfig{" +
				"version='" + version + '\'' +
				", supportedComponents=" + supportedComponents +
				'}';
	}
}
