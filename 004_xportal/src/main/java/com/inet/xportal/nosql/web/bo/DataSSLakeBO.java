/*
 * Keeps one data lake record per folder. `add` first looks for an existing record by folder. Only
 * a new folder gets stored, indexed through `DataSSDatasetBO` and given a restriction. A folder
 * that already has a record gets back that record's uuid with nothing written.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.model.DataSSLake;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Data Lake
 */
@Named("DataSSLakeBO")
public class DataSSLakeBO extends MagicContentBO<DataSSLake> implements BeanInitiateInvoke {

    /**
     * Supplies the dataset indexing that `add` runs after storing a new lake.
     */
    @Inject
    private DataSSDatasetBO datasetBO;

    @Inject
    public DataSSLakeBO(@ContentContext(context = "CloudFirm") MagicContentBF businessFacade) {
        super(businessFacade, "icloudplatform-datasslake");
    }

    @Override
    public String add(DataSSLake item) throws WebOSBOException {
        // The duplicate check runs before any write, so calling `add` again with the same folder
        // returns the first uuid and stores nothing.
        DataSSLake load = this.loadByFolder(item.getFolder());
        if (load == null) {
            String uuid = super.add(item);
            this.datasetBO.index(item);
            // Only runs for a new folder, after the record and its dataset index exist; the empty
            // first argument and the "organId" field list are passed as they stand.
            this.datassRestriction("", this.getBusinessFacade().dbname(), item.getFolder(), Arrays.asList("organId"));
            return uuid;
        }
        return load.getUuid();
    }

    /**
     * Despite the parameter name, the value is matched against the "folder" field.
     */
    public DataSSLake loadByFolder(String organID) {
        return super.load((QueryImpl) new QueryImpl().field("folder").equal(organID));
    }

    /**
     * The folder index supports the lookups made by `loadByFolder`.
     */
    public void init() {
        this.ensureIndex("folder");
    }

    @Override
    protected Class<DataSSLake> getClassConvetor() {
        return DataSSLake.class;
    }

}
