package fb.tools;

import fb.xml.XMLException;
import fb.xml.XMLTokenizer;
import fb.xml.XMLWriter;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Model <System> ... </System> in a library *.sys file.
 */
public class FBESystem extends FBELibrarySpec
{
  /**
   * NamedList of all Applications defined in this System.
   */
  private FBENamedList applications = new FBENamedList(8);
  
  private FBENamedList segments = new FBENamedList(4);
  private Vector links = new Vector(8);
  private Vector mappings = new Vector(8);
  
  /**
   * Applications come first, then this System. The devices are indented beneath it.
   */
  public void addChoices(FBIndex choices)
  {
    super.addChoices(choices);
    Enumeration e = enumApplications();
    while (e.hasMoreElements())
      choices.add((FBEApplication)e.nextElement(), "fbnw");      
    choices.add(this, "system");
    choices.indent();
    {
      e = getFBD().enumFBs();
      while (e.hasMoreElements())
      {
        Object el = e.nextElement();
        if (el instanceof FBEDevice)
          ((FBEDevice)el).addChoices(choices);
      }
    }
    choices.dedent();
  }  
  
  /**
   * Return the Application with the given name,
   * or NULL if no match is found.
   */
  public FBEApplication appNamed(String s)
  {
    return (FBEApplication)getApplications().elementNamed(s);
  }
  
  /**
   * Return the Device instance with the given hiername,
   * or NULL if no match is found.
   * The target will be a Device in this System's GlobalFBs List.
   */
  public FBEDevice deviceNamed(String s)
  {
    // Everything up to and including the first dot is dropped, so "S.D1" looks up "D1". "S.D1.R1"
    // would look up "D1.R1", which matches no device.
    int n = s.indexOf('.');
    if (n >= 0)
    {
      // NB: This assume the hiername passed in is correct, and
      // does not confirm that s.substring(0, n) really names this
      // System object.
      if (n == s.length()-1)
        return null; // trailing decimal point.
      s = s.substring(n+1);
    }
    Enumeration e = getFBD().enumFBs();
    while (e.hasMoreElements())
    {
      Object el = e.nextElement();
      if (el instanceof FBEDevice)
      {
        FBEDevice d = (FBEDevice)el;
        // The first device with the name wins. Blocks in the FBD that are not devices are ignored.
        if (d.getName().equals(s))
          return d;
      }
    }
    return null;
  }

  /* (non-Javadoc)
   * @see fb.xml.FBElementImpl#elementName()
   */
  public String elementName()
  {
    return "System";
  }

  /* (non-Javadoc)
   * @see fb.tools.CodeWriter#emit(fb.tools.FBLineWriter)
   */
  public void emit(FBLineWriter p)
  {
    // The source line is recorded before anything is printed. Sections are written in this order:
    // applications, FBD, MAPPING, SEGMENTS, LINKS. Empty sections are left out.
    setSrcline(p.getline());
    p.print(keyword());
    p.print(" "+getName());
    emitComment(p);
    Enumeration apps = enumApplications();
    while (apps.hasMoreElements())
    {
      ((FBEApplication)apps.nextElement()).emit(p);
    }
    if (!getFBD().isEmpty())
      getFBD().emit(p);
    if (!getMappings().isEmpty())
    {
      p.println("MAPPING");
      Enumeration maps = getMappings().elements();
      while (maps.hasMoreElements())
        ((FBEMapping)maps.nextElement()).emit(p);
      p.println("END_MAPPING");
    }
    if (!getSegments().isEmpty())
    {
      p.println("SEGMENTS");
      Enumeration segs = getSegments().elements();
      while (segs.hasMoreElements())
        ((FBESegment)segs.nextElement()).emit(p);
      p.println("END_SEGMENTS");
    }
    if (!getLinks().isEmpty())
    {
      p.println("LINKS");
      Enumeration lnks = getLinks().elements();
      while (lnks.hasMoreElements())
        ((FBELink)lnks.nextElement()).emit(p);
      p.println("END_LINKS");
    }
    p.println("END_"+keyword());
  }
  
