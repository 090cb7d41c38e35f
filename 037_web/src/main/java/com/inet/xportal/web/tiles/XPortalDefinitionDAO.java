/*
 * Supplies Apache Tiles with definitions built on request from TileDefinitionDTO entries held by
 * TilesManager, ignoring the locale. getDefinition first honours a "__forward" request attribute
 * that can swap the looked-up name, then copies the name, parent and template path into a new
 * Definition.
 */
package com.inet.xportal.web.tiles;

import com.inet.xportal.web.cache.TilesManager;
import com.inet.xportal.web.data.TileDefinitionDTO;

import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.util.StringUtils;
import org.apache.struts2.ServletActionContext;
import org.apache.tiles.Attribute;
import org.apache.tiles.Definition;
import org.apache.tiles.definition.dao.DefinitionDAO;
import org.apache.tiles.request.ApplicationContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 提供 Tiles definitions, 由 TilesManager 取得 .<br>
 */
public class XPortalDefinitionDAO implements DefinitionDAO<Locale> {

    private final static Logger LOG = LoggerFactory.getLogger(XPortalDefinitionDAO.class);

    /**
     * The Tiles application context.
     */
    protected final ApplicationContext applicationContext;

    /**
     * Constructor.
     *
     * @param applicationContext The Tiles application context.
     */
    protected XPortalDefinitionDAO(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    @Override
    public Definition getDefinition(String name, Locale customizationKey) {
        HttpServletRequest request = ServletActionContext.getRequest();
        if (request != null) {
            // A String array of exactly two entries redirects the lookup when its first entry
            // equals the requested name and its second is non-empty. For example, {"home","home2"}
            // makes a request for "home" load "home2".
            Object value = request.getAttribute("__forward");
            if (value != null && value instanceof String[]) {
                String[] fwd = (String[]) value;
                if (fwd.length == 2 && StringUtils.hasLength(fwd[1]) && name.equals(fwd[0])) {
                    name = fwd[1];
                }
            }
        }
        LOG.debug("tiles looking ID {} ", name);
        Definition definition = null;
        // An unknown name leaves definition null, and that null is what Tiles receives.
        TileDefinitionDTO defV = TilesManager.INSTANCE.getItem(name);
        if (defV != null) {
            definition = new Definition();
            LOG.debug("Found the ID .. ");
            definition.setName(defV.getName());
            if (StringUtils.hasLength(defV.getExtension())) {
                definition.setExtends(defV.getExtension());
            }
            LOG.debug("Template {}", defV.getTemplate());
            if (StringUtils.hasLength(defV.getTemplate())) {
                Attribute templateAttribute = new Attribute();
                // In design mode the template is served under /site/. Otherwise it gets the base
                // as prefix, adding a slash only when the base lacks one: base "skin/a" or
                // "skin/a/" with template "main.jsp" both give "/skin/a/main.jsp", and no base
                // gives "/main.jsp".
                if (defV.isDesignMode()) {
                    templateAttribute.setValue("/site/" + defV.getTemplate());
                } else {
                    if (StringUtils.hasLength(defV.getBase())) {
                        if (defV.getBase().endsWith("/")) {
                            templateAttribute.setValue("/" + defV.getBase() + defV.getTemplate());
                        } else {
                            templateAttribute.setValue("/" + defV.getBase() + "/" + defV.getTemplate());
                        }
                    } else {
                        templateAttribute.setValue("/" + defV.getTemplate());
                    }
                }
                definition.setTemplateAttribute(templateAttribute);
            }
        }
        LOG.debug(".....done.. ");
        return definition;
    }

    @Override
    public Map<String, Definition> getDefinitions(Locale customizationKey) {
        // Definitions are served one at a time by name; asking for all of them throws.
        throw new UnsupportedOperationException(
                "Currently the 'getDefinitions' method is not supported");
    }
}
