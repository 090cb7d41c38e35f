/*
 * Stores cloud application records in the "cloudms-application" collection of the CloudMngm
 * content context and prices them for billing. Lookups, paged searches and distinct-value queries
 * are built with QueryImpl and run through the inherited MagicContentBO methods. Photos are files
 * kept by the injected file BO in a folder named after the application's uuid. detailBuilder reads
 * the application's price policy and, for per-user licenses, counts users through the role group
 * BO. The collaboration application, whose name comes from the service context, gets its version
 * set to "10.0" in add and, when a version is supplied, in updateMeta.
 */
package com.inet.xportal.module.datacenter.bo;

import com.inet.web.exception.WebOsException;
import com.inet.xportal.module.web.bo.CloudMngmFileBO;
import com.inet.xportal.module.web.bo.FirmRoleGroupBO;
import com.inet.xportal.module.web.data.LicenseType;
import com.inet.xportal.module.web.data.PriceType;
import com.inet.xportal.module.web.data.ServiceType;
import com.inet.xportal.module.web.model.CloudApplication;
import com.inet.xportal.module.web.model.PricePolicy;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.FileDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("CloudMngmApplicationBO")
public class ApplicationBO extends MagicContentBO<CloudApplication> implements BeanInitiateInvoke {

    /**
     * Appends one payment line for the application to the caller's details list and returns that
     * line's total, quantity times the estimated unit price. When the application or its policy is
     * missing, nothing is appended and 0 is returned, so callers can sum the results over several
     * applications.
     */
    public float detailBuilder(CloudApplication cloudApplication, PriceType priceType, String organId, int licenses, List<JSONObject> details) {
        if (cloudApplication == null) {
            return 0;
        }
        PricePolicy policy = getPolicyBO().load(cloudApplication.getPolicyID());
        if (policy == null) {
            return 0;
        }
        float price = FirmServiceUtil.estimation(policy.getPrice(), priceType);
        int qty = licenses;
        // A unit above 1 bills in blocks of that many licenses, e.g. 10 licenses with unit 5 give
        // a quantity of 2.
        if (policy.getUnit() > 1) {
            qty = Math.round(licenses / policy.getUnit());
        }
        // This check runs after the unit scaling and replaces its result, so for USER licenses the
        // passed licenses and the unit are ignored and the group's count for this application name
        // is billed instead.
        if (LicenseType.USER.name().equalsIgnoreCase(policy.getLicense())) {
            qty = getGroupBO().applicationCount(organId, cloudApplication.getName());
        }
        float total = qty * price;
        JSONObject detail = FirmServiceUtil.paymentItemBuilder(policy.getBrief(), qty, price, 0f, (qty * price));
        detail.put("serviceName", cloudApplication.getName());
        detail.put("serviceType", ServiceType.APPLICATION.name());
        detail.put("serviceID", cloudApplication.getUuid());
        details.add(detail);
        return total;
    }

    @Override
    public String add(CloudApplication data) throws WebOSBOException {
        // The version is pinned before the duplicate check, so the caller's object is changed even
        // when an existing record is returned.
        if (ConfigureLoader.INSTANCE.serviceContext().collaborataion().equals(data.getName())) {
            data.setVersion("10.0");
        }
        // Keeps names unique: if a record with this name exists, its uuid is returned and the
        // record is left as it was, not overwritten with data.
        CloudApplication application = loadByName(data.getName());
        if (application != null) {
            return application.getUuid();
        }
        return super.add(data);
    }

    public CloudApplication loadByName(String name) throws WebOSBOException {
        Query query = new QueryImpl().field("name").equal(name);
        return super.load((QueryImpl) query);
    }

    /**
     * Finds the application whose desktopService equals the given service name.
     */
    public CloudApplication desktopByService(String serviceName) throws WebOSBOException {
        Query query = new QueryImpl().field("desktopService").equal(serviceName);
        return super.load((QueryImpl) query);
    }

