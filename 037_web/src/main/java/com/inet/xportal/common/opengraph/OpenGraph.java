package com.inet.xportal.common.opengraph;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * The Open Graph properties of a web page: its &lt;meta property="og:NAME" content="..."&gt; tags,
 * fetched from the page's URL, each as NAME and content.
 */
public class OpenGraph {

    private static final int TIMEOUT = 10000;

    private final List<MetaElement> properties = new ArrayList<>();

    public OpenGraph(String url) throws IOException {
        Document doc = Jsoup.connect(url).timeout(TIMEOUT).followRedirects(true).get();
        for (Element meta : doc.select("meta[property^=og:]")) {
            properties.add(new MetaElement(meta.attr("property").substring(3), meta.attr("content")));
        }
    }

    public MetaElement[] getProperties() {
        return properties.toArray(new MetaElement[0]);
    }
}
