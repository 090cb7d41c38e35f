package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.PagePlugin;
import com.inet.xportal.nosql.web.model.PagePluginCustom;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.data.UUIDMessage;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.web.tiles.TilesCtxManager;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * Custom của Page Plugin plugin_plugin
 */
@Named("PagePluginCustomBO")
public class PagePluginCustomBO extends MagicContentBO<PagePluginCustom> implements BeanInitiateInvoke, BroadcastInvoke {

	/**
	 * Used to fall back to the global record when no custom one exists, and to delete global
	 * records in themeDestroy.
	 */
	@Inject
	public PagePluginBO pluginBO;

	/**
	 * khởi tạo
	 * 
	 * @param bf DataService thao tác DB NoSQL
	 */
	@Inject
	protected PagePluginCustomBO(@ContentContext(context = "CloudFirm") MagicContentBF bf) {
		super(bf, "icloudplatform-plugin-custom");
	}

	/**
	 * Tìm kiếm một plugin hoặc tạo mới rồi kích hoạt theo mẫu website
	 * 
	 * @param organId   id của tổ chức
	 * @param firmPrefix   prefix theo tổ chức
	 * @param language  Ngôn ngữ sử dụng
	 * @param application Ứng dụng
	 * @param provider    Đối tượng chủ sở hữu
	 * @param theme       Chủ đề
	 * @param area        Khu vực
	 * @param pageID      ID trang
	 * @param customID    ID của custom plugin
	 * @param customName  tên của custom plugin
	 * @param activate    trạng thái của plugin sau tìm kiếm (true : bật custom, false
	 *                    : tạo mới nếu chưa có)
	 * @return Đối tượng thay đổi hoặc tạo mới
	 */
	public PagePluginCustom pageEnabled(String organId, String firmPrefix, String application, String language, String provider, String theme, String area, String pageID, String customID,
			String customName, boolean activate) {
		// The lookup is scoped by organId, firmPrefix and language, and also matches shared theme
		// and application records.
		PagePluginCustom mpage = loadByPrefix(organId, firmPrefix, provider, application, language, theme, area, pageID);
		if (mpage == null) {// đối tượng chưa tồn tại
			// With no custom record, a global record for the same slot is copied if present.
			// Otherwise a record is built with the same shared fallbacks PagePluginBO.add uses.
			PagePlugin pagePlugin = pluginBO.loadByApp(provider, application, theme, area, pageID);
			if (pagePlugin != null) {// lấy plugin global
				mpage = new PagePluginCustom(pagePlugin);
			} else {// tạo mới
				mpage = new PagePluginCustom();
				mpage.setProvider(provider);
				if (StringUtils.hasLength(application)) {
					mpage.setApplication(application);
				} else {
					mpage.setApplication("application");
				}

				if (StringUtils.hasLength(theme)) {
					mpage.setTheme(theme);
				} else {
					mpage.setTheme("theme");
				}
				mpage.setArea(area);
				mpage.setPageID(pageID);
			}

			// Defaults to "vi", the same default languageBuilder uses, so a record stored without
			// a language is found by lookups that give none.
			mpage.setLanguage(StringUtils.hasLength(language) ? language : "vi");
			mpage.setFirmPrefix(firmPrefix);
			mpage.setOrganId(organId);
			mpage.setActivate(activate);
			mpage.setCustomID(customID);
			mpage.setCustomName(customName);

			super.add(mpage);// tạo mới page

		} else {
			// The cache for the current custom plugin is cleared. customID itself is left
			// unchanged in this branch.
			if (StringUtils.hasLength(mpage.getCustomID())) {// có thực hiện xóa custom plugin cũ
				clearTileCache(mpage.getCustomID(), mpage.getPageID());
			}
			mpage.setActivate(activate);
			// Here application is stored as passed, with no shared fallback when it is empty.
			mpage.setApplication(application);
			super.update(mpage.getUuid(), mpage);// định lại trạng thái
		}

		// This runs in both branches. A record that carries no widget id clears nothing.
		if (StringUtils.hasLength(mpage.getWidgetID())) {// có thực hiện xóa original plugin cũ
			clearTileCache(mpage.getWidgetID(), mpage.getPageID());
		}

		return mpage;
	}