    /**
     * Sets remoteEnabled directly on the records matching the name, without loading them first.
     */
    public void remoteEnaled(String name, boolean enabled) throws WebOSBOException {
        Query query = new QueryImpl().field("name").equal(name);
        UpdateImpl update = (UpdateImpl) new UpdateImpl().set("remoteEnabled", enabled);
        super.update(update, (QueryImpl) query);
    }

    /**
     * The file is stored under a folder named by data's uuid, so data needs its uuid before this
     * call. The stored id goes on the model and the model goes into data's photos. data itself is
     * not written back here, so the caller must save it for the photo list to persist.
     */
    public void updatePhotoWithoutSave(CloudApplication data, String infoID, String title, File file) throws WebOSBOException {
        FileInfoModel model = getFileBO().getFileModel(file, title, infoID);
        model.setFolder(data.getUuid());
        model.setUuid(fileBO.add(file, model));
        data.getPhotos().add(model);
    }

    /**
     * Merges into the stored record loaded by data's uuid. Only non-empty description, group,
     * version, policyID and templateID are copied, so an empty field keeps the stored value and
     * cannot be cleared here. When no record has the uuid, nothing is written and null is
     * returned.
     */
    public CloudApplication updateMeta(CloudApplication data) throws WebOsException {
        CloudApplication application = super.load(data.getUuid());
        if (application != null) {
            if (StringUtils.hasLength(data.getDescription())) {
                application.setDescription(data.getDescription());
            }

            if (StringUtils.hasLength(data.getGroup())) {
                application.setGroup(data.getGroup());
            }

            if (StringUtils.hasLength(data.getVersion())) {
                // Tests the stored name, not the incoming one, so an update cannot change the
                // pinned version of the collaboration application.
                if (ConfigureLoader.INSTANCE.serviceContext().collaborataion().equals(application.getName())) {
                    application.setVersion("10.0");
                } else {
                    application.setVersion(data.getVersion());
                }
            }

            if (StringUtils.hasLength(data.getPolicyID())) {
                application.setPolicyID(data.getPolicyID());
            }

            if (StringUtils.hasLength(data.getTemplateID())) {
                application.setTemplateID(data.getTemplateID());
            }
            super.update(data.getUuid(), application);
        }
        return application;
    }

    /**
     * Deletes the photo folder and then the record, returning the removed application, or null
     * when the id is unknown and nothing was touched.
     */
    public CloudApplication removeByID(String id) throws WebOSBOException {
        CloudApplication application = super.load(id);
        if (application != null) {
            removePhoto(application);
            super.remove(id);
        }
        return application;
    }

    /**
     * Does nothing when there are no photos. Otherwise it removes every file in the folder named
     * by the uuid and empties the in-memory list, without saving data.
     */
    public void removePhoto(CloudApplication data) {
        if (data != null && !CollectionUtils.isEmpty(data.getPhotos())) {
            fileBO.removeByFolder(data.getUuid());
            data.getPhotos().clear();
        }
    }

    /**
     * An offset of 0 or more is applied. A limit of 0 or below adds no limit, so every remaining
     * match is returned.
     */
    public SearchDTO<CloudApplication> query(String templateID, int offset, int limit) throws WebOSBOException {
        Query query = new QueryImpl().field("templateID").equal(templateID);
        if (offset >= 0) {
            query.offset(offset);
        }
        if (limit > 0) {
            query.limit(limit);
        }
        return query((QueryImpl) query);
    }

    /**
     * Each string id is converted with BaseDBStore.getId so it can match stored _id values. Only
     * distinct names come back, so two ids whose applications share a name yield one entry.
     */
    public List<String> names(List<String> ids) throws WebOSBOException {
        List<Object> idx = new ArrayList<Object>();
        for (String id : ids) {
            idx.add(BaseDBStore.getId(id));
        }
        Query query = new QueryImpl().field("_id").in(idx);
        return distinct("name", (QueryImpl) query);
    }

