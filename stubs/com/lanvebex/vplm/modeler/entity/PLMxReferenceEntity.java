// Stand-in for the PLM platform's reference entity, over one Reference element of the store.
package com.lanvebex.vplm.modeler.entity;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PLMxReferenceEntity
{
  private Element _element;

  public PLMxReferenceEntity (Element element)
  {
    _element = element;
  }

  public String getPLMIdentifier ()
  {
    return getAttributeValue ("PLMID");
  }

  /** "" when absent. */
  public String getAttributeValue (String name)
  {
    return _element.getAttribute (name);
  }

  public Vector getChildren ()
  {
    Vector children = new Vector ();
    for (Node node = _element.getFirstChild (); node != null; node = node.getNextSibling ())
    {
      if (node.getNodeName ().equals ("Reference"))
        children.add (new PLMxReferenceEntity ((Element) node));
    }
    return children;
  }
}
