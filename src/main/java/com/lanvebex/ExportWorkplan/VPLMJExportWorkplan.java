package com.lanvebex.ExportWorkplan;

import com.lanvebex.ExportPPRServices.FileService;
import com.lanvebex.vplm.interfaces.access.IPLMxCoreAccess;
import com.lanvebex.vplm.modeler.PLMCoreModelerSession;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import matrix.db.Context;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Exports the workplan of production systems and the resources that its operations use to the two
 * temporary files that FileService names.
 */
public class VPLMJExportWorkplan
{
  /**
   * The export reads through the modeler session alone; the connected context is not used.
   */
  public VPLMJExportWorkplan (Context ctx)
  {
  }

  /**
   * Returns 0 when both files are written, 1 when a production system id is unknown; then no file
   * is written. The second and fourth parameters are not used. A null or empty maturity or model
   * list lets every value pass; a system whose name matches no filter is skipped.
   */
  public int ExportWorkplan (PLMCoreModelerSession session, String unusedName, String [] productionSystemIds, String [] unusedIds, String [] maturities, long afterDate, String [] unitNames, String [] filterNames, String [] models, boolean delta, String fileExt) throws Exception
  {
    IPLMxCoreAccess access = session.getVPLMAccess ();
    Document workplan = newDocument ("Workplan");
    Document resources = newDocument ("Resources");
    Hashtable exportedResources = new Hashtable ();
    // Ids are handled in order. An unknown id returns 1 even after earlier systems were processed,
    // and nothing is written because both writes come after the loop.
    for (int i = 0; i < productionSystemIds.length; i++)
    {
      PLMxReferenceEntity system = access.getReference (productionSystemIds [i]);
      if (system == null)
      {
        System.out.println ("=== ERROR - unknown production system " + productionSystemIds [i]);
        return 1;
      }
      String unit = null;
      // The first filter name equal to PLM_ExternalID wins, and its unit is taken at the same
      // index. unitNames must be at least that long.
      for (int k = 0; k < filterNames.length && unit == null; k++)
      {
        if (filterNames [k].equals (system.getAttributeValue ("PLM_ExternalID")))
          unit = unitNames [k];
      }
      // && binds tighter than ||, so Modified is parsed only in delta mode. A non-numeric or
      // absent value then throws NumberFormatException.
      if (unit == null || ! isListed (maturities, system.getAttributeValue ("Maturity"))
          || delta && Long.parseLong (system.getAttributeValue ("Modified")) <= afterDate)
        continue;
      Element systemElement = addElement (workplan.getDocumentElement (), "ProductionSystem", system);
      systemElement.setAttribute ("Unit", unit);
      Vector operations = system.getChildren ();
      for (int o = 0; o < operations.size (); o++)
      {
        PLMxReferenceEntity operation = (PLMxReferenceEntity) operations.get (o);
        // A skipped operation takes its resources with it.
        if (! isListed (maturities, operation.getAttributeValue ("Maturity")))
          continue;
        addElement (systemElement, "Operation", operation);
        Vector operationResources = operation.getChildren ();
        for (int r = 0; r < operationResources.size (); r++)
        {
          PLMxReferenceEntity resource = (PLMxReferenceEntity) operationResources.get (r);
          // put returns the previous entry, so a resource used by several operations or systems is
          // written once. It is recorded only when its model passes.
          if (isListed (models, resource.getAttributeValue ("Model"))
              && exportedResources.put (resource.getPLMIdentifier (), resource) == null)
            addElement (resources.getDocumentElement (), "Resource", resource);
        }
      }
    }
    // The workplan is written first, so a failure on the resource file leaves the workplan file
    // behind.
    FileService.writeFile (workplan, FileService.getWorkplanFileName (fileExt));
    FileService.writeFile (resources, FileService.getResourceFileName (fileExt));
    return 0;
  }

  private static boolean isListed (String [] list, String value)
  {
    // A null value matches only if the list holds null, because contains uses equals.
    return list == null || list.length == 0 || Arrays.asList (list).contains (value);
  }

  private static Document newDocument (String rootName) throws Exception
  {
    Document document = DocumentBuilderFactory.newInstance ().newDocumentBuilder ().newDocument ();
    document.appendChild (document.createElement (rootName));
    return document;
  }

  /** Appends an element named tag, with the reference's PLMID and its PLM_ExternalID as Name. */
  private static Element addElement (Element parent, String tag, PLMxReferenceEntity ref)
  {
    Element element = parent.getOwnerDocument ().createElement (tag);
    element.setAttribute ("PLMID", ref.getPLMIdentifier ());
    element.setAttribute ("Name", ref.getAttributeValue ("PLM_ExternalID"));
    parent.appendChild (element);
    return element;
  }
}