    /**
     * Uses the same id conversion as names but returns the full records.
     */
    public SearchDTO<CloudApplication> query(List<String> ids) throws WebOSBOException {
        List<Object> idx = new ArrayList<Object>();
        for (String id : ids) {
            idx.add(BaseDBStore.getId(id));
        }
        Query query = new QueryImpl().field("_id").in(idx);
        return query((QueryImpl) query);
    }

    /**
     * desc is matched with like against name or description, and that OR is ANDed with the group
     * filter. For example, group "office" with desc "mail" keeps office applications whose name or
     * description matches "mail". An empty group or desc adds no filter.
     */
    public SearchDTO<CloudApplication> query(String group, String desc, int offset, int limit) throws WebOSBOException {
        Query query = new QueryImpl();
        if (StringUtils.hasLength(group)) {
            query.field("group").equal(group);
        }
        if (StringUtils.hasLength(desc)) {
            query.and(query.or(query.criteria("name").like(desc), query.criteria("description").like(desc)));
        }
        if (offset >= 0) {
            query.offset(offset);
        }
        if (limit > 0) {
            query.limit(limit);
        }
        return query((QueryImpl) query);
    }

    /**
     * Applies the same filters and paging as the general query, limited to records with
     * marketplace set to true.
     */
    public SearchDTO<CloudApplication> marketplace(String group, String desc, int offset, int limit) throws WebOSBOException {
        Query query = new QueryImpl().field("marketplace").equal(true);
        if (StringUtils.hasLength(group)) {
            query.field("group").equal(group);
        }
        if (StringUtils.hasLength(desc)) {
            query.and(query.or(query.criteria("name").like(desc), query.criteria("description").like(desc)));
        }
        if (offset >= 0) {
            query.offset(offset);
        }
        if (limit > 0) {
            query.limit(limit);
        }
        return query((QueryImpl) query);
    }

    public List<String> group() throws WebOSBOException {
        Query query = new QueryImpl();
        return distinct("group", (QueryImpl) query);
    }

    /**
     * Lists the distinct groups among marketplace applications only, whereas group() covers every
     * application.
     */
    public List<String> marketGroup() throws WebOSBOException {
        Query query = new QueryImpl().field("marketplace").equal(true);
        return distinct("group", (QueryImpl) query);
    }

    /**
     * Maps the nested photos field to FileDTO. childrenConvertMap returns this map so the
     * inherited conversion knows the element type of that list.
     */
    private static final Map<String, Class<?>> children = new HashMap<String, Class<?>>();

    static {
        children.put("photos", FileDTO.class);
    }

    @Inject
    private CloudMngmFileBO fileBO;
    @Inject
    private PricePolicyBO policyBO;
    @Inject
    private FirmRoleGroupBO groupBO;

    public PricePolicyBO getPolicyBO() {
        return policyBO;
    }

    public CloudMngmFileBO getFileBO() {
        return fileBO;
    }

    public FirmRoleGroupBO getGroupBO() {
        return groupBO;
    }

    /**
     * Binds this BO to the "cloudms-application" collection of the CloudMngm context.
     */
    @Inject
    protected ApplicationBO(@ContentContext(context = "CloudMngm") MagicContentBF bf) {
        super(bf, "cloudms-application");
    }

    @Override
    protected Map<String, Class<?>> childrenConvertMap() {
        return children;
    }

    @Override
    protected Class<CloudApplication> getClassConvetor() {
        return CloudApplication.class;
    }

    /**
     * The indexes follow the fields queried above: name for loadByName and add, group and
     * marketplace combinations for the searches and distinct lists, and desktopService and
     * templateID for their lookups.
     */
    @Override
    public void init() {
        ensureIndex("name");
        ensureIndex("group");
        ensureIndex("group,name");
        ensureIndex("marketplace");
        ensureIndex("marketplace,name");
        ensureIndex("marketplace,description");
        ensureIndex("marketplace,name,description");
        ensureIndex("group,marketplace");
        ensureIndex("group,marketplace,name");
        ensureIndex("group,marketplace,description");
        ensureIndex("group,marketplace,name,description");
        ensureIndex("zones");
        ensureIndex("desktopService");
        ensureIndex("templateID");
    }
}
