package com.inet.xportal.service.web.bo;

import com.inet.base.util.StringUtils;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.FileBO;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.service.web.model.AdministrativeFormModel;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;

/**
 * This is operator with topic of {@link AdministrativeFormModel}
 * 
 */
@Named("AdministrativeFormBO")
public class AdministrativeFormBO extends MagicContentBO<AdministrativeFormModel> {

    @Inject
    private FileBO fileBO;

    /**
     * Constructor
     * 
     * @param bf magic content BF
     */
    @Inject
    public AdministrativeFormBO(MagicContentBF bf) {
        super(bf, "administrative-firm");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String add(AdministrativeFormModel model) throws WebOSBOException {
        return super.add(model, new String[] { "firmID", "name", "industry" });
    }

    /**
     * Remove the form with the given id, together with its attached files
     * 
     * @param uuid form id wanna delete
     * @throws WebOSBOException it's going on error (related to database and so on ..)
     */
    public void removeForm(String uuid) throws WebOSBOException {
        AdministrativeFormModel form = load(uuid);
        if (form != null && !CollectionUtils.isEmpty(form.getAttachments())) {
            Set<String> keys = form.getAttachments().keySet();
            for (String key : keys) {
                fileBO.remove(key);
            }
        }
        super.remove(uuid);
    }

    /**
     * Remove list form base a firm id
     * 
     * @param firmID firm whose forms wanna delete
     * @throws WebOSBOException it's going on error (related to database and so on ..)
     */
    public void removeByFirm(String firmID) throws WebOSBOException {
        SearchDTO<AdministrativeFormModel> all = this.query(firmID);
        if (all == null || all.getTotal() <= 0) {
            return;
        }
        for (AdministrativeFormModel form : all.getItems()) {
            this.removeForm(form.getUuid());
        }
    }

    /**
     * Remove attachement in form document
     * 
     * @param fileID attach wanna delete
     * @param formid form containing the attach
     * @throws WebOSBOException it's going on error (related to database and so on ..)
     */
    public void removeAttach(String fileID, String formid) throws WebOSBOException {
        AdministrativeFormModel form = load(formid);
        if (form != null) {
            if (!CollectionUtils.isEmpty(form.getAttachments())) {
                fileBO.remove(fileID);
                form.getAttachments().remove(fileID);
            }
            this.update(formid, form);
        }
    }

    /**
     * Querying forms with firm id
     * 
     * @param site the firm id
     * @return
     * @throws WebOSBOException
     */
    public SearchDTO<AdministrativeFormModel> query(String site) throws WebOSBOException {
        QueryImpl query = new QueryImpl().field("firmID").equal(site);
        query.retrievedFields(true, new String[] { "firmID", "name", "department", "industry" });
        return query(query);
    }

    /**
     * Querying forms with firm id and name keyword
     * 
     * @param site the firm id
     * @param keyword
     * @return
     * @throws WebOSBOException
     */
    public SearchDTO<AdministrativeFormModel> query(String site, String keyword) throws WebOSBOException {
        Query query = (Query) new QueryImpl().field("firmID").equal(site);
        query.retrievedFields(true, new String[] { "firmID", "name", "department", "industry" });
        if (StringUtils.hasLength(keyword)) {
            query.field("name").like(keyword);
        }
        return query((QueryImpl) query);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Class<AdministrativeFormModel> getClassConvetor() {
        return AdministrativeFormModel.class;
    }

}