	/**
	 * Tìm kiếm một plugin hoặc tạo mới rồi kích hoạt theo mẫu website
	 * 
	 * @param organId   id của tổ chức
	 * @param firmPrefix   prefix theo tổ chức
	 * @param language  Ngôn ngữ sử dụng
	 * @param application Ứng dụng
	 * @param provider    Đối tượng chủ sở hữu
	 * @param theme       Chủ đề
	 * @param area        Khu vực
	 * @param pageID      ID trang hoac tên trang
	 * @param customID    ID của custom plugin
	 * @param customName  tên của custom plugin
	 * @return Đối tượng thay đổi hoặc tạo mới, null nếu không có plugin global
	 */
	public PagePluginCustom pageAdd(String organId, String firmPrefix, String application, String language, String provider, String theme, String area, String pageID, String customID,
			String customName) {
		// Unlike pageEnabled, this never builds a record from scratch. With neither a custom nor a
		// global record it adds nothing and returns null.
		PagePluginCustom mpage = loadByPrefix(organId, firmPrefix, provider, application, language, theme, area, pageID);
		if (mpage == null) {// đối tượng chưa tồn tại
			PagePlugin pagePlugin = pluginBO.loadByApp(provider, application, theme, area, pageID);
			if (pagePlugin != null) {// lấy plugin global
				mpage = new PagePluginCustom(pagePlugin);

				mpage.setLanguage(StringUtils.hasLength(language) ? language : "vi");
				mpage.setFirmPrefix(firmPrefix);
				mpage.setOrganId(organId);
				mpage.setCustomID(customID);
				mpage.setCustomName(customName);

				super.add(mpage);// tạo mới page
			}

		} else {
			// The old customID is read before it is replaced below. Reversing the two steps would
			// clear the new plugin's cache instead of the old one's.
			if (StringUtils.hasLength(mpage.getCustomID())) {// có thực hiện xóa custom plugin cũ
				clearTileCache(mpage.getCustomID(), mpage.getPageID());
			}
			mpage.setCustomID(customID);
			mpage.setCustomName(customName);
			super.update(mpage.getUuid(), mpage);// định lại trạng thái
		}

		// mpage may still be null when no global record was found.
		if (mpage != null && StringUtils.hasLength(mpage.getWidgetID())) {// có thực hiện xóa original plugin cũ
			clearTileCache(mpage.getWidgetID(), mpage.getPageID());
		}

		return mpage;
	}

	/**
	 * Tìm kiếm một plugin hoặc tạo mới rồi kích hoạt theo mẫu website
	 * 
	 * @param organId   id của tổ chức
	 * @param firmPrefix   prefix theo tổ chức
	 * @param application Ứng dụng
	 * @param language  Ngôn ngữ sử dụng
	 * @param item        Plugin global
	 * @param customID    ID của custom plugin
	 * @param customName  tên của custom plugin
	 * @return Đối tượng thay đổi hoặc tạo mới
	 */
	public PagePluginCustom pageAdd(String organId, String firmPrefix, String application, String language, PagePlugin item, String customID, String customName) {
		// item must be non-null. Its provider, theme, area and page define the slot, while
		// application and language come from the caller.
		PagePluginCustom mpage = loadByPrefix(organId, firmPrefix, item.getProvider(), application, language, item.getTheme(), item.getArea(), item.getPageID());
		if (mpage == null) {// đối tượng chưa tồn tại
			// The application argument is used only in the lookup above and is not set on the new
			// record.
			mpage = new PagePluginCustom(item);

			mpage.setLanguage(StringUtils.hasLength(language) ? language : "vi");
			mpage.setFirmPrefix(firmPrefix);
			mpage.setOrganId(organId);
			mpage.setCustomID(customID);
			mpage.setCustomName(customName);

			super.add(mpage);// tạo mới page

		} else {
			if (StringUtils.hasLength(mpage.getCustomID())) {// có thực hiện xóa custom plugin cũ
				clearTileCache(mpage.getCustomID(), mpage.getPageID());
			}
			mpage.setCustomID(customID);
			mpage.setCustomName(customName);
			super.update(mpage.getUuid(), mpage);// định lại trạng thái
		}

		if (StringUtils.hasLength(mpage.getWidgetID())) {// có thực hiện xóa original plugin cũ
			clearTileCache(mpage.getWidgetID(), mpage.getPageID());
		}

		return mpage;
	}

