/*
 * Holds one DOM document, built empty, given, or parsed from a string by the shared XMLFactory,
 * and offers helpers to create and attach elements, read values by XPath and serialize the tree.
 * Elements made by childElement(String) stay detached until they are attached under a parent or
 * set as the document element.
 */
package com.inet.xportal.xml;

import com.inet.xportal.exception.XMLException;
import com.inet.xportal.util.FileUtil;

import java.io.OutputStream;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XML文档解析抽象类
 * 
 */
public class AbstractXMLParser {
  
  /** XML文档 */
  private final Document xmldoc;
  
  /** XPath计算函数 */
  private final XPath    xPath;
  
  /**
   * <p>默认构造函数，<br>DOMImplementation:org.apache.xerces.dom.DOMImplementationImpl。
   */
  public AbstractXMLParser() {
    // The empty Xerces document has no root, so rootElement returns null until
    // childElement(Element) supplies one.
    this(new DocumentImpl());
  }
  
  /**
   * <p>已创建好的XMLDocument
   * 
   * @param xmldoc xml document
   */
  public AbstractXMLParser(Document xmldoc) {
    this.xmldoc = xmldoc;
    this.xPath = XPathFactory.newInstance().newXPath();
  }
  
  /**
   * <p>利用XML内容字符串构造
   * 
   * @param XMLString xml内容字符串
   */
  public AbstractXMLParser(String XMLString) throws XMLException {
    this(XMLFactory.getInstance().getFactory(XMLString));
  }
  
  /**
   * <p>获取XML文档
   * 
   * @return 完整XMLDocument
   */
  public Document getDocument() {
    return this.xmldoc;
  }
  
  public Element rootElement() {
    return xmldoc.getDocumentElement();
  }
  
  public Element childElement(String name) {
    return xmldoc.createElementNS(null, name);
  }
  
  public void childElement(Element e, String text) {
    e.appendChild(xmldoc.createTextNode(text));
  }
  
  public void childElement(Element e, byte[] text) {
    childElement(e, FileUtil.Byte2String(text));
  }
  
  public void childElement(Element root, Element e) {
    root.appendChild(e);
  }
  
  public void childElement(Element e) {
    // Appends to the document node itself, making e the root; DOM allows only one root element, so
    // a second call throws.
    xmldoc.appendChild(e);
  }
  
  public void setAttribute(Element e, String name, String value) {
    e.setAttributeNS(null, name, value);
  }
  
  /**
   * 能通过xpath表达式动态计算XML对应节点的输出文本内容
   * 
   * @param pathString xpath表达式
   * @return 对应的输出文本或者属性内容
   */
  public String getPathValue(String pathString) throws XMLException {
    try {
      // Yields the string value of the first node selected, or an empty string when nothing
      // matches.
      return xPath.evaluate(pathString, this.xmldoc);
    } catch (XPathExpressionException e) {
      throw new XMLException(e);
    }
  }
  
  /** XML对象序列化输出 */
  public void serialize(OutputStream dos) throws XMLException {
    XMLFactory.getInstance().serialize(this.xmldoc, dos);
  }
  
}
