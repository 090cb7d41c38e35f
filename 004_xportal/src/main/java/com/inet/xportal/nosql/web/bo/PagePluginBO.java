package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.data.PagePluginReader;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.PagePlugin;
import com.inet.xportal.web.cache.PageManager;
import com.inet.xportal.web.cache.WidgetManager;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.data.PageDTO;
import com.inet.xportal.web.data.TileDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * Page Plugin plugin_plugin
 */
@Named("PagePluginBO")
public class PagePluginBO extends MagicContentBO<PagePlugin> implements BeanInitiateInvoke {

	/**
	 * khởi tạo
	 * 
	 * @param bf DataService thao tác DB NoSQL
	 */
	@Inject
	protected PagePluginBO(@ContentContext(context = "CloudFirm") MagicContentBF bf) {
		// Records of this class are read and written through this name, which differs from the
		// custom and system collections.
		super(bf, "icloudplatform-plugin-page");
	}

	/**
	 * Đăng ký plugin vào trang tại một khu vực của một chủ đề
	 * 
	 * @param provider Đối tượng chủ sở hữu
	 * @param theme    Chủ đề
	 * @param area     Khu vực
	 * @param pageID   ID trang
	 * @param widgetID Plugin được đăng ký
	 */
	public void add(String provider, String theme, String area, String pageID, String widgetID) {
		// Uses the literal "application", which queryBuilder treats as the shared value. A record
		// added here is therefore matched by lookups for any application.
		add(provider, "application", theme, area, pageID, widgetID);
	}

