/*
 * Stand-in for the SOAP client library: the answer could not be read as the expected XML.
 */
package lib.xml.parser;

public class XmlParseException extends Exception {
	public XmlParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
