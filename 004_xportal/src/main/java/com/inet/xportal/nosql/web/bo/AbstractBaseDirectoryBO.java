/*
 * Manages a tree of directory records that are linked by a parent field and paired with a file
 * store reached through getFileBO. add reuses a directory that already has the same parent and
 * name, returning its uuid instead of inserting a second one. remove deletes a directory together
 * with its files and every descendant directory, one level at a time. An empty or null parent
 * matches records whose parent is empty or absent, so it selects the root level.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.data.DirectoryDTO;
import com.inet.xportal.nosql.web.data.FileDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import org.apache.shiro.util.StringUtils;

public abstract class AbstractBaseDirectoryBO<D extends DirectoryDTO, F extends FileDTO> extends MagicContentBO<D>
        implements BeanInitiateInvoke {

	protected AbstractBaseDirectoryBO(MagicContentBF contentBF, String collection) {
		super(contentBF, collection);
	}

	protected abstract AbstractBaseFileBO<F> getFileBO();

	@Override
	public String add(D model) {
		D dto = loadByName(model.getParent(), model.getName());
		if (dto != null) {
			return dto.getUuid();
		}

		return super.add(model);
	}

	@Override
	public void remove(String id) throws WebOSBOException {
		// Only an existing directory starts the removal, and an unknown id is silently ignored.
		D dto = super.load(id);

		if (dto != null) {
			removeChildren(id);
		}
	}

	public void removeByName(String parent, String name) throws WebOSBOException {
		D dto = loadByName(parent, name);

		if (dto != null) {
			remove(dto.getUuid());
		}
	}

	public SearchDTO<D> queryByParent(String parent) throws WebOSBOException {
		Query<JSONDB> query = new QueryImpl<JSONDB>();

		if (StringUtils.hasLength(parent)) {
			query.field("parent").equal(parent);
		} else {
			query.and(query.or(query.criteria("parent").equal(""), query.criteria("parent").doesNotExist()));
		}

		return query((QueryImpl) query);
	}

	public D loadByName(String parent, String name) throws WebOSBOException {
		Query<JSONDB> query = new QueryImpl<JSONDB>().field("name").equal(name);

		if (StringUtils.hasLength(parent)) {
			query.field("parent").equal(parent);
		} else {
			query.and(query.or(query.criteria("parent").equal(""), query.criteria("parent").doesNotExist()));
		}

		return (D) load((QueryImpl) query);
	}

	/**
	 * Deletes the directory first, then its files, then recurses into each child by uuid. The
	 * recursion calls this method and not remove, so each child is not loaded again before it is
	 * deleted.
	 */
	protected void removeChildren(String id) {
		super.remove(id);

		getFileBO().removeByFolder(id);

		SearchDTO<D> items = queryByParent(id);
		if (items != null && items.getTotal() > 0) {
			for (D item : items.getItems()) {
				removeChildren(item.getUuid());
			}
		}
	}

	@Override
	public void init() {
		// These indexes serve loadByName's name lookup and its name-and-parent lookup.
		super.ensureIndex("name");
		super.ensureIndex("name,parent");
	}
}
