package fb.tools;

import fb.datatype.ANY;
import fb.datatype.FBDataTypeException;
import fb.xml.XMLException;

import java.util.Enumeration;

/**
 * A named tag with data type and (possibly blank) channel
 * description.
 */
public class Tag extends FBEInstantiation {
	public Tag() {
	}

	// Construct a Tag object from a tag FB instance.
	// A nonempty TYPE parameter of the instance overrides defaultType.
	public Tag(FBEInstance fbInst,String defaultType) {
		String tagtype = defaultType;
		setName(getTagName(fbInst));
		FBENamedList params = fbInst.getParameters();
		Object param = params.elementNamed("TYPE");
		if (param instanceof FBEParameter) {
			// if the tag has a TYPE parameter, extract it
			String newtype = ((FBEParameter)param).getValue().replace("\"","");
			// An empty or quotes-only TYPE keeps defaultType.
			if (newtype.length() > 0) // nonempty TYPE replaces default
				tagtype = newtype;
		}
		setType(tagtype);
		param = params.elementNamed("CHANNEL");
		if (param instanceof FBEParameter)
			// extract CHANNEL definition, if it exists
			setChannel(((FBEParameter)param).getValue().replace("\"",""));
		if (getComment().length() == 0)
			setComment(fbInst.getComment());
	}

	protected boolean checkType(String typeName) {
		// A type name is valid exactly when ANY can create a variable of it.
		try {
			ANY.createVar(typeName);
			return true;
		} catch (FBDataTypeException e) {
			return false;
		}
	}

	public String[] getAttributeNames() {
		String[] ans = {"Name","Type","Channel","Comment"};
		return ans;
	}

	/**
	 * Get the channel for this tag, if there is one.
	 * @return The value of this tag's <CODE>Channel</CODE> attribute,
	 * or an empty string if there is no channel.
	 */
	public String getChannel() {
		try {
			return getAttribute("Channel");
		} catch (XMLException e) {
			return "";
		}
	}
		
	/**
	 * Change or add this tag's <CODE>Channel</CODE> attribute. No
	 * attempt is made to validate the channel.
	 * @param channelID The new value of the <CODE>Channel</CODE>
	 * attribute.
	 */
	public void setChannel(String channelID) {
		setAttributeNoException("Channel",channelID);
	}

	/**
	 * Render this tag as a String.
	 * @return A suitable summary of this tag for display or
	 * debugging.
	 */
	public String toString() {
		StringBuffer b = new StringBuffer(128);
		b.append(getName()).append(" : ").append(getType());
		String channel = getChannel();
		if (channel.length() > 0)
			b.append(" ==> ").append(channel);
		String comment = getComment();
		if (comment.length() > 0)
			b.append(" (* ").append(comment).append(" *)");
		return b.toString();
	}

	/** Add information from a second instance of the same tag onto
	 * the data of this tag.
	 * The second tag can only supply a type element where this
	 * tag's element is empty or already the same.
	 * @param t The tag whose data is merged into this one.
	 * @throws XMLException If the two tags are incompatible.
	 */
	public void update(Tag t) throws XMLException {
		if (t == null)
			return;
		if (getName().length() == 0)
			setName(t.getName());
		else if (!getName().equals(t.getName()))
			throw new XMLException("Invalid name: " + t.getName() + " in Tag " + getName());
		String s1 = getType(), s2 = t.getType();
		// split drops trailing empty fields, so a position missing from either list counts as an
		// empty (unknown) type. Example: "INT" merged with ",REAL" gives ["INT"] and ["","REAL"],
		// which become "INT,REAL".
		String[] t1 = s1.split(","), t2 = s2.split(",");
		StringBuffer buff = new StringBuffer(s1.length()+s2.length());
		int n1 = t1.length, n2 = t2.length;
		for (int i=0,n=Math.max(n1,n2);i<n;i++) {
			if (i > 0) buff.append(',');
			String mytype = i < n1 ? t1[i] : "";
			String newtype = i < n2 ? t2[i] : "";
			// Positions are merged one by one: an empty type takes the other side's type, equal
			// types stay, and two different nonempty types throw before setType, leaving the type
			// unchanged.
			if (newtype.equals("") || mytype.equals(newtype))
				buff.append(mytype);
			else if (mytype.equals(""))
				buff.append(newtype);
			else
				throwTypeException(t);
		}
		setType(buff.toString());
		// The merged type is already stored, so a channel or comment conflict below throws after
		// the type has changed.
		if (getChannel().length() == 0)
			setChannel(t.getChannel());
		else if (t.getChannel().length() > 0 && !getChannel().equals(t.getChannel()))
			throw new XMLException("Channel " + t.getChannel() + " != " + getChannel()
				+ " in Tag " + getName());
		if (getComment().length() == 0)
			setComment(t.getComment());
		else if (t.getComment().length() > 0 && !getComment().equals(t.getComment()))
			throw new XMLException("Comment \"" + t.getComment() + "\" != \""
				+ getComment() + "\" in Tag " + getName());
	}

