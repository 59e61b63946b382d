/*
 * Robolectric shadow of Apache's AbstractHttpClient that lets tests cut the network. While the
 * static down flag is true, doExecute throws ConnectException; otherwise it forwards to the real
 * implementation through a reflector. AppTest resets the flag before each test.
 */
package aroundme.team.lille1;

import static org.robolectric.util.reflector.Reflector.reflector;

import java.io.IOException;
import java.net.ConnectException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** The app's HTTP client (robolectric.properties): while down is set, each request fails as with no network. */
@Implements(value = AbstractHttpClient.class, isInAndroidSdk = false)
public class NetworkDown {

	/**
	 * Static and package-private, so it applies to every client instance and tests set it
	 * directly.
	 */
	static boolean down;

	/**
	 * The client instance that this shadow stands over.
	 */
	@RealObject
	private AbstractHttpClient client;

	@Implementation
	protected CloseableHttpResponse doExecute(HttpHost target, HttpRequest request, HttpContext context)
			throws IOException {
		if (down)
			throw new ConnectException("Network is unreachable");
		// @Direct reaches the real method. Calling doExecute on client plainly would re-enter this
		// shadow and recurse.
		return reflector(Client.class, client).doExecute(target, request, context);
	}

	@ForType(AbstractHttpClient.class)
	interface Client {
		@Direct
		CloseableHttpResponse doExecute(HttpHost target, HttpRequest request, HttpContext context) throws IOException;
	}
}
