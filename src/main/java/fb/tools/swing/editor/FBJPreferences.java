package fb.tools.swing.editor;

/**
 * Preferences of the FB tools.
 */
public final class FBJPreferences {

	private FBJPreferences() {}

	/** The command that launches a Java VM. */
	public static String getJava() {
		try {
			return System.getProperty("java.home") + "/bin/java";
		} catch (SecurityException e) {
			return "java";
		}
	}
}
