/*
 * Keeps file-conversion jobs for each pack in one store, next to one marker row per pack whose
 * queue field counts waiting jobs. Job rows are found by filePath and marker rows by wspath, and
 * jobs are told apart from markers by their contentID. queue adds a job and raises the counter.
 * getTop claims the oldest unclaimed job by stamping processTime and lowers the counter. expired
 * deletes long-claimed jobs, register and unregister set up or drop a pack's marker, and
 * loadBalancer reads the markers ordered by queue.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.message.FileConvertEnvelope;
import com.inet.xportal.nosql.web.model.FileConvertState;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.bson.Document;

/**
 * 文件转换服务状态
 *
 */
@Named("FileConvertStateBO")
public class FileConvertStateBO extends MagicContentBO<FileConvertState> implements BeanInitiateInvoke {
    
    /**
     * Makes the row converter read the config field as a BSON Document; the base class gets this
     * map through childrenConvertMap.
     */
    static Map<String, Class<?>> childrenConvert = new HashMap<String, Class<?>>(); 

    static {
        childrenConvert.put("config", Document.class);
    }
    
    @Inject
    protected FileConvertStateBO(@ContentContext(context = "CloudMngm") MagicContentBF contentBF) {
        super(contentBF, "fileconvert-state");
    }
    
    public FileConvertState loadBalancer() {
        // The marker rows are ordered by queue ascending, so the pack with the fewest waiting jobs
        // comes first in the order.
        QueryImpl query = (QueryImpl) new QueryImpl().field("contentID").equal("1021-0208-7278").order("queue");
        return super.load(query);
    }
    
    /**
     * Counts the jobs already tied to this pack by filePath and resets their processTime to 0 so
     * getTop can hand them out again. It then writes that count as the queue of the pack's marker
     * row.
     */
    public void register(String pack) {
        QueryImpl query = new QueryImpl().field("filePath").equal(pack).field("contentID").notEqual("1021-0208-7278");
        int queue = (int) super.count(query);
        if (queue > 0) {
            UpdateImpl update = (UpdateImpl) new UpdateImpl().set("processTime", 0);
            super.update(update, query, true, true);
        }
        UpdateImpl update = (UpdateImpl) new UpdateImpl().set("queue", queue);
        query = new QueryImpl().field("contentID").equal("1021-0208-7278").field("wspath").equal(pack);
        super.update(update, query, true, true);
    }
    
    public void unregister(String pack) {
        QueryImpl query = new QueryImpl().field("contentID").equal("1021-0208-7278").field("wspath").equal(pack);
        super.remove(query);
    }
    
    /**
     * addorsub is applied to the marker's queue as an increment: queue passes 1 and getTop passes
     * -1.
     */
    public void updateQueue(String pack, int addorsub) {
        QueryImpl query = new QueryImpl().field("contentID").equal("1021-0208-7278").field("wspath").equal(pack);
        UpdateImpl update = (UpdateImpl) new UpdateImpl().inc("queue", addorsub);
        super.update(update, query);
    }
    
    public void queue(FileConvertEnvelope model) {
        FileConvertState state = new FileConvertState();
        state.copy(model);
        state.setFilePath(model.getFilePath());
        state.setGridKey(model.getGridKey());
        state.setMimetype(model.getMimetype());
        // A processTime of 0 marks the job as unclaimed, which is exactly what getTop filters for.
        long time = 0;
        state.setProcessTime(time);
        super.add(state);
        this.updateQueue(model.getFilePath(), 1); //队列加 1
    }
    
    public FileConvertEnvelope getTop(String pack) {
        QueryImpl query = (QueryImpl) new QueryImpl().field("filePath").equal(pack).field("contentID").notEqual("1021-0208-7278").order("created");
        // A job qualifies when processTime is missing or 0, so jobs that register reset to 0 are
        // handed out again.
        query.and(query.or(query.criteria("processTime").doesNotExist(), query.criteria("processTime").equal(0)));
        UpdateImpl update = (UpdateImpl) new UpdateImpl().set("processTime", System.currentTimeMillis());
        // findModify selects the oldest qualifying job and stamps it with the current time in one
        // call. The pack counter is lowered only when a job was actually found, and null is
        // returned otherwise.
        FileConvertState state = super.findModify(update, query);
        if (state != null) {
            this.updateQueue(state.getFilePath(), -1);
            FileConvertEnvelope envelope = new FileConvertEnvelope();
            envelope.copy(state);
            envelope.setFilePath(state.getFilePath());
            envelope.setGridKey(state.getGridKey());
            envelope.setMimetype(state.getMimetype());
            return envelope;
        }
        return null;
    }
    
    public void expired() {
        QueryImpl query = new QueryImpl().field("contentID").notEqual("1021-0208-7278");
        query.field("processTime").greaterThan(0);
        // Deletes jobs claimed more than one hour (3600 * 1000 ms) ago. With now at 10,000,000 ms
        // the cutoff is 6,400,000. The greaterThan(0) test keeps unclaimed jobs. Marker counters
        // are not adjusted here.
        query.field("processTime").lessThan(System.currentTimeMillis() - 3600 * 1000);
        super.remove(query);
    }
    
    @Override
    public void init() {
        // These indexes match the filters above: marker lookups by queue and wspath, and job
        // lookups by filePath, processTime and created.
        super.ensureIndex("contentID,queue");
        super.ensureIndex("contentID,wspath");
        super.ensureIndex("contentID,filePath");
        super.ensureIndex("contentID,filePath,processTime");
        super.ensureIndex("contentID,filePath,processTime,created");
    }
    
    @Override
    protected Class<FileConvertState> getClassConvetor() {
        return FileConvertState.class;
    }
    
    @Override
    protected Map<String, Class<?>> childrenConvertMap() {
        return childrenConvert;
    }
    
}
