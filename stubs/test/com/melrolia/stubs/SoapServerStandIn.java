/*
 * SoapServerStandIn - a stand-in for the DeviceFinder app's SOAP server, for tests and manual runs.
 *
 * This is NOT the real server. It answers the operations that LoginWebService,
 * DeviceFinderWebService and PingWebService send, using the operation and property names written
 * in those classes, and keeps all state (accounts, sessions, IMEI bindings, received device
 * reports, mails it would send) in memory only. Nothing is persisted and no mail is sent: mails and
 * reports are printed as one line each and kept in lists that tests can read.
 *
 * Requests are SOAP 1.1 envelopes; the operation is the first child element of the Body and its
 * child elements (read by local name, xsi:nil = null) are the properties. Paths are ignored, so
 * Login.asmx, login.asmx and ServerPush.asmx all reach the same dispatcher. Replies are
 * <OpResponse><OpResult><Status>..</Status><Value>..</Value></OpResult></OpResponse>.
 *
 * Run by hand: java com.melrolia.stubs.SoapServerStandIn [port]   (default 8080, 0 = any free port)
 */
package com.melrolia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

public class SoapServerStandIn
{
    static final String NS = "http://devicefinder.example/";
    static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";
    static final String SESSION_COOKIE = "ASP.NET_SessionId";

    /** Device report operations (DeviceFinderWebService): recorded, printed and answered Success. */
    static final Set<String> REPORTS = Set.of("showLocation", "Ring", "RingOff", "ShowMessage",
            "ShowMessage2", "GetIMSI", "CallOut", "LockDevice", "FactoryReset", "PinCMD",
            "PinCMDwithLastKnownLocation", "ReportRingStatus", "ReportDeviceStatus", "ReportUnlock",
            "ReportTriggerlock");

    /** One device report as received: the operation and its properties in request order. */
    public static final class Report
    {
        public final String operation;
        public final Map<String, String> props;
        Report(String operation, Map<String, String> props)
        {
            this.operation = operation;
            this.props = Collections.unmodifiableMap(new LinkedHashMap<>(props));
        }
        public String operation() { return operation; }
        public Map<String, String> props() { return props; }
        @Override public String toString() { return operation + " " + props; }
    }

    /** A mail the real server would send. from is the logged-in account. */
    public static final class Mail
    {
        public final String from, to, subject, body;
        Mail(String from, String to, String subject, String body)
        {
            this.from = from; this.to = to; this.subject = subject; this.body = body;
        }
        @Override public String toString() { return "from=" + from + " to=" + to + " subject=" + subject + " body=" + body; }
    }

    private final int requestedPort;
    private HttpServer server;
    private ExecutorService executor;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, String> accounts = new ConcurrentHashMap<>();   // userID -> password
    private final Map<String, String> sessions = new ConcurrentHashMap<>();   // session id -> userID
    private final Map<String, String> bindings = new ConcurrentHashMap<>();   // IMEI -> userID
    private final Map<String, String> messages = new ConcurrentHashMap<>();   // IMEI -> message
    private final Set<String> services = ConcurrentHashMap.newKeySet();       // session id + '\n' + name
    private final List<Report> reports = new ArrayList<>();                   // guarded by itself
    private final List<Mail> mails = new CopyOnWriteArrayList<>();

    public SoapServerStandIn(int port)
    {
        this.requestedPort = port;
        accounts.put("Listener1", "Listener1");   // the listener account the app's services sign in with
    }

