/*
 * Stores personal notes for each user and organ in the personal-notes collection. Removal and
 * update match the note id together with organId and usercode, so a call only touches the note
 * when all three agree. Update writes only the fields that are given and always sets the modified
 * time. Query lists one user's notes newest first, optionally bounded by creation time.
 */
package com.inet.xportal.social.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.social.model.PersonalNote;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.Update;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("PersonalNoteBO")
public class PersonalNoteBO extends MagicContentBO<PersonalNote> implements BeanInitiateInvoke
{

    @Inject
    protected PersonalNoteBO(@ContentContext(context = "CloudSocial") MagicContentBF bf)
    {
        super(bf, "personal-notes");
    }

    public void removeNote(String uuid, String userCode, String organId)
    {
        Query<JSONDB> query = new QueryImpl().field("_id").equal(BaseDBStore.getId(uuid))
                .field("organId").equal(organId)
                .field("usercode").equal(userCode);
        // If the id belongs to another user or organ, nothing matches and nothing is removed.
        super.remove((QueryImpl) query);
    }

    public void updateNote(String uuid, String userCode, String organId, PersonalNote note)
    {
        Query<JSONDB> query = new QueryImpl().field("_id").equal(BaseDBStore.getId(uuid))
                .field("organId").equal(organId)
                .field("usercode").equal(userCode);
        // modified is always written. Each other field is written only when it is non-empty, so a
        // null or empty value leaves the stored field unchanged and cannot clear it. For example,
        // a note carrying only the title "x" updates just title and modified.
        Update update = new UpdateImpl().set("modified", System.currentTimeMillis());
        if (StringUtils.hasLength(note.getCategory())) {
            update.set("category", note.getCategory());
        }
        if (StringUtils.hasLength(note.getTitle())) {
            update.set("title", note.getTitle());
        }
        if (StringUtils.hasLength(note.getContent())) {
            update.set("content", note.getContent());
        }
        if (StringUtils.hasLength(note.getStatus())) {
            update.set("status", note.getStatus());
        }

        super.update((UpdateImpl) update, (QueryImpl) query);
    }

    public SearchDTO<PersonalNote> query(String userCode, String organId, long from, long to) throws WebOSBOException
    {
        Query<JSONDB> query = new QueryImpl().field("organId").equal(organId)
                .field("usercode").equal(userCode)
                .order("-created");
        // Both bounds are inclusive, and a value of 0 or less drops that bound. For example,
        // from=100 and to=0 returns every note created at or after 100.
        if (from > 0) {
            query.field("created").greaterThanOrEq(from);
        }
        if (to > 0) {
            query.field("created").lessThanOrEq(to);
        }
        return super.query((QueryImpl) query);
    }

    @Override
    protected Class<PersonalNote> getClassConvetor()
    {
        return PersonalNote.class;
    }

    @Override
    public void init()
    {
        // These indexes back the organ and user filter and the created-time range and sort.
        ensureIndex("organId,usercode");
        ensureIndex("organId,usercode,created");
    }

}
