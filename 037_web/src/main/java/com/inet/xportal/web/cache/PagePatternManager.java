/*
 * Resolves request URIs to page objects through designer-registered URL patterns, and tracks
 * exclusive paths. Three concurrent maps hold the shared state: page ID to pattern, registered URL
 * to page ID, and exclusive path to a type string. matchPattern first rewrites the SEO part of the
 * URI to the page extension. It then tests each registered pattern with an Ant-style matcher, and
 * on a match returns a clone of the page carrying the matched remainder. Otherwise it falls back
 * to a direct URI lookup and then to the shared "xsite" page. On any match it updates the request
 * scope and the WebContext site prefix.
 */
package com.inet.xportal.web.cache;

import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.context.WebRequestScope;
import com.inet.xportal.web.data.PageDTO;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.regex.Matcher;

import org.apache.shiro.util.AntPathMatcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * this class will manager all pattern is register when designer full URI or pattern condition
 *
 */
public enum PagePatternManager {
    /**
     * SINGLETON STYLE
     */
    INSTANCE;

    private final PagePatternCacheManager instance = new PagePatternCacheManager();

    public PagePatternCacheManager pattern() {
        return this.instance;
    }

    public class PagePatternCacheManager {
        private final Logger logger = LoggerFactory.getLogger(PagePatternCacheManager.class);
        /**
         * page identity
         */
        private final ConcurrentMap<String, String> patterns = new ConcurrentHashMap<>();
        /**
         * Maps a registered URL to its page ID; several URLs can point at one page, and
         * removePattern drops all of them.
         */
        private final ConcurrentMap<String, String> pagelinks = new ConcurrentHashMap<>();
        /**
         * Keys are exact paths or Ant patterns; the value is a free-form type string that typeOf
         * compares.
         */
        private final ConcurrentMap<String, String> exclusivePaths = new ConcurrentHashMap<>();
        private final AntPathMatcher path = new AntPathMatcher();

        /**
         * A later call for the same page ID replaces its pattern, but URLs registered earlier for
         * that ID stay linked to it.
         */
        public void setPattern(String pageID, String url, String pattern) {
            if (logger.isDebugEnabled()) {
                logger.debug("PagePatternCacheManager: {} and {} ", pageID, pattern);
            }
            patterns.put(pageID, pattern);
            pagelinks.put(url, pageID);
        }

        /**
         * The first registration of a path wins; later calls with another type are ignored.
         */
        public void setExclusive(String exclusive, String type) {
            if (!exclusivePaths.containsKey(exclusive)) {
                exclusivePaths.put(exclusive, type);
            }
        }

        public void setExclusive(String exclusive) {
            setExclusive(exclusive, "");
        }

        /**
         * Strips a leading "/<sitePrefix>" before testing; e.g. prefix "shop" and "/shop/a/b"
         * gives substring(5) = "/a/b".
         */
        public boolean exclusive(final String sitePrefix, String patternLink) {
            if (patternLink.startsWith("/" + sitePrefix + "/")) {
                patternLink = patternLink.substring(sitePrefix.length() + 1);
            }
            return exclusive(patternLink);
        }

        /**
         * Only an exact registered key counts here; Ant-pattern keys are not expanded, so an
         * unregistered path is false.
         */
        public boolean typeOf(final String patternLink, final String type) {
            if (exclusivePaths.containsKey(patternLink)) {
                return exclusivePaths.get(patternLink).equals(type);
            }
            return false;
        }

        /**
         * An exact key is checked first as a shortcut; otherwise each key is tried as an Ant
         * pattern against the link.
         */
        public boolean exclusive(final String patternLink) {

            if (exclusivePaths.containsKey(patternLink)) {
                return true;
            }
            for (String key : exclusivePaths.keySet()) {
                if (path.match(key, patternLink)) {
                    return true;
                }
            }
            return false;
        }

        public boolean existedPattern(String link) {
            return pagelinks.containsKey(link);
        }

        /**
         * Every URL whose page ID equals the given one is removed, not just the first.
         */
        public void removePattern(String pageID) {
            patterns.remove(pageID);
            for (String link : pagelinks.keySet()) {
                String id = pagelinks.get(link);
                if (id.equals(pageID)) {
                    pagelinks.remove(link);
                }
            }
        }

        public PageDTO matchPattern(final String URI) {
            return matchPattern(URI, null);
        }

