/*
 * Keeps attribute name/value pairs in insertion order, each as a two-element String array in the
 * public Vector; index i reads element 0 or 1.
 */
package com.lanvebex.ExportWorkplan;

import java.util.Vector;

/**
 * Attribute name/value pairs that identify one reference.
 */
public class IDSet
{
  public Vector attributes = new Vector ();

  public void addAttribute (String name, String value)
  {
    attributes.add (new String [] {name, value});
  }

  public String getAttributeName (int i)
  {
    return ((String []) attributes.get (i)) [0];
  }

  public String getAttributeValue (int i)
  {
    return ((String []) attributes.get (i)) [1];
  }
}
