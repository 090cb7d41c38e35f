/*
 * Model of one CMS content item: its page and menu placement, full and short message text, and the
 * writer, approver and author with the author's firm. It also keeps the workflow status with the
 * previous status, counters, flags for news placement, and lists of references, ratings and pins.
 * Fields of CMSAnalyticsDTO are inherited. Most accessors are plain. The three list setters take
 * Object and replace the list only when given a List.
 */
package com.inet.xportal.cms.web.model;

import com.inet.xportal.cms.web.data.CMSAnalyticsDTO;
import com.inet.xportal.cms.web.data.PinDTO;
import com.inet.xportal.cms.web.data.RatingDTO;
import com.inet.xportal.cms.web.data.ReferenceDTO;

import java.util.ArrayList;
import java.util.List;

public class CMSItemModel extends CMSAnalyticsDTO {

    private String uuid;
    private String firm;
    private String pageUrl;
    private String menuID;
    //Message in Full text
    private String message;
    //Message in Short
    private String messageSrt;
    /**
     * Each list starts as an empty ArrayList. Because the setters ignore null, the class's own
     * setters can never make a list field null.
     */
    private List<ReferenceDTO> references = new ArrayList<>();
    private String tags;
    //Writer - Điều phối tin tức
    private String writercode;
    //name of the writer
    private String writername;
    //Approval - Biên tập viên tin tức
    private String approvalCode;
    private String approvalName;
    //共有几张图片
    private int pictureNo = 0;
    //AuthorCode-Tin bài của ai
    private String authorCode;
    private String authorName;
    //Tác giả thuộc group có Firm là
    private String authorFirm;
    //SourceOfNews-Nguồn tin tức
    private String sourceOfNews;
    private String feeTableCode;
    private String status;
    /**
     * setStatus does not touch this field, so recording a transition needs both setters to be
     * called.
     */
    private String previousStatus;
    /**
     * Defaults to the construction time in milliseconds; setCreated replaces it.
     */
    private long created = System.currentTimeMillis();
    private long lastreviewed = 0;
    /**
     * Holds a long, not text, and starts at 0.
     */
    private long comment = 0;
    //Đường links của social media đã đăng tin
    private String socialref = "";
    //Tin nống / bán chạy
    private boolean fastnews = false;
    private boolean hotnews = false;
    //Đưa vào phần tin tức hay phân tích
    private boolean analytics = false;
    //Thứ tự tin tức được điểu phối
    private int position = 0;
    // remarks for review page
    private String reviewNotes;
    private List<RatingDTO> points = new ArrayList<>();
    /**
     * Stored apart from points; nothing here recalculates it when points change.
     */
    private float rating = 0f;
    private List<PinDTO> pinBy = new ArrayList<>();

    //Internal comment for one item
    private String internal;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFirm() {
        return firm;
    }

    public void setFirm(String firm) {
        this.firm = firm;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getMenuID() {
        return menuID;
    }

    public void setMenuID(String menuID) {
        this.menuID = menuID;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageSrt() {
        return messageSrt;
    }

    public void setMessageSrt(String messageSrt) {
        this.messageSrt = messageSrt;
    }

    public List<ReferenceDTO> getReferences() {
        return references;
    }

    /**
     * Only a non-null List replaces the field. Any other value, null included, is ignored and the
     * old list is kept. The list passed in is stored directly, not copied.
     */
    public void setReferences(Object value) {
        if (value != null && value instanceof List<?>) {
            this.references = (List<ReferenceDTO>) value;
        }
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getWritercode() {
        return writercode;
    }

    public void setWritercode(String writercode) {
        this.writercode = writercode;
    }

    public String getWritername() {
        return writername;
    }

    public void setWritername(String writername) {
        this.writername = writername;
    }

    public String getApprovalCode() {
        return approvalCode;
    }

    public void setApprovalCode(String approvalCode) {
        this.approvalCode = approvalCode;
    }

    public String getApprovalName() {
        return approvalName;
    }

    public void setApprovalName(String approvalName) {
        this.approvalName = approvalName;
    }

    public int getPictureNo() {
        return pictureNo;
    }

    public void setPictureNo(int pictureNo) {
        this.pictureNo = pictureNo;
    }

    public String getAuthorCode() {
        return authorCode;
    }

    public void setAuthorCode(String authorCode) {
        this.authorCode = authorCode;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getAuthorFirm() {
        return authorFirm;
    }

    public void setAuthorFirm(String authorFirm) {
        this.authorFirm = authorFirm;
    }

    public String getSourceOfNews() {
        return sourceOfNews;
    }

    public void setSourceOfNews(String sourceOfNews) {
        this.sourceOfNews = sourceOfNews;
    }

    public String getFeeTableCode() {
        return feeTableCode;
    }

    public void setFeeTableCode(String feeTableCode) {
        this.feeTableCode = feeTableCode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPreviousStatus() {
        return previousStatus;
    }

    public void setPreviousStatus(String previousStatus) {
        this.previousStatus = previousStatus;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public long getLastreviewed() {
        return lastreviewed;
    }

    public void setLastreviewed(long lastreviewed) {
        this.lastreviewed = lastreviewed;
    }

    public long getComment() {
        return comment;
    }

    public void setComment(long comment) {
        this.comment = comment;
    }

    public String getSocialref() {
        return socialref;
    }

    public void setSocialref(String socialref) {
        this.socialref = socialref;
    }

    public boolean isFastnews() {
        return fastnews;
    }

    public void setFastnews(boolean fastnews) {
        this.fastnews = fastnews;
    }

    public boolean isHotnews() {
        return hotnews;
    }

    public void setHotnews(boolean hotnews) {
        this.hotnews = hotnews;
    }

    public boolean isAnalytics() {
        return analytics;
    }

    public void setAnalytics(boolean analytics) {
        this.analytics = analytics;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getReviewNotes() {
        return reviewNotes;
    }

    public void setReviewNotes(String reviewNotes) {
        this.reviewNotes = reviewNotes;
    }

    public List<RatingDTO> getPoints() {
        return points;
    }

    /**
     * Same rule as setReferences: a non-List or null value leaves the current points list
     * unchanged.
     */
    public void setPoints(Object value) {
        if (value != null && value instanceof List<?>) {
            this.points = (List<RatingDTO>) value;
        }
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public List<PinDTO> getPinBy() {
        return pinBy;
    }

    /**
     * Same rule again: only a List replaces pinBy, and it is kept by reference.
     */
    public void setPinBy(Object value) {
        if (value != null && value instanceof List<?>) {
            this.pinBy = (List<PinDTO>) value;
        }
    }

    public String getInternal() {
        return internal;
    }

    public void setInternal(String internal) {
        this.internal = internal;
    }

}
