// Stand-in for the PLM platform's navigation services.
package com.lanvebex.vplm;

import com.lanvebex.vplm.interfaces.access.IPLMxCoreAccess;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class DELJCommonServicesNav
{
  /**
   * The one reference of that type whose attributes equal every name/value pair; null when none
   * or several.
   */
  public static PLMxReferenceEntity findReferenceByIDSet (IPLMxCoreAccess access, String type, Hashtable attributes)
  {
    PLMxReferenceEntity found = null;
    Vector refs = access.getReferences (type);
    for (int i = 0; i < refs.size (); i++)
    {
      PLMxReferenceEntity ref = (PLMxReferenceEntity) refs.get (i);
      boolean match = true;
      for (Enumeration names = attributes.keys (); names.hasMoreElements ();)
      {
        String name = (String) names.nextElement ();
        match &= ref.getAttributeValue (name).equals (attributes.get (name));
      }
      if (match && found != null)
        return null;
      if (match)
        found = ref;
    }
    return found;
  }
}
