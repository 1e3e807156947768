package fb.tools;

import fb.xml.XMLException;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A list of tags. Tags are kept sorted by name. 
 */
public class TagList extends Vector {

	public TagList() {}
	
	public TagList(int initialCapacity) {
		super(initialCapacity);
	}

	/**
	 * Add a tag to the list. If a tag with the same name is already
	 * present, that tag is updated with the data of the new tag.
	 * @param t The new tag.
	 * @throws XMLException If the tag is not compatible with one
	 * already present in the list.
	 */
	public void addTag(Tag t) throws XMLException {
		String s = t.getName();
		for (int i=0,sz=size();i<sz;i++) {
			Tag t2 = (Tag)elementAt(i);
			int n = s.compareTo(t2.getName());
			if (n < 0) {
				insertElementAt(t,i);
				return;
			} else if (n == 0) {
				t2.update(t);
				return;
			}
		}
		addElement(t);
	}

	/**
	 * Returns the tag with specified name, if it exists.
	 * @param s The name of the tag to find.
	 * @return The tag with this name, or <CODE>null</CODE> if there
	 * is no tag with this name.
	 */
	public Tag tagNamed(String s) {
		Enumeration e = elements();
		while (e.hasMoreElements()) {
			Tag t = (Tag)e.nextElement();
			if (t.getName().equals(s))
				return t;
		}
		return null;
	}
	
	/**
	 * Render the TagList as a newline delimited list of tag dumps.
	 * @return A suitable String of this object.
	 */
	public synchronized String toString() {
		StringBuffer b = new StringBuffer(1024);
		Enumeration e = elements();
		while (e.hasMoreElements()) {
			b.append(e.nextElement());
			b.append(System.getProperty("line.separator"));
		}
		return b.toString();
	}

	/**
	 * If an FB instance within an FBD is a tag, add it to the list.
	 * @param fb1 The FB instance to check.
	 * @param theFBD The FBD within which this instance is embedded.
	 * @param rt The enclosing resource type.
	 * @throws XMLException If a detected tag is not consistent with
	 * an existing tag.
	 */
	public void addFB(FBEInstance fb1,FBEFBD theFBD,FBEResourceType rt) throws XMLException {
		if (Tag.getTagName(fb1) != null)
			addTag(new Tag(fb1,Tag.inferType(fb1,theFBD,rt)));
	}

	/**
	 * Check the tag list for any channel collisions.
	 * @throws XMLException If two tags share a nonempty channel.
	 */
	public void checkChannels() throws XMLException {
		for (int i=0,n=size();i<n;i++) {
			Tag t1 = (Tag)elementAt(i);
			String chan1 = t1.getChannel();
			if (chan1.length() == 0)
				continue;
			for (int j=i+1;j<n;j++) {
				Tag t2 = (Tag)elementAt(j);
				if (t2.getChannel().equals(chan1))
					throw new XMLException("DUPLICATE CHANNEL " + chan1 + " FOR TAGS "
						+ t1.getName() + ',' + t2.getName());
			}
		}
	}
	
}
