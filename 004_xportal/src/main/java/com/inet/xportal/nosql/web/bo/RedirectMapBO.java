/*
 * Stores per-site redirects from a source path to a target path and mirrors them into the
 * in-memory RedirectPageManager map. Each stored change builds a RedirectPageMessage. The message
 * is applied on this node through broadcast and handed to MessageBroadcaster as a ClusterMessage
 * naming this class. afterStartup loads the current site's redirects into the map, so the map
 * matches the store after a restart.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.message.RedirectPageMessage;
import com.inet.xportal.nosql.web.model.RedirectMapModel;
import com.inet.xportal.web.cache.RedirectPageManager;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.LinkPath;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("RedirectMapBO")
public class RedirectMapBO extends MagicContentBO<RedirectMapModel> implements BeanInitiateInvoke, BroadcastInvoke {
	@Inject
	protected RedirectMapBO(@ContentContext(context = "CloudFirm") MagicContentBF bf) {
		super(bf, "icloudplatform-redirect-map");
	}

	public SearchDTO<RedirectMapModel> queryBySite() throws WebOSBOException {
		QueryImpl query = new QueryImpl();
		// The site comes from this node's web context, not from the caller.
		query.field("site").equal(WebContext.INSTANCE.cache().getWebContext());
		return query(query);
	}
	
	public RedirectMapModel loadByPath(String frompath, String site) throws WebOSBOException {
		QueryImpl query = new QueryImpl();
		query.field("site").equal(site);
		query.field("frompath").equal(frompath);
		return super.load(query);
	}

	public RedirectMapModel loadById(String id) throws WebOSBOException {
		QueryImpl query = new QueryImpl();
		// The lookup is scoped to this node's site, so an id that belongs to another site loads
		// null.
		query.field("site").equal(WebContext.INSTANCE.cache().getWebContext());
		query.field("_id").equal(BaseDBStore.getId(id));
		return super.load(query);
	}

	@Override
	public String add(RedirectMapModel item) throws WebOSBOException {
		RedirectPageMessage msg = null;
		// The caller's site is replaced by this node's web context before the duplicate check.
		item.setSite(WebContext.INSTANCE.cache().getWebContext());
		RedirectMapModel model = loadByPath(item.getFrompath(), item.getSite());
		if (model == null) {
			item.setUuid(super.add(item));
			msg = new RedirectPageMessage(item.getFrompath(), item.getSite(), item.getTopath(), item.getTompath());
		} else {
			// An existing path is changed only when a non-empty target is given and the item asks
			// to override. Otherwise nothing is written or broadcast, and the uuid the caller's
			// item already carried is returned unchanged.
			if (StringUtils.hasLength(item.getTopath()) && item.isOverried()) {
				// An empty tompath keeps the stored one. For example, a stored tompath /m/a plus a
				// new item with only topath /b ends as /b and /m/a.
				if (!StringUtils.hasLength(item.getTompath())) {
					item.setTompath(model.getTompath());
				}
				super.update(model.getUuid(), item);
				msg = new RedirectPageMessage(item.getFrompath(), item.getSite(), item.getTopath(), item.getTompath());
				// The returned uuid is the existing record's, not a new one.
				item.setUuid(model.getUuid());
			}
		}
		if (msg != null) {
			broadcast(msg);
			MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage(RedirectMapBO.class, msg));
		}
		return item.getUuid();
	}

	public void remove(RedirectMapModel item) {
		if (item != null) {
			super.remove(item.getUuid());
			// The record is deleted either way; the cache messages are skipped when the node
			// reports web deploy.
			if (!WebContext.INSTANCE.cache().isWebdeploy()) {
				broadcast(new RedirectPageMessage(item.getFrompath(), item.getSite()));
				MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage(RedirectMapBO.class,
						new RedirectPageMessage(item.getFrompath(), item.getSite())));
			}
		}
	}

	/**
	 * The redirects stored for the given site.
	 */
	public SearchDTO<RedirectMapModel> queryBySite(String site) throws WebOSBOException {
		QueryImpl query = new QueryImpl();
		query.field("site").equal(site);
		return query(query);
	}

	/**
	 * Removes the redirect of this id in the given site, as remove(item) does; null when there is
	 * none.
	 */
	public RedirectMapModel remove(String id, String site) throws WebOSBOException {
		QueryImpl query = new QueryImpl();
		query.field("site").equal(site);
		query.field("_id").equal(BaseDBStore.getId(id));
		// A null load still goes to remove(item), which ignores null and returns null here.
		RedirectMapModel model = super.load(query);
		remove(model);
		return model;
	}

	/**
	 * Changes the target path of the redirect of this id in the given site and spreads it like
	 * add; null when there is none.
	 */
	public RedirectMapModel update(String id, String site, String topath) throws WebOSBOException {
		QueryImpl query = new QueryImpl();
		query.field("site").equal(site);
		query.field("_id").equal(BaseDBStore.getId(id));
		RedirectMapModel model = super.load(query);
		if (model != null) {
			// Only the target changes; frompath, site and tompath stay as they were stored.
			model.setTopath(topath);
			super.update(model.getUuid(), model);
			RedirectPageMessage msg = new RedirectPageMessage(model.getFrompath(), model.getSite(), model.getTopath(), model.getTompath());
			broadcast(msg);
			MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage(RedirectMapBO.class, msg));
		}
		return model;
	}

	@Override
	protected Class<RedirectMapModel> getClassConvetor() {
		return RedirectMapModel.class;
	}

	@Override
	public void init() {
		// This index covers loadByPath, which add uses to find an existing redirect for the same
		// path.
		ensureIndex("site,frompath");
	}

	@Override
	public void broadcast(Object data) {
		if (data == null || !(data instanceof RedirectPageMessage)) {
			return;
		}
		RedirectPageMessage msg = (RedirectPageMessage) data;
		// A message applies when its web context is the "_##" wildcard or equals this node's. For
		// example, a message for site shop is ignored on a node serving blog.
		if ("_##".equals(msg.getWebcontext())
				|| WebContext.INSTANCE.cache().getWebContext().equals(msg.getWebcontext())) {
			// A target sets or replaces the map entry for frompath, and an empty target deletes
			// it.
			if (StringUtils.hasLength(msg.getTopath())) {
				LinkPath path = new LinkPath(msg.getTopath(), false);
				path.setToMPath(msg.getTompath());
				RedirectPageManager.INSTANCE.map().setItem(msg.getFrompath(), path);
			} else {
				RedirectPageManager.INSTANCE.map().removeItem(msg.getFrompath());
			}
		}
	}

	/**
	 * Puts every stored redirect of this site into this node's redirect map, as broadcast does
	 * for one message.
	 */
	public void afterStartup() {
		// Only the current site's redirects are loaded, so each message passes the site check in
		// broadcast.
		SearchDTO<RedirectMapModel> items = queryBySite();
		if (items != null && items.getItems() != null) {
			for (RedirectMapModel item : items.getItems()) {
				broadcast(new RedirectPageMessage(item.getFrompath(), item.getSite(), item.getTopath(), item.getTompath()));
			}
		}
	}
}
