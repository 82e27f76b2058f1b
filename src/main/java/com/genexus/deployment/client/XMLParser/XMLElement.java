package com.genexus.deployment.client.XMLParser;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One element of a parsed document: its name, attributes, sub-elements and text.
 */
public class XMLElement
{
	private String name;
	private Hashtable attributes = new Hashtable();
	private Vector subElements = new Vector();
	private StringBuffer extraData = new StringBuffer();

	XMLElement(String name)
	{
		this.name = name;
	}

	void addSubElement(XMLElement element)
	{
		subElements.addElement(element);
	}

	void setAttribute(String name, String value)
	{
		attributes.put(name, value);
	}

	void addExtraData(char[] ch, int start, int length)
	{
		extraData.append(ch, start, length);
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Null when the element has no such attribute.
	 */
	public String getAttribute(String name)
	{
		return (String) attributes.get(name);
	}

	/**
	 * The elements found under this one along a path of names such as "resources/jar".
	 */
	public Vector getSubElement(String path)
	{
		int slash = path.indexOf('/');
		String first = slash == -1 ? path : path.substring(0, slash);
		Vector found = new Vector();
		for (Enumeration e = subElements.elements(); e.hasMoreElements();)
		{
			XMLElement element = (XMLElement) e.nextElement();
			if (element.name.equals(first))
			{
				if (slash == -1) found.addElement(element);
				else found.addAll(element.getSubElement(path.substring(slash + 1)));
			}
		}
		return found;
	}

	/**
	 * The element's own text, without leading and trailing blanks.
	 */
	public String getExtraData()
	{
		return extraData.toString().trim();
	}
}