	/**
	 * Tìm kiếm một plugin custom
	 * 
	 * @param organId   id của tổ chức
	 * @param firmPrefix   prefix theo tổ chức
	 * @param language  Ngôn ngữ sử dụng
	 * @param application Ứng dụng
	 * @param provider    Đối tượng chủ sở hữu
	 * @param theme       Chủ đề
	 * @param area        Khu vực
	 * @param pageID      ID trang
	 * @return Kết quả tìm kiếm, có thì trả về không có thì trả về null
	 */
	public PagePluginCustom loadByPrefix(String organId, String firmPrefix, String provider, String application, String language, String theme, String area, String pageID) {
		// organId, firmPrefix, provider, area and pageID are exact matches, including when one is
		// null.
		Query<JSONDB> query = new QueryImpl<JSONDB>();
		query.field("organId").equal(organId);// lọc organId
		query.field("firmPrefix").equal(firmPrefix);// lọc prefix
		query.field("provider").equal(provider);// lọc theo đối tượng chủ sở hữu
		query.field("area").equal(area);// lọc theo khu vực
		query.field("pageID").equal(pageID);// lọc theo trang

		languageBuilder(query, language);// xấy dựng điều kiện lọc language
		PagePluginBO.queryBuilder(query, application, theme);// xấy dựng điều kiện lọc

		// thực hiện tìm kiếm
		return super.load((QueryImpl) query);
	}

	/**
	 * Tìm kiếm một plugin custom hoặc plugin global
	 * 
	 * @param organId   id của tổ chức
	 * @param firmPrefix   prefix theo tổ chức
	 * @param language  Ngôn ngữ sử dụng
	 * @param application Ứng dụng
	 * @param provider    Đối tượng chủ sở hữu
	 * @param theme       Chủ đề
	 * @param area        Khu vực
	 * @param pageID      ID trang
	 * @return Kết quả tìm kiếm, có thì trả về không có thì trả về null
	 */
	public PagePluginCustom loadByApp(String organId, String firmPrefix, String provider, String application, String language, String theme, String area, String pageID) {
		// A custom record for the organisation wins. Otherwise the global record is returned.
		PagePluginCustom mpage = loadByPrefix(organId, firmPrefix, provider, application, language, theme, area, pageID);
		if (mpage != null) {
			return mpage;
		}

		// lấy trong view
		return loadByApp(provider, application, theme, area, pageID);
	}

	/**
	 * Tìm kiếm một plugin
	 * 
	 * @param provider    Đối tượng chủ sở hữu
	 * @param application Ứng dụng
	 * @param theme       Chủ đề
	 * @param area        Khu vực
	 * @param pageID      ID trang
	 * @return Kết quả tìm kiếm, có thì trả về không có thì trả về null
	 */
	public PagePluginCustom loadByApp(String provider, String application, String theme, String area, String pageID) {
		PagePlugin pagePlugin = pluginBO.loadByApp(provider, application, theme, area, pageID);
		// The returned object is a new, unsaved wrapper. Its organisation fields are not set here.
		return pagePlugin != null ? new PagePluginCustom(pagePlugin) : null;
	}

	/**
	 * Xóa theo prefix
	 * 
	 * @param provider Đối tượng chủ sở hữu
	 * @param organId id của tổ chức
	 * @param firmPrefix prefix theo tổ chức
	 * @throws WebOSBOException
	 */
	public void removeByPrefix(String provider, String organId, String firmPrefix) throws WebOSBOException {
		Query<JSONDB> query = new QueryImpl<JSONDB>();
		query.field("provider").equal(provider);// lọc theo đối tượng chủ sở hữu
		query.field("organId").equal(organId);// lọc theo organId
		query.field("firmPrefix").equal(firmPrefix);// lọc theo prefix
		// thực hiện xóa
		this.remove((QueryImpl) query);
	}

