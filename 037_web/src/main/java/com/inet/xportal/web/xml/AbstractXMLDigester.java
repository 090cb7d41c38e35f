package com.inet.xportal.web.xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.apache.commons.digester.Digester;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public abstract class AbstractXMLDigester extends Digester
{
  private boolean mapped;

  /**
   * Runs before every parse overload, turning off validation and, on the first call, having the
   * subclass register its rules through mapping().
   */
  protected void init()
  {
    setValidating(false);
    if (!mapped) {
      mapping();
      mapped = true;
    }
  }

  /**
   * Subclasses add their pattern rules here; it is called once, before the first parse call.
   */
  protected abstract void mapping();

  @Override
  public Object parse(File file) throws IOException, SAXException
  {
    init();
    return super.parse(file);
  }

  @Override
  public Object parse(InputSource input) throws IOException, SAXException
  {
    init();
    return super.parse(input);
  }

  @Override
  public Object parse(InputStream input) throws IOException, SAXException
  {
    init();
    return super.parse(input);
  }

  @Override
  public Object parse(Reader input) throws IOException, SAXException
  {
    init();
    return super.parse(input);
  }

  @Override
  public Object parse(String input) throws IOException, SAXException
  {
    init();
    return super.parse(input);
  }
}
