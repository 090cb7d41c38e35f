/*
 * Keeps cloud web content records in the cloud-webcontent collection of the CloudThesis content
 * context. Records are found by type, module and path, and each carries a modified version number.
 * Callers use resourceUpdate or resourceUpdated to test a version before writing with saveContent
 * or restamping with updateVersion. init creates indexes that match these query shapes.
 */
package com.inet.xportal.thesis.pagewidget.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.thesis.model.CloudWebContent;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("CloudWebContentBO")
public class CloudWebContentBO extends MagicContentBO<CloudWebContent> implements BeanInitiateInvoke {

    @Inject
    protected CloudWebContentBO(@ContentContext(context = "CloudThesis")MagicContentBF magicContentBF) {
        super(magicContentBF, "cloud-webcontent");
    }

    @Override
    protected Class<CloudWebContent> getClassConvetor() {
        return CloudWebContent.class;
    }

    /**
     * Loads by path alone, so if several types or modules share a path, the base load decides
     * which record comes back.
     */
    public CloudWebContent loadByPath(String path){
        QueryImpl query= new QueryImpl().field("path").equal(path);
        return super.load(query);
    }

    /**
     * Returns true when the stored copy is missing or differs. With a path and version>0, one
     * record is loaded and compared: stored modified 5 and version 6 give true. Otherwise the
     * filters are counted and true means nothing matches. Without a path but with version>0, it
     * checks for any type/module record at exactly that version.
     */
    public boolean resourceUpdate(String type, String module, String path, long version){
        Query query=new QueryImpl().field("type").equal(type)
                .field("module").equal(module);
        if(StringUtils.hasLength(path)){
            query.field("path").equal(path);
            if(version>0){
                CloudWebContent webContent=super.load((QueryImpl)query);
                return webContent==null || webContent.getModified()!=version;
            }
        }else if(version>0)
            query.field("modified").equal(version);
        return super.count((QueryImpl)query)<=0;
    }

    /**
     * Module is always filtered, while type and path narrow the removal only when they are
     * non-empty. Empty type and path therefore remove every record of the module.
     */
    public void removeResource(String type, String module, String path){
        Query query=new QueryImpl().field("module").equal(module);
        if(StringUtils.hasLength(type)) query.field("type").equal(type);
        if(StringUtils.hasLength(path)) query.field("path").equal(path);
        super.remove((QueryImpl)query);
    }

    /**
     * Matches on type, module and path, and sets both the modified version and the content in one
     * update; the two true flags are passed straight to the base update.
     */
    public void saveContent(String type, String module, String path, String content, long version){
        Query query=new QueryImpl().field("type").equal(type)
                .field("module").equal(module)
                .field("path").equal(path);
        super.update((UpdateImpl) new UpdateImpl().set("modified", version).set("content", content), (QueryImpl)query, true, true);
    }

    /**
     * True when no record of this type and module carries exactly this version. If any record is
     * at 7, version 7 gives false.
     */
    public boolean resourceUpdated(String type, String module, long version){
        Query query=new QueryImpl().field("type").equal(type)
                .field("module").equal(module)
                .field("modified").equal(version);
        return super.count((QueryImpl)query)<=0;
    }

    /**
     * Matches on module only, so records of every type and path in the module get the new version
     * while their content is left unchanged.
     */
    public void updateVersion(String module, long version){
        Query query=new QueryImpl().field("module").equal(module);
        super.update((UpdateImpl) new UpdateImpl().set("modified", version), (QueryImpl)query);
    }

    @Override
    public void init() {
        // Indexes mirror the filters above: path serves loadByPath, the type/module/path
        // combinations serve resourceUpdate and saveContent, and the module combinations serve
        // removeResource and updateVersion.
        super.ensureIndex("path");
        super.ensureIndex("type,module,path");
        super.ensureIndex("type,module,path,modified");
        super.ensureIndex("type,module,modified");
        super.ensureIndex("module");
        super.ensureIndex("module,type");
        super.ensureIndex("module,modified");
    }
}
