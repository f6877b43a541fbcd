/*
 * Stand-in for the app's content servers (config, feeds, editions, logins, push, tracking configs), which can't be had
 * here. It serves the sample content in stubs/server/content on 127.0.0.1 and does the real work with each request:
 * builds the config zip from its folder and honours If-Modified-Since, filters the feeds by the guids, dates, section
 * ids and queries they get, searches the pages and articles, builds edition zips and plain page PDFs, checks logins
 * against its user list, and keeps what is posted to it (data capture, registrations, push devices, tracking hits).
 *
 * Start: ContentServer.main(port, contentDir) or ContentServer.start(port, contentDir) from a test (port 0 = any).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ContentServer {

    public final File mContentDir;
    /** Every POST: "path body". */
    public final List<String> mPosts = Collections.synchronizedList(new ArrayList<>());
    /** Every request: "METHOD path?query". */
    public final List<String> mRequests = Collections.synchronizedList(new ArrayList<>());
    /** Login tokens issued: token -> user name. */
    public final Map<String, String> mTokens = new ConcurrentHashMap<>();
    /** OAuth codes issued: code -> user name. */
    public final Map<String, String> mCodes = new ConcurrentHashMap<>();
    /** Push devices registered: udid -> registration id. */
    public final Map<String, String> mDevices = new ConcurrentHashMap<>();
    private final HttpServer mServer;

    private ContentServer(HttpServer server, File contentDir) {
        mServer = server;
        mContentDir = contentDir;
    }

    public static ContentServer start(int port, File contentDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ContentServer cs = new ContentServer(server, contentDir);
        server.createContext("/", cs::handle);
        server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return cs;
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public String getRoot() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File dir = new File(args.length > 1 ? args[1] : "stubs/server/content");
        ContentServer cs = start(port, dir);
        System.out.println("Content server on " + cs.getRoot() + " serving " + dir.getAbsolutePath());
    }

    // ---------------------------------------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String raw = ex.getRequestURI().getRawQuery();
            mRequests.add(ex.getRequestMethod() + " " + path + (raw != null ? "?" + raw : ""));
            Map<String, String> query = parseQuery(raw);
            String body = "";
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                if (!body.trim().startsWith("{"))
                    query.putAll(parseQuery(body));
                mPosts.add(path + " " + body);
            }
            route(ex, path, query, body);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String path, Map<String, String> q, String body) throws Exception {
        String p = path.toLowerCase(Locale.ROOT);
        if (p.endsWith("/config.zip")) {
            // /config/{APP_ID}/{PLATFORM_ID}/config.zip: the config folder, with the app's own folder config-{APP_ID} over it
            String[] parts = path.split("/");
            sendZip(ex, new File(mContentDir, "config"), new File(mContentDir, "config-" + (parts.length > 2 ? parts[2] : "")));
        } else if (p.equals("/feeds/sections")) {
            sendJson(ex, 200, sections(q.get("sectionids")));
        } else if (p.equals("/feeds/lastupdated")) {
            sendJson(ex, 200, new JSONObject().put("Last_Updated", readJson("feeds/sections.json").optString("Last_Updated")));
        } else if (p.equals("/feeds/rss.xml")) {
            send(ex, 200, "application/rss+xml", rss(q.get("section")).getBytes(StandardCharsets.UTF_8));
        } else if (p.startsWith("/products/") || p.startsWith("/productsapi/")) {
            sendFile(ex, "/products/" + path.substring(path.lastIndexOf('/') + 1));
        } else if (p.equals("/reader/editions")) {
            sendJson(ex, 200, new JSONObject().put("editions", editions(q)));
        } else if (p.equals("/reader/edition")) {
            JSONObject ed = edition(q.get("eid"));
            if (ed == null)
                sendJson(ex, 404, new JSONObject().put("error", "no edition " + q.get("eid")));
            else
                sendJson(ex, 200, new JSONObject().put("edition", stub(ed)));
        } else if (p.equals("/get_article_by_key.aspx")) {
            JSONObject article = article(q.get("key"));
            if (article == null)
                sendJson(ex, 404, new JSONObject().put("error", "no article " + q.get("key")));
            else
                sendJson(ex, 200, article);
        } else if (p.equals("/list_editions_android.aspx")) {
            send(ex, 200, "text/xml", editionsXml(q.get("publicationguid")).getBytes(StandardCharsets.UTF_8));
        } else if (p.equals("/reader/pages")) {
            sendJson(ex, 200, pages(required(q.get("eid"))));
        } else if (p.startsWith("/reader/pdf/") || (p.startsWith("/editions/") && p.endsWith(".pdf"))) {
            sendPdf(ex, path);
        } else if (p.equals("/reader/zip") || p.startsWith("/sdkzips")) {
            String eid = q.containsKey("eid") ? q.get("eid") : path.substring(path.lastIndexOf('/') + 1).replace(".zip", "");
            send(ex, 200, "application/zip", editionZip(required(eid)));
        } else if (p.equals("/reader/contents")) {
            sendJson(ex, 200, contents(required(q.get("eid"))));
        } else if (p.equals("/reader/atex")) {
            send(ex, 200, "text/xml", atex(required(q.get("eid")), q.get("pnum")).getBytes(StandardCharsets.UTF_8));
        } else if (p.equals("/reader/popovers")) {
            sendJson(ex, 200, popovers(required(q.get("eid"))));
        } else if (p.equals("/reader/popover_assets")) {
            required(q.get("eid"));
            sendJson(ex, 200, new JSONObject().put("assets", new JSONArray().put(getRoot() + "reader/popover.css")));
        } else if (p.equals("/reader/popover.css")) {
            send(ex, 200, "text/css", ".clContent_Header{font-weight:bold}".getBytes(StandardCharsets.UTF_8));
        } else if (p.equals("/reader/popover")) {
            JSONObject pop = popover(required(q.get("eid")), q.get("id"));
            if (pop == null)
                sendJson(ex, 404, new JSONObject().put("error", "no popover " + q.get("id")));
            else
                sendJson(ex, 200, pop);
        } else if (p.equals("/reader/supplements")) {
            sendJson(ex, 200, supplements(q.get("pubguid")));
        } else if (p.equals("/html5/searchjson.aspx")) {
            sendJson(ex, 200, search(q.get("q"), q.get("eid"), q.get("t")));
        } else if (p.startsWith("/images/") || p.endsWith("get_image.aspx") || p.startsWith("/reader/image")
                || p.startsWith("/reader/pageimage/") || p.startsWith("/editions/pageimage/")) {
            send(ex, 200, "image/png", png(path + "?" + q.get("eid") + q.get("pnum")));
        } else if (p.equals("/datacapture")) {
            JSONObject got = body.trim().startsWith("{") ? new JSONObject(body) : new JSONObject(q);
            sendJson(ex, got.length() > 0 ? 200 : 400, new JSONObject().put("success", got.length() > 0).put("received", got));
        } else if (p.startsWith("/subscriptions/") || p.startsWith("/mg2/")) {
            subscriptions(ex, p, q);
        } else if (p.equals("/login/base")) {
            JSONObject user = user(q.get("email"));
            String refusal = user == null || !user.optString("password").equals(q.get("password")) ? "The e-mail address or password is wrong."
                    : refusal(user, null);
            if (refusal != null)
                sendJson(ex, 401, new JSONObject().put("message", refusal));
            else
                sendJson(ex, 200, new JSONObject().put("session", issue(mTokens, user.optString("username"))).put("expiry", user.optString("expires")));
        } else if (p.equals("/weather/currentconditions")) {
            sendJson(ex, 200, weather(q.get("lat"), q.get("lon")));
        } else if (p.equals("/push/register")) {
            sendJson(ex, 200, pushRegister(q));
        } else if (p.equals("/pages/article.html")) {
            sendHtml(ex, articlePage(q.get("id")));
        } else if (p.startsWith("/comments/")) {
            sendHtml(ex, "<html><body><h1>Comments</h1><p>No comments yet on article " + html(path.substring(10)) + ".</p></body></html>");
        } else if (p.startsWith("/ga/") || p.startsWith("/firebase/") || p.startsWith("/facebook/") || p.startsWith("/cxense/")
                || p.startsWith("/spring/") || p.startsWith("/comscore/") || p.startsWith("/netmetrix/") || p.endsWith("hit.xiti")) {
            send(ex, 204, null, null); // a tracking hit: kept in mRequests / mPosts
        } else {
            sendFile(ex, path);
        }
    }

    // --- sections ----------------------------------------------------------------------------------------------------

    /** The sections feed, keeping only the sections whose ids are listed (all when none are). */
    JSONObject sections(String sectionIds) throws Exception {
        JSONObject feed = readJson("feeds/sections.json");
        if (sectionIds == null || sectionIds.isEmpty())
            return feed;
        List<String> wanted = new ArrayList<>();
        for (String id : sectionIds.split(","))
            wanted.add(id.trim());
        JSONArray kept = new JSONArray();
        JSONArray data = feed.getJSONArray("Data");
        for (int i = 0; i < data.length(); i++) {
            if (wanted.contains(String.valueOf(data.getJSONObject(i).optInt("SectionID"))))
                kept.put(data.getJSONObject(i));
        }
        return feed.put("Data", kept);
    }

    private List<JSONObject> allArticles() throws Exception {
        List<JSONObject> list = new ArrayList<>();
        JSONArray data = readJson("feeds/sections.json").getJSONArray("Data");
        for (int i = 0; i < data.length(); i++) {
            JSONArray articles = data.getJSONObject(i).optJSONArray("Articles");
            for (int a = 0; articles != null && a < articles.length(); a++)
                list.add(articles.getJSONObject(a).put("Section", data.getJSONObject(i).optString("Name")));
        }
        return list;
    }

    /** The articles of the sections feed (of one section, when named) as an RSS channel, newest first. */
    String rss(String section) throws Exception {
        List<JSONObject> articles = allArticles();
        articles.removeIf(a -> section != null && !a.optString("Section").equalsIgnoreCase(section));
        articles.sort((a, b) -> b.optString("LastUpdated").compareTo(a.optString("LastUpdated")));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>")
                .append(html(section != null ? section : "Daily Sample")).append("</title><link>").append(getRoot()).append("</link>\n");
        for (JSONObject a : articles)
            sb.append("<item><title>").append(html(a.optString("Headline"))).append("</title><link>").append(html(a.optString("ShareLink")))
                    .append("</link><description>").append(html(a.optString("Summary"))).append("</description><pubDate>")
                    .append(a.optString("LastUpdated")).append("</pubDate></item>\n");
        return sb.append("</channel></rss>\n").toString();
    }

    /** The article of the sections feed with that key (its MongoID), with "Section" its section's name, or null. */
    private JSONObject article(String key) throws Exception {
        for (JSONObject a : allArticles()) {
            if (a.optString("MongoID").equals(key))
                return a;
        }
        return null;
    }

    private String articlePage(String id) throws Exception {
        for (JSONObject a : allArticles()) {
            if (a.optString("MongoID").equals(id))
                return "<html><body><p>" + html(a.optString("Section")) + "</p><h1>" + html(a.optString("Headline")) + "</h1>"
                        + a.optString("Description") + "</body></html>";
        }
        return "<html><body><h1>Not found</h1></body></html>";
    }

    // --- editions ----------------------------------------------------------------------------------------------------

    private JSONArray publications() throws Exception {
        return readJson("reader/editions.json").getJSONArray("publications");
    }

    private JSONObject publication(String guid) throws Exception {
        JSONArray pubs = publications();
        for (int i = 0; i < pubs.length(); i++) {
            if (pubs.getJSONObject(i).optString("guid").equalsIgnoreCase(guid))
                return pubs.getJSONObject(i);
        }
        return null;
    }

    /** The edition with that guid, with "pubGuid" and "pubName" of its publication, or null. */
    private JSONObject edition(String eid) throws Exception {
        JSONArray pubs = publications();
        for (int i = 0; i < pubs.length(); i++) {
            JSONArray eds = pubs.getJSONObject(i).getJSONArray("editions");
            for (int e = 0; e < eds.length(); e++) {
                if (eds.getJSONObject(e).optString("guid").equalsIgnoreCase(eid))
                    return eds.getJSONObject(e).put("pubGuid", pubs.getJSONObject(i).optString("guid"))
                            .put("pubName", pubs.getJSONObject(i).optString("name"));
            }
        }
        return null;
    }

    private String required(String eid) throws Exception {
        if (eid == null || edition(eid) == null)
            throw new IllegalArgumentException("no edition " + eid);
        return eid;
    }

    private static JSONObject stub(JSONObject ed) throws Exception {
        return new JSONObject().put("guid", ed.optString("guid")).put("pubGuid", ed.optString("pubGuid"))
                .put("name", ed.optString("name")).put("pubName", ed.optString("pubName")).put("date", ed.optString("date"))
                .put("pageCount", ed.getJSONArray("pages").length()).put("encrypted", ed.optBoolean("encrypted"));
    }

    /**
     * The editions of publicationguid (or pubguid), newest first; with month (dd/MM/yy or dd/MM/yyyy of any day in it)
     * only those of that month.
     */
    JSONArray editions(Map<String, String> q) throws Exception {
        String guid = q.containsKey("publicationguid") ? q.get("publicationguid") : q.get("pubguid");
        JSONObject pub = publication(guid);
        List<JSONObject> list = new ArrayList<>();
        if (pub != null) {
            JSONArray eds = pub.getJSONArray("editions");
            for (int e = 0; e < eds.length(); e++) {
                JSONObject ed = edition(eds.getJSONObject(e).optString("guid"));
                if (sameMonth(ed.optString("date"), q.get("month")))
                    list.add(stub(ed));
            }
        }
        list.sort((a, b) -> Long.compare(date(b.optString("date")), date(a.optString("date"))));
        return new JSONArray(list);
    }

    private static boolean sameMonth(String date, String month) {
        if (month == null || month.isEmpty())
            return true;
        String[] d = date.split("/"), m = month.split("/");
        if (m.length < 3)
            return false;
        String year = m[2].length() == 2 ? "20" + m[2] : m[2];
        return d[1].equals(m[1]) && d[2].equals(year);
    }

    private static long date(String ddMMyyyy) {
        try {
            return new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(ddMMyyyy).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    String editionsXml(String pubGuid) throws Exception {
        JSONObject pub = publication(pubGuid);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        if (pub == null)
            return sb.append("<publication guid=\"").append(html(pubGuid)).append("\"/>").toString();
        sb.append("<publication guid=\"").append(pub.optString("guid")).append("\" name=\"").append(html(pub.optString("name"))).append("\">\n");
        JSONArray eds = editions(Collections.singletonMap("publicationguid", pubGuid));
        for (int e = 0; e < eds.length(); e++) {
            JSONObject ed = eds.getJSONObject(e);
            sb.append("  <edition guid=\"").append(ed.optString("guid")).append("\" name=\"").append(html(ed.optString("name")))
                    .append("\" date=\"").append(ed.optString("date")).append("\" pages=\"").append(ed.optInt("pageCount"))
                    .append("\" supplement=\"false\"/>\n");
        }
        // the publication's supplements' editions, marked as such
        JSONArray pubs = publications();
        for (int i = 0; i < pubs.length(); i++) {
            if (!pubs.getJSONObject(i).optString("supplementOf").equalsIgnoreCase(pub.optString("guid")))
                continue;
            JSONArray supp = pubs.getJSONObject(i).getJSONArray("editions");
            for (int e = 0; e < supp.length(); e++) {
                JSONObject ed = supp.getJSONObject(e);
                sb.append("  <edition guid=\"").append(ed.optString("guid")).append("\" name=\"").append(html(ed.optString("name")))
                        .append("\" date=\"").append(ed.optString("date")).append("\" pages=\"").append(ed.getJSONArray("pages").length())
                        .append("\" supplement=\"true\"/>\n");
            }
        }
        return sb.append("</publication>\n").toString();
    }

    private String pdfUrl(String eid, int pnum) {
        return getRoot() + "reader/pdf/" + eid + "/" + pnum + ".pdf";
    }

    JSONObject pages(String eid) throws Exception {
        JSONArray pages = edition(eid).getJSONArray("pages");
        JSONArray list = new JSONArray();
        for (int i = 0; i < pages.length(); i++) {
            int n = i + 1;
            list.put(new JSONObject().put("pageNum", String.valueOf(n)).put("pdfUrl", pdfUrl(eid, n))
                    .put("preview", getRoot() + "reader/pageimage/" + eid + "/" + n + "/page.jpg")
                    .put("pageIdentifier", eid + "_" + n).put("thumbnailPageIdentifier", eid + "_" + n + "_t")
                    .put("viewId", String.valueOf(n)).put("section", pages.getJSONObject(i).optString("section")));
        }
        return new JSONObject().put("pageCount", pages.length()).put("pages", list);
    }

    JSONObject contents(String eid) throws Exception {
        JSONArray pages = edition(eid).getJSONArray("pages");
        JSONArray list = new JSONArray();
        String last = null;
        for (int i = 0; i < pages.length(); i++) {
            String section = pages.getJSONObject(i).optString("section");
            if (!section.equals(last))
                list.put(new JSONObject().put("page", i + 1).put("name", section));
            last = section;
        }
        return new JSONObject().put("contents", list);
    }

    String atex(String eid, String pnum) throws Exception {
        JSONArray pages = edition(eid).getJSONArray("pages");
        int n = Integer.parseInt(pnum.trim());
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<page eid=\"" + eid + "\" pnum=\"" + n + "\">\n");
        JSONArray objects = n >= 1 && n <= pages.length() ? pages.getJSONObject(n - 1).optJSONArray("atex") : null;
        for (int i = 0; objects != null && i < objects.length(); i++) {
            JSONObject o = objects.getJSONObject(i);
            sb.append("  <object");
            for (java.util.Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                sb.append(' ').append(key).append("=\"").append(html(o.optString(key))).append('"');
            }
            sb.append("/>\n");
        }
        return sb.append("</page>\n").toString();
    }

    private String popoverUrl(String eid, String id) {
        return getRoot() + "reader/popover?eid=" + eid + "&id=" + id;
    }

    JSONObject popovers(String eid) throws Exception {
        JSONArray pops = edition(eid).optJSONArray("popovers");
        JSONArray list = new JSONArray();
        for (int i = 0; pops != null && i < pops.length(); i++)
            list.put(new JSONObject().put("url", popoverUrl(eid, pops.getJSONObject(i).optString("id")))
                    .put("page", pops.getJSONObject(i).optInt("page")));
        return new JSONObject().put("popovers", list);
    }

    JSONObject popover(String eid, String id) throws Exception {
        JSONArray pops = edition(eid).optJSONArray("popovers");
        for (int i = 0; pops != null && i < pops.length(); i++) {
            JSONObject p = pops.getJSONObject(i);
            if (p.optString("id").equals(id))
                return new JSONObject().put("headline", p.optString("headline")).put("body", p.optString("body"))
                        .put("shareLink", getRoot() + "reader/launch?eid=" + eid + "&pnum=" + p.optInt("page"));
        }
        return null;
    }

    /** The zone of a publication with its supplements (the publications that name it in "supplementOf"). */
    JSONObject supplements(String pubGuid) throws Exception {
        JSONObject pub = publication(pubGuid);
        JSONArray zones = new JSONArray();
        if (pub != null) {
            JSONArray supps = new JSONArray();
            JSONArray pubs = publications();
            for (int i = 0; i < pubs.length(); i++) {
                JSONObject s = pubs.getJSONObject(i);
                if (s.optString("supplementOf").equalsIgnoreCase(pub.optString("guid")))
                    supps.put(new JSONObject().put("Guid", s.optString("guid")).put("Name", s.optString("name"))
                            .put("ArchiveLabel", s.optString("archiveLabel")));
            }
            zones.put(new JSONObject().put("Guid", pub.optString("guid")).put("Name", pub.optString("name"))
                    .put("Publications", new JSONArray().put(new JSONObject().put("Guid", pub.optString("guid"))
                            .put("Name", pub.optString("name")).put("ArchiveLabel", pub.optString("archiveLabel"))))
                    .put("Supps", supps));
        }
        return new JSONObject().put("Zones", zones);
    }

    /**
     * Pages (and their popover articles) whose text holds every word of the query: in the edition eid (t=e), or in
     * every edition of its publication (t=p).
     */
    JSONObject search(String query, String eid, String type) throws Exception {
        JSONArray results = new JSONArray();
        String[] words = query == null ? new String[0] : query.toLowerCase(Locale.ROOT).trim().split("\\s+");
        JSONObject ed = eid != null ? edition(eid) : null;
        if (ed != null && words.length > 0 && !words[0].isEmpty()) {
            List<String> eids = new ArrayList<>();
            if ("p".equalsIgnoreCase(type)) {
                JSONArray eds = publication(ed.optString("pubGuid")).getJSONArray("editions");
                for (int i = 0; i < eds.length(); i++)
                    eids.add(eds.getJSONObject(i).optString("guid"));
            } else {
                eids.add(eid);
            }
            for (String id : eids) {
                JSONObject e = edition(id);
                JSONArray pages = e.getJSONArray("pages");
                JSONArray pops = e.optJSONArray("popovers");
                for (int i = 0; i < pages.length(); i++) {
                    StringBuilder text = new StringBuilder(pages.getJSONObject(i).optString("text"));
                    for (int k = 0; pops != null && k < pops.length(); k++) {
                        if (pops.getJSONObject(k).optInt("page") == i + 1)
                            text.append(' ').append(pops.getJSONObject(k).optString("headline")).append(' ')
                                    .append(pops.getJSONObject(k).optString("body").replaceAll("<[^>]*>", " "));
                    }
                    String lower = text.toString().toLowerCase(Locale.ROOT);
                    boolean all = true;
                    for (String w : words)
                        all &= lower.contains(w);
                    if (all)
                        results.put(new JSONObject().put("eid", id).put("pnum", i + 1).put("name", e.optString("name"))
                                .put("text", pages.getJSONObject(i).optString("text")));
                }
            }
        }
        return new JSONObject().put("count", results.length()).put("results", results);
    }

    // --- edition zip and PDFs ----------------------------------------------------------------------------------------

    /** The edition's files, each named by the MD5 of the URL the reader fetches it from (as the reader looks it up). */
    byte[] editionZip(String eid) throws Exception {
        JSONObject ed = edition(eid);
        JSONArray pages = ed.getJSONArray("pages");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int n = 1; n <= pages.length(); n++) {
                put(zip, pdfUrl(eid, n), pagePdf(ed, n));
                put(zip, getRoot() + "reader/atex?eid=" + eid + "&pnum=" + n, atex(eid, String.valueOf(n)).getBytes(StandardCharsets.UTF_8));
            }
            put(zip, "http://127.0.0.1:" + getPort() + "/reader/popovers?eid=" + eid, popovers(eid).toString().getBytes(StandardCharsets.UTF_8));
            JSONArray pops = ed.optJSONArray("popovers");
            for (int i = 0; pops != null && i < pops.length(); i++) {
                String id = pops.getJSONObject(i).optString("id");
                put(zip, popoverUrl(eid, id), popover(eid, id).toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String url, byte[] data) throws Exception {
        zip.putNextEntry(new ZipEntry(md5(url)));
        zip.write(data);
        zip.closeEntry();
    }

    private void sendPdf(HttpExchange ex, String path) throws Exception {
        String[] parts = path.split("/");
        // /reader/pdf/<eid>/<n>.pdf or /editions/<eid>/edition.pdf
        String eid = parts[parts.length - 2];
        JSONObject ed = edition(eid);
        if (ed == null) {
            send(ex, 404, "text/plain", ("no edition " + eid).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String last = parts[parts.length - 1];
        int n = last.equals("edition.pdf") ? 0 : Integer.parseInt(last.replace(".pdf", ""));
        if (n > ed.getJSONArray("pages").length()) {
            send(ex, 404, "text/plain", ("no page " + n).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "application/pdf", pagePdf(ed, n));
    }

    /** A plain PDF of page n of the edition (n = 0: every page), each page showing its edition, number and text. */
    static byte[] pagePdf(JSONObject ed, int n) throws Exception {
        JSONArray pages = ed.getJSONArray("pages");
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < pages.length(); i++) {
            if (n == 0 || n == i + 1)
                texts.add(ed.optString("name") + " - page " + (i + 1) + " (" + pages.getJSONObject(i).optString("section") + ")\n"
                        + pages.getJSONObject(i).optString("text"));
        }
        int count = texts.size();
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < count; i++)
            kids.append(4 + i * 2).append(" 0 R ");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + count + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < count; i++) {
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + i * 2) + " 0 R >>");
            StringBuilder content = new StringBuilder("BT /F1 18 Tf 50 780 Td 22 TL");
            for (String line : texts.get(i).split("\n"))
                content.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*");
            content.append(" ET");
            objects.add("<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets)
            pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A small PNG of one solid colour, chosen from the name so that different images look different. */
    static byte[] png(String name) throws Exception {
        int w = 32, h = 24;
        int rgb = name.hashCode() & 0x7F7F7F | 0x404040;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16 & 0xFF);
                raw.write(rgb >> 8 & 0xFF);
                raw.write(rgb & 0xFF);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buf = new byte[raw.size() + 64];
        byte[] idat = java.util.Arrays.copyOf(buf, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** The current conditions of the sample place nearest lat/lon (the first place when the location is unknown). */
    JSONObject weatherPlace(String lat, String lon) throws Exception {
        JSONArray places = readJson("weather/places.json").getJSONArray("places");
        JSONObject best = places.getJSONObject(0);
        try {
            double la = Double.parseDouble(lat), lo = Double.parseDouble(lon), bestDistance = Double.MAX_VALUE;
            for (int i = 0; i < places.length(); i++) {
                JSONObject place = places.getJSONObject(i);
                double d = Math.pow(place.getDouble("lat") - la, 2) + Math.pow(place.getDouble("lon") - lo, 2);
                if (d < bestDistance) {
                    bestDistance = d;
                    best = place;
                }
            }
        } catch (NumberFormatException | NullPointerException unknownLocation) {
            // the first place
        }
        return best;
    }

    JSONArray weather(String lat, String lon) throws Exception {
        JSONObject place = weatherPlace(lat, lon);
        return new JSONArray().put(new JSONObject().put("LocalizedName", place.optString("name")).put("WeatherIcon", place.optInt("WeatherIcon"))
                .put("Temperature", new JSONObject().put("Imperial", new JSONObject().put("Value", place.optDouble("Fahrenheit")).put("Unit", "F"))
                        .put("Metric", new JSONObject().put("Value", Math.round((place.optDouble("Fahrenheit") - 32) * 50 / 9) / 10.0).put("Unit", "C")))
                .put("MobileLink", place.optString("MobileLink")));
    }

    // --- logins and push ---------------------------------------------------------------------------------------------

    private JSONObject user(String name) throws Exception {
        JSONArray users = readJson("accounts/users.json").getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).optString("username").equalsIgnoreCase(name))
                return users.getJSONObject(i);
        }
        return null;
    }

    private static long expiry(JSONObject user) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(user.optString("expires")).getTime() + 86_400_000L - 1;
        } catch (Exception e) {
            return 0;
        }
    }

    /** null when the user may read every publication asked for, else why not. */
    private static String refusal(JSONObject user, String publications) {
        if (expiry(user) != 0 && expiry(user) < System.currentTimeMillis())
            return "Your subscription ended on " + user.optString("expires") + ".";
        JSONArray pubs = user.optJSONArray("publications");
        for (String guid : publications == null ? new String[0] : publications.split(",")) {
            boolean found = guid.trim().isEmpty();
            for (int i = 0; pubs != null && i < pubs.length(); i++)
                found |= pubs.optString(i).equalsIgnoreCase(guid.trim());
            if (!found)
                return "Your subscription does not include this publication.";
        }
        return null;
    }

    private String issue(Map<String, String> tokens, String user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return token;
    }

    private void subscriptions(HttpExchange ex, String p, Map<String, String> q) throws Exception {
        if (p.endsWith("/sollario/login")) {
            JSONObject user = user(q.get("username"));
            if (user == null || !user.optString("password").equals(q.get("password"))) {
                sendJson(ex, 200, new JSONObject().put("success", false).put("error", "BAD_USERPASS")
                        .put("message", "The e-mail address or password is wrong."));
                return;
            }
            String refusal = refusal(user, q.get("publications"));
            if (refusal != null) {
                sendJson(ex, 200, new JSONObject().put("success", false).put("error", "NO_SUBSCRIPTION").put("message", refusal));
                return;
            }
            sendJson(ex, 200, new JSONObject().put("success", true).put("token", issue(mTokens, user.optString("username")))
                    .put("expires", expiry(user)).put("earlyAccess", user.optString("earlyAccess", "NORMAL")));
        } else if (p.endsWith("/sollario/logout")) {
            boolean known = q.get("token") != null && mTokens.remove(q.get("token")) != null;
            sendJson(ex, 200, new JSONObject().put("success", known));
        } else if (p.endsWith("/sollario/register")) {
            Map<String, String> fields = new LinkedHashMap<>(q);
            fields.remove("publications");
            fields.remove("token");
            if (fields.isEmpty())
                sendJson(ex, 200, new JSONObject().put("success", false).put("message", "The form was empty."));
            else
                sendJson(ex, 200, new JSONObject().put("success", true).put("received", new JSONObject(fields)));
        } else if (p.endsWith("/pianosdk/access")) {
            String name = q.get("token") == null ? null : mTokens.get(q.get("token"));
            JSONObject user = name == null ? null : user(name);
            String refusal = user == null ? "Unknown or ended session." : refusal(user, null);
            if (refusal != null)
                sendJson(ex, 200, new JSONObject().put("access", false).put("error", "NO_SUBSCRIPTION").put("message", refusal));
            else
                sendJson(ex, 200, new JSONObject().put("access", true).put("expires", expiry(user)));
        } else if (p.endsWith("/oauth/token")) {
            String name = q.get("code") == null ? null : mCodes.remove(q.get("code"));
            // A successful answer here has no token_type, although OAuth 2.0 requires one in every
            // access token response. The client is not authenticated, and redirect_uri is not
            // compared with the one the code was issued for, whereas OAuth 2.0 has the server do
            // both.
            if (!"authorization_code".equals(q.get("grant_type")) || name == null)
                sendJson(ex, 400, new JSONObject().put("error", "invalid_grant").put("error_description", "The code is unknown or used."));
            else
                sendJson(ex, 200, new JSONObject().put("access_token", issue(mTokens, name))
                        .put("expires_in", Math.max(0, (expiry(user(name)) - System.currentTimeMillis()) / 1000)));
        } else if (p.endsWith("/oauth/authorize") || p.endsWith("/oauth/login") || p.startsWith("/subscriptions/piano/")
                || p.startsWith("/mg2/")) {
            webLogin(ex, p, q);
        } else {
            sendFile(ex, p);
        }
    }

    /**
     * The web logins: a form (GET); its POST checks the user and goes on to the app's scheme: OAuth to
     * redirect_uri?code=, the Piano gateway to sollario://success/<base64url {token,user}>, MG2 to
     * sollario://success/<base64url {token,user,expiry}>.
     */
    private void webLogin(HttpExchange ex, String p, Map<String, String> q) throws Exception {
        String action = ex.getRequestURI().getPath();
        if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
            sendHtml(ex, loginForm(action, q.get("redirect_uri"), null));
            return;
        }
        JSONObject user = user(q.get("username"));
        String refusal = user == null || !user.optString("password").equals(q.get("password")) ? "The e-mail address or password is wrong."
                : refusal(user, null);
        if (refusal != null) {
            sendHtml(ex, loginForm(action, q.get("redirect_uri"), refusal));
            return;
        }
        String name = user.optString("username"), location;
        if (p.contains("/oauth/")) {
            String redirect = q.get("redirect_uri") != null ? q.get("redirect_uri") : "sollariooauth://oauth";
            // The redirect carries only the code. A state parameter sent with the authorize
            // request is dropped: the form keeps only redirect_uri. OAuth 2.0 requires the server
            // to return state unchanged whenever the request had it.
            location = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + issue(mCodes, name);
        } else if (p.startsWith("/mg2/")) {
            String json = new JSONObject().put("token", issue(mTokens, name)).put("user", name).put("expiry", expiry(user)).toString();
            location = "sollario://success/" + Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8));
        } else {
            String json = new JSONObject().put("token", issue(mTokens, name)).put("user", name).toString();
            location = "sollario://success/" + Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Location", location);
        send(ex, 302, null, null);
    }

    private static String loginForm(String action, String redirect, String error) throws Exception {
        return "<html><body><h1>Log in</h1>" + (error != null ? "<p class=\"error\">" + html(error) + "</p>" : "")
                + "<form method=\"post\" action=\"" + html(action) + "\">"
                + (redirect != null ? "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + html(redirect) + "\">" : "")
                + "<input name=\"username\" type=\"email\"><input name=\"password\" type=\"password\">"
                + "<button type=\"submit\">Log in</button></form></body></html>";
    }

    /** Registers (enabled=true) or unregisters a device of a known push app; a device keeps its registration id. */
    JSONObject pushRegister(Map<String, String> q) throws Exception {
        JSONArray apps = readJson("accounts/push-apps.json").getJSONArray("apps");
        boolean known = false;
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            known |= app.optString("appid").equals(q.get("appid")) && app.optString("key").equals(q.get("key"))
                    && app.optString("secret").equals(q.get("secret"));
        }
        String udid = q.get("udid");
        if (!known || udid == null || udid.isEmpty())
            return new JSONObject().put("success", false).put("message", !known ? "Unknown push app." : "No device id.");
        if ("false".equalsIgnoreCase(q.get("enabled"))) {
            String id = mDevices.remove(udid);
            return new JSONObject().put("success", true).put("registration_id", id != null ? id : q.get("token"));
        }
        String id = mDevices.computeIfAbsent(udid, u -> q.get("token") != null && !q.get("token").isEmpty() ? q.get("token")
                : "reg-" + md5(u).substring(0, 16));
        return new JSONObject().put("success", true).put("registration_id", id);
    }

    // --- config zip and static files ---------------------------------------------------------------------------------

    /**
     * The folder zipped on each request, with the files of the override folder (if any) over it; an override app.json
     * replaces only the top-level keys it has. Last-Modified is the newest file; an unchanged folder answers 304.
     */
    private void sendZip(HttpExchange ex, File dir, File override) throws Exception {
        Map<String, File> files = new java.util.TreeMap<>();
        collect(dir, dir, files);
        Map<String, File> overrides = new java.util.TreeMap<>();
        collect(override, override, overrides);
        long lastModified = 0;
        for (File f : files.values())
            lastModified = Math.max(lastModified, f.lastModified() / 1000 * 1000);
        for (File f : overrides.values())
            lastModified = Math.max(lastModified, f.lastModified() / 1000 * 1000);
        String since = ex.getRequestHeaders().getFirst("If-Modified-Since");
        if (since != null) {
            try {
                if (httpDate().parse(since).getTime() >= lastModified) {
                    send(ex, 304, null, null);
                    return;
                }
            } catch (Exception ignored) {
            }
        }
        JSONObject appJson = null;
        if (overrides.containsKey("app.json") && files.containsKey("app.json")) {
            appJson = new JSONObject(new String(Files.readAllBytes(files.get("app.json").toPath()), StandardCharsets.UTF_8));
            JSONObject over = new JSONObject(new String(Files.readAllBytes(overrides.remove("app.json").toPath()), StandardCharsets.UTF_8));
            for (java.util.Iterator<String> keys = over.keys(); keys.hasNext(); ) {
                String key = keys.next();
                appJson.put(key, over.get(key));
            }
        }
        files.putAll(overrides);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, File> f : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(f.getKey()));
                zip.write(appJson != null && f.getKey().equals("app.json") ? appJson.toString(1).getBytes(StandardCharsets.UTF_8)
                        : Files.readAllBytes(f.getValue().toPath()));
                zip.closeEntry();
            }
        }
        ex.getResponseHeaders().set("Last-Modified", httpDate().format(new Date(lastModified)));
        send(ex, 200, "application/zip", bytes.toByteArray());
    }

    private void sendFile(HttpExchange ex, String path) throws IOException {
        File file = new File(mContentDir, path.replace("..", ""));
        if (file.isDirectory())
            file = new File(file, "index.json");
        if (!file.isFile())
            file = new File(file.getPath() + ".html");
        if (!file.isFile()) {
            send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".json") ? "application/json" : name.endsWith(".xml") ? "text/xml"
                : name.endsWith(".html") ? "text/html" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file.toPath()));
    }

    private JSONObject readJson(String name) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(mContentDir, name).toPath()), StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------------------------------------------------------

    private static void sendJson(HttpExchange ex, int code, Object json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendHtml(HttpExchange ex, String html) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null)
            ex.getResponseHeaders().set("Content-Type", type);
        boolean empty = body == null || code == 204 || code == 304;
        ex.sendResponseHeaders(code, empty ? -1 : body.length);
        if (!empty) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String md5(String value) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The files under dir by their path relative to base ("/"-separated). */
    private static void collect(File base, File dir, Map<String, File> out) {
        File[] list = dir.listFiles();
        if (list == null)
            return;
        for (File f : list) {
            if (f.isDirectory())
                collect(base, f, out);
            else
                out.put(base.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/'), f);
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty())
            return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8).toLowerCase(Locale.ROOT),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static SimpleDateFormat httpDate() {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f;
    }
}
