// Stand-in: the content host's front door. The app reads from "http://<host>/" and writes to the
// same address with "https", so one port here takes both: a connection that opens with a TLS
// handshake is decrypted with the stand-in certificate (stubs/data/elnovik/standin-tls.p12, made for
// 127.0.0.1), plain ones pass as they are, and either is relayed to the stand-in server.
package standin;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class ContentHostFront {
    private static final int TLS_HANDSHAKE = 0x16;

    private ContentHostFront() {
    }

    /**
     * Opens the front on a free port and returns its base URL. Clients in this process are pointed
     * at the certificate as their trust store, unless a run has set one.
     */
    static String start(StandInServer server) throws IOException, GeneralSecurityException {
        String keystore = server.dataFile("elnovik/standin-tls.p12").getAbsolutePath();
        char[] password = "standin".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        if (System.getProperty("javax.net.ssl.trustStore") == null) {
            System.setProperty("javax.net.ssl.trustStore", keystore);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        }

        int backPort = URI.create(server.baseUrl()).getPort();
        ServerSocket front = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (true) {
                Socket client = front.accept();
                daemon(() -> relay(client, tls, backPort));
            }
        });
        return "http://127.0.0.1:" + front.getLocalPort() + "/";
    }

    private static void relay(Socket client, SSLContext tls, int backPort) throws IOException {
        PushbackInputStream peek = new PushbackInputStream(client.getInputStream(), 1);
        int first = peek.read();
        if (first < 0) {
            client.close();
            return;
        }
        Socket front = client;
        InputStream in = peek;
        if (first == TLS_HANDSHAKE) {
            front = tls.getSocketFactory().createSocket(client, new ByteArrayInputStream(new byte[]{(byte) first}), true);
            in = front.getInputStream();
        } else {
            peek.unread(first);
        }
        Socket back = new Socket(InetAddress.getLoopbackAddress(), backPort);
        Socket clientSide = front;
        InputStream fromClient = in;
        daemon(() -> pump(back.getInputStream(), clientSide.getOutputStream(), clientSide, back));
        pump(fromClient, back.getOutputStream(), clientSide, back);
    }

    private static void pump(InputStream from, OutputStream to, Socket a, Socket b) throws IOException {
        byte[] buffer = new byte[8192];
        try {
            int n;
            while ((n = from.read(buffer)) != -1) {
                to.write(buffer, 0, n);
                to.flush();
            }
        } finally {
            a.close();
            b.close();
        }
    }

    private interface Task {
        void run() throws IOException;
    }

    private static void daemon(Task task) {
        Thread thread = new Thread(() -> {
            try {
                task.run();
            } catch (IOException e) {
                // the connection ended
            }
        }, "content-host-front");
        thread.setDaemon(true);
        thread.start();
    }
}
