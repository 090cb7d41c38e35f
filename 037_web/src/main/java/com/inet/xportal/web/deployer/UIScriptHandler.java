package com.inet.xportal.web.deployer;

import com.inet.base.util.IoUtils;
import com.inet.xportal.web.data.ScriptData;
import com.inet.xportal.web.optimizer.ClosureFactory;

import java.util.List;
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * Default script handler.
 *
 */
public class UIScriptHandler
{

    /**
     * Creates the scripts content based on module prefix folder.
     * 
     * @param siteID site to use
     * @param folder module name
     * @param script raw data
     * @param jsData raw data
     * @param templateData raw data
     */
    public void save(String siteID, String folder, String script, List<String> jsData,
                     Map<String, String> templateData)
    {
    }

    /**
     * Loads the scripts content based on module prefix folder.
     * 
     * @param siteID site to use
     * @param folder module name
     */
    public ScriptData load(String siteID, String folder)
    {
        // The base stores nothing, so there is never stored script data to return.
        return null;
    }

    public void remove(String siteID, String folder)
    {
    }

    /**
     * Creates the scripts content based on module prefix folder.
     * 
     * @param siteID site to use
     * @param moduleName module name
     * @param script raw data
     * @param messages required messages
     * @param containers module template content
     */
    public final String[] writer(String siteID, String moduleName, String script, List<String> messages,
                                 Map<String, String> containers)
    {
        String js = "";
        String mr = "";

        if( StringUtils.hasLength( script ) )
        {
            StringBuilder jsContent = new StringBuilder();
            // The script is wrapped in a "$(function(){ ... });" callback, so it runs once the
            // page is ready.
            jsContent.append( "$(function(){" + IoUtils.LINE_SEPARATOR );
            jsContent.append( script );
            jsContent.append( "});" + IoUtils.LINE_SEPARATOR );

            // When compression is configured, the wrapped script goes through ClosureFactory
            // before being written.
            if( ConfigureLoader.INSTANCE.compressor() )
            {
                // compress content
                js = ClosureFactory.javascript( jsContent.toString() );
                js = FileDeployer.script( siteID, moduleName + ".js", js );
            }
            else
            {
                js = FileDeployer.script( siteID, moduleName + ".js", jsContent.toString() );
            }
        }

        if( !CollectionUtils.isEmpty( messages ) )
        {
            // add write message resource
            mr += "#scriptBundle(\"script-" + moduleName + "\")" + IoUtils.LINE_SEPARATOR;
            mr += "iNet.ns(\"iNet.resources\",\"iNet.resources.message\")" + IoUtils.LINE_SEPARATOR;
            mr += "if (iNet.resources.message) {" + IoUtils.LINE_SEPARATOR;
            mr += "iNet.apply(iNet.resources.message, {" + IoUtils.LINE_SEPARATOR;
            String cs = "";


            for( String tk : messages )
            {
                // Dots in the key become underscores. "a.b" gives the entry
                // a_b:'$text.getText("a.b")'.
                mr += cs + tk.replace( ".", "_" ) + ":'$text.getText(\"" + tk + "\")'";
                // The separator is emitted before every entry except the first, so there is no
                // trailing comma.
                cs = "," + IoUtils.LINE_SEPARATOR;
            }
            mr += "});" + IoUtils.LINE_SEPARATOR;
            mr += "}" + IoUtils.LINE_SEPARATOR;
            mr += "#end" + IoUtils.LINE_SEPARATOR;
        }

        // build template content
        if( !CollectionUtils.isEmpty( containers ) )
        {
            // Container contents are appended in the map's iteration order, after any message
            // block.
            for( String prefix : containers.keySet() )
            {
                mr += containers.get( prefix );
            }
        }

        // The .ipt file is written only when messages or containers produced text.
        if( StringUtils.hasLength( mr ) )
        {
            mr = FileDeployer.script( siteID, moduleName + ".ipt", mr );
        }

        // Always two elements, js then mr. A part that was not written stays "".
        return new String[] {js, mr};
    }
}
