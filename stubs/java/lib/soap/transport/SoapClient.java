/*
 * Stand-in for the SOAP client library: posts a SOAP 1.1 envelope over HttpURLConnection (so
 * Java's http.proxyHost/http.proxyPort settings apply) and hands back the text of the answer's
 * *Result element.
 */
package lib.soap.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParserException;

import lib.soap.serialization.FormParams;
import lib.soap.serialization.RequestTask;

public final class SoapClient {
	private final String url;

	public SoapClient(String url) {
		this.url = url;
	}

	public void invoke(String soapAction, RequestTask task) throws IOException, XmlPullParserException {
		FormParams call = (FormParams) task.payload;
		StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
		body.append('<').append(call.method).append(" xmlns=\"").append(escape(call.namespace)).append("\">");
		for (String[] p : call.params) {
			body.append('<').append(p[0]).append('>').append(escape(p[1])).append("</").append(p[0]).append('>');
		}
		body.append("</").append(call.method).append("></soap:Body></soap:Envelope>");

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(20000);
		connection.setReadTimeout(20000);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		try {
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
			}
			task.setResponse(resultText(readAll(connection.getInputStream())));
		} finally {
			connection.disconnect();
		}
	}

	private static String resultText(byte[] xml) throws XmlPullParserException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			NodeList all = factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(xml))
					.getElementsByTagName("*");
			for (int i = 0; i < all.getLength(); i++) {
				Element e = (Element) all.item(i);
				String name = e.getLocalName() != null ? e.getLocalName() : e.getTagName();
				if (name.endsWith("Result")) {
					return e.getTextContent();
				}
			}
		} catch (Exception e) {
			throw new XmlPullParserException("unreadable SOAP answer", null, e);
		}
		throw new XmlPullParserException("no result element in the SOAP answer");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		for (int n; (n = in.read(chunk)) != -1;) {
			buffer.write(chunk, 0, n);
		}
		in.close();
		return buffer.toByteArray();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
