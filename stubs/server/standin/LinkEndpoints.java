package standin;

import static standin.ServerStandIn.fail;
import static standin.ServerStandIn.ok;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The preview of a linked page (ContactCache, request 4352): the stand-in reads the page and
 * answers its title, its meta description and its icon (as an absolute URL).
 */
final class LinkEndpoints implements ServerStandIn.Endpoints {

    private static final int MAX_PAGE = 256 * 1024;
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>([^<]*)</title>", Pattern.CASE_INSENSITIVE);
    private static final Pattern META = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern LINK = Pattern.compile("<link\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern CHARSET = Pattern.compile("charset=\"?([\\w-]+)", Pattern.CASE_INSENSITIVE);

    @Override
    public void register(ServerStandIn s) {
        s.route(this, "GET", "/rest/url/info.json", "info");
    }

    @Override
    public Object answer(String name, ServerStandIn.Call c) {
        if (c.session() == null) {
            return fail("Not logged in");
        }
        String url = c.query("url");
        String page;
        try {
            page = read(new URL(url));
        } catch (IOException | RuntimeException e) {
            return fail("Page " + url + " could not be read: " + e);
        }
        Matcher title = TITLE.matcher(page);
        String description = null;
        Matcher meta = META.matcher(page);
        while (description == null && meta.find()) {
            if ("description".equalsIgnoreCase(attribute(meta.group(), "name"))) {
                description = attribute(meta.group(), "content");
            }
        }
        String icon = null;
        Matcher link = LINK.matcher(page);
        while (icon == null && link.find()) {
            String rel = attribute(link.group(), "rel");
            if (rel != null && rel.toLowerCase().contains("icon") && attribute(link.group(), "href") != null) {
                try {
                    icon = new URL(new URL(url), attribute(link.group(), "href")).toString();
                } catch (IOException e) {
                    icon = null;
                }
            }
        }
        return ok("title", title.find() ? unescape(title.group(1).trim()) : url, "description", description,
                "iconUri", icon);
    }

    private static String read(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            int n;
            while (out.size() < MAX_PAGE && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            Charset charset = StandardCharsets.UTF_8;
            Matcher declared = CHARSET.matcher(String.valueOf(connection.getContentType()));
            if (declared.find() && Charset.isSupported(declared.group(1))) {
                charset = Charset.forName(declared.group(1));
            }
            return new String(out.toByteArray(), charset);
        } finally {
            connection.disconnect();
        }
    }

    /** The value of an attribute of a tag, or null. */
    private static String attribute(String tag, String name) {
        Matcher m = Pattern.compile("\\s" + name + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)')", Pattern.CASE_INSENSITIVE).matcher(tag);
        if (!m.find()) {
            return null;
        }
        return unescape(m.group(2) != null ? m.group(2) : m.group(3));
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
                .replace("&amp;", "&");
    }
}
