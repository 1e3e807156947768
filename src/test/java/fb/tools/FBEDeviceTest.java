package fb.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import fb.rt.FBRManagementException;

import org.junit.Test;

/** The command line that starts a remote device of a system. */
public class FBEDeviceTest {

	/**
	 * Expected start of every command line: the JVM running the tests plus fixed options, with ';'
	 * as the classpath separator on every platform.
	 */
	private static final String JAVA = System.getProperty("java.home") + "/bin/java"
		+ " -noverify -classpath ./lib;./fbrt.jar ";

	@Test
	public void commandLineOfRemoteDevices() throws Exception {
		FBESystem sys = (FBESystem) FBELibrarySpec.get("T_SYS", true);
		// port from MGR_ID; packages of the resources' FB types (T_BASIC:
		// fb.rt.test, PUBL_2: fb.rt.net, others fb.rt), each once
		assertEquals(JAVA + "fb.rt.RMT_DEV -n DEV1 -s 61501 -p test;net;",
			sys.deviceNamed("DEV1").buildCommandLine());
		// MGR_ID given by <DeviceParameters>
		assertEquals(JAVA + "fb.rt.RMT_DEV -n DEV2 -s 61502 -p test;",
			sys.deviceNamed("DEV2").buildCommandLine());
	}

	@Test
	public void onlyExistingRemoteDeviceTypesStart() throws Exception {
		FBEDevice dev = new FBEDevice();
		dev.setName("D");
		// T_RES exists in the test library but is a resource type, so it gets the first message.
		dev.setType("T_RES");
		try {
			dev.buildCommandLine();
			fail();
		} catch (FBRManagementException e) {
			assertEquals("T_RES is not a remote device type.", e.getMessage());
		}
		// A name with no type behind it gets its own message, unlike a known type of the wrong
		// kind.
		dev.setType("NO_SUCH_DEV");
		try {
			dev.buildCommandLine();
			fail();
		} catch (FBRManagementException e) {
			assertEquals("Device type NO_SUCH_DEV does not exist", e.getMessage());
		}
	}
}