  /* (non-Javadoc)
   * @see fb.xml.FBElementImpl#emitXMLBody(fb.xml.XMLWriter, java.lang.String)
   */
  public void emitXMLBody(XMLWriter p, String fill)
  {
    Enumeration e = enumApplications();
    while (e.hasMoreElements())
      ((FBEApplication)e.nextElement()).emitXML(p, fill);
    // Every FB in the FBD is cast to FBEDevice here.
    e = getFBD().enumFBs();
    while (e.hasMoreElements())
      ((FBEDevice)e.nextElement()).emitXML(p, fill);
    // Data connections are written under DeviceParameters, which parseXMLKeyword reads back into
    // the FBD.
    e = getFBD().enumDataConnections();
    if (e.hasMoreElements())
    {
      p.println(fill+"<DeviceParameters>");
      String f2 = fill+"  ";
      while (e.hasMoreElements())
        ((FBEDataConn)e.nextElement()).emitXML(p, f2);
      p.println(fill+"</DeviceParameters>");
    }
    e = getMappings().elements();
    while (e.hasMoreElements())
      ((FBEMapping)e.nextElement()).emitXML(p, fill);
    e = getSegments().elements();
    while (e.hasMoreElements())
      ((FBESegment)e.nextElement()).emitXML(p, fill);
    e = getLinks().elements();
    while (e.hasMoreElements())
      ((FBELink)e.nextElement()).emitXML(p, fill);
  }

  public Enumeration enumApplications()
  {
    return getApplications().elements();
  }
  
  /**
   * Return the FBELibrarySpec within which an FBD named fbdname
   * can be found, or throw an exception if it does not exist.
   */
  public FBELibrarySpec fbdContextNamed(String fbdname)
    throws XMLException
  {
    String myname = getName();
    if (fbdname.equals(myname))
      return this;
    if (appNamed(fbdname) != null)
      return this;
    // For system "S", "S.D1.R1" becomes "D1.R1", and device "D1" resolves the rest. The length
    // test rejects "S." with nothing after the dot.
    if (!fbdname.startsWith(myname+'.'))
      throwBadFBD(fbdname);
    if (fbdname.length() < (myname.length()+2))
      throwBadFBD(fbdname);
    fbdname = fbdname.substring(myname.length()+1); // the device hierarchy name
    int n = fbdname.indexOf('.');
    String devname = n < 0 ? fbdname : fbdname.substring(0, n);
    FBEInstance dev = getFBD().fbNamed(devname);
    if (!(dev instanceof FBEDevice))
      throwBadFBD(fbdname);
    return ((FBEDevice)dev).fbdContextNamed(fbdname);
  }

  /**
   * Return a FBD containing the requested function block network
   * in its FBD component, and all other elements of the System
   * in its other components; or throw an exception if it does not exist.
   * 
   * So the logic should be that if this method is called with name fbdname,
   * then this method contains or knows about an FBD with that name.
   */
  public FBEFBD1131 fbdNamed(String fbdname)
    throws XMLException
  {
    // A new FBEFBD1131 is built on each call. It combines the System's FBD with its segments,
    // added as FBs, and its links.
    if (fbdname.equals(getName()))
    {
      FBEFBD1131 ans = new FBEFBD1131();
      getFBD().addTo(ans);
      Enumeration segs = segments.elements();
      while (segs.hasMoreElements())
        ans.addFB((FBESegment)segs.nextElement());
      Enumeration lnks = links.elements();
      while (lnks.hasMoreElements())
        ans.addLink((FBELink)lnks.nextElement());
      return ans;
    }
    
    // A bare name is tried as an application first, then as a device. The device is then given
    // that same bare name.
    int n = fbdname.indexOf('.');
    if (n < 0)
    {
      FBEApplication app = appNamed(fbdname);
      if (app != null)
        return app.getFBD();
      FBEDevice dev = deviceNamed(fbdname);
      if (dev == null)
        throwBadFBD(fbdname);  // cannot locate.
      return dev.fbdNamed(fbdname);
    }
    if (!fbdname.substring(0, n).equals(getName()))
      throwBadFBD(fbdname); // not written to us.
    {
      // The device gets the hierarchy name that still starts with its own name: "S.D1.R1" passes
      // "D1.R1" to D1.
      String hiername = fbdname.substring(n+1);
      n = hiername.indexOf('.');
      String devname = n < 0 ? hiername : hiername.substring(0, n);
      FBEDevice dev = deviceNamed(devname);
      if (dev == null)
        throwBadFBD(fbdname); // cannot locate a device instance of that name.
      return dev.fbdNamed(hiername);
    }
  }
  
  /* (non-Javadoc)
   * @see fb.xml.FBElementImpl#generatesHTML()
   */
  public boolean generatesHTML()
  {
    return true;
  }

  /**
   * @return The getApplications() value.
   */
  public FBENamedList getApplications()
  {
    return applications;
  }
  
  /**
   * @return The mappings value.
   */
  public Vector getMappings()
  {
    return mappings;
  }

