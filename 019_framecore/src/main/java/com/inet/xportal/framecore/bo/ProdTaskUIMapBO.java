/*
 * Persists maps from a procedure to its task UI, graph ID and name, scoped by organId, in the
 * content store named expway-procedure-task through MagicContentBO. add acts as an upsert on the
 * organId and procedureID pair. The other methods build QueryImpl filters on organId plus one more
 * field, for single loads, distinct procedure IDs or list queries.
 */
package com.inet.xportal.framecore.bo;

import com.inet.xportal.framecore.model.ProdTaskUIMap;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;

@Named("ProdTaskUIMapBO")
public class ProdTaskUIMapBO extends MagicContentBO<ProdTaskUIMap> {

	@Inject
	protected ProdTaskUIMapBO(MagicContentBF bf) {
		super(bf, "expway-procedure-task");
	}

	/**
	 * When a map for the same organ and procedure exists, only taskUI, graphID and procedureName
	 * are copied onto it and its existing uuid is returned; otherwise the new map is inserted and
	 * the id from the base add is returned.
	 */
	@Override
	public String add(ProdTaskUIMap taskUI) throws WebOSBOException {
		ProdTaskUIMap exist = loadByProcedure(taskUI.getOrganId(),
				taskUI.getProcedureID());
		if (exist != null) {
			exist.setTaskUI(taskUI.getTaskUI());
			exist.setGraphID(taskUI.getGraphID());
			exist.setProcedureName(taskUI.getProcedureName());
			super.update(exist.getUuid(), exist);
			return exist.getUuid();
		}
		return super.add(taskUI);
	}
	
	/**
	 * Distinct procedureID values across all of the organ's maps.
	 */
	public List<String> queryProcedure(String organId) throws WebOSBOException {
		QueryImpl impl = new QueryImpl();
		impl.field("organId").equal(organId);
		return super.distinct("procedureID", impl);
	}
	
	/**
	 * Lookup that add uses to choose between updating and inserting.
	 */
	public ProdTaskUIMap loadByProcedure(String organId, String procedure) throws WebOSBOException {
		QueryImpl impl = new QueryImpl();
		impl.field("organId").equal(organId);
		impl.field("procedureID").equal(procedure);
		return super.load(impl);
	}

	public ProdTaskUIMap loadByGraphID(String organId, String graphID) throws WebOSBOException {
		QueryImpl impl = new QueryImpl();
		impl.field("organId").equal(organId);
		impl.field("graphID").equal(graphID);
		return super.load(impl);
		}

	/**
	 * Distinct procedure IDs of the organ's maps whose graphID is in the given list.
	 */
	public List<String> procedures(String organId, List<String> graphIdList)
			throws WebOSBOException {
		QueryImpl impl = new QueryImpl();
		impl.field("organId").equal(organId);
		impl.field("graphID").in(graphIdList);
		return super.distinct("procedureID", impl);
	}
	
	public SearchDTO<ProdTaskUIMap> queryByTaskUI(String organId, String taskUI) throws WebOSBOException {
		QueryImpl impl = new QueryImpl();
		impl.field("organId").equal(organId);
		impl.field("taskUI").equal(taskUI);
		return super.query(impl);
	}
	
	/**
	 * Passing null skips the procedure filter and returns all of the organ's maps.
	 */
	public SearchDTO<ProdTaskUIMap> query(String organId) throws WebOSBOException {
		return query(organId, (List<String>)null);
	}
	
	public SearchDTO<ProdTaskUIMap> query(String organId, List<String> procedures)
			throws WebOSBOException {
		Query impl = new QueryImpl();
		impl.field("organId").equal(organId);
		// A null or empty list adds no filter, so it returns every map rather than none.
		if (!CollectionUtils.isEmpty(procedures))
			impl.field("procedureID").in(procedures);
		return super.query((QueryImpl)impl);
	}

	/**
	 * Tells the base class which type to convert stored records into.
	 */
	@Override
	protected Class<ProdTaskUIMap> getClassConvetor() {
		return ProdTaskUIMap.class;
	}

}