    public synchronized SoapServerStandIn start() throws IOException
    {
        if (server != null)
            return this;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public synchronized void stop()
    {
        if (server == null)
            return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    public int getPort() { return server.getAddress().getPort(); }

    public String getUrl() { return "http://127.0.0.1:" + getPort() + "/"; }

    // ---- seeding state, as the real server would hold it ----

    public void addAccount(String user, String password) { accounts.put(user, password); }

    public void bind(String imei, String account) { bindings.put(imei, account); }

    /** The text QueryShowMessage answers for this IMEI (the owner sets it on the real server). */
    public void setMessage(String imei, String message) { messages.put(imei, message); }

    // ---- reading state ----

    public String passwordOf(String account) { return accounts.get(account); }

    public String boundAccount(String imei) { return bindings.get(imei); }

    public List<Report> reports()
    {
        synchronized (reports) { return new ArrayList<>(reports); }
    }

    public void clearReports()
    {
        synchronized (reports) { reports.clear(); }
    }

    /** The first received report of this operation, waiting up to timeoutMs for one; null if none came. */
    public Report waitForReport(String operation, long timeoutMs) throws InterruptedException
    {
        long deadline = System.currentTimeMillis() + timeoutMs;
        synchronized (reports)
        {
            while (true)
            {
                for (Report r : reports)
                    if (r.operation.equals(operation))
                        return r;
                long left = deadline - System.currentTimeMillis();
                if (left <= 0)
                    return null;
                reports.wait(left);
            }
        }
    }

    public List<Mail> mails() { return new ArrayList<>(mails); }

    // ---- HTTP / SOAP ----

    private void handle(HttpExchange ex) throws IOException
    {
        try
        {
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod()))
            {
                send(ex, 405, fault("soap:Client", "Only POST is supported"));
                return;
            }
            Element op;
            Map<String, String> props = new LinkedHashMap<>();
            try (InputStream in = ex.getRequestBody())
            {
                op = parseOperation(in.readAllBytes(), props);
            }
            catch (Exception e)
            {
                send(ex, 500, fault("soap:Client", "Bad SOAP request: " + e.getMessage()));
                return;
            }
            String name = op.getLocalName();
            String[] reply = dispatch(name, props, sessionOf(ex), ex);
            if (reply == null)
                send(ex, 500, fault("soap:Client", "Unknown operation: " + name));
            else
                send(ex, 200, envelope("<" + name + "Response xmlns=\"" + NS + "\"><" + name + "Result><Status>"
                        + reply[0] + "</Status><Value>" + reply[1] + "</Value></" + name + "Result></" + name + "Response>"));
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
            send(ex, 500, fault("soap:Server", String.valueOf(e)));
        }
        finally
        {
            ex.close();
        }
    }

