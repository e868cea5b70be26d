package com.lanvebex.ExportPPRServices;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Names, writes, copies and deletes the temporary files of an export.
 */
public class FileService
{
  /** The temporary workplan file for that extension, in java.io.tmpdir. */
  public static String getWorkplanFileName (String ext)
  {
    // The same ext always gives the same path, so two exports run with one ext overwrite each
    // other's file.
    return new File (System.getProperty ("java.io.tmpdir"), "Workplan_" + ext + ".xml").getPath ();
  }

  /** The temporary resource file for that extension, in java.io.tmpdir. */
  public static String getResourceFileName (String ext)
  {
    return new File (System.getProperty ("java.io.tmpdir"), "Resource_" + ext + ".xml").getPath ();
  }

  /**
   * Creates the file or truncates an existing one. The stream is closed even when the transform
   * fails, which can leave a partly written file.
   */
  public static void writeFile (Document document, String fileName) throws Exception
  {
    Transformer transformer = TransformerFactory.newInstance ().newTransformer ();
    transformer.setOutputProperty (OutputKeys.INDENT, "yes");
    try (OutputStream out = new FileOutputStream (fileName))
    {
      transformer.transform (new DOMSource (document), new StreamResult (out));
    }
  }

  /** Overwrites the target. */
  public static void copyFile (String from, String to) throws Exception
  {
    Files.copy (Paths.get (from), Paths.get (to), StandardCopyOption.REPLACE_EXISTING);
  }

  public static void deleteFile (String fileName) throws Exception
  {
    // Unlike File.delete, this throws NoSuchFileException when the file is absent instead of
    // returning false.
    Files.delete (Paths.get (fileName));
  }
}
