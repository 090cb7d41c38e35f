package com.inet.xportal.ooo.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.ooo.OooConstants;
import com.inet.xportal.ooo.model.DataQueue;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanReleaseInvoke;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.io.File;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * The business object for convert document is not yet ready.
 */
@Named("DataQueueBO")
public class DataQueueBO extends MagicContentBO<DataQueue> implements BeanReleaseInvoke {

    /**
     * Constructor for BO, the parameter is the common utilities
     *
     * @param magicContentBF the utilities
     */
    @Inject
    protected DataQueueBO(@ContentContext(context = "CloudOoo") MagicContentBF magicContentBF) {
        super(magicContentBF, "ooo-data-queue");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String add(DataQueue dataQueue) throws WebOSBOException {
        return super.add(dataQueue, "code", "type");
    }

    /**
     * Retrieve not used data file convert to HTML5.
     *
     * @param type kind of document
     * @param ignored is coded to ignored
     * @return is DataQueue object
     */
    public DataQueue getTopByType(String type, List<String> ignored) {
        // Oldest lastUpdate first, one row; errorUpdate bumps lastUpdate, so a failed entry moves
        // behind the others.
        Query query = ((Query) new QueryImpl().field("type").equal(type)).order("lastUpdate").offset(0).limit(1);
        // A null or empty ignored list adds no code filter.
        if (!CollectionUtils.isEmpty(ignored)) {
            query.field("code").notIn(ignored);
        }
        SearchDTO search = super.query((QueryImpl) query);
        if (search != null && search.getTotal() > 0) {
            return (DataQueue) search.getItems().get(0);
        }
        return null;
    }

    /**
     * Exists md5 file
     *
     * @param code is md5 of file
     * @return boolean
     */
    public boolean existedByCode(String code) {
        Query query = new QueryImpl();
        // Matches the exact code or a like on code + "-", the form of the md5-extension codes
        // ConvertUtilBO checks.
        query.and(query.or((Criteria) query.criteria("code").equal(code), (Criteria) query.criteria("code").like(code + "-")));
        return super.count((QueryImpl) query) > 0;
    }

    /**
     * Delete data
     *
     * @param code is md5 of file
     * @throws WebOSBOException for catch error
     */
    public void removeByCode(String code) throws WebOSBOException {
        Query query = new QueryImpl();
        // Removes every entry that existedByCode would count for the same code.
        query.and(query.or((Criteria) query.criteria("code").equal(code), (Criteria) query.criteria("code").like(code + "-")));
        super.remove((QueryImpl) query);
    }

    /**
     * Update file separately by md5 value
     *
     * @param code is md5 value of file
     * @param path is path html5 file
     * @throws WebOSBOException for catch error
     */
    public void convertUpdate(String code, String path) throws WebOSBOException {
        // Only PDF entries move to HTML5 and get the file path; entries of other types are left
        // unchanged.
        Query query = (Query) new QueryImpl().field("type").equal(OooConstants.PDF);
        query.and(query.or((Criteria) query.criteria("code").equal(code), (Criteria) query.criteria("code").like(code + "-")));
        super.update((UpdateImpl) new UpdateImpl()
                .set("lastUpdate", System.currentTimeMillis())
                .set("filePath", path)
                .set("type", OooConstants.HTML5), (QueryImpl) query);
    }

    /**
     * Update file error need to convert in next people
     *
     * @param code is md5 value of file
     * @param type is name of document which convert error
     * @throws WebOSBOException for catch error
     */
    public void errorUpdate(String code, String type) throws WebOSBOException {
        Query query = (Query) new QueryImpl().field("type").equal(type);
        query.and(query.or((Criteria) query.criteria("code").equal(code), (Criteria) query.criteria("code").like(code + "-")));
        // Only lastUpdate changes and the type stays, so getTopByType returns the entry again
        // later, behind older ones.
        super.update((UpdateImpl) new UpdateImpl()
                .set("lastUpdate", System.currentTimeMillis()), (QueryImpl) query);
    }

    /**
     * Release cache in server stopped
     */
    @Override
    public void release() {
        // Runs when the server stops: deletes each entry's local file, then clears the whole
        // collection.
        SearchDTO search = query();
        // When the query finds no entries, nothing is removed.
        if (search != null && search.getTotal() > 0) {
            for (DataQueue data : (List<DataQueue>) (List) search.getItems()) {
                //Release file in server
                if (StringUtils.hasLength(data.getFilePath())) {
                    // Per-file failures are ignored, so one bad path does not stop the other
                    // deletions or the removeAll.
                    try {
                        File file = new File(data.getFilePath());
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Throwable e) {
                    }
                }
            }
            //delete
            removeAll();
        }
    }

    /**
     * {@inheritDoc}
     */
    protected Class<DataQueue> getClassConvetor() {
        return DataQueue.class;
    }
}
