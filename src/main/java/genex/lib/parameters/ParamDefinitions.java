package genex.lib.parameters;

/**
 * Names in the preferences store
 */
public class ParamDefinitions {
	public static final String PREFS_ROOT = "ZalteTra";
	public static final String PROCESS_BY_IMAGE = "PROCESS_BY_IMAGE";
}
