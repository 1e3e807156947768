package fb.tools;

import java.io.File;
import java.io.IOException;
import java.io.Reader;

/**
 * Implemented by library services.
 */
public interface FBLibrary
{
	/**
	 * Get the XML source code for a standard function or data type.
	 */
	Reader getLibraryReader(final String typeName);


	/**
	 * Save the XML source file for an FB Type.
	 */
	File saveAsXML(final String path, final String flnm, final String text)
		throws IOException;


	/**
	 * Save the HTML source file for an FB Type.
	 */
	File saveAsHTML(final String path, final String flnm, final String text)
		throws IOException;


	/**
	 * Save the Java source file for an FB Type.
	 */
	File saveAsJava(String packageName, final String flnm, final String text)
		throws IOException;
}
