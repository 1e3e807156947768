/*
 * Stand-in for fb.rt.FBRManagementException of the FBDK run-time library,
 * which is not part of this project and is not rebuilt here. Only the
 * (String) constructor is used (FBEDevice.buildCommandLine).
 */
package fb.rt;

/** A device management error. */
public class FBRManagementException extends Exception {

	public FBRManagementException(String msg) {
		super(msg);
	}
}
