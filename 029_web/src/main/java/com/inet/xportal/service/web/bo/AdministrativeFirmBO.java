package com.inet.xportal.service.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.service.web.model.AdministrativeFirmModel;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * This is operator with topic of {@link AdministrativeFirmModel}
 * 
 */
@Named("AdministrativeFirmBO")
public class AdministrativeFirmBO extends MagicContentBO<AdministrativeFirmModel> {

    @Inject
    private AdministrativeFormBO formBO;

    /**
     * Constructor
     * 
     * @param bf magic content BF
     */
    @Inject
    public AdministrativeFirmBO(MagicContentBF bf) {
        super(bf, "administrative-form");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String add(AdministrativeFirmModel model) throws WebOSBOException {
        return super.add(model, new String[] { "site", "name" });
    }

    /**
     * Remove the firm with the given id, together with its forms, if it belongs to the given site
     * 
     * @param uuid firm id wanna delete
     * @param site site the firm must belong to
     * @throws WebOSBOException it's going on error (related to database and so on ..)
     */
    public void remove(String uuid, String site) throws WebOSBOException {
        AdministrativeFirmModel firm = load(uuid);
        if (firm == null || !firm.getSite().equals(site)) {
            return;
        }
        // remove all form
        this.formBO.removeByFirm(uuid);
        // remove current firm
        super.remove(uuid);
    }

    /**
     * Querying with site
     * 
     * @param site
     * @return
     * @throws WebOSBOException
     */
    public SearchDTO<AdministrativeFirmModel> query(String site) throws WebOSBOException {
        QueryImpl query = new QueryImpl().field("site").equal(site);
        return query(query);
    }

    /**
     * Querying the firms of a site that have a remote URI
     * 
     * @param site
     * @return
     * @throws WebOSBOException
     */
    public List<AdministrativeFirmModel> queryFirmRemote(String site) throws WebOSBOException {
        QueryImpl query = ((Query) new QueryImpl().field("site").equal(site)).field("remoteURI").notEqual("");
        SearchDTO<AdministrativeFirmModel> items = query(query);
        return items.getItems();
    }

    /**
     * Querying all firms that have a remote URI
     * 
     * @return
     * @throws WebOSBOException
     */
    public List<AdministrativeFirmModel> queryFirmRemote() throws WebOSBOException {
        QueryImpl query = new QueryImpl().field("remoteURI").notEqual("");
        SearchDTO<AdministrativeFirmModel> items = query(query);
        return items.getItems();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Class<AdministrativeFirmModel> getClassConvetor() {
        return AdministrativeFirmModel.class;
    }

}
