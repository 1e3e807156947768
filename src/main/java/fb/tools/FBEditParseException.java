package fb.tools;

import fb.xml.XMLException;

/**
 * The exception that will be thrown during compilation of FBElements
 */
public class FBEditParseException extends XMLException
{
/**
 * Constructor.
 */
public FBEditParseException(final FBESpec s, final String message)
{
	super(s, message);
}


/**
 * Constructor.
 */
public FBEditParseException(final String message)
{
	super(message);
}


}
