/*
 * Stand-in for the TV platform's settings store, which can't be had here. The settings live in
 * the Java properties file named by the system property tv.settings, keyed by property number
 * (e.g. 1111=1), and the file is read at each call. Without tv.settings the platform has no
 * settings manager, and getInterface() gives null.
 */
package org.telvofen.tv.persistentstorage;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Properties;

public interface ITvSettingsManager {
	public int getInt(int property, int index, int defaultValue);
	public String getString(int property, int index, String defaultValue);

	public static class Instance implements ITvSettingsManager {
		private final String mPath;

		private Instance(String path) {
			mPath = path;
		}

		public static ITvSettingsManager getInterface() {
			String path = System.getProperty("tv.settings");
			return (path == null) ? null : new Instance(path);
		}

		public int getInt(int property, int index, int defaultValue) {
			String value = getString(property, index, null);
			return (value == null) ? defaultValue : Integer.parseInt(value.trim());
		}

		public String getString(int property, int index, String defaultValue) {
			Properties settings = new Properties();
			try (FileInputStream in = new FileInputStream(mPath)) {
				settings.load(in);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return settings.getProperty(Integer.toString(property), defaultValue);
		}
	}
}