  /**
   * Return the FBD of the named Application or device instance,
   * or of this System itself; or throw an exception if it does not exist.
   */
  public FBEFBD1131 instanceFBDNamed(String fbdname)
    throws XMLException
  {
    // Unlike fbdNamed, this returns the System's own FBD rather than a combined copy. A bare name
    // here matches only applications, never devices.
    if (fbdname.equals(getName()))
      return getFBD();
    int n = fbdname.indexOf('.');
    if (n < 0)
    {
      FBEApplication app = appNamed(fbdname);
      if (app == null)
        throwBadFBD(fbdname); // cannot find that application.
      return app.getFBD();
    }
    if (!fbdname.substring(0, n).equals(getName()))
      throwBadFBD(fbdname); // not written to us.
    {
      String hiername = fbdname.substring(n+1);
      n = hiername.indexOf('.');
      String devname = n < 0 ? hiername : hiername.substring(0, n);
      FBEDevice dev = deviceNamed(devname);
      if (dev == null)
        throwBadFBD(fbdname); // cannot locate a device instance of that name.
      return dev.instanceFBDNamed(hiername);
    }
  }

  /* (non-Javadoc)
   * @see fb.tools.FBESpec#keyword()
   */
  public String keyword()
  {
    return "SYSTEM";
  }

  /* (non-Javadoc)
   * @see fb.tools.FBELibrarySpec#launchable()
   */
  public boolean launchable()
  {
    return true;
  }
  
  /**
   * Add a mapping of the specified FBInstance, found in the given srcname FBD,
   * into the given dstname FBD.  The dstname FBD could be, for example,
   * the applications FBD.
   * @param fbi the instance to be added.
   * @param srcname where the fbi currently lies.
   * @param dstname copy from the fbi to this content in the dstname FBD.
   */
  public void map(FBEInstance fbi, String srcname, String dstname)
    throws XMLException
  {
    String sysname = getName()+'.';
    FBEFBD src = (FBEFBD)fbdNamed(srcname);
    // srcname is resolved with fbdNamed, so it may be a bare application or device name. dstname
    // is resolved relative to this System because the system name and a dot are put in front of
    // it.
    FBEFBD dst = (FBEFBD)instanceFBDNamed(sysname+dstname);
    // Is src an Application FBD?
    boolean srcIsApp = false;
    {
      Enumeration e = getApplications().elements();
      while (e.hasMoreElements())
      {
        // Compared by reference: the source counts as an application only if it is the very FBD
        // object held by one of the applications.
        srcIsApp = ((FBEApplication)e.nextElement()).getFBD() == src;
        if (srcIsApp)
          break;
      }
    }
    String fbname = fbi.getName();
    FBEMapping newmap = new FBEMapping();
    // The mapping always names the application side as its source and the other side as its
    // destination, whichever way the copy goes.
    newmap.setSource((srcIsApp ? srcname : dstname)+'.'+fbname);
    newmap.setDest((srcIsApp ? dstname : srcname)+'.'+fbname);
    // This duplicate test uses FBEMapping's equals(). Repeating a mapping adds neither a second
    // entry nor a second copy of the instance.
    if (getMappings().contains(newmap))
      return; // already mapped that.
    getMappings().addElement(newmap);
    FBEInstance newfbi = (FBEInstance)fbi.copy();
    dst.getFBs().add(newfbi);
    // inherit its connections.
    fbdNamed(sysname+dstname).checkIn(fbdContextNamed(sysname+dstname));
    FBENamedList fbs = fbdNamed(sysname+dstname).getFBs();
    Enumeration sconns = src.enumEventConnections();
    Vector dconns = dst.getEventConnections();
    while (sconns.hasMoreElements())
    {
      FBEEventConn ec = (FBEEventConn)sconns.nextElement();
      // An event connection is copied only if its other end already exists among the destination's
      // FBs, so the copy never points at a missing block.
      if (  (  ec.getSrc().equals(fbname) && fbs.elementNamed(ec.getDst()) != null)
          ||(  ec.getDst().equals(fbname) && fbs.elementNamed(ec.getSrc()) != null)
          )
        dconns.addElement(ec.copy());
    }
    sconns = src.enumDataConnections();
    dconns = dst.getDataConnections();
    while (sconns.hasMoreElements())
    {
      FBEDataConn dc = (FBEDataConn)sconns.nextElement();
      String dsrc = dc.getSrc();
      String ddst = dc.getDst();
      // An input is also copied when its source is not an IEC identifier, because a system-level
      // value will feed it. An output needs its target to be present.
      if (   (  dsrc.equals(fbname) && fbs.elementNamed(ddst) != null) // output.
           ||(  ddst.equals(fbname) &&
                (!XMLTokenizer.isIECidentifier(dsrc) || // system input that will be wired.
                  fbs.elementNamed(dsrc) != null)
             )
         )
        dconns.addElement(dc.copy());
    }
  }
  
