// Host stand-in for android.util.Xml.parse, whose expat parser Robolectric lacks
// (UnsatisfiedLinkError). Parses with the JDK's namespace-aware SAX parser instead, so the
// handlers get localName as on a device. Test class path only.
package shadows;

import android.util.Xml;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

@Implements(Xml.class)
public class HostShadowXml {

	@Implementation
	protected static void parse(String xml, ContentHandler contentHandler) throws IOException, SAXException {
		parse(new StringReader(xml), contentHandler);
	}

	@Implementation
	protected static void parse(Reader in, ContentHandler contentHandler) throws IOException, SAXException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(contentHandler);
			reader.parse(new InputSource(in));
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
	}
}
