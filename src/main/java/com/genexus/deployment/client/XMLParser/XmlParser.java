/*
 * Runs a fresh SAX parser over one input stream and feeds its callbacks into the XMLElementHandler
 * given earlier, so setHandler has to be called before parse.
 */
package com.genexus.deployment.client.XMLParser;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Parses a document into the handler set with setHandler; DTDs named by the document are not
 * fetched.
 */
public class XmlParser
{
	private XMLElementHandler handler;

	public void setHandler(XMLElementHandler handler)
	{
		this.handler = handler;
	}

	public void parse(String systemId, String publicId, InputStream in, String encoding) throws Exception
	{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// A non-validating parser would otherwise try to read the DTD a DOCTYPE names.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		SAXParser parser = factory.newSAXParser();
		InputSource source = new InputSource(in);
		source.setSystemId(systemId);
		source.setPublicId(publicId);
		// With no encoding given, the parser works it out from the document itself.
		if (encoding != null) source.setEncoding(encoding);
		parser.parse(source, handler);
	}
}
