package org.json;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Turns XML text into a myJSONObject: the root element's name is the one key; attributes and
 * child elements become keys of a nested object, repeated child names a JSONArray; an element
 * with text only becomes that text, and the text of a mixed element goes under "content".
 */
public class XML {

	public static myJSONObject toJSONObject(String string) throws myJSONException {
		if (string == null)
			throw new myJSONException("XML: no text");
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setExpandEntityReferences(false);
			try {
				// a DOCTYPE must not make the parser fetch anything
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (Exception e) {
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler()); // throws on fatal errors, prints nothing
			Element root = builder.parse(new InputSource(new StringReader(string))).getDocumentElement();
			myJSONObject jo = new myJSONObject();
			jo.put(root.getTagName(), convert(root));
			return jo;
		} catch (Exception e) {
			throw new myJSONException("XML: " + e.getMessage(), e);
		}
	}

	private static Object convert(Element element) throws JSONException {
		myJSONObject jo = new myJSONObject();
		StringBuilder text = new StringBuilder();
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node a = attributes.item(i);
			jo.accumulate(a.getNodeName(), a.getNodeValue());
		}
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				// values are strings or objects, never arrays, so accumulate makes the arrays
				jo.accumulate(child.getNodeName(), convert((Element) child));
			} else if (child.getNodeType() == Node.TEXT_NODE
					|| child.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(child.getNodeValue());
			}
		}
		String s = text.toString().trim();
		if (jo.length() == 0)
			return s;
		if (s.length() > 0)
			jo.accumulate("content", s);
		return jo;
	}
}
