package com.inet.xportal.xdb.persistence;

import com.inet.xportal.xdb.util.CommonUtil;

import org.bson.Document;

/**
 * Abstract database document
 */
public abstract class BaseDB extends Document
{
  /**
   * The uuid is stored as an ordinary entry under the key "uuid", so it is copied and serialized
   * along with every other entry.
   */
  private static final long serialVersionUID = -8175645820649496761L;

  public BaseDB()
  {
    super();
  }

  /**
   * @param d the document
   */
  public BaseDB(Document d)
  {
    super(d);
    CommonUtil.updateUUID(this, d);
  }

  /**
   * @return clean document
   */
  public Document getDocument()
  {
    // Returns a plain Document holding the same entries, dropping this subclass type, for code
    // that expects a bare Document.
    return new Document(this);
  }

  /**
   * @return the universal unique ID
   */
  public Object getUuid()
  {
    return get("uuid");
  }

  /**
   * @param uuid of this document
   */
  public void setUuid(Object uuid)
  {
    put("uuid", uuid);
  }

}
