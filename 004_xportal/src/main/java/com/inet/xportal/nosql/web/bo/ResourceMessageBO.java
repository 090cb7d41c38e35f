/*
 * Stores message resources as TWPDataModel records in the "icloudplatform-resource-message"
 * collection and keeps the message-key store in step with their templates. When a resource is
 * added, its language is taken from its name and registered, and its template goes to the
 * message-key parser. A resource whose module and name already exist is not stored twice. Saving a
 * template through update also reparses it, and the other methods query by module, drop
 * already-stored names from a caller's map, or delete resources outside a module list.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.provider.SiteContextProvider;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.model.TWPDataModel;
import com.inet.xportal.web.util.MessageUtil;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("ResourceMessageBO")
public class ResourceMessageBO extends MagicContentBO<TWPDataModel> implements BeanInitiateInvoke {

    @Inject
    private MessageKeyBO msgkeyBO;
    @Inject
    private LanguageModelBO languageBO;

    @Inject
    protected ResourceMessageBO(SiteContextProvider siteProvider) {
        super(siteProvider.getContext(), "icloudplatform-resource-message");
    }

    public MessageKeyBO getMsgkeyBO() {
        return msgkeyBO;
    }

    /**
     * The language is derived from the resource name, not from a field, and isUpdate is passed
     * straight through to the key parser.
     */
    public void messageParse(TWPDataModel resource, boolean isUpdate) {
        String language = MessageUtil.getResourceLanguage(resource.getName());
        languageBO.addLanguage(language);
        getMsgkeyBO().messageParser(resource.getTemplate(), language, resource.getModule(), isUpdate);
    }

    @Override
    public String add(TWPDataModel model) throws WebOSBOException {
        // On a duplicate with the same module and name, the stored template is reparsed with
        // isUpdate false and the stored uuid is returned, so the passed model's template is never
        // saved.
        TWPDataModel twpModel = loadByName(model.getModule(), model.getName());
        if (twpModel != null) {
            messageParse(twpModel, false);
            return twpModel.getUuid();
        }
        String uuid = super.add(model);
        // The generated uuid is written back into the caller's model.
        model.setUuid(uuid);
        messageParse(model, true);
        return uuid;
    }

    public TWPDataModel loadByName(String module, String name) throws WebOSBOException {
        Query query = new QueryImpl().field("module").equal(module);
        query.field("name").equal(name);
        return super.load((QueryImpl)query);
    }

    /**
     * Save resource message
     * 
     * @param uuid resource message uuid
     * @param template resource message
     * @throws WebOSBOException 
     */
    public void update(String uuid, String template) throws WebOSBOException {
        TWPDataModel modelData = super.load(uuid);
        // Unlike add, this path calls the key parser directly and does not register the language
        // with languageBO.
        if (modelData != null) {
            // Version is set to 1 on every save rather than being incremented.
            modelData.setVersion(1);
            modelData.setModified(System.currentTimeMillis());
            modelData.setTemplate(template);
            super.update(uuid, modelData);
            //Sets message key
            getMsgkeyBO().messageParser(template, MessageUtil.getResourceLanguage(modelData.getName()), modelData.getModule(), true);
        }
    }

    public SearchDTO<TWPDataModel> query(List<String> modules, boolean excluse) throws WebOSBOException {
        Query query = new QueryImpl().field("module").in(modules);
        // With excluse false the template field is left out of the results; with true, full
        // documents are returned.
        if (!excluse) {
            query.retrievedFields(false, "template");
        }
        return super.query((QueryImpl)query);
    }

    public void removeByModules(List<String> modules) throws WebOSBOException {
        // Deletes every resource whose module is absent from the list, whatever its site.
        super.remove(new QueryImpl().field("module").notIn(modules));
    }

    /**
     * Query the message.
     * @param site site name
     * @param module module name
     * @param messages unused message.
     * @throws WebOSBOException
     */
    public void newFilesQuery(String site, String module, Map<String, String> messages) throws WebOSBOException {
        // Only names are fetched; each stored name is removed from messages, so the map keeps just
        // the names not yet stored for this site and module.
        Query query = new QueryImpl().field("site").equal(site);
        query.field("module").equal(module);
        SearchDTO<TWPDataModel> searchDTO = query((QueryImpl)query.retrievedFields(true, "name"));
        if (searchDTO != null && searchDTO.getTotal() > 0) {
            for (TWPDataModel model : searchDTO.getItems()) {
                messages.remove(model.getName());
            }
        }
    }

    public SearchDTO<TWPDataModel> queryByModule(String site, String module) throws WebOSBOException {
        // A null or empty module leaves the query unfiltered, so all resources are returned.
        Query query = new QueryImpl();
        if (StringUtils.hasLength(module)) {
            query.field("module").equal(module);
        }
        return query((QueryImpl)query);
    }

    @Override
    protected Class<TWPDataModel> getClassConvetor() {
        return TWPDataModel.class;
    }

    /**
     * These indexes back the module lookups, the site and module filter in newFilesQuery, and the
     * module and name lookup in loadByName.
     */
    public void init() {
        ensureIndex("module");
        ensureIndex("module,site");
        ensureIndex("module,name");
    }

}
