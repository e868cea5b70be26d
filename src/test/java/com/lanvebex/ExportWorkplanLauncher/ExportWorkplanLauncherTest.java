/*
 * Checks the workplan export end to end: most tests start Main in a child JVM with its own
 * java.io.tmpdir and environment, then query the written XML files with XPath and check the
 * captured console text. The other tests call ExportWorkplanLauncher, its readArticles helper or
 * VPLMJExportWorkplan directly in this JVM, over a modeler session opened with fixed credentials.
 * The launch helper sets _output, which the assertions after each launch read.
 */
package com.lanvebex.ExportWorkplanLauncher;

import static org.junit.Assert.*;

import com.lanvebex.ExportPPRServices.FileService;
import com.lanvebex.ExportWorkplan.VPLMJExportWorkplan;
import com.lanvebex.vplm.modeler.PLMCoreModelerSession;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

public class ExportWorkplanLauncherTest
{
  private static final String ARTICLES = "src/test/resources/articles.xml";
  private static final String CONFIG = "src/test/resources/config.xml";

  /**
   * JUnit gives each test a fresh folder and deletes it afterwards, so outputs of one test never
   * meet another's.
   */
  @Rule
  public TemporaryFolder _tmp = new TemporaryFolder ();
  private final XPath _xpath = XPathFactory.newInstance ().newXPath ();
  /**
   * The merged console text of the last child; it is passed as the assertion message so a failure
   * shows what the child printed.
   */
  private String _output;

  /** Runs Main in a child JVM, with java.io.tmpdir set to tmpDir and env added to its environment. */
  private int launch (File tmpDir, Map env, String... args) throws Exception
  {
    // The child uses this JVM's java binary and class path, so it loads the same classes; only
    // java.io.tmpdir is overridden.
    List cmd = new ArrayList (List.of (System.getProperty ("java.home") + "/bin/java", "-Djava.io.tmpdir=" + tmpDir,
        "-cp", System.getProperty ("java.class.path"), Main.class.getName ()));
    cmd.addAll (Arrays.asList (args));
    // Merging stderr into stdout lets one read capture everything the child prints.
    ProcessBuilder builder = new ProcessBuilder (cmd).redirectErrorStream (true);
    builder.environment ().putAll (env);
    Process process = builder.start ();
    // The output is read to the end before waitFor, so the child cannot block on a full pipe while
    // the test waits for it.
    _output = new String (process.getInputStream ().readAllBytes ());
    return process.waitFor ();
  }

  @Test
  public void exportsFromTheCommandLine () throws Exception
  {
    File tmpDir = _tmp.newFolder ();
    // The InputSource carries the output path: getSystemId gives it to the child, and each XPath
    // evaluate parses that file again.
    InputSource workplan = new InputSource (_tmp.getRoot () + "/workplan.xml");
    InputSource resource = new InputSource (_tmp.getRoot () + "/resource.xml");
    int status = launch (tmpDir, Map.of (), "-i", "user", "-p", "pwd", "-r", "Designer", "-f", ARTICLES, "-c", CONFIG,
        "-op", workplan.getSystemId (), "-or", resource.getSystemId ());
    assertEquals (_output, 0, status);
    assertEquals ("2", _xpath.evaluate ("count(/Workplan/ProductionSystem)", workplan));
    assertEquals ("1", _xpath.evaluate ("count(//ProductionSystem[@PLMID='PS001' and @Unit='Body shop']/Operation[@PLMID='OP001'])", workplan));
    assertEquals ("1", _xpath.evaluate ("count(//ProductionSystem[@PLMID='PS002' and @Unit='Assembly'])", workplan));
    assertEquals ("2", _xpath.evaluate ("count(//Operation)", workplan));
    assertEquals ("1", _xpath.evaluate ("count(/Resources/Resource)", resource));
    assertEquals ("RS001", _xpath.evaluate ("/Resources/Resource/@PLMID", resource));
    // Nothing may be left in the child's java.io.tmpdir, so the temporary files FileService names
    // there must be gone by the end of the run.
    assertEquals (0, tmpDir.list ().length);
  }

