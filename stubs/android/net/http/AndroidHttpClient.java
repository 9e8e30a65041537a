// Stand-in: android.net.http.AndroidHttpClient, which android-all 15 no longer has. It sends its
// requests through Apache HttpClient 4.5 (its DefaultHttpClient: android-all's own older
// org.apache.http.conn.ssl classes clash with the newer builder) with the user agent it was made with.
package android.net.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

import java.io.IOException;

public final class AndroidHttpClient {

    private final DefaultHttpClient client = new DefaultHttpClient();

    private AndroidHttpClient(String userAgent) {
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    /**
     * Unlike Android's own AndroidHttpClient, this one runs requests on any thread, the main
     * thread included.
     */
    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return client.execute(request);
    }

    public void close() {
        client.getConnectionManager().shutdown();
    }
}