	/**
	 * Extract the tag name of a candidate tag FB.
	 * A spec is a tag if it is an FB instance of type TAGIN, TAGOUT,
	 * PUBL_x or SUBL_x. Its tag name is the value of its ID parameter
	 * if that is nonempty, otherwise the name of the instance.
	 * @param fbi A spec to be checked for tag status.
	 * @return The tag name, or <CODE>null</CODE> if the spec is not a
	 * tag FB.
	 */
	public static String getTagName(FBESpec fbi) {
		// A spec that is not an instance, or whose FB type is not a tag type, has no tag name.
		if (!(fbi instanceof FBEInstance))
			return null;
		FBEInstance fbei = (FBEInstance)fbi;
		String fbt = fbei.getType();
		// A count of zero still counts as a tag here, although inferType returns "" for it.
		if (!(fbt.equals("TAGIN") || fbt.equals("TAGOUT")
			|| localCommArraySize(fbt) >= 0))
			return null;
		String ans = fbei.getName();
		FBENamedList params = fbei.getParameters();
		FBENamedSpec param = params.elementNamed("ID");
		if (param instanceof FBEParameter) {
			// if the tag has an ID parameter, extract it
			String val = ((FBEParameter)param).getValue().replace("\"","");
			if (val.length() > 0)
				ans = val;
		}
		return ans;
	}

