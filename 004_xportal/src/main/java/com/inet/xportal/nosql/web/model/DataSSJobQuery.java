package com.inet.xportal.nosql.web.model;

import com.inet.xportal.nosql.web.annotation.DataSSFolder;

/**
 * it is an active SQLStatement instance.
 *
 */
@DataSSFolder(enabled = false)
public class DataSSJobQuery {

    private String uuid;
    private String jobID;
    /**
     * Per its getter, made from a statement uuid and an HttpSession id, so one statement run in
     * two sessions gives two different keys.
     */
    private String sqlKey;
    /**
     * Milliseconds, per its getter; zero until a value is set.
     */
    private long expired = 0;

    /**
     * it is an primary key
     *
     * @return the uuid
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * quartz JobID +ServerID
     *
     * @return the jobID
     */
    public String getJobID() {
        return jobID;
    }

    /**
     * the statements uuid +HttpSession Id
     *
     * @return the sqlKey
     */
    public String getSqlKey() {
        return sqlKey;
    }

    /**
     * the expired time（ms）
     *
     * @return the expired
     */
    public long getExpired() {
        return expired;
    }

    /**
     * @param uuid the uuid to set
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * @param jobID the jobID to set
     */
    public void setJobID(String jobID) {
        this.jobID = jobID;
    }

    /**
     * @param sqlKey the sqlKey to set
     */
    public void setSqlKey(String sqlKey) {
        this.sqlKey = sqlKey;
    }

    /**
     * @param expired the expired to set
     */
    public void setExpired(long expired) {
        this.expired = expired;
    }

}