	/**
	 * Đăng ký plugin vào trang tại một khu vực của một chủ đề
	 * 
	 * @param provider    Đối tượng chủ sở hữu
	 * @param application Ứng dụng
	 * @param theme       Chủ đề
	 * @param area        Khu vực
	 * @param pageID      ID trang
	 * @param widgetID    Plugin được đăng ký
	 */
	public void add(String provider, String application, String theme, String area, String pageID, String widgetID) {
		// The lookup also matches the shared "theme" and "application" records, and widgetID is
		// not part of it. If any matching record exists for this provider, area and page, nothing
		// is added, even when widgetID differs.
		PagePlugin mpage = loadByApp(provider, application, theme, area, pageID);// tìm kiếm một bản ghi
		if (mpage == null) {
			mpage = new PagePlugin();
			mpage.setProvider(provider);

			// An empty application is stored as the shared literal, so the record is visible to
			// every application lookup.
			if (StringUtils.hasLength(application)) {
				mpage.setApplication(application);
			} else {
				mpage.setApplication("application");
			}

			// An empty theme is stored as the shared literal "theme" for the same reason.
			if (StringUtils.hasLength(theme)) {
				mpage.setTheme(theme);
			} else {
				mpage.setTheme("theme");
			}

			mpage.setArea(area);
			mpage.setPageID(pageID);
			mpage.setWidgetID(widgetID);

			super.add(mpage);// tạo mới
		}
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
	public PagePlugin loadByApp(String provider, String application, String theme, String area, String pageID) {
		// provider, area and pageID are always exact matches. A null provider is still added as a
		// condition, unlike in query(), which skips an empty one.
		Query<JSONDB> query = new QueryImpl<JSONDB>();
		query.field("provider").equal(provider);// lọc theo đối tượng chủ sở hữu
		query.field("area").equal(area);// lọc theo khu vực
		query.field("pageID").equal(pageID);// lọc theo trang

		queryBuilder(query, application, theme);// xấy dựng điều kiện lọc

		// thực hiện tìm kiếm
		return super.load((QueryImpl) query);
	}

	/**
	 * xấy dựng điều kiện lọc
	 * 
	 * @param query       đối tượng cần xấy dựng
	 * @param application Ứng dụng
	 * @param theme       Chủ đề
	 */
	public static void queryBuilder(Query<JSONDB> query, String application, String theme) {
		// A named theme matches that theme or the shared "theme" value. For example, "blue"
		// matches records with theme "blue" or "theme" but not "red". The query sets no order
		// between the two, so load may return either.
		if (StringUtils.hasLength(theme)) {// một chủ đề được chỉ định đồng thời lọc cả chủ đề cha
			query.and(query.or(query.criteria("theme").equal(theme), query.criteria("theme").equal("theme")));
		} else {// lọc theo chủ đề mẹ
			query.field("theme").equal("theme");
		}

		// Applications use the same rule: the given name or the shared "application" value. With
		// no name, only shared records match.
		if (StringUtils.hasLength(application)) {// một ứng dụng được chỉ định đồng thời lọc cả ứng dụng mẹ
			query.and(query.or(query.criteria("application").equal(application), query.criteria("application").equal("application")));
		} else {// lọc theo ứng dụng mẹ
			query.field("application").equal("application");
		}
	}

	/**
	 * Tìm kiếm theo chủ đề
	 * 
	 * @param provider    Đối tượng chủ sở hữu
	 * @param application Ứng dụng
	 * @param theme       Chủ đề
	 * @param pageIDs     tập các trang thỏa mản
	 * @return Kết quả tìm kiếm
	 */
	public SearchDTO<PagePlugin> query(String provider, String application, String theme, Collection<String> pageIDs) {
		Query<JSONDB> query = new QueryImpl<JSONDB>();
		// Callers must pass a non-empty set; pluginPages checks this before calling.
		query.field("pageID").in(pageIDs);// lọc theo trang

		// An empty provider widens the search to all providers.
		if (StringUtils.hasLength(provider)) {// lọc theo đối tượng chủ sở hữu
			query.field("provider").equal(provider);
		}
		queryBuilder(query, application, theme);// xấy dựng điều kiện lọc

		// thực hiện tìm kiếm
		return super.query((QueryImpl) query);
	}

	/**
	 * Tìm kiếm theo ứng dụng
	 * 
	 * @param provider     Đối tượng chủ sở hữu
	 * @param applications Tập các ứng dụng cần lấy
	 * @return Kết quả tìm kiếm
	 */
	public SearchDTO<PagePlugin> query(String provider, List<String> applications) {
		Query<JSONDB> query = new QueryImpl<JSONDB>();
		query.field("provider").equal(provider);// lọc theo đối tượng chủ sở hữu
		// A null or empty list means no application filter, so every application of the provider
		// matches.
		if (!CollectionUtils.isEmpty(applications)) {// lọc theo ứng dụng
			query.field("application").in(applications);
		}
		// thực hiện tìm kiếm
		return super.query((QueryImpl) query);
	}

	/**
	 * Tìm kiếm theo trang
	 * 
	 * @param pageID       ID của trang
	 * @param provider     Đối tượng chủ sở hữu
	 * @param applications Tập các ứng dụng
	 * @return Kết quả tìm kiếm
	 */
	public PagePlugin loadPageID(String pageID, String provider, List<String> applications) {
		Query<JSONDB> query = new QueryImpl<JSONDB>();
		query.field("pageID").equal(pageID);// lọc theo trang
		query.field("provider").equal(provider);// lọc theo đối tượng chủ sở hữu
		if (!CollectionUtils.isEmpty(applications)) {// lọc theo ứng dụng
			query.field("application").in(applications);
		}
		// thực hiện tìm kiếm
		return super.load((QueryImpl) query);
	}

	/**
	 * Xóa theo theme
	 * 
	 * @param provider Đối tượng chủ sở hữu
	 * @param theme    Chủ đề
	 * @throws WebOSBOException
	 */
	public void removeByTheme(String provider, String theme) throws WebOSBOException {
		// This is an exact theme match with no shared fallback. Passing "theme" removes the shared
		// records of the provider.
		Query<JSONDB> query = new QueryImpl<JSONDB>();
		query.field("provider").equal(provider);// lọc theo đối tượng chủ sở hữu
		query.field("theme").equal(theme);// lọc theo chủ đề
		// thực hiện xóa
		super.remove((QueryImpl) query);
	}

	/**
	 * Toàn bộ plugin tại các trang được ấn định cho plugin
	 * 
	 * @param theme Mẫu website
	 * @return Toàn bộ plugin tại các trang được ấn định cho plugin
	 */
	public List<JSONObject> pluginPages(String provider, String application, String theme) {
		// The two maps live for one listing only, so each page or widget id is looked up at most
		// once per call. A null lookup result is also stored, so a missing id is not looked up
		// again.
		return pluginPages(provider, application, theme, new PagePluginReader<JSONObject>() {
			final Map<String, PageDTO> pmap = new HashMap<String, PageDTO>();
			final Map<String, TileDTO> wmap = new HashMap<String, TileDTO>();

			@Override
			public JSONObject reader(String provider, String application, String theme, PagePlugin page_plugin) {
				// cache thông tin trang
				if (StringUtils.hasLength(page_plugin.getPageID()) && !pmap.containsKey(page_plugin.getPageID())) {
					pmap.put(page_plugin.getPageID(), PageManager.INSTANCE.getItem(page_plugin.getPageID()));
				}

				// cache thông tin widget
				if (StringUtils.hasLength(page_plugin.getWidgetID()) && !wmap.containsKey(page_plugin.getWidgetID())) {
					wmap.put(page_plugin.getWidgetID(), WidgetManager.INSTANCE.getItem(page_plugin.getWidgetID()));
				}

				// cache thông tin plugin
				TileDTO wtile = StringUtils.hasLength(page_plugin.getWidgetID()) ? wmap.get(page_plugin.getWidgetID()) : null;
				// cache thông tin trang
				PageDTO apage = StringUtils.hasLength(page_plugin.getPageID()) ? pmap.get(page_plugin.getPageID()) : null;

				// A record whose page or widget cannot be resolved yields null, and pluginPages
				// drops it from the result.
				if (apage != null && wtile != null) {
					JSONObject box = new JSONObject();
					// The id comes from the resolved page, not from the stored record.
					box.put("pageID", apage.basePageDTO().getUuid());// ID của trang
					box.put("pageName", apage.basePageDTO().getUri());// Tên của trang
					box.put("theme", page_plugin.getTheme());// Mẫu website
					box.put("provider", page_plugin.getProvider());// Chủ trang
					box.put("application", page_plugin.getApplication());// ứng dụng
					box.put("area", page_plugin.getArea());// khu vực
					box.put("widgetID", page_plugin.getWidgetID());// ID của plugin được đăng ký
					box.put("pluginName", wtile.getName());// tên của plugin được đăng ký
					return box;
				}

				return null;
			}
		});
	}

	/**
	 * Toàn bộ plugin tại các trang được ấn định cho plugin
	 * 
	 * @param theme Mẫu website
	 * @return Toàn bộ plugin tại các trang được ấn định cho plugin
	 */
	public List<JSONObject> pluginPages(String provider, String application, String theme, PagePluginReader<JSONObject> reader) {
		// tên của tập trang được đăng ký Plugin theo theme
		Collection<String> uuids = PageManager.INSTANCE.pagePlugin(theme);
		// thực hiện tìm kiếm
		return pluginPages(provider, application, theme, uuids, reader);
	}

	/**
	 * Toàn bộ plugin tại các trang được ấn định cho plugin
	 * 
	 * @param theme  Mẫu website
	 * @param uuids  uuids Tập các trang được đăng ký plugin
	 * @param reader công cụ phân loại
	 * @return Toàn bộ plugin tại các trang được ấn định cho plugin
	 */
	public List<JSONObject> pluginPages(String provider, String application, String theme, Collection<String> uuids, PagePluginReader<JSONObject> reader) {
		List<JSONObject> res = new ArrayList<JSONObject>();
		// An empty or null id set returns an empty list without querying, which also avoids an
		// empty in() filter.
		if (!CollectionUtils.isEmpty(uuids)) {
			// tìm kiếm
			SearchDTO<PagePlugin> searchDTO = query(provider, application, theme, uuids);
			// A null result or a total of 0 gives an empty list.
			if (searchDTO != null && searchDTO.getTotal() > 0) {
				for (PagePlugin mpage : searchDTO.getItems()) {
					// chyển kiểu plugin
					JSONObject box = reader.reader(provider, application, theme, mpage); 
					// Both null and empty objects from the reader are skipped.
					if (box != null && !box.isEmpty()) {
						res.add(box);
					}
				}
			}
		}

		return res;
	}

	/**
	 * These indexes back the filter sets used above, e.g. provider,theme for removeByTheme and
	 * provider,area,pageID for loadByApp.
	 */
	public void init() {
		// tạo index
		ensureIndex("theme,pageID");
		ensureIndex("application,theme,pageID,provider");
		ensureIndex("application,theme,pageID");
		ensureIndex("provider");
		ensureIndex("provider,theme");
		ensureIndex("provider,pageID");
		ensureIndex("provider,area,pageID");
		ensureIndex("provider,application");
		ensureIndex("provider,theme,area,pageID");
		ensureIndex("provider,application,pageID");
		ensureIndex("provider,application,area,pageID");
		ensureIndex("provider,application,theme,area,pageID");
	}

	/**
	 * @return Trả về Class Model
	 */
	@Override
	protected Class<PagePlugin> getClassConvetor() {
		return PagePlugin.class;
	}

}
