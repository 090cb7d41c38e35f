package com.inet.xportal.xdb.persistence;

import com.inet.xportal.xdb.util.JSONUtil;

import org.bson.Document;

/**
 * Simple JSON representation of {@link org.bson.Document} at a BaseDB level
 */
public class JSONEx extends BaseDB
{
  private static final long serialVersionUID = -584642342633771971L;

  /**
   * Unlike JSONDB there is no empty constructor, so every instance starts from a document or a
   * converted object.
   */
  public JSONEx(Document d)
  {
    super(d);
  }

  public JSONEx(Object obj)
  {
    super(JSONUtil.getDocument(obj));
  }
}
