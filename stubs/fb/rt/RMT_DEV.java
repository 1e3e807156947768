/*
 * Stand-in for the device class fb.rt.RMT_DEV of the FBDK run-time library,
 * which is not part of this project and is not rebuilt here. It lets
 * FBEDevice.buildCommandLine load a device class with Class.forName and
 * read its DEFAULT_PATH.
 */
package fb.rt;

/** A remote device. */
public class RMT_DEV {

	/** Packages already on the device's path, each followed by ';'. */
	public static final String DEFAULT_PATH = "";
}
