package fb.tools;

import fb.datatype.ANY;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.util.StringTokenizer;

/**
 * Read and write files from a local file system to implement
 * Operation LIB.
 * See implementation of method addPackages.
 */
public class FileLibrary implements FBLibrary
{

public static final String[] suffixes = 
{
	".fbt", ".fnt", ".adp", ".res", ".dev", ".sys", ".dtp", ".xml", ".src"
};


private final String[] filenames = new String[FileLibrary.suffixes.length];


public FileLibrary()
{}


public Reader getLibraryReader(final String sname)
{
	int i;

	for (i=0; i<suffixes.length; i++)
	{
		filenames[i] = sname + suffixes[i];
	}

	// Default location is directory "src"

	final File src = new File(System.getProperty("user.dir"), "src");

	return (src.isDirectory() ? getLibraryReader(src) : null);
}


private Reader getLibraryReader(final File dir)
{
	File[] dirs;
	int     i;
	Reader  src;

	for (i=0; i<filenames.length; i++)
		try
		{
			return new FileReader(new File(dir, filenames[i]));
		}
		catch (FileNotFoundException e)
		{}


	// Not found in directory - look in subdirectory

	dirs = dir.listFiles();

	for (i=0; i<dirs.length; i++)
	{
		if (dirs[i].isDirectory())
		{
			if ((src = getLibraryReader(dirs[i]))!=null)
			{
				return src;
			}
		}
	}

	return null;
}


/**
 * Register the package names found below directory "src".
 */
public static void initStatic()
{
	int         i;
	final File file  = new File("src");

	if (!file.isDirectory())
	{
		return;
	}

	final File[] files = file.listFiles();

	for (i=0; i<files.length; i++)
	{
		addPackages(files[i], "");
	}
}


public File saveAsXML(String path, final String flnm, final String txt)
	throws IOException
{
	// Strip any fb.rt prefix and leading dot
	
	if (path.startsWith("fb.rt"))
		path = path.substring(5);
	
	if (path.startsWith("."))
		path = path.substring(1);
		
	return saveFile(("src." + path), flnm, txt);
}


public File saveAsHTML(final String path, final String flnm, final String txt)
	throws IOException
{
	return saveFile(("doc." + path), flnm, txt);
}


public File saveAsJava(final String path, final String flnm, final String txt)
	throws IOException
{
	return saveFile(("lib." + path), flnm, txt);
}


/**
 * Create a file at a standard directory path.
 * This will be a subdirectory of the working directory
 * which descends from the given package name.
 * @param flnm The bare filename with no directory path prefix.
 */
private File saveFile(final String pckg, final String flnm, final String txt)
	throws IOException
{
	// Define the directory where this file will be saved.

	File                      dir   = new File(System.getProperty("user.dir"));
	StringTokenizer t     = new StringTokenizer(pckg, " .");

	while (t.hasMoreTokens())
	{
		dir = new File(dir, t.nextToken());

		if (dir.exists())
		{
			if (!dir.isDirectory())
			{
				throw new IOException(dir.getCanonicalPath() + " is not a directory.");
			}
		}
		else
		{
			dir.mkdir();
		}
	}

	final File fl = new File(dir, flnm);

	if (fl.exists())
	{
		// make a backup copy
		//   input as fl
		//   output as bakfile

		// assemble root filename

		int n = flnm.indexOf('.');
		String flnm2 = (n>0 ? flnm.substring(0, n) : flnm);
		flnm2 += ".bak";

		for (int i=1; i<100; i++)
		{
			String istring = Integer.toString(i);
			
			if (i<10)
			{
				istring = "0" + istring;
			}
			
			File bakfile = new File(dir, (flnm2 + istring));

			if (!bakfile.exists())
			{
				FileReader in  = new FileReader(fl);
				FileWriter out = new FileWriter(bakfile);

				for (int c=in.read(); c!=-1; c=in.read())
				{
					out.write(c);
				}

				in .close();
				out.close();
				break;
			}
		}
	}

	fl.delete();
	fl.createNewFile();

	final FileWriter fw = new FileWriter(fl);

	fw.write(txt);
	fw.close();

	return fl;
}


/**
 * Add the package names of this directory tree to ANY.
 */
private static void addPackages(File dir, String prefix)
{
	if (!dir.isDirectory())
	{
		return;
	}

	String dirname = dir.getName();

	ANY.addPackages(prefix + dirname + ';');

	final File[] dirs   = dir.listFiles();

	prefix += dirname + '.';

	for (int i=0; i<dirs.length; i++)
	{
		addPackages(dirs[i], prefix);
	}
}


}