  @Test
  public void reportsMissingArguments () throws Exception
  {
    // The empty first argument and a lone -i leave six arguments missing; each must get its own
    // line, plus the usage text, with exit status 1.
    int status = launch (_tmp.getRoot (), Map.of (), "", "-i", "user");
    assertEquals (_output, 1, status);
    for (String missing : new String [] {"UserPWD", "UserRole", "InputFile", "ConfigFile", "OutputFileWorkplan", "OutputFileResource"})
      assertTrue (_output, _output.contains ("=== MISSING ARGUMENT " + missing + "\n"));
    assertTrue (_output, _output.contains ("Usage : "));
  }

  @Test
  public void exportsInOdtMode () throws Exception
  {
    InputSource workplan = new InputSource (_tmp.getRoot () + "/workplan.xml");
    int status = launch (_tmp.newFolder (), Map.of ("ADL_ODT_UUID", "T1", "ODTEnoviaProtocol", "http", "ODTEnoviaServer", "localhost",
        "ODTEnoviaRootURI", "plm", "ODTEnoviaContext", "Designer"), "-i", "user", "-p", "pwd", "-r", "Designer", "-f", ARTICLES,
        "-c", CONFIG, "-op", workplan.getSystemId (), "-or", _tmp.getRoot () + "/resource.xml");
    assertEquals (_output, 0, status);
    assertEquals ("1", _xpath.evaluate ("count(/Workplan/ProductionSystem)", workplan));
    assertEquals ("PS101", _xpath.evaluate ("/Workplan/ProductionSystem/@PLMID", workplan));
    // The expected URL joins protocol, server and root URI from the ODT variables, and the role is
    // given as ctx:: plus ODTEnoviaContext.
    assertTrue (_output, _output.contains ("=== Connected to http://localhost/plm as user, ctx::Designer\n"));
  }

  @Test
  public void deltaExportWritesOnlySystemsModifiedAfterTheLastExport () throws Exception
  {
    File config = _tmp.newFile ();
    // Every occurrence of Full in the config becomes delta; with that copy only PS001 is expected,
    // where the full run writes two systems.
    Files.writeString (config.toPath (), Files.readString (Paths.get (CONFIG)).replace ("Full", "delta"));
    InputSource workplan = new InputSource (_tmp.getRoot () + "/workplan.xml");
    // Called in this JVM, so any temporary files use the test JVM's own java.io.tmpdir.
    assertEquals (0, new ExportWorkplanLauncher ().ExportWorkplan ("user", "pwd", "Designer", ARTICLES, config.getPath (),
        workplan.getSystemId (), _tmp.getRoot () + "/resource.xml"));
    assertEquals ("1", _xpath.evaluate ("count(/Workplan/ProductionSystem)", workplan));
    assertEquals ("PS001", _xpath.evaluate ("/Workplan/ProductionSystem/@PLMID", workplan));
  }

  @Test
  public void readsArticles () throws Exception
  {
    PLMCoreModelerSession session = PLMCoreModelerSession.getPLMCoreModelerSession ("user", "pwd", "Designer");
    session.openSession ();
    assertArrayEquals (new String [] {"FR001"}, ExportWorkplanLauncher.readArticles (session.getVPLMAccess (), "src/test/resources/articles-process.xml"));
    try
    {
      ExportWorkplanLauncher.readArticles (session.getVPLMAccess (), CONFIG);
      // fail throws an AssertionError, which is not an Exception, so the catch below does not
      // swallow it.
      fail ();
    }
    catch (Exception e)
    {
      assertTrue (e.getMessage ().contains ("Invalid format"));
    }
  }

  @Test
  public void unknownProductionSystemFailsWithoutWritingFiles () throws Exception
  {
    PLMCoreModelerSession session = PLMCoreModelerSession.getPLMCoreModelerSession ("user", "pwd", "Designer");
    session.openSession ();
    // The nanoTime suffix keeps these names apart from files of other runs in the shared temporary
    // directory, so the absence checks cannot be fooled by leftovers.
    String ext = "unknown" + System.nanoTime ();
    // Null maturities and models let every value pass. PS001 is handled first, then NONE is not
    // found, so the export returns 1 before either writeFile call.
    assertEquals (1, new VPLMJExportWorkplan (null).ExportWorkplan (session, "", new String [] {"PS001", "NONE"}, null, null, 0,
        new String [] {"Body shop"}, new String [] {"PS1"}, null, false, ext));
    assertFalse (new File (FileService.getWorkplanFileName (ext)).exists ());
    assertFalse (new File (FileService.getResourceFileName (ext)).exists ());
  }
}
