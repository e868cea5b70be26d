// Stand-in for the PLM platform's modeler session: it serves the references of an XML store, the
// file named by the system property plm.store, stubs/plm.xml by default. No password check.
package com.lanvebex.vplm.modeler;

import com.lanvebex.vplm.interfaces.access.IPLMxCoreAccess;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.matrixone.jsystem.xml.XMLReader;

import java.io.FileInputStream;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PLMCoreModelerSession implements IPLMxCoreAccess
{
  private Document _store;

  public static PLMCoreModelerSession getPLMCoreModelerSession (String user, String password, String role)
  {
    return new PLMCoreModelerSession ();
  }

  public void openSession () throws Exception
  {
    _store = new XMLReader ().parseDocument (new FileInputStream (System.getProperty ("plm.store", "stubs/plm.xml")));
  }

  public IPLMxCoreAccess getVPLMAccess ()
  {
    return this;
  }

  public void closeSession (boolean b)
  {
    _store = null;
  }

  public Vector getReferences (String type)
  {
    return find ("Type", type);
  }

  public PLMxReferenceEntity getReference (String plmId)
  {
    Vector refs = find ("PLMID", plmId);
    return refs.isEmpty () ? null : (PLMxReferenceEntity) refs.get (0);
  }

  private Vector find (String name, String value)
  {
    Vector refs = new Vector ();
    NodeList all = _store.getElementsByTagName ("Reference");
    for (int i = 0; i < all.getLength (); i++)
    {
      Element element = (Element) all.item (i);
      if (element.getAttribute (name).equals (value))
        refs.add (new PLMxReferenceEntity (element));
    }
    return refs;
  }
}
