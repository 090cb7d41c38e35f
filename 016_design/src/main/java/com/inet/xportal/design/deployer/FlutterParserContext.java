/*
 * Renders Flutter widgets kept in FlutterPageBO in place of the default widget output of the page
 * parser. widgetWriter looks up a stored page for the current application, by the tile's uuid when
 * a tile is given or by the widget name otherwise. A found page has its syntax and content
 * evaluated into the writer; when none is found the inherited widget rendering runs instead.
 */
package com.inet.xportal.design.deployer;

import com.inet.xportal.design.bo.FlutterPageBO;
import com.inet.xportal.design.model.FlutterPage;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.data.TileDTO;
import com.inet.xportal.web.template.PageParserContext;
import com.inet.xportal.web.template.ParserContext;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.ServletContext;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rendering Context for Flutter page
 *
 */
public class FlutterParserContext extends PageParserContext {

    private static final Logger logger = LoggerFactory.getLogger( FlutterParserContext.class );

    /**
     * Resolved from the web context's bean cache when this context object is created, and used by
     * every widget lookup it makes.
     */
    private final FlutterPageBO widgetBO = WebContext.INSTANCE.cache().getBean( FlutterPageBO.class );

    /**
     * 
     * @param scope
     * @param uri
     * @param application
     * @param siteDto the site
     * @param context
     */
    public FlutterParserContext( String scope, String uri, String application, SiteDTO siteDto, ServletContext context )
    {
        super( scope, uri, application, siteDto, context );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void widgetWriter( ParserContext context, String widget, TileDTO tile, Object model, Writer writer )
        throws IOException
    {
        // A tile takes priority: its uuid selects the page, and the widget name is used only when
        // tile is null. Both lookups are scoped to the application of the current web context.
        FlutterPage page = tile != null ? widgetBO.loadById( WebContext.INSTANCE.cache().getApplication(),
                                                             tile.getUuid() )
            : widgetBO.loadByName( WebContext.INSTANCE.cache().getApplication(), widget );
        logger.info( "Fluter widget {} load {}", widget, page );
        if( page != null )
        {
            // Non-empty syntax goes before the content on its own line, e.g. syntax "S" and
            // content "C" are evaluated as "S\nC".
            String content =
                StringUtils.hasLength( page.getSyntax() ) ? page.getSyntax() + "\n" + page.getContent()
                    : page.getContent();
            logger.info( "Flutter widget content : {}", content );
            evaluate( context, content, writer );
        }
        else
        {
            super.widgetWriter( context, widget, tile, model, writer );
        }
    }

}
