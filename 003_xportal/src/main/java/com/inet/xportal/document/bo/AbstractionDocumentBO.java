/*
 * Stores ObjectDocument records and their binary content through the inherited file store, and
 * builds queries that limit reads, removals and permission changes by owner, folder and permission
 * codes. Upload and copy methods fill in a record and pass it to add, and the metaDataBuilder
 * override sets default fields and returns the folder and referenceID metadata. Each listing or
 * loading method builds a QueryImpl from folder, owner or sharing criteria, adds optional sorting
 * and paging, and then calls the base query, load or remove. verifyConvert and the PDF field
 * accessors link a record to its converted PDF content, and init creates the indexes these filters
 * use.
 */
package com.inet.xportal.document.bo;

import com.inet.xportal.common.utils.ODFUtil;
import com.inet.xportal.document.data.FolderType;
import com.inet.xportal.document.data.RightObject;
import com.inet.xportal.document.data.RightType;
import com.inet.xportal.document.data.VersionItem;
import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.document.utils.DocumentUtils;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.data.FileUploadDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.Update;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractionDocumentBO extends AbstractionConvertBO<ObjectDocument> {

    protected static final Logger logger = LoggerFactory.getLogger(AbstractionDocumentBO.class);

    /**
     * Static map shared by every instance. It gives, for each nested list field, the class its
     * elements are read into, and childrenConvertMap returns it.
     */
    static Map<String, Class<?>> childrenConvert = new HashMap<>();

    static
    {
        childrenConvert.put("versions", VersionItem.class);
        childrenConvert.put("permissions", RightObject.class);
    }

    protected AbstractionDocumentBO(MagicContentBF bf)
    {
        // Uses the default storage path "docx-binary" when no path is given.
        this(bf, "docx-binary");
    }

    protected AbstractionDocumentBO(MagicContentBF bf, String path)
    {
        super(bf, path);
    }

    /**
     * Name of the stored field that holds the converted PDF content id, which is the same value
     * pdfFieldID reads and writes.
     */
    public String pdfField()
    {
        return "pdfContentID";
    }

    /**
     * Final, so no subclass can change where the PDF id is read. convertMetaData and
     * documentConvert in the parent depend on this accessor.
     */
    @Override
    public final String pdfFieldID(ObjectDocument entity)
    {
        return entity.getPdfContentID();
    }

    @Override
    public void pdfFieldID(ObjectDocument entity, String pdfID)
    {
        entity.setPdfContentID(pdfID);
    }

    /**
     * Reports the conversion state. It returns "CONVERTED" when a real PDF id is stored, the
     * record's current pdfContentID when the engine is on and the type can be converted, and
     * otherwise "ORIGINAL". Example: with pdfContentID "CONVERTING", the engine on and a
     * convertible type, the value has length, so pdfConvert is not called and "CONVERTING" is
     * returned.
     */
    public String verifyConvert(ObjectDocument doc)
    {
        if (StringUtils.hasLength(doc.getPdfContentID()) && !"CONVERTING".equalsIgnoreCase(doc.getPdfContentID()))
        {
            return "CONVERTED";
        }
        else
        {
            if (ConfigureLoader.INSTANCE.ini().isConvertEngine() && ODFUtil.isAllowPDFConvert(doc.getMimetype(), doc.getFile()))
            {
                // Starts a conversion only when no id or marker is recorded, so a pending
                // "CONVERTING" marker does not start a second one.
                if(!StringUtils.hasLength(doc.getPdfContentID()))
                {
                    pdfConvert(doc);
                }
                // Returns whatever pdfConvert left in the record, so the value depends on that
                // call.
                return doc.getPdfContentID();
            }
            else
            {
                return "ORIGINAL";
            }
        }
    }

    @Override
    protected Map<String, Object> metaDataBuilder(ObjectDocument obj)
    {
        // An empty referenceID falls back to the file name.
        if (!StringUtils.hasLength(obj.getReferenceID())) {
            obj.setReferenceID(obj.getFile());
        }
        // This only ever turns editable on: a record that is already editable stays so, and any
        // other record becomes editable when its type can be converted to PDF.
        if (!obj.isEditable()) {
            obj.setEditable(ODFUtil.isAllowPDFConvert(obj.getMimetype(), obj.getFile()));
        }
        // shared is worked out again from the permissions on every call, so it matches the list
        // being saved.
        obj.setShared(!CollectionUtils.isEmpty(obj.getPermissions()));
        // These two keys are the same pair that fileRemoveByReferenceID later filters on to delete
        // stored content.
        Map<String, Object> map = new HashMap<>();
        map.put("folder", obj.getFolder());
        map.put("referenceID", obj.getReferenceID());
        return map;
    }

    /**
     * Stores the file with the given document record.
     */
    public String saveFile(File file, ObjectDocument obj) throws WebOSBOException
    {
        return super.add(file, obj);
    }

    public String saveFile(File file, String folder, String referenceID, String mimetype, String filename) throws
            WebOSBOException
    {
        // Passes an empty user, so the new record's owner is "".
        return saveFile(file, "", folder, referenceID, mimetype, filename);
    }

    /**
     * Builds a new record (created now, viewType 0) and stores it with the file. The result is the
     * id returned by add.
     */
    public String saveFile(File file, String user, String folder, String referenceID, String mimetype, String filename)
            throws WebOSBOException
    {
        ObjectDocument obj = new ObjectDocument();
        obj.setCreated(System.currentTimeMillis());
        obj.setFile(filename);
        obj.setMimetype(mimetype);
        obj.setSize((int) file.length());
        obj.setViewType(0);
        obj.setFolder(folder);
        obj.setReferenceID(referenceID);
        obj.setOwner(user);
        // Grants one permission whose code and right are both ALL. The permission queries below
        // match the code ALL, so the document is shared with everyone.
        RightObject right = new RightObject();
        right.setCode(RightType.ALL.name());
        right.setRight(RightType.ALL.name());
        obj.getPermissions().add(right);
        return super.add(file, obj);
    }

    /**
     * Copies each record in ids. It downloads the content to tempFolder as "<gridfsUUID>.tmp",
     * resets the identity and conversion fields, renames the copy in the same folder, and adds it
     * as a new record. Only copies that get back a non-empty id appear in the returned list. A
     * record with no gridfs UUID is added with a null file.
     */
    public List<FileUploadDTO> copyDocument(String tempFolder, List<String> ids) throws WebOSBOException
    {
        List<FileUploadDTO> dtos = new ArrayList<>();
        SearchDTO<ObjectDocument> files = queryByIds(ids);
        if (files != null && files.getTotal() > 0)
        {
            for (ObjectDocument doc : files.getItems())
            {
                File file = null;
                if (StringUtils.hasLength(doc.getGridfsUUID()))
                {
                    file = new File(tempFolder, doc.getGridfsUUID() + ".tmp");
                    loadFSFile(doc.getGridfsUUID(), file);
                }
                // Clears the stored content id, record uuid, PDF id, page count and convert
                // status, so the copy carries none of the original's stored ids or conversion
                // state.
                doc.setGridfsUUID("");
                doc.setFile(this.getCopyName(doc.getFolder(), "Copy of", doc.getFile()));
                doc.setReferenceID(doc.getReferenceID());
                doc.setConvertStatus(0);
                doc.setUuid("");
                doc.setPdfContentID("");
                doc.setPageCount(0);
                String uuid = add(file, doc);
                // The temp file is removed once add returns, whether or not an id came back.
                if (file != null && file.exists())
                {
                    file.delete();
                }
                if (StringUtils.hasLength(uuid))
                {
                    FileUploadDTO dto = new FileUploadDTO();
                    dto.setFilesize(doc.getSize());
                    dto.setName(doc.getFile());
                    dto.setMimetype(doc.getMimetype());
                    dto.setUuid(uuid);
                    dtos.add(dto);
                }
            }
        }
        return dtos;
    }

    /**
     * Changes permissions on the user's own documents, narrowed to the given folders and one
     * document when these are supplied. Type 0 replaces the list, type 1 adds to it, and any other
     * type removes entries.
     */
    public void rightUpdate(String user, List<String> folders, String docID, int type, List<RightObject> permissions)
            throws WebOSBOException
    {
        Query query = new QueryImpl().field("owner").equal(user);
        if (!CollectionUtils.isEmpty(folders))
        {
            query.field("folder").in(folders);
        }
        if (StringUtils.hasLength(docID))
        {
            query.field("_id").equal(BaseDBStore.getId(docID));
        }

        Update update = new UpdateImpl();

        if (type == 0)
        {
            update.set("shared", !CollectionUtils.isEmpty(permissions)).set("permissions", permissions);
        } else if (type == 1)
        {
            // Adding a non-empty list sets shared to true. An empty list leaves shared as it was.
            if(!CollectionUtils.isEmpty(permissions))
            {
                update.set("shared", true);
            }
            update.addAll("permissions", permissions, false);
        } else
        {
            // Removing with an empty list behaves like type 0 and clears everything. Otherwise
            // type becomes 2 so the follow-up step below runs.
            if (CollectionUtils.isEmpty(permissions))
            {
                type = 0;
                update.set("shared", false).set("permissions", permissions);
            } else
            {
                type = 2;
                update.removeAll("permissions", permissions);
            }
        }

        update((UpdateImpl) update, (QueryImpl) query);

        // documents left without any permission are no longer shared
        if (type == 2)
        {
            // Reuses the same query with one more condition, so only documents in this update's
            // scope that now have no permission entries get shared set to false. Example: a
            // document with permissions [A], after A is removed, has size 0.
            query.field("permissions").sizeEq(0);
            update = new UpdateImpl().set("shared", false);
            update((UpdateImpl) update, (QueryImpl) query);
        }
    }

    /**
     * Turns each string id into a store id with BaseDBStore.getId and matches _id against the
     * list. A null list throws NullPointerException in the loop.
     */
    public SearchDTO<ObjectDocument> queryByIds(List<String> ids) throws WebOSBOException
    {
        List<Object> list = new ArrayList<>();
        for (String id : ids)
        {
            list.add(BaseDBStore.getId(id));
        }
        Query q = new QueryImpl().field("_id").in(list);
        return super.query((QueryImpl) q);
    }

    /**
     * Tries "prefix name", then "prefix (1) name", "prefix (2) name" and so on, running one count
     * query per try, until no record in the folder has that file name. Example: if "Copy of
     * a.docx" exists and "Copy of (1) a.docx" does not, the latter is returned.
     */
    public String getCopyName(String path, String prefix, String name) throws WebOSBOException
    {
        int i = 0;
        while (true)
        {
            String rname;
            if (i > 0)
            {
                rname = String.format("%s (%d) %s", prefix, i, name);
            }
            else
            {
                rname = String.format("%s %s", prefix, name);
            }
            Query query = new QueryImpl().field("folder").equal(path).field("file").equal(rname);
            long c = super.count((QueryImpl) query);
            if (c > 0)
            {
                i++;
            }
            else
            {
                return rname;
            }
        }
    }

    public void removeDocument(String user, String subtree) throws WebOSBOException
    {
        // Null ids means no filter on id.
        removeDocument(user, subtree, null);
    }

    public void removeDocument(String user, Collection<String> ids) throws WebOSBOException
    {
        removeDocument(user, "", ids);
    }

    /**
     * ids and subtree each narrow the removal only when non-empty. DocumentUtils.shareQueryBuilder
     * then adds its user criteria, with an empty subject and no groups, before the matching
     * records are removed.
     */
    public void removeDocument(String user, String subtree, Collection<String> ids) throws WebOSBOException
    {
        Query query = new QueryImpl();
        if (!CollectionUtils.isEmpty(ids))
        {
            List<Object> list = new ArrayList<>();
            for (String id : ids)
            {
                list.add(BaseDBStore.getId(id));
            }
            query.field("_id").in(list);
        }
        if (StringUtils.hasLength(subtree))
        {
            query.field("folder").equal(subtree);
        }
        DocumentUtils.shareQueryBuilder(query, user, "", null);

        super.remove((QueryImpl) query);
    }

    public SearchDTO<ObjectDocument> query(String user, String subject, List<String> groups, String subtree, int offset, int limit) throws WebOSBOException
    {
        // Listings leave out the versions and permissions fields.
        Query query = new QueryImpl().retrievedFields(false, "versions", "permissions");
        if (StringUtils.hasLength(subtree))
        {
            query.field("folder").equal(subtree);
        }
        DocumentUtils.shareQueryBuilder(query, user, subject, groups);
        // An offset of 0 or more is applied, and a limit only when it is positive, so 0 or a
        // negative limit means no limit.
        if (offset >= 0)
        {
            query.offset(offset);
        }
        if (limit > 0)
        {
            query.limit(limit);
        }
        return super.query((QueryImpl) query);
    }

    public SearchDTO<ObjectDocument> query(String user, String subtree, int offset, int limit) throws WebOSBOException
    {
        return query(user, "", null, subtree, offset, limit);
    }

    /**
     * Matches a single _id, optionally within one folder, plus the sharing criteria from
     * shareQueryBuilder. The result comes from the base load.
     */
    public ObjectDocument loadDocument(String user, String subject, List<String> groups, String id, String subtree) throws WebOSBOException
    {
        Query query = (new QueryImpl()).field("_id").equal(BaseDBStore.getId(id));
        if (StringUtils.hasLength(subtree))
        {
            query.field("folder").equal(subtree);
        }
        DocumentUtils.shareQueryBuilder(query, user, subject, groups);
        return super.load((QueryImpl) query);
    }

    public ObjectDocument loadDocument(String user, String id) throws WebOSBOException
    {
        // An empty subtree means no folder filter.
        return this.loadDocument(user, id, "");
    }

    public ObjectDocument loadDocument(String user, String id, String subtree) throws WebOSBOException
    {
        return loadDocument(user, "", null, id, subtree);
    }

    /**
     * Has no user filter: every document in the folder is returned, without versions and
     * permissions.
     */
    public SearchDTO<ObjectDocument> queryByFolder(String subtree) throws WebOSBOException
    {
        Query query = new QueryImpl().field("folder").equal(subtree);
        query.retrievedFields(false, "versions", "permissions");
        return super.query((QueryImpl) query);
    }

    public void removeByReferenceID(String folder, String id) throws WebOSBOException
    {
        // Removes the matching records first, then deletes the stored content that has the same
        // folder and referenceID metadata.
        Query query = (Query) ((Query) new QueryImpl().field("referenceID").equal(id)).field("folder").equal(folder);
        super.remove((QueryImpl) query);
        fileRemoveByReferenceID(folder, id);
    }

    public void fileRemoveByReferenceID(String folder, String id) throws WebOSBOException
    {
        Map<String, Object> filter = new HashMap<>();
        filter.put("folder", folder);
        filter.put("referenceID", id);
        super.deleteFile(filter);
    }

    /**
     * A document of the user in the folder, or null.
     */
    public ObjectDocument loadMyDocument(String user, String id, String subtree) throws WebOSBOException
    {
        // Goes through the shareQueryBuilder criteria of loadDocument rather than a direct owner
        // match.
        return loadDocument(user, id, subtree);
    }

    /**
     * The user's own documents of the folder, sorted by order (file name when empty).
     */
    public SearchDTO<ObjectDocument> queryMyDocument(String user, String subtree, String order, int offset, int limit) throws WebOSBOException
    {
        return queryFolder(new QueryImpl().field("owner").equal(user), subtree, order, offset, limit);
    }

    /**
     * The documents of a company folder; access is checked on the folder.
     */
    public SearchDTO<ObjectDocument> queryCompanyShared(String subtree, String order, int offset, int limit) throws WebOSBOException
    {
        // Company documents are stored with owner set to the COMPANY folder type name.
        return queryFolder(new QueryImpl().field("owner").equal(FolderType.COMPANY.name()), subtree, order, offset, limit);
    }

    /**
     * The documents of the folder that other users share with the user, one of its groups or ALL.
     */
    public SearchDTO<ObjectDocument> queryPeopleShared(String user, List<String> groups, String subtree, String order, int offset, int limit) throws WebOSBOException
    {
        // Leaves out the user's own documents. The or clause matches any one of the three
        // permission-code conditions.
        Query query = new QueryImpl().field("owner").notEqual(user);
        query.and(query.or(query.criteria("permissions.code").equal(RightType.ALL.name()), query.criteria("permissions.code").in(groups),
                query.criteria("permissions.code").equal(user)));
        return queryFolder(query, subtree, order, offset, limit);
    }

    /**
     * The documents of the given folders that other users share with the user, one of its groups or
     * ALL.
     */
    public SearchDTO<ObjectDocument> queryPeopleShared(String user, List<String> groups, List<String> subtrees, String order, int offset, int limit) throws WebOSBOException
    {
        // Works like queryFolder, but matches any folder in subtrees instead of one folder.
        Query query = new QueryImpl().field("owner").notEqual(user).field("folder").in(subtrees);
        query.and(query.or(query.criteria("permissions.code").equal(RightType.ALL.name()), query.criteria("permissions.code").in(groups),
                query.criteria("permissions.code").equal(user)));
        query.retrievedFields(false, "versions");
        query.order(StringUtils.hasLength(order) ? order : "file");
        if (offset >= 0)
        {
            query.offset(offset);
        }
        if (limit > 0)
        {
            query.limit(limit);
        }
        return super.query((QueryImpl) query);
    }

    /**
     * A document of the folder that the user owns or that is shared with the user, one of its
     * groups or ALL; null when there is none.
     */
    public ObjectDocument loadDocument(String user, List<String> groups, String id, String subtree) throws WebOSBOException
    {
        Query query = new QueryImpl().field("_id").equal(BaseDBStore.getId(id));
        if (StringUtils.hasLength(subtree))
        {
            query.field("folder").equal(subtree);
        }
        // Unlike queryPeopleShared, the user's own documents also match here through the owner
        // condition.
        query.and(query.or(query.criteria("owner").equal(user), query.criteria("permissions.code").equal(RightType.ALL.name()),
                query.criteria("permissions.code").in(groups), query.criteria("permissions.code").equal(user)));
        return super.load((QueryImpl) query);
    }

    /**
     * A document of a company folder (access to the folder is checked on the folder): one without
     * permissions of its own, or whose permissions name ALL, one of the groups or the user.
     */
    public ObjectDocument loadCompanyShared(String user, List<String> groups, String id, String subtree) throws WebOSBOException
    {
        Query query = new QueryImpl().field("_id").equal(BaseDBStore.getId(id)).field("folder").equal(subtree)
                .field("owner").equal(FolderType.COMPANY.name());
        // A company document with no permission codes at all matches for any caller who reaches
        // the folder.
        query.and(query.or(query.criteria("permissions.code").doesNotExist(), query.criteria("permissions.code").equal(RightType.ALL.name()),
                query.criteria("permissions.code").in(groups), query.criteria("permissions.code").equal(user)));
        return super.load((QueryImpl) query);
    }

    /**
     * Common tail for the folder listings. Folder equality is always added, so an empty subtree
     * matches only folder "". Versions are left out but permissions are kept, and results sort by
     * file when order is empty.
     */
    private SearchDTO<ObjectDocument> queryFolder(Query query, String subtree, String order, int offset, int limit) throws WebOSBOException
    {
        query.field("folder").equal(subtree);
        query.retrievedFields(false, "versions");
        query.order(StringUtils.hasLength(order) ? order : "file");
        if (offset >= 0)
        {
            query.offset(offset);
        }
        if (limit > 0)
        {
            query.limit(limit);
        }
        return super.query((QueryImpl) query);
    }

    /**
     * Gives ObjectDocument as the record class. childrenConvertMap supplies the element classes
     * for its nested lists.
     */
    protected Class<ObjectDocument> getClassConvetor()
    {
        return ObjectDocument.class;
    }

    protected Map<String, Class<?>> childrenConvertMap()
    {
        return childrenConvert;
    }

    /**
     * After the base init, creates single and compound indexes (keys separated by commas) for the
     * owner, folder, permission-code, referenceID and file filters above. For example,
     * "folder,file" serves the count query in getCopyName.
     */
    @Override
    public void init()
    {
        super.init();
        this.ensureIndex("owner");
        this.ensureIndex("owner,permissions.code");
        this.ensureIndex("owner,mimetype");
        this.ensureIndex("owner,folder");
        this.ensureIndex("owner,folder,permissions.code");
        this.ensureIndex("folder");
        this.ensureIndex("folder,referenceID");
        this.ensureIndex("folder,file");
    }

}
