package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.PagePluginSystem;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.data.UUIDMessage;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.web.tiles.TilesCtxManager;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * Các plugin sử dụng trong hệ thống platform_plugin
 */
@Named("PagePluginSystemBO")
public class PagePluginSystemBO extends MagicContentBO<PagePluginSystem> implements BeanInitiateInvoke, BroadcastInvoke {

	/**
	 * khởi tạo
	 * 
	 * @param bf DataService thao tác DB NoSQL
	 */
	@Inject
	protected PagePluginSystemBO(@ContentContext(context = "CloudFirm") MagicContentBF bf) {
		super(bf, "icloudplatform-plugin-default");
	}

	/**
	 * Tạo plugin hệ thống
	 * 
	 * @param widgetID       ID plugin hệ thống bị ghi đè
	 * @param systemWidgetID ID plugin hệ thống được chỉ định
	 * @return ID plugin hệ thống bị ghi đè, hoặc ID được chỉ định nếu tạo mới
	 */
	public String add(String widgetID, String systemWidgetID) {
		// "_##" marks the non-preview record. inused and the one-argument loadByWidget look only
		// at this value.
		return add(widgetID, systemWidgetID, "_##");
	}

	/**
	 * Tạo plugin hệ thống
	 * 
	 * @param widgetID       ID plugin hệ thống bị ghi đè
	 * @param systemWidgetID ID plugin hệ thống được chỉ định
	 * @param preview        Mã cho plugin hệ thống tạm thời
	 * @return ID plugin hệ thống bị ghi đè, hoặc ID được chỉ định nếu tạo mới
	 */
	public String add(String widgetID, String systemWidgetID, String preview) {
		// One record is kept per widgetID and preview pair. For example, if W already maps to S1,
		// add(W, S2) stores S2 and returns S1; for a new W it returns S2.
		PagePluginSystem system = loadByWidget(widgetID, preview);
		if (system == null) {
			system = new PagePluginSystem();
			system.setSystemWidgetID(systemWidgetID);
			system.setPreview(preview);
			system.setWidgetID(widgetID);

			super.add(system);

			// xóa cache flush
			clearTileCache(widgetID, systemWidgetID);

			return systemWidgetID;
		} else {
			// lưu lại ID Synstem plugin bị ghi đè
			String bakSystemWidgetID = system.getSystemWidgetID();
			system.setSystemWidgetID(systemWidgetID);
			super.update(system.getUuid(), system);

			systemWidgetID = bakSystemWidgetID;

			// xóa cache flush
			clearTileCache(widgetID, systemWidgetID);

			return systemWidgetID;
		}
	}

	/**
	 * Tra cứu ID system của một plugin
	 * 
	 * @param widgetID Plugin được đăng ký
	 * @return bản ghi plugin hệ thống, null nếu không có
	 * @throws WebOSBOException
	 */
	public PagePluginSystem loadByWidget(String widgetID) throws WebOSBOException {
		return loadByWidget(widgetID, "_##");
	}

	/**
	 * Tra cứu ID system của một plugin
	 * 
	 * @param widgetID Plugin được đăng ký
	 * @param preview  Mã cho plugin hệ thống tạm thời
	 * @return bản ghi plugin hệ thống, null nếu không có
	 * @throws WebOSBOException
	 */
	public PagePluginSystem loadByWidget(String widgetID, String preview) throws WebOSBOException {
		Query<JSONDB> query = new QueryImpl<JSONDB>();
		query.field("widgetID").equal(widgetID);
		query.field("preview").equal(preview);
		return super.load((QueryImpl) query);

	}

	/**
	 * Kiểm tra xem plugin hệ thống có đang được sử dụng hay không
	 * 
	 * @param systemWidgetID ID plugin hệ thống được chỉ định
	 */
	public boolean inused(String systemWidgetID) {
		Query<JSONDB> query = new QueryImpl<JSONDB>();
		query.field("systemWidgetID").equal(systemWidgetID);
		// Preview records do not count as use.
		query.field("preview").equal("_##");
		return super.count((QueryImpl) query) > 0;
	}

	/**
	 * Loại bỏ plugin hệ thống tạm thời
	 * 
	 * @param systemWidgetID ID plugin hệ thống được chỉ định
	 * @param preview        Mã cho plugin hệ thống tạm thời
	 * @return true nếu đã bỏ hoặc false nếu không có
	 */
	public boolean removePreview(String systemWidgetID, String preview) {
		Query<JSONDB> query = new QueryImpl<JSONDB>();
		query.field("systemWidgetID").equal(systemWidgetID);
		query.field("preview").equal(preview);

		// Counts first so the boolean can report whether anything matched. The overridden remove
		// queries again to clear caches.
		if (super.count((QueryImpl) query) > 0) {
			super.remove((QueryImpl) query);
			return true;
		}
		return false;
	}

	/**
	 * Records are read before deletion so their widget caches can be cleared. Nothing is removed
	 * when none match.
	 */
	@Override
	public void remove(QueryImpl<JSONDB> query) throws WebOSBOException {
		// tìm kiếm tập cần xóa
		SearchDTO<PagePluginSystem> searchDTO = super.query(query);
		if (searchDTO != null && searchDTO.getTotal() > 0) {
			for (PagePluginSystem item : searchDTO.getItems()) {
				// xóa cache
				clearTileCache(item.getWidgetID(), item.getSystemWidgetID());
			}
			super.remove(query); // thực hiện xóa
		}
	}

	@Override
	public void remove(String uuid) throws WebOSBOException {
		// An unknown uuid does nothing, and no cache is cleared.
		PagePluginSystem pic = super.load(uuid);
		if (pic != null) {
			// xóa cache
			clearTileCache(pic.getWidgetID(), pic.getSystemWidgetID());
			super.remove(uuid); // thực hiện xóa
		}
	}

	public void init() {
		// tạo index
		ensureIndex("widgetID,preview");
		ensureIndex("systemWidgetID,preview");
	}

	/**
	 * @return Trả về Class Model
	 */
	@Override
	protected Class<PagePluginSystem> getClassConvetor() {
		return PagePluginSystem.class;
	}

	/**
	 * Cache của các hàm trong cloudos không bị dùng nữa, xóa cache tránh dữ liệu
	 * chỉ ghi không đọc ra được
	 * 
	 * @param widgetID       Uuid của tile ghi đè
	 * @param systemWidgetID Uuid của system được sử dụng
	 */
	private void clearTileCache(String widgetID, String systemWidgetID) {
		// tạo DTO thông điệp
		UUIDMessage message = new UUIDMessage(widgetID, systemWidgetID);

		// There is no empty check here. The local handler ignores an empty widget id, and a
		// message is still sent to the cluster.
		broadcast(message); // bắn tin
		// bắn tin
		MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage(PagePluginCustomBO.class, message));
	}

	/**
	 * Chuyên dụng để nhận tin để xóa cache
	 */
	@Override
	public void broadcast(Object message) {
		// Only the first id, the widget id, clears a cache. The system widget id in the message is
		// not used here.
		if (message != null && message instanceof UUIDMessage) {
			UUIDMessage msg = (UUIDMessage) message;

			if (StringUtils.hasLength(msg.getUuid())) {
				// xóa cache
				TilesCtxManager.INSTANCE.tileCacheClear(msg.getUuid());
			}
		}
	}
}
