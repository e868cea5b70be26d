// Stand-in for the PLM platform's UUID helper.
package com.matrixone.jsystem.util;

public class UUID
{
  public static String getNewUUIDHEXString ()
  {
    return java.util.UUID.randomUUID ().toString ().replace ("-", "");
  }
}
