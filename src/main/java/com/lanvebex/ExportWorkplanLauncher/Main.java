package com.lanvebex.ExportWorkplanLauncher;

/**
 * JVM entry point: ExportWorkplanLauncher.main is an instance method.
 */
public class Main
{
  public static void main (String [] args) throws Exception
  {
    // An exception from the launcher ends the JVM with a non-zero exit status.
    new ExportWorkplanLauncher ().main (args);
  }
}
