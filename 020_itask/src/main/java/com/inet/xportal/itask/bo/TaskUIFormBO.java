/*
 * Stores task UI form records in the "firmtask-ui-form" collection and manages the files attached
 * to them. Saving a form writes the record first, then stores each uploaded file through binaryBO
 * in a folder named after the record id, and adds a FileAttachment for each stored file to the
 * form's forms list before saving again. Lookups match by graph id, by record id, or both, and the
 * list queries leave out the content and script fields. Downloading a form file streams the stored
 * content only when the form has attachments.
 */
package com.inet.xportal.itask.bo;

import com.inet.xportal.document.bo.AbstractionConvertBO;
import com.inet.xportal.itask.data.FileAttachment;
import com.inet.xportal.itask.model.TaskUIForm;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.FileDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("FirmTaskUIFormBO")
public class TaskUIFormBO extends MagicContentBO<TaskUIForm> {


    /**
     * Maps the "forms" child field to FileAttachment so the base class can convert the nested list
     * entries; childrenConvertMap hands this shared static map to the base class.
     */
    static Map<String, Class<?>> childrenConvert = new HashMap<>();

    static {
        childrenConvert.put("forms", FileAttachment.class);
    }

    @Inject
    private TaskBinaryBO binaryBO;

    @Inject
    protected TaskUIFormBO(MagicContentBF mbf) {
        super(mbf, "firmtask-ui-form");
    }

    @Override
    public String add(TaskUIForm entity) throws WebOSBOException {
        // Delegates to the base add with the extra field name "graphID"; the returned string is
        // the new record id.
        return super.add(entity, new String[]{"graphID"});
    }
 
    public String add(TaskUIForm entity, FileUploadAction fileUpload) throws WebOSBOException {
        // The record must exist before any file is stored, because its id names the folder that
        // holds the files.
        String id = add(entity);
        entity.setUuid(id);

        // Upload files
        if (!CollectionUtils.isEmpty(fileUpload.getFileUpload())) {
            // Index i links each file to its name, type and field name in FileUploadAction's
            // parallel lists, so those lists must share one order; null entries are skipped
            // without shifting the index.
            for (int i = 0; i < fileUpload.getFileUpload().size(); i++) {
                File file = fileUpload.getFileUpload().get(i);
                if (file != null) {
                    String filename = fileUpload.getFileName(i);
                    String mimetype = fileUpload.getFileType(i);

                    FileDTO model = ((AbstractionConvertBO) binaryBO).getFileModel(file, mimetype, filename);
                    // Target folder save
                    model.setFolder(id);

                    String contentID = ((AbstractionConvertBO) binaryBO).add(file, model);
                    // A file whose store returns no content id gets no attachment entry, and the
                    // loop moves on to the next file.
                    if (StringUtils.hasLength(contentID)) {
                        FileAttachment attach = new FileAttachment();
                        attach.setFilename(model.getFile());
                        attach.setContentID(contentID);
                        attach.setMimetype(model.getMimetype());
                        attach.setSize(model.getSize());
                        attach.setFieldname(fileUpload.getFileUploadName().get(i));

                        // getForms() must return a modifiable, non-null list here, or adding the
                        // attachment fails.
                        entity.getForms().add(attach);
                    }
                }
            }
            // The second save runs only when the forms list is not empty; for example, with two
            // uploads where only one returns a content id, one update is made with one attachment.
            if (entity.getForms().size() > 0) {
                super.update(id, entity);
            }
        }

        return entity.getUuid();
    }
    /**
     * Replaces the attached files when new ones are uploaded, then saves the form.
     */
    public void update(TaskUIForm entity, FileUploadAction fileUpload) throws WebOSBOException {
        // Upload files
        if (!CollectionUtils.isEmpty(fileUpload.getFileUpload())) {

            // notExist is true when there is nothing to clear, and stays false until the first
            // non-null upload is reached.
            boolean notExist = CollectionUtils.isEmpty(entity.getForms());
            for (int i = 0; i < fileUpload.getFileUpload().size(); i++) {
                File file = fileUpload.getFileUpload().get(i);
                if (file != null) {
                    // On the first non-null file only, the old binaries in the record's folder and
                    // the old attachment list are dropped; setting notExist keeps later files from
                    // wiping the ones just added. If every upload is null, the old attachments
                    // stay.
                    if (notExist == false) {
                        binaryBO.removeByFolder(entity.getUuid());
                        entity.getForms().clear();
                        notExist = true;
                        
                    }
                    String filename = fileUpload.getFileName(i);
                    String mimetype = fileUpload.getFileType(i);

                    FileDTO model = ((AbstractionConvertBO) binaryBO).getFileModel(file, mimetype, filename);
                    // Target folder save
                    model.setFolder(entity.getUuid());

                    String contentID = ((AbstractionConvertBO) binaryBO).add(file, model);
                    if (StringUtils.hasLength(contentID)) {
                        FileAttachment attach = new FileAttachment();
                        attach.setFilename(model.getFile());
                        attach.setContentID(contentID);
                        attach.setMimetype(model.getMimetype());
                        attach.setSize(model.getSize());
                        attach.setFieldname(fileUpload.getFileUploadName().get(i));

                        entity.getForms().add(attach);
                    }
                }
            }
        }

        // The record is saved whether or not any file was uploaded, so changes to its other fields
        // are kept.
        super.update(entity.getUuid(), entity);
    } 
    /**
     * Get the form UI of the graph.
     * 
     * @param graphID
     * @return
     * @throws WebOSBOException
     */
    public TaskUIForm loadUIForm(String graphID) throws WebOSBOException {
        // Matches forms whose graphID equals the given value.
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("graphID").equal(graphID);
        return super.load((QueryImpl<JSONDB>) query);
    }

