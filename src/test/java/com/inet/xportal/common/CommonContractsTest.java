/*
 * Checks two helpers against a running platform: the page-index service registered as
 * cmsprofilehomepage, fed firms and theme sites through their business objects, and reverse
 * geocoding, sent through the JVM's HTTP proxy properties to an in-process server. The first test
 * relies on PlatformTestSupport.platform() having filled the WebContext bean cache before any
 * business object is fetched. The second leaves the proxy properties set until its last two lines,
 * so its failure-path assertion also goes through the stopped local port.
 */
package com.inet.xportal.common;

import static org.junit.Assert.assertEquals;

import com.inet.xportal.common.utils.GeoCodeUtils;
import com.inet.xportal.sphere.bo.CMSFirmBO;
import com.inet.xportal.sphere.bo.CMSSiteBO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.sphere.model.CMSSite;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.interfaces.DataServiceMarker;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;

/**
 * The page-index contract as the program registers it (the CMS home-page service), and reverse geocoding against
 * a local server answering for the maps web service.
 */
public class CommonContractsTest {

    @Test
    public void pageIndexOfAFirmIsItsThemeEntryIndexOrTheDefaultPage() {
        // Must run first, since every getBean call below reads from the cache the platform sets
        // up.
        PlatformTestSupport.platform();
        CMSFirm shop = new CMSFirm();
        shop.setPrefix("t003-shop");
        shop.setTheme("t003-theme");
        // The shop firm's theme names the site added below; the bare firm's theme names no stored
        // site, which gives the fallback case.
        WebContext.INSTANCE.cache().getBean(CMSFirmBO.class).add(shop);
        CMSFirm bare = new CMSFirm();
        bare.setPrefix("t003-bare");
        bare.setTheme("t003-no-theme");
        WebContext.INSTANCE.cache().getBean(CMSFirmBO.class).add(bare);
        CMSSite theme = new CMSSite();
        theme.setName("t003-theme");
        theme.setEntryIndex("shop/home");
        // The site's name equals the shop's theme, so its entry index "shop/home" is what the shop
        // prefix is expected to resolve to.
        WebContext.INSTANCE.cache().getBean(CMSSiteBO.class).add(theme);

        // The bean is fetched by its registered name as a DataServiceMarker and then cast, so a
        // bean of another type under that name fails here with a ClassCastException.
        ServicePageIndex index = (ServicePageIndex) WebContext.INSTANCE.cache().getBean("cmsprofilehomepage", DataServiceMarker.class);
        // Three outcomes keyed by firm prefix: a theme with a site gives that site's entry index,
        // a theme without one falls back to "page/index", and an unknown prefix gives an empty
        // string.
        assertEquals("shop/home", index.pageIndex("acme", "t003-shop", null));
        assertEquals("page/index", index.pageIndex("acme", "t003-bare", null));
        assertEquals("", index.pageIndex("acme", "no-such-prefix-t003", null));
    }

    @Test
    public void reverseGeocodingAsksTheMapsServiceAndAnswersEmptyWithoutIt() throws Exception {
        // the maps service is reached through the JVM's HTTP proxy setting, pointed at a local server answering for it
        HttpServer maps = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler echoes the raw query string back inside a JSON body, so the assertion can
        // see exactly which query the helper sent.
        maps.createContext("/maps/api/geocode/json", exchange -> {
            byte[] answer = ("{\"status\":\"OK\",\"query\":\"" + exchange.getRequestURI().getRawQuery() + "\"}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        maps.start();
        // Pointing http.proxyHost/proxyPort at the local server makes the helper's plain HTTP
        // request land on the handler above whatever host it names; the port is read back because
        // the server was bound to port 0.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(maps.getAddress().getPort()));
        try {
            // Input "21.0278,105.8342" goes out as latlng=21.0278%2C105.8342 with sensor=false
            // appended, and the response body comes back unchanged as the result.
            assertEquals("{\"status\":\"OK\",\"query\":\"latlng=21.0278%2C105.8342&sensor=false\"}", GeoCodeUtils.convertFromLatLong("21.0278,105.8342"));
        } finally {
            // Stopping at once leaves nothing listening on the proxy port, which is what makes the
            // next call fail and answer with an empty string.
            maps.stop(0);
        }
        // the service does not answer: empty
        assertEquals("", GeoCodeUtils.convertFromLatLong("21.0278,105.8342"));
        // Cleared last so HTTP requests made later in the same JVM are not sent to the dead local
        // port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }
}