	/**
	 * Infer the TYPE (data) attribute of the candidate tag, in the
	 * context of its use within an FBD.
	 * @param fbi The candidate tag instance.
	 * @param theFBD The enclosing FBD.
	 * @param rt The resource type of the enclosing design.
	 * @return A comma-separated String of the inferred data types of
	 * the tag's data items, or an empty String if the instance is not
	 * a PUBL_x or SUBL_x with a positive count.
	 * @throws XMLException If a type conflict arises.
	 */
	public static String inferType(
		FBEInstance fbi,FBEFBD theFBD,FBEResourceType rt) throws XMLException {
		String fbt = fbi.getType();
		int n = localCommArraySize(fbt);
		if (n <= 0)
			return "";
		String[] lbls = new String[n], types = new String[n];
		boolean ispub = fbt.startsWith("PUBL_");
		for (int i=0;i<n;i++) {
			// the data connections of a PUBL have the form FB.SD_x; those
			// of a SUBL have the form FB.RD_x.
			lbls[i] = fbi.getName() + (ispub ? ".SD_" : ".RD_") + (i + 1);
			types[i] = ""; // no type yet.
		}
		Enumeration conns = theFBD.enumDataConnections();
		while (conns.hasMoreElements()) {
			FBEDataConn conn = (FBEDataConn)conns.nextElement();
			String src = conn.getSource(), dst = conn.getDestination();
			int j = -1;
			FBEVariable var = null;
			// Only the first label matching either end of the connection is tried, and the loop
			// always stops at that label.
			for (int i=0;i<n;i++) {
				// Data leaving a tag label feeds an input of another FB, so that input's declared
				// type becomes the tag's type.
				if (src.equals(lbls[i])) {
					String varname = conn.getDst2();
					if (varname.length() > 0) {
						FBEInstance fb2 = theFBD.fbNamed(conn.getDst());
						if (fb2 != null) {
							FBEType fbtype = (FBEType) FBELibrarySpec.get(fb2.getType(),false);
							var = fbtype.varInputNamed(varname);
							if (var != null) j = i;
						}
					}
					break;
				} else if (dst.equals(lbls[i])) {
					String varname = conn.getSrc2();
					if (varname.length() > 0) {
						FBEInstance fb2 = theFBD.fbNamed(conn.getSrc());
						if (fb2 != null) {
							FBEType fbtype = (FBEType) FBELibrarySpec.get(fb2.getType(),false);
							var = fbtype.varOutputNamed(varname);
							if (var != null) j = i;
						}
					} else {
						var = rt.varInputNamed(conn.getSource());
						if (var != null) j = i;
					}
					break;
				}
			}
			if (j < 0)
				continue; // connection does not define tag variable
			String vtype = var.getType();
			// An ANY endpoint gives no type, so it neither sets nor conflicts with a slot.
			if (vtype.equals("ANY") || types[j].equals(vtype))
				continue; // no new type information
			if (types[j].length() > 0) {
				throw new XMLException("TYPE CONFLICT: " + types[j] + " <> " + vtype
					+ " AT " + lbls[j]);
			} else {
				types[j] = vtype; // assign type of data to tag
			}
		}
		StringBuffer buff = new StringBuffer(n*16);
		for (int j=0;j<n;j++) {
			if (j > 0)
				buff.append(',');
			buff.append(types[j]);
		}
		return buff.toString();
	}

	/**
	 * Get the number of local communication interfaces of a PUBL-SUBL
	 * type.
	 * @param fbt The FB type name.
	 * @return -1 for a type not of the form PUBL_x or SUBL_x with an
	 * integer x, otherwise x.
	 */
	public static final int localCommArraySize(String fbt) {
		if (!(fbt.startsWith("PUBL_") || fbt.startsWith("SUBL_")))
			return -1;
		try {
			// Both prefixes are five characters long, so the rest is the count. "PUBL_3" gives 3,
			// and "PUBL_" or "SUBL_x" gives -1.
			return Integer.parseInt(fbt.substring(5));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Apply the attributes of this tag to a tag FB instance.
	 * @param fbi The target instance.
	 */
	public void applyTo(FBEInstance fbi) {
		if (getTagName(fbi) == null)
			return;
		// The ID parameter is written only when the name differs, because getTagName falls back to
		// the instance name. The comment is copied only when the names match.
		if (!fbi.getName().equals(getName()))
			fbi.updateParameter("ID","\"" + getName() + '"');
		else {
			String comment = getComment();
			if (comment.length() > 0)
				fbi.setComment(comment);
		}
		// Only TAGIN and TAGOUT instances get TYPE and CHANNEL. The values are quoted, and the
		// constructor strips those quotes again.
		if (fbi.getType().startsWith("TAG")) {
			fbi.updateParameter("TYPE","\"" + getType() + '"');
			fbi.updateParameter("CHANNEL","\"" + getChannel() + '"');
		}
	}

	/** Utility method to throw a type exception concerning a tag.
	 * @param t The tag whose type is inconsistent with this one.
	 * @throws XMLException Always.
	 */
	private void throwTypeException(Tag t) throws XMLException {
		throw new XMLException("Type " + t.getType() + " != " + getType()
			+ " in Tag " + getName());
	}

	/**
	 * Get the tag's <CODE>Type</CODE> attribute. It may be empty if
	 * the data type is not known yet.
	 * @return The tag's data type.
	 */
	public String getType() {
		return getAttributeNoException("Type");
	}

}
