// Stand-in for the PLM platform's XML reader: it hands on to the JDK's parser.
package com.matrixone.jsystem.xml;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class XMLReader
{
  public Document parseDocument (InputStream in) throws Exception
  {
    return DocumentBuilderFactory.newInstance ().newDocumentBuilder ().parse (in);
  }
}
