package genex.lib.parameters;

import ZalteTra.Key;

/**
 * Storage layer for the folders, patterns and files chosen by the user
 */
public interface ParamStorage {
	String getDir(Key key);

	String getPattern(Key key);

	String getFile(Key key, String defaultName);

	void setDir(Key key, String dir);

	void setPattern(Key key, String pattern);
}