    /** Returns {status, value XML} or null for an unknown operation. */
    private String[] dispatch(String op, Map<String, String> p, String session, HttpExchange ex)
    {
        String user = session == null ? null : sessions.get(session);
        switch (op)
        {
            case "AccountRegister": {
                String id = p.get("userID"), pw = p.get("password");
                if (empty(id) || empty(pw))
                    return ok("BadParameter");
                return ok(accounts.putIfAbsent(id, pw) == null ? "Success" : "AccountExist");
            }
            case "SetAccount": {
                String id = p.get("strUserID"), pw = p.get("strPassword");
                String known = id == null ? null : accounts.get(id);
                if (known == null || !known.equals(pw))
                    return ok("CheckAccountFail");
                String sid = newSessionId();
                sessions.put(sid, id);
                ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + sid + "; path=/");
                return ok("Success");
            }
            case "GetServiceURL":
                return new String[] { "Success",
                        entry("Login", getUrl() + "Login.asmx") + entry("ServerPush", getUrl() + "ServerPush.asmx") };
            case "ServicesRegister": {
                String name = p.get("ServiceName");
                if (empty(name))
                    return ok("BadParameter");
                return ok(services.add((session == null ? "" : session) + "\n" + name) ? "Success" : "ServiceAlreadyRegistered");
            }
            case "SendMailToSelf":
                return mail(user, user, p.get("strSubject"), p.get("strBody"));
            case "SendMailTo":
                return mail(user, p.get("strTo"), p.get("strSubject"), p.get("strBody"));
            case "Ping":
                return ok("Success");
            case "QueryIMEIAccount": {
                String account = p.get("strIMEI") == null ? null : bindings.get(p.get("strIMEI"));
                // Callers compare against exactly "NoAccount" (CheckerService, SendMailService, ...).
                return account == null ? ok("Success", "NoAccount") : ok("Success", account);
            }
            case "QueryLockPassword": {
                String account = p.get("strIMEI") == null ? null : bindings.get(p.get("strIMEI"));
                String pw = account == null ? null : accounts.get(account);
                // Callers log in with (bound account, this value), so it is the account password.
                return pw == null ? ok("NoDataMatch", "") : ok("Success", pw);
            }
            case "QueryShowMessage": {
                String msg = p.get("strIMEI") == null ? null : messages.get(p.get("strIMEI"));
                return ok("Success", msg == null ? "" : msg);
            }
            case "AddIMEIAccount": {
                String imei = p.get("strIMEI"), account = p.get("strAccount");
                if (empty(imei) || empty(account))
                    return ok("BadParameter");
                bindings.put(imei, account);
                System.out.println("[server] AddIMEIAccount " + imei + " -> " + account
                        + " model=" + p.get("strBuildModel") + " androidID=" + p.get("strAndroidID"));
                return ok("Success");
            }
            case "DeleteIMEIAccount": {
                String imei = p.get("strIMEI"), account = p.get("strAccount");
                boolean removed = imei != null && account != null && bindings.remove(imei, account);
                return ok(removed ? "Success" : "NoDataMatch");
            }
            default:
                if (!REPORTS.contains(op))
                    return null;
                Report r = new Report(op, p);
                synchronized (reports)
                {
                    reports.add(r);
                    reports.notifyAll();
                }
                StringBuilder line = new StringBuilder("[server] ").append(op);
                p.forEach((k, v) -> line.append(' ').append(k).append('=').append(v));
                System.out.println(line);
                return ok("Success");
        }
    }

    private String[] mail(String from, String to, String subject, String body)
    {
        if (from == null)
            return ok("WithoutLogin");
        if (empty(to))
            return ok("BadParameter");
        Mail m = new Mail(from, to, subject, body);
        mails.add(m);
        System.out.println("[server] mail " + m.toString().replace("\r", "\\r").replace("\n", "\\n"));
        return ok("Success");
    }

    /** Parses the envelope, fills props with the operation's children, returns the operation element. */
    private static Element parseOperation(byte[] xml, Map<String, String> props) throws Exception
    {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        DocumentBuilder db = f.newDocumentBuilder();
        db.setErrorHandler(new DefaultHandler());   // throw on errors without printing "[Fatal Error]"
        Element env = db.parse(new ByteArrayInputStream(xml)).getDocumentElement();
        Element body = firstChild(env, "Body");
        Element op = body == null ? null : firstChild(body, null);
        if (op == null)
            throw new IllegalArgumentException("no operation in SOAP Body");
        for (Node n = op.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element e)
                props.put(e.getLocalName(), "true".equals(e.getAttributeNS(XSI_NS, "nil")) ? null : e.getTextContent());
        }
        return op;
    }

    /** First child element, with the given local name in the SOAP namespace, or any when name is null. */
    private static Element firstChild(Element parent, String name)
    {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element e && (name == null || (name.equals(e.getLocalName()) && SOAP_NS.equals(e.getNamespaceURI()))))
                return e;
        return null;
    }

    private String sessionOf(HttpExchange ex)
    {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie == null)
            return null;
        for (String part : cookie.split(";"))
        {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(SESSION_COOKIE) && sessions.containsKey(kv[1]))
                return kv[1];
        }
        return null;
    }

    private String newSessionId()
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 24; i++)
            sb.append("abcdefghijklmnopqrstuvwxyz012345".charAt(random.nextInt(32)));
        return sb.toString();
    }

    private static String[] ok(String status) { return ok(status, ""); }

    private static String[] ok(String status, String text) { return new String[] { status, esc(text) }; }

    private static String entry(String key, String value)
    {
        return "<DictionaryEntry><Key xsi:type=\"xsd:string\">" + esc(key) + "</Key><Value xsi:type=\"xsd:string\">" + esc(value) + "</Value></DictionaryEntry>";
    }

    private static boolean empty(String s) { return s == null || s.isEmpty(); }

    static String esc(String s)
    {
        if (s == null)
            return "";
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray())
        {
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String envelope(String bodyContent)
    {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS
                + "\" xmlns:xsi=\"" + XSI_NS + "\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
                + bodyContent + "</soap:Body></soap:Envelope>";
    }

    private static String fault(String code, String message)
    {
        return envelope("<soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + esc(message)
                + "</faultstring></soap:Fault>");
    }

    private static void send(HttpExchange ex, int code, String xml) throws IOException
    {
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody())
        {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        SoapServerStandIn s = new SoapServerStandIn(port).start();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("SOAP server stand-in (not the real server) listening on " + s.getUrl());
        Thread.currentThread().join();
    }
}
