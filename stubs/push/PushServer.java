// Stand-in for the push server (XMPP login and notification pushes, HTTP poll and send), on loopback.
package push;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the push server that org.zennetra.client talks to, on loopback only.
 * XMPP: a stream without TLS or SASL, legacy jabber:iq:auth login (any device id, the clients' shared
 * password), then notifications pushed as {@code <iq type="set"><notification xmlns="androidpn:iq:notification">}.
 * HTTP: GET /qmz_push/client/getMessage?deviceId=… (the clients' poll: the oldest message queued for
 * a device that was not online, as {"PUSHTYPE":…,"content":…}, or an empty body), and
 * GET /push/send?pushType=…&content=…[&deviceId=…] (sends a notification to that device, or to every
 * logged-in device without deviceId; answers {"sent":n}).
 * Start: {@code mvn -o -q compile exec:java -Dexec.mainClass=push.PushServer [-Dpush.port=5223 -Dpush.httpPort=5280]}
 */
public class PushServer {
    static final String PASSWORD = "PUSH_PASSWORD_PLACEHOLDER";
    private final ServerSocket xmpp;
    private final HttpServer http;
    private final Map<String, Session> online = new ConcurrentHashMap<String, Session>();
    private final Map<String, LinkedList<String[]>> queued = new HashMap<String, LinkedList<String[]>>();
    private final AtomicInteger ids = new AtomicInteger();

    public static void main(String[] args) throws IOException {
        PushServer s = start(Integer.getInteger("push.port", 5223), Integer.getInteger("push.httpPort", 5280));
        System.out.println("push stand-in: xmpp 127.0.0.1:" + s.xmppPort() + ", http 127.0.0.1:" + s.httpPort());
    }

    /** Starts both servers on loopback; port 0 takes a free one. */
    public static PushServer start(int xmppPort, int httpPort) throws IOException {
        return new PushServer(xmppPort, httpPort);
    }

    private PushServer(int xmppPort, int httpPort) throws IOException {
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        xmpp = new ServerSocket(xmppPort, 50, lo);
        http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
        http.createContext("/qmz_push/client/getMessage", this::poll);
        http.createContext("/push/send", this::send);
        http.start();
        Thread t = new Thread(this::accept, "push-xmpp");
        t.setDaemon(true);
        t.start();
    }

    public int xmppPort() { return xmpp.getLocalPort(); }

    public int httpPort() { return http.getAddress().getPort(); }

    public boolean isOnline(String deviceId) { return online.containsKey(deviceId); }

    public void stop() {
        http.stop(0);
        try { xmpp.close(); } catch (IOException ignored) { }
        for (Session s : online.values()) s.close();
    }

    /** Sends a notification; returns how many devices got it or have it queued. */
    public int send(String deviceId, int pushType, String content) {
        List<Session> to = new ArrayList<Session>();
        if (deviceId == null) {
            to.addAll(online.values());
        } else if (online.containsKey(deviceId)) {
            to.add(online.get(deviceId));
        } else {
            synchronized (queued) {
                if (!queued.containsKey(deviceId)) queued.put(deviceId, new LinkedList<String[]>());
                queued.get(deviceId).add(new String[] {String.valueOf(pushType), content});
            }
            return 1;
        }
        int n = 0;
        for (Session s : to) {
            String id = String.valueOf(ids.incrementAndGet());
            if (s.write("<iq type='set' id='push" + id + "' to='" + s.jid + "'><notification xmlns='androidpn:iq:notification'><id>"
                    + id + "</id><pushType>" + pushType + "</pushType><content>" + esc(content) + "</content></notification></iq>")) n++;
        }
        return n;
    }

    private void accept() {
        while (!xmpp.isClosed()) {
            try {
                final Socket socket = xmpp.accept();
                Thread t = new Thread(() -> new Session(socket).run(), "push-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void poll(HttpExchange ex) throws IOException {
        String deviceId = query(ex).get("deviceId");
        String[] m = null;
        synchronized (queued) {
            LinkedList<String[]> q = queued.get(deviceId);
            if (q != null && !q.isEmpty()) m = q.removeFirst();
        }
        reply(ex, 200, m == null ? "" : "{\"PUSHTYPE\":" + m[0] + ",\"content\":\"" + json(m[1]) + "\"}");
    }

    private void send(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        int pushType;
        try {
            pushType = Integer.parseInt(q.get("pushType"));
        } catch (NumberFormatException e) {
            reply(ex, 400, "{\"error\":\"pushType must be an integer\"}");
            return;
        }
        String content = q.containsKey("content") ? q.get("content") : "";
        reply(ex, 200, "{\"sent\":" + send(q.get("deviceId"), pushType, content) + "}");
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] b = body.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        OutputStream out = ex.getResponseBody();
        out.write(b);
        out.close();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
    }

    private static String json(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.toString();
    }

    /** One client connection: the stream, the login, then pushes written to it. */
    private class Session {
        private final Socket socket;
        private Writer out;
        private String user;
        String jid;

        Session(Socket socket) { this.socket = socket; }

        void run() {
            try {
                out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
                XmlPullParser p = new MXParser();
                p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                p.setInput(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                    if (e == XmlPullParser.START_TAG && p.getDepth() == 1) {
                        write("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' id='"
                                + Integer.toHexString(ids.incrementAndGet()) + "' from='" + p.getAttributeValue(null, "to") + "' version='1.0'><stream:features/>");
                    } else if (e == XmlPullParser.START_TAG && p.getDepth() == 2 && "iq".equals(p.getName())) {
                        iq(p);
                    } else if (e == XmlPullParser.END_TAG && p.getDepth() == 1) {
                        write("</stream:stream>");
                        break;
                    }
                }
            } catch (Exception e) {
                // the client went away
            } finally {
                close();
            }
        }

        /** Reads one iq (its first child's namespace and text fields) and answers it. */
        private void iq(XmlPullParser p) throws Exception {
            String id = p.getAttributeValue(null, "id"), type = p.getAttributeValue(null, "type"), ns = null;
            Map<String, String> f = new HashMap<String, String>();
            for (int e = p.next(); !(e == XmlPullParser.END_TAG && p.getDepth() == 2); e = p.next()) {
                if (e == XmlPullParser.START_TAG && p.getDepth() == 3) ns = p.getNamespace();
                else if (e == XmlPullParser.START_TAG && p.getDepth() == 4) f.put(p.getName(), p.nextText());
            }
            if ("result".equals(type) || "error".equals(type)) return;
            if (!"jabber:iq:auth".equals(ns)) {
                write("<iq type='result' id='" + esc(id) + "'/>");
            } else if ("get".equals(type)) {
                write("<iq type='result' id='" + esc(id) + "'><query xmlns='jabber:iq:auth'><username>" + esc(f.get("username"))
                        + "</username><password/><resource/></query></iq>");
            } else if (PASSWORD.equals(f.get("password")) && f.get("username") != null && !f.get("username").isEmpty()) {
                user = f.get("username");
                jid = user + "@" + socket.getLocalAddress().getHostAddress() + "/" + f.get("resource");
                write("<iq type='result' id='" + esc(id) + "'/>");
                Session old = online.put(user, this);
                if (old != null) old.close();
            } else {
                write("<iq type='error' id='" + esc(id) + "'><error code='401' type='auth'><not-authorized xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
            }
        }

        synchronized boolean write(String s) {
            try {
                out.write(s);
                out.flush();
                return true;
            } catch (IOException e) {
                close();
                return false;
            }
        }

        void close() {
            if (user != null) online.remove(user, this);
            try { socket.close(); } catch (IOException ignored) { }
        }
    }
}
