/*
 * Stores data access rights in "icloudplatform-dataright". Each record ties a firm, application,
 * owner, member, right and group together. add treats those six fields as the identity, so adding
 * the same right twice stores it once. Rights are listed from either the owner's or the member's
 * side. rights returns which owners grant a member a given role within the current application.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.web.model.DataRight;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * 人员访问权限管理对象
 * 
 *
 */
@Named("DataRightBO")
public class DataRightBO extends MagicContentBO<DataRight> implements BeanInitiateInvoke {

    @Inject
    protected DataRightBO(@ContentContext(context = "CloudFirm") MagicContentBF webbf) {
	super(webbf, "icloudplatform-dataright");
    }

    /**
     * 
     * 添加数据访问权限
     * 
     * @param right
     * @return
     * @throws WebOSBOException
     */
    @Override
    public String add(DataRight right) throws WebOSBOException {
	// All six fields must match for a right to count as already present.
	DataRight myRight = super.load(new QueryImpl().field("firm").equal(right.getFirm())
		.field("application").equal(right.getApplication()).field("owner").equal(right.getOwner())
		.field("member").equal(right.getMember()).field("right").equal(right.getRight()).field("group")
		.equal(right.getGroup()));
	if (myRight != null) {
	    // For an existing right, the stored uuid is copied into the caller's object and nothing is
	    // written.
	    right.setUuid(myRight.getUuid());
	    return right.getUuid();
	} else {
	    // The value returned by the store becomes the right's uuid, which remove(DataRight) later
	    // matches as _id.
	    right.setUuid(super.add(right));
	    return right.getUuid();
	}
    }

    /**
     * 
     * 移除数据访问权限
     * 
     * @param right
     * @throws WebOSBOException
     */
    public void remove(DataRight right) throws WebOSBOException {
	// The record must match firm, application and owner as well as its id. Member, right and group
	// are not checked.
	super.remove(new QueryImpl().field("firm").equal(right.getFirm()).field("application")
		.equal(right.getApplication()).field("owner").equal(right.getOwner()).field("_id")
		.equal(BaseDBStore.getId(right.getUuid())));
    }

    /**
     * 
     * 移除所有者的所有访问权限
     */
    public void remove(String firm, String owner) throws WebOSBOException {
	// This removes every right the owner holds in the firm, across all applications.
	super.remove(new QueryImpl().field("firm").equal(firm).field("owner").equal(owner));
    }

    /**
     * 
     * 查找所有权限
     * 
     * @param firm
     * @param application
     * @param idCard
     * @param isOwner
     * @return
     */
    public SearchDTO<DataRight> query(String firm, String application, String idCard, boolean isOwner) {
	// Passing an empty group means no group filter is applied.
	return query(firm, application, "", idCard, isOwner);
    }

    /**
     * 
     * 查找所有权限
     * 
     * @param firm
     * @param application
     * @param userAdmin
     * @param idCard
     * @param isOwner
     * @return
     */
    public SearchDTO<DataRight> query(String firm, String application, String userAdmin, String idCard,
	    boolean isOwner) {
	QueryImpl query = new QueryImpl().field("firm").equal(firm).field("application").equal(application);
	// isOwner decides which side idCard is matched on: true matches owner, false matches member.
	if (isOwner) {
	    query.field("owner").equal(idCard);
	} else {
	    query.field("member").equal(idCard);
	}
	// The group filter is added only when userAdmin is non-empty.
	if (StringUtils.hasLength(userAdmin)) {
	    query.field("group").equal(userAdmin);
	}
	return super.query(query);
    }

    public List<String> rights(String firm, String idCard, String group, String role) {
	// The application comes from the WebContext cache, not from a parameter.
	QueryImpl query = new QueryImpl().field("firm").equal(firm)
		.field("application").equal(WebContext.INSTANCE.cache().getApplication()).field("group")
		.equal(group).field("member").equal(idCard).field("right").equal(role);
	// The result lists each owner once, even when several records grant the same role.
	return super.distinct("owner", query);
    }

    @Override
    public void init() {
	// These composite indexes match the field sets used by the queries and by add's duplicate
	// lookup.
	ensureIndex("firm,owner");
	ensureIndex("firm,application,member");
	ensureIndex("firm,application,owner");
	ensureIndex("firm,application,group,member");
	ensureIndex("firm,application,group,owner");
	ensureIndex("firm,application,group,member,right");
	ensureIndex("firm,application,group,owner,member,right");
    }

    @Override
    protected Class<DataRight> getClassConvetor() {
	return DataRight.class;
    }

}
