/*
 * Collects the stylesheets, scripts, Open Graph entries and DNS prefetch hosts for rendering a
 * page. The four lists given to the constructor are kept as passed. The zone lists start empty and
 * are filled by zoneBuilder, which resolves a zone's theme and less names against the site's
 * caches and turns relative files into addresses under the context path and the site base. Each
 * zoneBuilder call appends and nothing clears the lists, so building the same zone twice leaves
 * duplicates.
 */
package com.inet.xportal.web.data;

import com.inet.xportal.common.opengraph.MetaElement;
import com.inet.xportal.web.cache.CSSManager;
import com.inet.xportal.web.cache.LessManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.util.PageUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

public class StyleDTO {

    private final List<CSSItemDTO> styles, cssExtension;
    private final List<ScriptDTO> scripts, jsExtension;
    private final List<CSSItemDTO> zoneStyles = new ArrayList<>();
    private final List<CSSItemDTO> zoneLesses = new ArrayList<>();
    private final List<ScriptDTO> zoneScripts = new ArrayList<>();
    private final List<MetaElement> openGraph = new ArrayList<>();
    private final List<String> dnsPrefetch = new ArrayList<>();

    public StyleDTO(List<CSSItemDTO> styles, List<CSSItemDTO> cssExtension, List<ScriptDTO> scripts, List<ScriptDTO> jsExtension) {
        this.styles = styles;
        this.cssExtension = cssExtension;
        this.scripts = scripts;
        this.jsExtension = jsExtension;
    }

    public List<CSSItemDTO> getStyles() {
        return styles;
    }

    public List<CSSItemDTO> getCssExtension() {
        return cssExtension;
    }

    public List<ScriptDTO> getJsExtension() {
        return jsExtension;
    }

    public List<ScriptDTO> getScripts() {
        return scripts;
    }

    public List<CSSItemDTO> getZoneStyles() {
        return zoneStyles;
    }

    public List<CSSItemDTO> getZoneLesses() {
        return zoneLesses;
    }

    public List<ScriptDTO> getZoneScripts() {
        return zoneScripts;
    }

    public List<MetaElement> getOpenGraph() {
        return openGraph;
    }

    public List<String> getDnsPrefetch() {
        return dnsPrefetch;
    }

    public void zoneBuilder(ZoneDTO zone, SiteDTO site) {
        // A null zone adds nothing. Otherwise site must be non-null, since its uuid and base are
        // read.
        if (zone != null) {
            String siteUuid = site.getUuid();
            if (!CollectionUtils.isEmpty(zone.getThemes())) {
                for (String theme : zone.getThemes()) {
                    // Themes are looked up by name within the site's uuid in CSSManager.
                    CSSItemDTO item = CSSManager.INSTANCE.getByName(theme, siteUuid);
                    if (item != null) {
                        // When PageUtil.domainIncluded accepts the webfile, the cached item is
                        // added as it is. Otherwise a new item keeps its uuid, name, module and
                        // media, and its webfile is prefixed with the context path and site base.
                        // For example, context "/app", site "s1" and "css/a.css" give
                        // "/app/site/s1/css/a.css".
                        if (PageUtil.domainIncluded(item.getWebfile())) {
                            this.getZoneStyles().add(item);
                        } else {
                            this.getZoneStyles().add(new CSSItemDTO(item.getUuid(), item.getName(), item.getModule(),
                                    item.getMedia(), siteUuid, WebContext.INSTANCE.cache().getCtxPath()
                                    + "/"
                                    + site.getBase("/")
                                    + item.getWebfile()));
                        }
                    } else {
                        // A name with no cached item is taken as a file path. It is joined to the
                        // same base through PageUtil.makeURI and given media "screen".
                        String webfile = theme;
                        if (!PageUtil.domainIncluded(webfile)) {
                            webfile = PageUtil.makeURI(WebContext.INSTANCE.cache().getCtxPath()
                                    + "/"
                                    + site.getBase("/"),
                                    webfile);
                        }
                        this.getZoneStyles().add(new CSSItemDTO(null, null, null, "screen", siteUuid, webfile));
                    }
                }
            }

            if (!CollectionUtils.isEmpty(zone.getLesses())) {
                for (String less : zone.getLesses()) {
                    LessItemDTO item = LessManager.INSTANCE.cache().getByName(less, siteUuid);
                    if (item != null) {
                        // A cached less entry contributes only its compiled CSS file, and an entry
                        // with an empty cssfile adds nothing.
                        if (StringUtils.hasLength(item.getCssfile())) {
                            String webfile = item.getCssfile();
                            if (!PageUtil.domainIncluded(webfile)) {
                                webfile = PageUtil.makeURI(WebContext.INSTANCE.cache().getCtxPath()
                                        + "/"
                                        + site.getBase("/"),
                                        webfile);
                            }
                            this.getZoneLesses().add(new CSSItemDTO(null, null, null, "screen", siteUuid, webfile));
                        }
                    } else {
                        // As with themes, an unknown less name is used directly as a file path.
                        String webfile = less;
                        if (!PageUtil.domainIncluded(webfile)) {
                            webfile = PageUtil.makeURI(
                                    WebContext.INSTANCE.cache().getCtxPath()
                                    + "/"
                                    + site.getBase("/"),
                                    webfile);
                        }
                        this.getZoneLesses().add(new CSSItemDTO(null, null, null, "screen", siteUuid, webfile));
                    }
                }
            }
            //LOAD ALL JS
            if (!CollectionUtils.isEmpty(zone.getScripts())) {
                // Zone scripts are added unchanged, with no path resolution.
                this.getZoneScripts().addAll(zone.getScripts());
            }
        }
    }
}
