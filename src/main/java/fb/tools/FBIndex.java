package fb.tools;

/**
 * Builds an index of variables and actions on those variables.
 */
public interface FBIndex
{
	int   OPEN = 3;


	/**
	 * Add this string to the index.
	 */
	void add(final String line);


	/**
	 * Add action relating to this object.
	 */
	void add(final FBENamedSpec evar, final String action);


	/**
	 * Add this string to the index corresponding to the variable with
	 * this name.
	 */
	void add(final String varName, final String action);


	/**
	 * Increment the indent level of subsequent lines.
	 */
	void indent();


	/**
	 * Decrement the indent level of subsequent lines.
	 */
	void dedent();


	/**
	 * Reset the index.
	 */
	void reset();
}
