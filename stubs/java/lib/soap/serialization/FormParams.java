/*
 * Stand-in for the SOAP client library the app was built with (not served by any registry):
 * the method call of one SOAP request, its namespace, name and parameters in order.
 */
package lib.soap.serialization;

import java.util.ArrayList;
import java.util.List;

public final class FormParams {
	public final String namespace;
	public final String method;
	public final List<String[]> params = new ArrayList<String[]>();

	public FormParams(String namespace, String method) {
		this.namespace = namespace;
		this.method = method;
	}

	public FormParams addParam(String name, Object value) {
		params.add(new String[] { name, String.valueOf(value) });
		return this;
	}
}
