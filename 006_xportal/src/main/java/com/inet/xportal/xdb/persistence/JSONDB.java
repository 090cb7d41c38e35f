package com.inet.xportal.xdb.persistence;

import com.inet.xportal.xdb.util.JSONUtil;

import org.bson.Document;

/**
 * Simple JSON representation of {@link org.bson.Document} at a BaseDB level
 */
public class JSONDB extends BaseDB
{
  private static final long serialVersionUID = 5403917640185526327L;

  public JSONDB()
  {
    super();
  }

  public JSONDB(Document d)
  {
    super(d);
  }

  /**
   * The object is first converted to a Document by JSONUtil, so the BaseDB constructor and its
   * uuid update run on the converted result.
   */
  public JSONDB(Object obj)
  {
    super(JSONUtil.getDocument(obj));
  }

}
