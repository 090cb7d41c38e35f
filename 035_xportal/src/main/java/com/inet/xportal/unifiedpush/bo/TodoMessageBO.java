package com.inet.xportal.unifiedpush.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.unifiedpush.model.TodoMessage;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

@Named(value = "UnifiedPushTodoMessageBO")
public class TodoMessageBO extends MagicContentBO<TodoMessage> implements BeanInitiateInvoke {

	@Inject
	protected TodoMessageBO(@ContentContext(context = "UnifiedPushContext") MagicContentBF bf) {
		super(bf, "unified-todo-message");
	}

	/**
	 * Lists one user's messages ordered on sent, matching the usercode,sent index.
	 */
	public SearchDTO<TodoMessage> queryByUser(String usercode) throws WebOSBOException {
		Query query = new QueryImpl().field("usercode").equal(usercode).order("-sent");
		return query((QueryImpl) query);
	}

	/**
	 * Each string id is converted before the in-match, because _id is compared in its stored id
	 * form. An empty list gives an empty in-clause, and a null list throws in the loop.
	 */
	public SearchDTO<TodoMessage> query(List<String> ids) throws WebOSBOException {
		List<Object> array = new ArrayList<Object>();
		for (String id : ids) {
			array.add(BaseDBStore.getId(id));
		}

		Query query = new QueryImpl().field("_id").in(array).order("-sent");
		return query((QueryImpl) query);
	}

	/**
	 * Sets comdate to the current millisecond time whether completed is true or false. It then
	 * writes only completed and comdate, using the same owner-scoped query. Returns the changed
	 * message, or null when that user has no message with this id.
	 */
	public TodoMessage updateCompleted(String usercode, String _id, boolean completed) throws WebOSBOException {
		Query query = new QueryImpl().field("usercode").equal(usercode).field("_id").equal(BaseDBStore.getId(_id));
		TodoMessage message = super.load((QueryImpl) query);
		if (message != null) {
			message.setComdate(new Date().getTime());
			message.setCompleted(completed);

			update((UpdateImpl) new UpdateImpl().set("completed", message.isCompleted())
					.set("comdate", message.getComdate()), (QueryImpl) query);
		}

		return message;
	}

	/**
	 * Loads the message before removing it so the deleted message can be returned; null means
	 * nothing matched and nothing was removed.
	 */
	public TodoMessage removeByUser(String usercode, String _id) throws WebOSBOException {
		Query query = new QueryImpl().field("usercode").equal(usercode).field("_id").equal(BaseDBStore.getId(_id));
		TodoMessage message = super.load((QueryImpl) query);
		if (message != null) {
			super.remove((QueryImpl) query);
		}

		return message;
	}

	/**
	 * Deletes only the user's completed messages and returns what the query found just before the
	 * removal; the remove is skipped when the total is zero.
	 */
	public SearchDTO<TodoMessage> removeByUser(String usercode) throws WebOSBOException {
		Query query = new QueryImpl().field("usercode").equal(usercode).field("completed").equal(true);
		SearchDTO<TodoMessage> data = query((QueryImpl) query);
		if (data != null && data.getTotal() > 0) {
			super.remove((QueryImpl) query);
		}

		return data;
	}

	@Override
	protected Class<TodoMessage> getClassConvetor() {
		return TodoMessage.class;
	}

	@Override
	public void init() {
		ensureIndex("usercode");
		ensureIndex("usercode,sent");
		ensureIndex("usercode,completed");
		ensureIndex("usercode,completed,comdate");
	}

}
