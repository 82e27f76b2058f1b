/*
 * Turns SAX callbacks from one parse into a tree of XMLElement nodes, tracked on a stack of open
 * elements. startElement attaches each new node to the node on top of the stack, or makes it the
 * root when none is open, then pushes it; endElement pops it, and text goes to whichever node is
 * on top. getRoot is meaningful only once the parse has ended.
 */
package com.genexus.deployment.client.XMLParser;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds the tree of XMLElements of one document; the name given identifies it in errors.
 */
public class XMLElementHandler extends DefaultHandler
{
	private String documentName;
	private XMLElement root;
	private Stack open = new Stack();

	public XMLElementHandler(String documentName)
	{
		this.documentName = documentName;
	}

	public XMLElement getRoot()
	{
		return root;
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		XMLElement element = new XMLElement(qName);
		for (int i = 0; i < attributes.getLength(); i++)
			element.setAttribute(attributes.getQName(i), attributes.getValue(i));
		if (open.isEmpty()) root = element;
		else ((XMLElement) open.peek()).addSubElement(element);
		open.push(element);
	}

	public void endElement(String uri, String localName, String qName)
	{
		open.pop();
	}

	public void characters(char[] ch, int start, int length)
	{
		// Text outside any element, which has no node to hold it, is dropped.
		if (!open.isEmpty()) ((XMLElement) open.peek()).addExtraData(ch, start, length);
	}

	public void fatalError(SAXParseException e) throws SAXParseException
	{
		// The document name goes in front of the message so the failing file can be told apart;
		// public id, system id, line, column and the original exception are carried over.
		throw new SAXParseException(documentName + ": " + e.getMessage(), e.getPublicId(), e.getSystemId(), e.getLineNumber(), e.getColumnNumber(), e);
	}
}
