/*
 * Stores dynamic field definitions keyed by organId, modelName and fieldName. add returns the
 * existing uuid for a triple already stored, fields lists the distinct field names of one model,
 * and the query overloads return whole definitions for one or several models. The indexes built in
 * init match these lookup shapes. Unlike the other firm stores here, these queries apply no
 * firm-context or multiapp scoping.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.FirmDynPropperty;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

@Named("FirmDynProppertyBO")
public class FirmDynProppertyBO extends MagicContentBO<FirmDynPropperty>
		implements BeanInitiateInvoke {

	@Inject
	public FirmDynProppertyBO(
			@ContentContext(context = "CloudFirm") MagicContentBF bf) {
		super(bf, "icloudplatform-dynamic-property");
	}

	@Override
	public String add(FirmDynPropperty model) throws WebOSBOException {
		// An existing definition with the same organId, modelName and fieldName makes add return
		// its uuid without inserting.
		FirmDynPropperty dbModel = this.loadByName(model.getOrganId(),
				model.getModelName(), model.getFieldName());
		if (dbModel != null) {
			return dbModel.getUuid();
		}
		return super.add(model);
	}

	/**
	 * 动态字段
	 * @param organId
	 * @param modelName
	 * @param fieldName
	 * @return
	 * @throws WebOSBOException
	 */
	public FirmDynPropperty loadByName(String organId, String modelName,
			String fieldName) throws WebOSBOException {
		Query query = (Query) ((Query) ((Query) new QueryImpl().field("organId").equal(organId))
				.field("modelName").equal(modelName)).field("fieldName")
				.equal(fieldName);
		return super.load((QueryImpl) query);
	}
	
	
	/**
	 * 查询字段列表
	 * @param organId
	 * @param modelName
	 * @return
	 */
	public List<String> fields( String organId , String modelName) throws WebOSBOException{
		QueryImpl qi = (QueryImpl) (Query) ((Query) new QueryImpl().field("organId").equal(organId))
				.field("modelName").equal(modelName) ;
		// Distinct values, so each field name is listed once.
		return this.distinct("fieldName", qi);
	}
	
	/**
	 * 查询对象
	 * @param organId
	 * @param modelName
	 * @return
	 * @throws WebOSBOException
	 */
	public SearchDTO<FirmDynPropperty> query( String organId , String modelName ) throws WebOSBOException{
		// Wraps the single name in a one-element list and reuses the in-query below.
		return query( organId , Arrays.asList(modelName) ) ;
	}
	
	/**
	 * 查询对象
	 * @param organId
	 * @param models
	 * @return
	 * @throws WebOSBOException
	 */
	public SearchDTO<FirmDynPropperty> query( String organId , Collection<String> models ) throws WebOSBOException{
		// modelName is matched with in, so definitions of every listed model come back in one
		// result.
		QueryImpl qi = (QueryImpl) (Query) ((Query) new QueryImpl().field("organId").equal(organId))
				.field("modelName").in(models) ;
		return super.query(qi);
	}

	@Override
	public void init() {
		// The two-field index serves fields and query; the three-field one serves loadByName.
		ensureIndex("organId,modelName");
		ensureIndex("organId,modelName,fieldName");
	}

	@Override
	protected Class<FirmDynPropperty> getClassConvetor() {
		return FirmDynPropperty.class;
	}

}
