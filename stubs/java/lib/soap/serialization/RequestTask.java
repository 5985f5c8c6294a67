/*
 * Stand-in for the SOAP client library: one exchange. The caller puts the request in payload
 * and reads the answer with getResponse().
 */
package lib.soap.serialization;

public final class RequestTask {
	/** .NET (document/literal) style; the only style this client speaks. */
	public boolean enableSoap;
	public Object payload;
	Object response;

	public Object getResponse() {
		return response;
	}

	public void setResponse(Object response) {
		this.response = response;
	}
}