	/**
	 * Xóa theo theme
	 * 
	 * @param theme Chủ đề
	 * @throws WebOSBOException
	 */
	public void removeByTheme(String provider, String theme) throws WebOSBOException {
		Query<JSONDB> query = new QueryImpl<JSONDB>();
		query.field("provider").equal(provider);// lọc theo đối tượng chủ sở hữu
		query.field("theme").equal(theme);// lọc theo theme
		// thực hiện xóa
		this.remove((QueryImpl) query);
	}

	/**
	 * Hỗ trợ khởi tạo nội dung gồm Xóa theo theme và view
	 * 
	 * @param theme Chủ đề
	 * @throws WebOSBOException
	 */
	public void themeDestroy(String provider, String theme) throws WebOSBOException {
		// Custom records are deleted first, then global ones. If the first step throws, the global
		// records stay.
		Query<JSONDB> query = new QueryImpl<JSONDB>();
		query.field("provider").equal(provider);// lọc theo đối tượng chủ sở hữu
		query.field("theme").equal(theme);// lọc theo theme
		// thực hiện xóa
		this.remove((QueryImpl) query);

		// xóa phần của View
		pluginBO.removeByTheme(provider, theme);
	}

	/**
	 * Xóa theo khu vực
	 * 
	 * @param provider Đối tượng chủ sở hữu
	 * @param area     Khu vực đăng ký
	 * @throws WebOSBOException
	 */
	public void removeByArea(String provider, String area) throws WebOSBOException {
		Query<JSONDB> query = new QueryImpl<JSONDB>();
		query.field("provider").equal(provider);// lọc theo đối tượng chủ sở hữu
		query.field("area").equal(area);// lọc theo area
		// thực hiện xóa
		this.remove((QueryImpl) query);
	}

	/**
	 * Matching records are read before deletion because their widget ids cannot be found
	 * afterwards. Only widget ids are cleared here, not custom ids. When nothing matches, nothing
	 * is removed.
	 */
	@Override
	public void remove(QueryImpl<JSONDB> query) throws WebOSBOException {
		// tìm kiếm tập cần xóa
		SearchDTO<PagePluginCustom> searchDTO = super.query(query);
		if (searchDTO != null && searchDTO.getTotal() > 0) {
			for (PagePluginCustom item : searchDTO.getItems()) {
				// xóa cache
				clearTileCache(item.getWidgetID(), item.getPageID());
			}
			super.remove(query); // thực hiện xóa
		}
	}

	@Override
	public void remove(String uuid) throws WebOSBOException {
		// Same order as above: load, clear the cache, then delete. An unknown uuid does nothing.
		PagePluginCustom pic = super.load(uuid);
		if (pic != null) {
			// xóa cache
			clearTileCache(pic.getWidgetID(), pic.getPageID());
			super.remove(uuid); // thực hiện xóa
		}
	}

	/**
	 * Tìm kiếm theo prefix
	 * 
	 * @param organId   id của tổ chức
	 * @param firmPrefix   prefix theo tổ chức
	 * @param language  Ngôn ngữ sử dụng
	 * @param provider    Đối tượng chuyên dụng
	 * @param application Ứng dụng
	 * @param theme       Chủ đề
	 * @return Kết quả tìm kiếm
	 * @throws WebOSBOException
	 */
	public SearchDTO<PagePluginCustom> query(String organId, String firmPrefix, String provider, String application, String language, String theme) throws WebOSBOException {
		Query<JSONDB> query = new QueryImpl<JSONDB>();
		query.field("organId").equal(organId);// lọc theo organId
		query.field("firmPrefix").equal(firmPrefix);// lọc theo prefix

		if (StringUtils.hasLength(provider)) {
			query.field("provider").equal(provider);// lọc theo đối tượng chuyên dụng
		}

		languageBuilder(query, language);// xấy dựng điều kiện lọc language
		PagePluginBO.queryBuilder(query, application, theme);// xấy dựng điều kiện lọc

		// thực hiện tìm kiếm
		return super.query((QueryImpl) query);
	}