        /**
         * match pattern for URI in input. first, the part matched by the configured SEO url pattern is replaced with
         * the page extension. after that, the URI is matched against the registered page patterns (ant style paths).
         * <p>
         * If no pattern matches, the page is looked up directly by its URI.
         * </p>
         *
         * @param URI link to page in site
         * @return PageDTO
         */
        public PageDTO matchPattern(final String URI, final WebRequestScope scope) {
            String input = URI;
            // Without a configured SEO pattern the URI is used unchanged; the scope receives the
            // raw matched text before it is replaced.
            if (ConfigureLoader.INSTANCE.getUrlSEOPattern() != null) {
                final Matcher regex = ConfigureLoader.INSTANCE.getUrlSEOPattern().matcher(input);
                if (regex.find()) {
                    if (scope != null) {
                        scope.setXurlPath(regex.group());
                    }
                    input = input.replace(regex.group(), XUriManager.INSTANCE.getExtension());
                }
            }
            // The first pattern that matches in the map's iteration order wins, and that order is
            // unspecified for a ConcurrentHashMap.
            for (String pageID : patterns.keySet()) {
                PageDTO page = PageManager.INSTANCE.getItem(pageID);
                if (logger.isDebugEnabled()) {
                    logger.debug("page {} of pattern {}", pageID, patterns.get(pageID));
                }
                // Patterns whose page or site is not cached are skipped rather than failing the
                // match.
                if (page == null) {
                    continue;
                }
                SiteDTO site = SiteManager.INSTANCE.cache().getItem(page.getSite());
                if (site == null) {
                    continue;
                }
                String prefix = site.getPrefix();
                // A page of the shared "xsite" site takes its prefix from the first URI segment;
                // e.g. "/shop/p/x.html" gives pos 5 and prefix "shop". A segment too short to have
                // pos > 2 keeps "xsite".
                if ("xsite".equals(prefix)) {
                    // support multi-site
                    int pos = input.indexOf("/", 2);
                    if (pos > 2) {
                        prefix = input.substring(1, pos);
                    }
                }
                final String pathPattern = page.getPageURL(patterns.get(pageID), prefix);
                Boolean flag = false;
                if (logger.isDebugEnabled()) {
                    logger.debug("Pattern {} check {} page.", pathPattern, input);
                }
                if (path.match(pathPattern, input)) {
                    flag = true;
                }
                if (flag) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Pattern {} matched {} page.", pathPattern, input);
                    }
                    // The remainder after the site prefix and the page URI becomes the page
                    // pattern. E.g. "/shop/news/42/" with page URI "news" becomes "news/42/", then
                    // "/42/", then "/42". Every occurrence is replaced, not only the first.
                    String extractA = input.replace("/" + prefix + "/", "").replace(page.getPageURI(), "");
                    if (extractA.endsWith("/")) {
                        extractA = extractA.substring(0, extractA.length() - 1);
                    }
                    if (logger.isDebugEnabled()) {
                        logger.debug("Pattern extract {}", page.getPagePattern());
                    }
                    // For "xsite" pages the clone is bound to the site resolved from the URI
                    // prefix; if none resolves, the loop moves on to the next pattern.
                    final PageDTO clone;
                    if ("xsite".equals(site.getPrefix())) {
                        final SiteDTO productSite = loadSiteDTO(prefix);
                        if (productSite == null) {
                            continue;
                        }
                        clone = page.cloneWithSite(productSite.getUuid());
                        WebScopeUpdate(scope, productSite);
                    } else {
                        clone = page.clonePage();
                        WebScopeUpdate(scope, site);
                    }
                    // The remainder is set on the clone, so the cached page object is not changed.
                    clone.setPagePattern(extractA);
                    if (scope != null) {
                        scope.setPageContext(clone);
                    }
                    return clone;
                }
            }
            // Direct lookup by URI when no registered pattern matched.
            PageDTO page = PageManager.INSTANCE.getPage(input);
            if (logger.isDebugEnabled()) {
                logger.debug("Url {} is matched with page : {}", input, page);
            }
            // Cross-site fallback: for "/shop/about.html", csPrefix is "shop" and csLinkPAth is
            // "/about.html". If the dispatch cache knows that path and the site resolves,
            // "/xsite/about.html" is looked up and cloned onto that site.
            if (page == null && input.endsWith(XUriManager.INSTANCE.getExtension())) {
                int pos = input.indexOf("/", 2);
                if (pos > 2) {
                    final String csPrefix = input.substring(1, pos);
                    String csLinkPAth = input.substring(pos);
                    if (DispatchManager.INSTANCE.cache().contains(csLinkPAth)) {
                        SiteDTO site = loadSiteDTO(csPrefix);

                        if (site != null) {
                            csLinkPAth = "/xsite" + csLinkPAth;
                            PageDTO xsitePage = PageManager.INSTANCE.getPage(csLinkPAth);
                            if (xsitePage != null) {
                                page = xsitePage.cloneWithSite(site.getUuid());
                            }
                        }
                    }
                }
            }
            // The scope gets a page produced by cloneWithSite rather than the cached instance, and
            // the site context follows the page's own site.
            if (page != null) {
                WebScopeUpdate(scope, SiteManager.INSTANCE.cache().getItem(page.getSite()));
                page = page.cloneWithSite(page.getSite());
                if (scope != null) {
                    scope.setPageContext(page);
                }
            }
            return page;
        }

        /**
         * The WebContext site prefix is updated whenever a site is given, even when there is no
         * request scope.
         */
        private void WebScopeUpdate(final WebRequestScope scope, final SiteDTO site) {
            if (site != null) {
                if (scope != null) {
                    scope.setSitePrefix(site.getPrefix());
                    scope.setSiteID(site.getUuid());
                }
                WebContext.INSTANCE.cache().setSitePrefix(site.getPrefix());
            }
        }

        /**
         * "xsite" maps to the default site. An unknown prefix falls back to the site of the
         * current WebContext prefix, so it can still return a site rather than null.
         */
        private SiteDTO loadSiteDTO(final String siteUri) {
            if ("xsite".equals(siteUri)) {
                return SiteManager.INSTANCE.defaultSite();
            } else {
                SiteDTO site = SiteManager.INSTANCE.cache().findByPrefix(siteUri);
                if (site == null) { // cross site
                    site = SiteManager.INSTANCE.cache().findByPrefix(WebContext.INSTANCE.cache().getSitePrefix());
                }
                return site;
            }
        }
    }

}
