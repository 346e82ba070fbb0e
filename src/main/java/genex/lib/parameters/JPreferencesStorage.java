/*
 * Keeps the user's folders, patterns and files as strings in the user Preferences node PREFS_ROOT.
 * The key's name holds a folder or file, and the key plus _PATTERN holds its pattern; absent
 * entries read as empty.
 */
package genex.lib.parameters;

import ZalteTra.Key;

import java.util.prefs.Preferences;

/**
 * Stores the parameters with java.util.prefs; a file is kept under the same name as a folder
 */
public class JPreferencesStorage implements ParamStorage {
	private final Preferences prefs = Preferences.userRoot().node(ParamDefinitions.PREFS_ROOT);

	@Override
	public String getDir(final Key key) {
		return prefs.get(key.toString(), "");
	}

	@Override
	public String getPattern(final Key key) {
		return prefs.get(key + "_PATTERN", "");
	}

	@Override
	public String getFile(final Key key, final String defaultName) {
		// Uses the same entry as getDir, so a folder and a file under one key overwrite each
		// other.
		return prefs.get(key.toString(), defaultName);
	}

	@Override
	public void setDir(final Key key, final String dir) {
		prefs.put(key.toString(), dir);
	}

	@Override
	public void setPattern(final Key key, final String pattern) {
		prefs.put(key + "_PATTERN", pattern);
	}
}