	/**
	 * Tìm kiếm theo prefix
	 * 
	 * @param organId   id của tổ chức
	 * @param firmPrefix   prefix theo tổ chức
	 * @param language  Ngôn ngữ sử dụng
	 * @param provider    Đối tượng chuyên dụng
	 * @param application Ứng dụng
	 * @param theme       Chủ đề
	 * @param area        Khu vực đăng ký
	 * @return Kết quả tìm kiếm
	 * @throws WebOSBOException
	 */
	public SearchDTO<PagePluginCustom> query(String organId, String firmPrefix, String provider, String application, String language, String theme, String area) throws WebOSBOException {
		// An empty area falls back to the search without an area filter.
		if (StringUtils.hasLength(area)) {
			Query<JSONDB> query = new QueryImpl<JSONDB>();
			query.field("organId").equal(organId);// lọc theo organId
			query.field("firmPrefix").equal(firmPrefix);// lọc theo prefix
			query.field("area").equal(area);// lọc theo area

			if (StringUtils.hasLength(provider)) {
				query.field("provider").equal(provider);// lọc theo đối tượng chuyên dụng
			}

			languageBuilder(query, language);// xấy dựng điều kiện lọc language
			PagePluginBO.queryBuilder(query, application, theme);// xấy dựng điều kiện lọc

			// thực hiện tìm kiếm
			return super.query((QueryImpl) query);
		}
		// không chỉ định khu vực thì tìm kiếm không lọc theo khu vực
		return query(organId, firmPrefix, provider, application, language, theme);
	}

	/**
	 * Tìm kiếm theo customID để kiểm tra xem có đang được sử dụng hay không
	 * 
	 * @param customID ID của custom
	 * @return có đang được sử dụng hay không
	 * @throws WebOSBOException
	 */
	public boolean inused(String customID) throws WebOSBOException {
		Query<JSONDB> query = new QueryImpl<JSONDB>();
		query.field("customID").equal(customID);// lọc theo customID
		// Counts across all organisations and languages, so any remaining use keeps the id marked
		// as used.
		return super.count((QueryImpl) query) > 0;
	}

	/**
	 * xấy dựng điều kiện lọc language
	 * 
	 * @param query    đối tượng cần xấy dựng
	 * @param language Ngôn ngữ sử dụng
	 */
	private void languageBuilder(Query<JSONDB> query, String language) {
		// Records with no language field match every language. For example, null or empty matches
		// a missing field or "vi", and "en" matches a missing field or "en".
		query.and(query.or(query.criteria("language").doesNotExist(), query.criteria("language").equal(StringUtils.hasLength(language) ? language : "vi")));
	}

	public void init() {
		// tạo index
		ensureIndex("customID");
		ensureIndex("organId,firmPrefix,application,language,provider,theme,area,pageID");
	}

	/**
	 * @return Trả về Class Model
	 */
	@Override
	protected Class<PagePluginCustom> getClassConvetor() {
		return PagePluginCustom.class;
	}

	/**
	 * Cache của các hàm trong cloudos không bị dùng nữa, xóa cache tránh dữ liệu
	 * chỉ ghi không đọc ra được
	 * 
	 * @param uuid   Mã uuid của tile
	 * @param pageID Uuid của page
	 */
	private void clearTileCache(String uuid, String pageID) {
		// An empty uuid sends nothing. The local cache is cleared first, then the message goes to
		// the other cluster nodes.
		if (StringUtils.hasLength(uuid)) {
			// tạo DTO thông điệp
			UUIDMessage message = new UUIDMessage(uuid, pageID);
			broadcast(message); // bắn tin
			// bắn tin
			MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage(PagePluginCustomBO.class, message));
		}
	}

	/**
	 * Chuyên dụng để nhận tin để xóa cache
	 */
	@Override
	public void broadcast(Object message) {
		// Only a UUIDMessage with a non-empty uuid clears a cache. Its pageID is not used, and
		// other message types are ignored.
		if (message != null && message instanceof UUIDMessage) {
			UUIDMessage msg = (UUIDMessage) message;

			if (StringUtils.hasLength(msg.getUuid())) {
				// xóa cache
				TilesCtxManager.INSTANCE.tileCacheClear(msg.getUuid());
			}
		}
	}
}
