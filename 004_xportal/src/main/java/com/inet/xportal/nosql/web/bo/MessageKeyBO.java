/*
 * Stores translated message texts as records keyed by language, group and message key, and
 * converts them to and from Java properties text. messageParser reads properties content, deletes
 * the matching keys for that group and language, then bulk-inserts fresh records. The
 * resourceBuilder overloads go the other way: they query records and emit key=value lines, and
 * resourceLanguageDeploy writes that text to one file per language. add upserts on the
 * language/group/key triple and honours a locked flag. The two translation methods pass texts to
 * TranslateUtil, or publish a TranslateMessage through PushEventBO, only when translation is
 * enabled.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.base.util.IoUtils;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.message.TranslateMessage;
import com.inet.xportal.nosql.web.model.MessageKey;
import com.inet.xportal.nosql.web.model.Multilangual;
import com.inet.xportal.nosql.web.util.TranslateUtil;
import com.inet.xportal.util.FileUtil;
import com.inet.xportal.web.bo.PushEventBO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.util.MessageUtil;
import com.inet.xportal.web.util.PropertiesUtil;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("MessageKeyBO")
public class MessageKeyBO extends MagicContentBO<MessageKey> implements BeanInitiateInvoke {
	private static final Logger logger = LoggerFactory.getLogger(MessageKeyBO.class);
	@Inject
	public MessageKeyBO(@ContentContext(context = "CloudFirm")MagicContentBF magicContentBF) {
		// Records live in the "message-key" collection of the CloudFirm content context.
		super(magicContentBF, "message-key");
	}

	@Override
	public String add(MessageKey t) throws WebOSBOException {
		// A null or empty text stores nothing and returns an empty string instead of a uuid.
		if ( !StringUtils.hasLength(t.getText())) {
			return "";
		}
		// The language/group/key triple is kept unique. An existing record has its text
		// overwritten only when locked is 0, and its uuid is returned either way, so a locked
		// record silently keeps its old text.
		MessageKey messageKey = this.loadByKey(t.getMessageKey(), t.getGroup(), t.getLanguage());
		if ( messageKey != null) {
			if ( messageKey.getLocked() == 0) {
				messageKey.setText(t.getText());
				super.update(messageKey.getUuid(), messageKey);
			}
			return messageKey.getUuid();
		}
		return super.add(t);
	}

	public String getText(String messageKey) throws WebOSBOException {
		// Defaults the language to "vi".
		return getText(messageKey, "vi");
	}

	public String getText(String messageKey, String language) throws WebOSBOException {
		// This lookup ignores group, so when the same key exists in several groups, whichever
		// record load returns supplies the text. A missing key returns the key itself as the
		// fallback text.
		MessageKey cache = this.loadByKey(messageKey, language);
		if ( cache == null) {
			return messageKey;
		}
		return cache.getText();
	}

	public List<String> messageKeys(String language, String group) throws WebOSBOException {
		return super.distinct("messageKey",  new QueryImpl().field("group").equal(group).field("language").equal(language));
	}

	/**
	 * Same filter as the two-argument exists.
	 */
	public boolean groupFound(String language, String group) throws WebOSBOException {
		return super.count(new QueryImpl().field("language").equal(language).field("group").equal(group)) > 0;
	}

	public SearchDTO<MessageKey> query(String language, String group)
			throws WebOSBOException {
		Query query = (new QueryImpl()).field("language").equal(language);
		// A non-empty group is read as a comma-separated list, e.g. "core,admin" becomes
		// ["core","admin"], and is handed to the list overload. The query built above is used only
		// when group is empty, returning every record of the language.
		if (StringUtils.hasLength(group)) {
			final List<String> assemblies = CollectionUtils.asList(group.split(","));
			return query(language, assemblies);
		}
		return super.query((QueryImpl) query);
	}

	public SearchDTO<MessageKey> query(String language, List<String> assemblies)
			throws WebOSBOException {
		Query query = (new QueryImpl()).field("language").equal(language);
		// A null or empty list leaves group unfiltered. More than one group uses an in filter, and
		// exactly one uses equality.
		if ( !CollectionUtils.isEmpty(assemblies)) {
			if ( assemblies.size() > 1) {
				query.field("group").in(assemblies);
			} else {
				query.field("group").equal(assemblies.get(0));
			}
		}
		return super.query((QueryImpl) query);
	}

	public List<String> group(String language) throws WebOSBOException {
		return super.distinct("group", new QueryImpl().field("language").equal(language));
	}

	public List<String> language() throws WebOSBOException {
		return super.distinct("language", new QueryImpl<JSONDB>());
	}

	public MessageKey loadByKey(String messageKey, String group, String language)
			throws WebOSBOException {
		// Exact triple lookup used by add.
		return super.load(new QueryImpl().field("language").equal(language).field("group").equal(group)
				.field("messageKey").equal(messageKey));
	}


	public MessageKey loadByKey(String messageKey, String language)
			throws WebOSBOException {
		// Key lookup across all groups, used by getText and messageParser.
		return super.load(new QueryImpl().field("language").equal(language).field("messageKey").equal(messageKey));
	}

	public void removeByKey(String messageKey) throws WebOSBOException {
		// Removes the key from every language and group.
		super.remove(new QueryImpl().field("messageKey").equal(messageKey));
	}

	public void removeByGroup(String group, String language) throws WebOSBOException {
		super.remove(new QueryImpl().field("language").equal(language).field("group").equal(group));
	}

	public void removeByGroupKeys(String group, String language, Collection<?> messageKeys) {
		// Called by messageParser before it re-inserts the same keys.
		super.remove( new QueryImpl().field("language").equal(language).field("group").equal(group).field("messageKey").in(messageKeys));
	}

	public boolean exists(String group) throws WebOSBOException {
		// The three exists overloads narrow by group, then language, then message key. Each
		// returns true when the count is above zero.
		return super.count(new QueryImpl().field("group").equal(group)) > 0;
	}

	public boolean exists(String language, String group) throws WebOSBOException {
		return super.count(new QueryImpl().field("language").equal(language).field("group").equal(group)) > 0;
	}

	public boolean exists(String language, String group, String messageKey) throws WebOSBOException {
		return super.count(new QueryImpl().field("language").equal(language).field("group").equal(group).field("messageKey").equal(messageKey)) > 0;
	}

	public SearchDTO<MessageKey> query(String language, String group, String messageKey, int offset, int limit)
			throws WebOSBOException {
		Query query = (new QueryImpl()).field("language").equal(language).field("group").equal(group);
		// messageKey adds a like filter only when non-empty.
		if (StringUtils.hasLength(messageKey)) {
			query.field("messageKey").like(messageKey);
		}
		// A negative offset or limit leaves that paging setting unset, e.g. limit -1 returns every
		// match.
		if (offset >= 0) {
			query.offset(offset);
		}
		if (limit >= 0) {
			query.limit(limit);
		}
		return super.query((QueryImpl) query);
	}

	public SearchDTO<MessageKey> query(String language, Set<String> messageKeys)
			throws WebOSBOException {
		return super.query( (new QueryImpl()).field("language").equal(language).field("messageKey").in(messageKeys));
	}

	@Override
	protected Class<MessageKey> getClassConvetor() {
		return MessageKey.class;
	}

	/**
	 * Phäp dông icloudplatform-message.properties ra thÕ môc
	 *
	 * @param absolute
	 *            absolute
	 * @return Boolean
	 */
	public boolean resourceDeploy(String absolute) {
		boolean flag = false;
		// Tries every configured language and returns true if at least one file was written.
		for (String language : ConfigureLoader.INSTANCE.ini().getLanguage()) {
			if ( resourceLanguageDeploy( absolute, language)) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Phäp dông icloudplatform-message.properties ra thÕ môc
	 *
	 * @param absolute
	 *            absolute
	 * @param language
	 *            language
	 * @return Boolean
	 */
	public boolean resourceLanguageDeploy(String absolute, String language) {
		// Builds the content from the cached module list for this language.
		String content = resourceBuilder(WebContext.INSTANCE.cache().getModules(), language);
		// Empty content (no matching records) writes no file and returns false.
		if ( StringUtils.hasLength(content)) {
			try {
				// English goes to the base file name, and other languages get a suffix, e.g. "fr"
				// produces icloudplatform-message_fr.properties.
				if ("en".equalsIgnoreCase(language)) {
					FileUtil.writeFile( absolute, "icloudplatform-message.properties", content.getBytes(), true);
				} else {
					FileUtil.writeFile( absolute, "icloudplatform-message_"+ language + ".properties", content.getBytes(), true);
				}
				return true;
			} catch (Throwable e) {
				logger.warn("Resource couldn't build completed. {}", e);
			}
		}
		return false;
	}

	/**
	 * Xay dung noi dung icloudplatform-message.properties
	 *
	 * @param moduleName
	 *            moduleName
	 * @param language
	 *            language
	 * @return String
	 */
	public String resourceBuilder(String moduleName, String language) {
		return resourceBuilder(query( language, moduleName));
	}

	/**
	 * Xay dung noi dung icloudplatform-message.properties
	 *
	 * @param assemblies
	 *            assemblies
	 * @param language
	 *            language
	 * @return String
	 */
	public String resourceBuilder(List<String> assemblies, String language) {
		return resourceBuilder(query(language, assemblies));
	}

	/**
	 * Xay dung noi dung icloudplatform-message.properties
	 *
	 * @param dto
	 *            dto
	 * @return String
	 */
	public String resourceBuilder(SearchDTO<MessageKey> dto) {
		StringBuffer buffer = new StringBuffer();
		// A null dto or a zero total yields an empty string, which resourceLanguageDeploy treats
		// as nothing to write.
		if ( dto != null && dto.getTotal() > 0) {
			for (MessageKey item : dto.getItems()) {
				// One line per record, in query order. The text is escaped with native2ascii_line,
				// mirroring the ascii2native_line decoding in messageParser.
				buffer.append(item.getMessageKey()).append("=").append(MessageUtil.native2ascii_line(item.getText())).append(IoUtils.LINE_SEPARATOR);
			}
		}
		return buffer.toString();
	}

	public void messageParser(String content, String language, String group) {
		// Passes adverb as false, so no translation suggestions are made.
		this.messageParser(content, language, group, false);
	}

	public void messageParser(String content, String language, String group, boolean adverb) {
		try {
			long longStart = System.currentTimeMillis();
			logger.debug("messageParser {} content : {}", group, content);
			Properties properties = PropertiesUtil.getProperies(content);
			List<MessageKey> list = new ArrayList<MessageKey>();
			// Deletes existing records for exactly these keys in this group and language, locked
			// or not, so re-parsing the same content replaces records instead of duplicating them.
			// Keys absent from the content are kept.
			this.removeByGroupKeys(group, language, properties.keySet());
			for (Object key : properties.keySet()) {
				String k = key.toString();
				MessageKey cache = new MessageKey();
				cache.setGroup(group);
				cache.setLanguage(language);
				cache.setMessageKey(k);
				cache.setText(MessageUtil.ascii2native_line(properties.getProperty(k)));
				list.add(cache);
				// With adverb set, translation enabled and a non-"vi" language, the "vi" text of
				// the same key is paired with the parsed text as a vi-to-language suggestion.
				if ( adverb && TranslateUtil.translation() && !"vi".equals(language)) {
					MessageKey vi = this.loadByKey(k, "vi");
					if ( vi != null) {
						TranslateUtil.suggestion("vi", language, vi.getText(), cache.getText());
					}
				}
			}
			// One bulk insert, skipped when the content held no keys.
			if ( list.size() > 0) {
				super.insert(list);
			}
			logger.debug("Time spent {}", (System.currentTimeMillis() - longStart));
		} catch (Throwable e) {
			logger.warn("Content parsing fail: {}", e);
		}
	}

	public void translation(MessageKey source, MessageKey news) {
		// When source already has text, the pair is only recorded as a suggestion. Otherwise the
		// news text is translated for the current site, and a non-empty result is copied into
		// source in place; source is not persisted here.
		if ( TranslateUtil.translation()) {
			if ( StringUtils.hasLength(source.getText())) {
				TranslateUtil.suggestion(news.getLanguage(), source.getLanguage(), news.getText(), source.getText());
			} else {
				Multilangual mult = TranslateUtil.translation(WebContext.INSTANCE.cache().getBean(SiteBO.class).loadByContext(), news.getLanguage(), source.getLanguage(), news.getText());
				if( mult != null && StringUtils.hasLength(mult.getText())) {
					source.setText(mult.getText());
				}
			}
		}
	}

	public void translation(MessageKey source) {
		// Publishes the text, language, group, key and all configured languages as a
		// TranslateMessage through PushEventBO. Nothing happens when translation is disabled.
		if( TranslateUtil.translation() ) {
			TranslateMessage mess = new TranslateMessage();
			mess.setText(source.getText());
			mess.setLanguage(source.getLanguage());
			mess.setMultilangual(ConfigureLoader.INSTANCE.ini().getLanguage());
			mess.setGroup(source.getGroup());
			mess.setMessageKey(source.getMessageKey());
			WebContext.INSTANCE.cache().getBean(PushEventBO.class).message(mess);
		}
	}

	@Override
	public void init() {
		// These indexes cover the filter combinations used above, e.g. language,group,messageKey
		// for the triple lookup in add.
		ensureIndex("language");
		ensureIndex("language,messageKey");
		ensureIndex("language,group");
		ensureIndex("language,group,locked");
		ensureIndex("language,group,messageKey");
		ensureIndex("language,text");
	}

}