    /**
     * Download the form file
     * 
     * @param model
     * @param attachment
     * @param outputstream
     * @return
     * @throws WebOSBOException
     */ 
    public TaskUIForm loadFormTemplate(TaskUIForm model, FileAttachment attachment, OutputStream outputstream)
            throws WebOSBOException {
        // Ignore load if not file attached
        if (!StringUtils.hasLength(attachment.getContentID())) {
            // An attachment without a content id yields null, and nothing is written to the
            // stream.
            return null;
        }

        if (model != null && !CollectionUtils.isEmpty(model.getForms())) {
            // Writes the stored content for the attachment's content id into outputstream; this
            // happens only when the model is non-null and has a non-empty forms list.
            binaryBO.getLast(attachment.getContentID(), outputstream);
        }
        // The model is returned even when nothing was streamed because its forms list was empty,
        // so a non-null return does not prove that bytes were written.
        return model;
    }

    /**
     * Download the form file
     * 
     * @param id
     * @param attachment
     * @param outputstream
     * @return
     * @throws WebOSBOException
     */
    public TaskUIForm loadFormTemplate(String id, FileAttachment attachment, OutputStream outputstream)
            throws WebOSBOException {
        // Ignore load if not file attached
        if (!StringUtils.hasLength(attachment.getContentID())) {
            // Checked here as well, so no record is loaded for an attachment without a content id.
            return null;
        }

        // A null result from load passes through to the model-based overload, which then writes
        // nothing and returns null.
        TaskUIForm model = load(id);
      return this.loadFormTemplate(model, attachment, outputstream);
    }

    /**
     * Load the form with the given id among the forms of the given graphs
     * 
     * @param graphID:  Chart is loading
     * @param ids:      Form ids are loaded
     * @return
     * @throws WebOSBOException
     */
    public TaskUIForm loadUIForm(List<String> graphID, String ids) throws WebOSBOException {
        Query<JSONDB> query = new  QueryImpl<JSONDB>().field("graphID").in(graphID);
        // BaseDBStore.getId converts the string id into the stored _id form; both conditions apply
        // to one query, so the form must have that id and a graphID in the list.
        query = query.field("_id").equal(BaseDBStore.getId(ids));
        return super.load((QueryImpl<JSONDB>) query);
    }

    /**
     * Lấy tất cả các ứng dụng có thể sử dụng theo graphID[].
     * 
     * @param graphID
     * @return
     * @throws WebOSBOException
     */
    public SearchDTO<TaskUIForm> query(List<String> graphID) throws WebOSBOException {
        Query<JSONDB> query = new  QueryImpl<JSONDB>().field("graphID").in(graphID);
        // query results are not returned
        query = query.retrievedFields(false, new String[]{"content", "mcontent", "jsfunction", "jsmask"});

        return super.query((QueryImpl<JSONDB>) query);
    }

    // Lấy các form UI theo danh sách ID
    public SearchDTO<TaskUIForm> queryByIds(List<String> ids) throws WebOSBOException {

        List<Object> _ids = new ArrayList<Object>();
        for (String id: ids) {
            // Each string id is converted with BaseDBStore.getId before the in-match, so it is
            // compared in the stored _id form.
            _ids.add(BaseDBStore.getId(id));
        }

        Query<JSONDB> query = new  QueryImpl<JSONDB>().field("_id").in(_ids);
        // query results are not returned
        query = query.retrievedFields(false, new String[]{"content", "mcontent", "jsfunction", "jsmask"});
        // Execute the query and return the search result
        return super.query((QueryImpl<JSONDB>) query);
    }

    /**
     * Get the distinct content values
     * 
     * @return unique element
     */
    public List<String> queryContent() {
        // The empty query has no filter, so the distinct "content" values come from every record
        // in the collection.
        return super.distinct("content", new QueryImpl<JSONDB>());
    }

    @Override
    protected Class<TaskUIForm> getClassConvetor() {
        return TaskUIForm.class;
    } 
    @Override
    protected Map<String, Class<?>> childrenConvertMap(){
        return childrenConvert;
    }
}
