/*
 * Runs a workplan export from the command line, reading its connection data from flags, its
 * process list and settings from two XML files, and copying the results to the paths the caller
 * chose. main checks the flags with parseArgsOK, then calls ExportWorkplan. ExportWorkplan opens a
 * modeler session, resolves each article to a PLM identifier through readArticles and
 * getReferenceByIDSet, and loads settings with readConfig into instance fields. It then builds a
 * database Context and hands everything to the exporter. Order matters: _ODTSuffix must be read
 * before readConfig, which appends it to names, and readConfig must run before the legacy
 * connection, which uses its URL.
 */
package com.lanvebex.ExportWorkplanLauncher;

import com.lanvebex.ExportPPRServices.FileService;
import com.lanvebex.ExportWorkplan.IDSet;
import com.lanvebex.ExportWorkplan.VPLMJExportWorkplan;
import com.lanvebex.vplm.DELJCommonServicesNav;
import com.lanvebex.vplm.interfaces.access.IPLMxCoreAccess;
import com.lanvebex.vplm.modeler.PLMCoreModelerSession;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.matrixone.jsystem.util.UUID;
import com.matrixone.jsystem.xml.XMLReader;

import java.io.FileInputStream;

import matrix.db.Context;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ExportWorkplanLauncher 
{
  /**
   * Filled by readConfig from the Model elements. It stays null when the config has none and is
   * passed to the exporter as is.
   */
  private String [] _modelList;
  private String _iUserID;
  private String _iUserPWD;
  private String _iUserRole;
  private String _iArticlesFile;
  private String _iConfigFile;
  private String _iOutputFileWorkplan;
  private String _iOutputFileResource;
  /**
   * Taken from DateLastExport with Long.parseLong, so a missing attribute (empty string) or a
   * non-numeric value makes readConfig throw NumberFormatException.
   */
  private long   _afterDate;
  private String [] _maturityList;
  /**
   * Used only in legacy mode, where it is the Context URL.
   */
  private String _URL;
  private String [] _unitNames;
  private String [] _filterNames;
  /**
   * Set to true only when exactly one Export element has Type "Delta" in any letter case.
   * Otherwise it keeps its default of false.
   */
  private boolean _bDelta;
  /**
   * Read from ADL_ODT_UUID in ExportWorkplan. A non-empty value selects ODT mode and is appended
   * to filter and model names.
   */
  private String  _ODTSuffix;
  
  /**
   * Instance method, not static, so the JVM cannot use it as an entry point; it must be called on
   * an instance. It exits with the export's result code, and with 1 when required arguments are
   * missing.
   */
  public void main(String[] args) throws Exception
  {
    System.out.println("ExportWorkplanLauncher started");
    
    if (parseArgsOK (args))
    {
      System.exit(ExportWorkplan (_iUserID, _iUserPWD, _iUserRole, _iArticlesFile, _iConfigFile, _iOutputFileWorkplan, _iOutputFileResource));
    }
    else
    {
      printHelp ();
      System.exit(1);
    }
  }

  /**
   * Returns the exporter's result. A positive result is returned before any file is moved. Zero or
   * below goes on to copy both temporary files to the output paths and delete them.
   */
  public int ExportWorkplan (String userID, String userPwd, String userRole, String inputArticlesFileName, String inputConfigFileName, String ioOutputFileWorkplanPath, String ioOutputFileResourcePath) throws Exception
  {
    // The password is masked in the log. null prints as "null" only when no password was given.
    System.out.println("=== Connexion parameters : " + userID + ", " + (userPwd == null ? null : "********") + ", " + userRole);
    PLMCoreModelerSession coreModelerSession = PLMCoreModelerSession.getPLMCoreModelerSession (userID, userPwd, userRole);
    coreModelerSession.openSession ();

    // Must be read before readConfig on the line below, which tests this field to decide whether
    // to suffix filter and model names.
    _ODTSuffix = System.getenv ("ADL_ODT_UUID");

    // Resolving articles queries the database through the session, so the session has to be open
    // first.
    String [] productionSystemIds = readArticles (coreModelerSession.getVPLMAccess (), inputArticlesFileName);
    readConfig (inputConfigFileName);

    // One random extension per run names the exporter's temporary files, and FileService uses it
    // below to find the same two files again.
    String randomFileExt = UUID.getNewUUIDHEXString();

    Context ctx  = null;

    //  ODT mode
    if (_ODTSuffix != null && ! _ODTSuffix.equals (""))
    {
      String  strProtocol = System.getenv ("ODTEnoviaProtocol"); 
      String  strServer   = System.getenv ("ODTEnoviaServer"); 
      String  strRootURI  = System.getenv ("ODTEnoviaRootURI"); 
      String strUrl       = strProtocol + "://" + strServer + "/" + strRootURI;
      
      String  strRole     = System.getenv ("ODTEnoviaContext"); 
      
      ctx = new Context (strUrl);
      ctx.setUser (userID);
      ctx.setPassword (userPwd);
      // The role from the environment is given the "ctx::" prefix. For example, "Design" becomes
      // "ctx::Design".
      ctx.setRole ("ctx::" +strRole);
      ctx.setApplication("VPLM");
      ctx.setVault ("vplm");  
      ctx.start (false);
    }
    else
    {
      //  LEGACY MODE:
      ctx = new Context (_URL);
      ctx.setUser (userID);
      ctx.setPassword (userPwd);
      // The URL here comes from the config file, so readConfig must already have run.
      ctx.setVault ("");  
      ctx.connect ();
    }

    VPLMJExportWorkplan exporter = new VPLMJExportWorkplan (ctx);    
    int iResult = exporter.ExportWorkplan (coreModelerSession, "", productionSystemIds, null, this._maturityList, this._afterDate, this._unitNames, this._filterNames, this._modelList, this._bDelta, randomFileExt);
    coreModelerSession.closeSession (false);
    // Returning here leaves the output paths unwritten and the temporary files in place.
    if (iResult > 0)
      return iResult;

    /* MOVE_FILES */
    String inputTempWorkPlanFile = FileService.getWorkplanFileName (randomFileExt);
    String inputTempResourceFile = FileService.getResourceFileName (randomFileExt);
    // Both copies happen before either delete. If a copy throws, the temporary files remain on
    // disk.
    FileService.copyFile (inputTempWorkPlanFile, ioOutputFileWorkplanPath);
    FileService.copyFile (inputTempResourceFile, ioOutputFileResourcePath);
    FileService.deleteFile (inputTempWorkPlanFile);
    FileService.deleteFile (inputTempResourceFile);

    return iResult;
  }

  /**
   * Only the second character of a flag is inspected, so "-input" counts as "-i". A flag given
   * last with no value throws ArrayIndexOutOfBoundsException.
   */
  private boolean parseArgsOK(String[] args)
  {
    for (int i=0; i<args.length; i++)
    {
      // Arguments that do not start with '-', and a lone "-", are skipped. Values taken with ++i
      // are never read again as flags.
      if (args[i].length()>1 && args[i].charAt(0)=='-')
      {
        switch (args[i].charAt(1))
        {
          case 'i':
            _iUserID = args[++i];
            break;
          case 'p':
            _iUserPWD = args[++i];
            break;
          case 'r':
            _iUserRole = args[++i];
            break;
          case 'f':
            _iArticlesFile = args[++i];
            break;
          case 'c':
            _iConfigFile = args[++i];
            break;
          case 'o':
            // Only the third character picks the output. "-op a.xml" sets the workplan file, "-or
            // b.xml" sets the resource file, and a bare "-o" or any other third letter is ignored
            // without consuming a value.
            if (args[i].length()>2)
            {
              if (args[i].charAt(2)=='p')
                _iOutputFileWorkplan = args[++i];
              else if (args[i].charAt(2)=='r')
                _iOutputFileResource = args[++i];
            }
            break;
          default:
            break;
        }
      }
    }
      
    System.out.println("UserID: "  + _iUserID);
    System.out.println("UserPWD: "  + (_iUserPWD == null ? null : "********"));
    System.out.println("UserRole: "  + _iUserRole);
    System.out.println("ArticlesFile: " + _iArticlesFile);
    System.out.println("ConfigFile: " + _iConfigFile);
    System.out.println("OutputFile Workplan: " + _iOutputFileWorkplan);      
    System.out.println("OutputFile Resource: " + _iOutputFileResource);      

    // Every check runs even after a failure, so all missing arguments are reported in one pass.
    boolean bRet = true;
    if (_iUserID == null)
    {
      bRet = false;
      System.out.println("=== MISSING ARGUMENT UserID");
    }
    if (_iUserPWD == null)
    {
      bRet = false;
      System.out.println("=== MISSING ARGUMENT UserPWD");
    }    
    if (_iUserRole == null)
    {
      bRet = false;
      System.out.println("=== MISSING ARGUMENT UserRole");
    }    
    if (_iArticlesFile == null)
    {
      bRet = false;
      System.out.println("=== MISSING ARGUMENT InputFile");
    }
    if (_iConfigFile == null)
    {
      bRet = false;
      System.out.println("=== MISSING ARGUMENT ConfigFile");
    }
    if (_iOutputFileWorkplan == null)
    {
      bRet = false;
      System.out.println("=== MISSING ARGUMENT OutputFileWorkplan");
    }
    if (_iOutputFileResource == null)
    {
      bRet = false;
      System.out.println("=== MISSING ARGUMENT OutputFileResource");
    }
    return bRet;   
  }

  private static void printHelp()
  {
    System.out.println("Usage : ExportWorkplanLauncher.bat -i userId -p userPassword -r userRole -f inputFile -c configFile -op outputFileWorkplan -or outputFileResource");
    System.out.println(" -i userId               : the login used to connect to the database.");
    System.out.println(" -p userPassword         : the password used to connect to the database.");
    System.out.println(" -r userRole             : the role used to connect to the database. Ex: VPLMDesigner.MyCompany.Standard");
    System.out.println(" -f articlesFile         : input file that contains a list of processes");
    System.out.println(" -c configFile           : input file that contains the config");
    System.out.println(" -op outputFile Workplan : the path and name of the output file for the workplan structure");
    System.out.println(" -or outputFile Resource : the path and name of the output file for the resource structure");
  }   

    /**
     * Builds the list of PLM identifiers to export, one per Process or System entry, in document
     * order. It throws on a bad layout or on any entry that cannot be resolved.
     */
    public static String[] readArticles (IPLMxCoreAccess iCoreAccess, String iArticlesFileName) throws Exception 
    {
        Document document;
        try (FileInputStream in = new FileInputStream(iArticlesFileName))
        {
          document = new XMLReader().parseDocument(in);
        }
        NodeList articles = document.getElementsByTagName("Articles");
        // Exactly one Articles element is required. Zero or two or more are rejected.
        if (articles.getLength() != 1)
          throw new Exception(iArticlesFileName + ": Invalid format");
        Element articleElement = (Element)articles.item(0);
        String refType = "DELFmiFunctionalModel/DELFmiFunctionReference";
        // Process entries take precedence. Only when there are none are System entries read, and
        // they are looked up with the production-system reference type.
        NodeList processList = articleElement.getElementsByTagName("Process");
        if(processList.getLength() == 0)
        {
          processList = articleElement.getElementsByTagName("System");
          refType = "DELLmiProductionSystem/DELLmiProductionSystemReference";
        }
        String[] ProcessIDs = new String[processList.getLength()];
        for (int i=0; i<processList.getLength(); i++)
        {
          IDSet Ids = new IDSet();
          Element processElement = (Element)processList.item(i);
          // getElementsByTagName also returns nested descendants, so every Attribute element below
          // the entry contributes a name and value pair.
          NodeList attributeList = processElement.getElementsByTagName("Attribute");
          for (int j=0; j<attributeList.getLength(); j++)
          {
            Element attributeElement = (Element)attributeList.item(j);
            String name = attributeElement.getAttribute("Name");
            String value = attributeElement.getAttribute("Value");
            Ids.addAttribute(name, value);              
          }
          PLMxReferenceEntity ref = getReferenceByIDSet(iCoreAccess, Ids, refType);
          // The entry number is counted from 1. A failure on the second Process reports "entry 2".
          if (ref == null)
            throw new Exception(iArticlesFileName + ": no unique article for entry " + (i + 1));
          ProcessIDs[i] = ref.getPLMIdentifier();
        }
        return ProcessIDs;
  }

   /**
    * Loads export settings from the single Inputs element into instance fields that ExportWorkplan
    * passes to the exporter. The date, URL, unit and filter names, maturities, models and delta
    * flag all come from here.
    */
   public void readConfig(String iConfigFile) throws Exception
  {
      Document document;
      try (FileInputStream in = new FileInputStream(iConfigFile))
      {
        document = new XMLReader().parseDocument(in);
      }
      NodeList input = document.getElementsByTagName("Inputs");
      if (input.getLength() != 1)
        throw new Exception(iConfigFile + ": Invalid format");
      Element inputElement = (Element)input.item(0);
      String dateStr = inputElement.getAttribute("DateLastExport");
      _afterDate = Long.parseLong(dateStr);
      
      _URL = inputElement.getAttribute("URL");
      NodeList units = inputElement.getElementsByTagName("UnitData");
      // The two arrays are parallel. Index i of each comes from the same UnitData element.
      _unitNames = new String[units.getLength()];
      _filterNames = new String[units.getLength()];
      for (int i=0; i<units.getLength(); i++)
      {
        Element unitElement = (Element)units.item(i);
        _unitNames[i] = unitElement.getAttribute("UnitName");
        
        _filterNames[i] = unitElement.getAttribute("ProductionSystemFilter");

        // In ODT mode a filter "PS1" with suffix "abc" becomes "PS1_abc". Model names below get
        // the same treatment.
        if (_ODTSuffix != null && ! _ODTSuffix.equals (""))
          _filterNames[i]  = _filterNames[i] + "_" + _ODTSuffix;
      }
      
      NodeList matLst = inputElement.getElementsByTagName("Maturity");
      _maturityList = new String[matLst.getLength()];
      for (int m=0; m<matLst.getLength(); m++)
      {
        Element matElement = (Element)matLst.item(m);
        _maturityList[m] = matElement.getAttribute("MaturityName");
      }
      NodeList modelLst = inputElement.getElementsByTagName("Model");
      for (int m=0; m<modelLst.getLength(); m++)
      {
        Element modelElement = (Element)modelLst.item(m);
        String name = modelElement.getAttribute("Name");
        if (_ODTSuffix != null && ! _ODTSuffix.equals (""))
          name = name + "_" + _ODTSuffix;
        
        // The array is allocated on the first Model element and sized to the full count, so it
        // stays null when there are no models.
        if (_modelList == null)
          _modelList = new String [modelLst.getLength()];
        _modelList[m] = name;
      }
      
      NodeList typeLst = inputElement.getElementsByTagName("Export");
      // With zero Export elements, or two or more, _bDelta is left as it was.
      if (typeLst.getLength() == 1)
      {
        Element type = (Element)typeLst.item(0);
        String typeExport = type.getAttribute("Type");
        // DOM getAttribute returns an empty string for a missing attribute. A missing Type
        // therefore does not match "Delta" and sets false.
        if (typeExport!=null)
        {
          this._bDelta = typeExport.equalsIgnoreCase("Delta");
        }
      }
    }
   
   /**
    * Copies the IDSet's name and value pairs into a Hashtable and asks DELJCommonServicesNav for
    * the matching reference of refType. When a name repeats, the later value replaces the earlier
    * one.
    */
   static PLMxReferenceEntity getReferenceByIDSet(IPLMxCoreAccess iCoreAccess, IDSet ids, String refType)
    {
      java.util.Hashtable attributes = new java.util.Hashtable();
      for (int i=0; i<ids.attributes.size(); i++)
      {
        attributes.put(ids.getAttributeName(i), ids.getAttributeValue(i));
      }
      PLMxReferenceEntity ref = DELJCommonServicesNav.findReferenceByIDSet (iCoreAccess, refType, attributes);
      // A null from the lookup is logged here and passed back. readArticles turns it into an
      // exception naming the entry.
      if (ref==null)
      {
        System.out.println("=== ERROR - unable to retrieve unique article by IDSet");
        return null;
      }
      return ref;
    }

}