  /* (non-Javadoc)
   * @see fb.xml.FBElementImpl#parseXMLKeyword(java.lang.String, fb.xml.XMLTokenizer)
   */
  public boolean parseXMLKeyword(String kw, XMLTokenizer p) throws XMLException
	{
    if (kw.equals("CompilerInfo"))
    {
      // CompilerInfo is not accepted inside a System. emitCompilerInfo writes none either.
      p.throwBadKeyword(kw);
      return true;
    }
    if (kw.equals("Application"))
	  {
	  	FBEApplication app = new FBEApplication();
	  	app.parseFrom(p);
	  	applications.add(app);
	  	return true;
	  } // Application
    if (kw.equals("Device"))
    {
      FBEDevice d = new FBEDevice();
      d.parseFrom(p);
      // Devices are stored as FBs of the System's FBD, not in a list of their own.
      getFBD().addFB(d);
      return true; 
    } // Device
    if (kw.equals("Parameters") ||
        kw.equals("DeviceParameters"))
      { // A list of DataConns that route parameters to devices in this System.
  	  // The rest of the opening tag is skipped up to '>'. The connections are then read until
  	  // "/Parameters" or "/DeviceParameters".
  	  String closer = "/"+kw;
    	while (!p.nextToken(">").equals(">"))
    		;
	  	getFBD().parseDataConnections(closer, p);
  		return true;
    } // Parameters
    if (kw.equals("Mapping"))
    {
    	FBEMapping m = new FBEMapping();
    	m.parseFrom(p);
    	mappings.addElement(m);
    	return true;
    }
    if (kw.equals("Segment"))
    {
  		FBESegment seg = new FBESegment();
      seg.parseFrom(p);
      segments.add(seg);
      return true;
    }
    if (kw.equals("Link"))
  	{
  		FBELink lnk = new FBELink();
  		lnk.parseFrom(p);
  		links.addElement(lnk);
  		return true;
  	}
    return super.parseXMLKeyword(kw, p);
	}

  /* (non-Javadoc)
   * @see fb.tools.FBEFBty#resetElements()
   */
  protected void resetElements()
  {
    super.resetElements();
    applications.removeAllElements();
    mappings.removeAllElements();
    segments.removeAllElements();
    links.removeAllElements();
  }

  /**
   * Return the indicated Resource, or NULL if no match is found.
   */
  public FBEResource resourceNamed(String s)
  {
    // s has the form [sysname.]devname.resname
    int n = s.lastIndexOf('.');
    if (n < 0 || n == s.length()-1)
      return null;
    // The device corresponding to devname must be unique in the FBD.
    FBEDevice dev = deviceNamed(s.substring(0, n));
    if (dev == null)
      return null;
    return (FBEResource)dev.getAllResources().elementNamed(s.substring(n+1));
  }

  /* (non-Javadoc)
   * @see fb.tools.FBELibrarySpec#rtBaseClass()
   */
  public String rtBaseClass()
  {
    return "FBSystem";
  }

  /* (non-Javadoc)
   * @see fb.tools.FBELibrarySpec#xmlFileType()
   */
  public String xmlFileType()
  {
    return "sys";
  }
  
  /* (non-Javadoc)
   * @see fb.tools.FBESpec#checkAllNames()
   */
  public Vector checkAllNames() throws XMLException
    {
  	Vector names = super.checkAllNames();
    // Application and segment names go into the same list. Each device is checked on its own, and
    // its result is not merged into that list.
    checkNames(applications, names);
    checkNames(segments, names);
    // The devices themselves are TypeElements, but if we see
    // any, recurse with them for those variables.
    {
      Enumeration e = getFBD().enumFBs();
      while (e.hasMoreElements())
      {
        Object dev = e.nextElement();
        if (dev instanceof FBEDevice)
          ((FBEDevice)dev).checkAllNames();
      }
    }
    return names;
    }

	public FBENamedList getSegments() {
		return segments;
	}

	public Vector getLinks() {
		return links;
	}

	public void rename(FBESegment seg, String oldname) {
		// This must be called after the segment has its new name, since the new name is read from
		// it.
		String newname = seg.getName();
		Enumeration e = links.elements();
		while (e.hasMoreElements()) {
			FBELink lnk = (FBELink)e.nextElement();
			if (lnk.getSegmentName().equals(oldname))
				lnk.setSegmentName(newname);
		}
	}

	@Override
	protected void emitCompilerInfo(XMLWriter p, String fill) {
		// No need for compiler info at the system level ...
	}

	@Override
	public TagList getTags() throws XMLException {
		TagList ans = new TagList();
		Enumeration fbs = getFBD().enumFBs();
		while (fbs.hasMoreElements()) {
			Object fb1 = fbs.nextElement();
			if (fb1 instanceof FBEDevice) {
				FBEDevice dev = (FBEDevice)fb1;
				((FBEFBD)dev.fbdNamed(dev.getName())).addTags(ans, dev);
			}
		}
		return ans;
	}
}
