// Stands in for the OpenGraph reader library: fetches the page at a URL and keeps its og: meta properties.
package org.opengraph;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OpenGraph {

    private static final Pattern META = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTR = Pattern.compile("([\\w:-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

    private final String mUrl;
    private final Map<String, String> mContent = new HashMap<>();

    public OpenGraph(String url, boolean ignoreSpecErrors) throws Exception {
        mUrl = url;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } finally {
            conn.disconnect();
        }
        Matcher m = META.matcher(out.toString("UTF-8"));
        while (m.find()) {
            Map<String, String> attrs = new HashMap<>();
            Matcher a = ATTR.matcher(m.group());
            while (a.find()) {
                String v = a.group(2) != null ? a.group(2) : a.group(3) != null ? a.group(3) : a.group(4);
                attrs.put(a.group(1).toLowerCase(), v);
            }
            String property = attrs.containsKey("property") ? attrs.get("property") : attrs.get("name");
            String content = attrs.get("content");
            if (property != null && content != null && property.startsWith("og:") && !mContent.containsKey(property.substring(3))) {
                mContent.put(property.substring(3), content.replace("&quot;", "\"").replace("&#39;", "'")
                        .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
            }
        }
        if (!ignoreSpecErrors) {
            for (String required : new String[]{"title", "type", "image", "url"}) {
                if (!mContent.containsKey(required)) {
                    throw new Exception("Open Graph property missing: og:" + required);
                }
            }
        }
    }

    public String getContent(String property) {
        return mContent.get(property);
    }

    public String getOriginalUrl() {
        return mUrl;
    }
}
