/*
 * Stores the nodes of each firm's workflow graph, identified by firm and code. Each node holds a
 * paths map keyed by target node code, a position, user attributes and a type. add upserts by firm
 * and code. The type (START, BRIDGE or END) comes from the links: getRefNode finds the nodes whose
 * paths point at a node, and updateNodeType sets START when none do, END when the node has no
 * paths, and BRIDGE when it has both. removePathTo cuts the links into a node and retypes each
 * node that lost one.
 */
package com.inet.xportal.cms.web.bo;

import com.inet.xportal.cms.web.data.NodeAttribute;
import com.inet.xportal.cms.web.data.NodeType;
import com.inet.xportal.cms.web.model.CMSWorkflowNode;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.PairValueDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("CMSWorkflowNodeBO")
public class CMSWorkflowNodeBO extends MagicContentBO<CMSWorkflowNode> implements BeanInitiateInvoke {

	/**
	 * Tells the base class, through childrenConvertMap, to turn elements of attribute into
	 * NodeAttribute when it reads a node.
	 */
	static Map<String, Class<?>> childrenConvert = new HashMap<String, Class<?>>();
	static {
		childrenConvert.put("attribute", NodeAttribute.class);
	}

	@Inject
	public CMSWorkflowNodeBO(@ContentContext(context = "CMSContext") MagicContentBF magicContentBF) {
		super(magicContentBF, "cms-workflow-node");
	}

	/**
	 * An existing node with the same firm and code takes model's brief, paths, attribute, position
	 * and type, keeps its own uuid and is saved; otherwise model is added. Calling add again for a
	 * code therefore overwrites the node instead of duplicating it.
	 */
	@Override
	public String add(CMSWorkflowNode model) throws WebOSBOException {
		CMSWorkflowNode exist = loadByCode(model.getSite(), model.getFirm(), model.getCode());
		if (exist != null) {
			exist.setBrief(model.getBrief());
			exist.setPaths(model.getPaths());
			exist.setAttribute(model.getAttribute());
			exist.setX(model.getX());
			exist.setY(model.getY());
			exist.setType(model.getType());
			super.update(exist.getUuid(), exist);
			return exist.getUuid();
		} else
			return super.add(model);
	}

	/**
	 * Does nothing when no node has this code, since the overload below skips a null model.
	 */
	public void updateXY(String site, String firm, String code, int x, int y) throws WebOSBOException {
		updateXY(loadByCode(site, firm, code), x, y);
	}

	public void updateXY(CMSWorkflowNode model, int x, int y) throws WebOSBOException {
		if (model != null) {
			model.setX(x);
			model.setY(y);
			super.update(model.getUuid(), model);
		}
	}

	public List<String> nodes(String site, String firm) throws WebOSBOException {
		QueryImpl query = new QueryImpl();
		query.field("firm").equal(firm);

		return distinct("code", query);
	}

	public CMSWorkflowNode loadByCode(String site, String firm, String code) throws WebOSBOException {
		QueryImpl query = new QueryImpl();
		query.field("firm").equal(firm);
		query.field("code").equal(code);

		return super.load(query);
	}

	/**
	 * attribute.usercode matches nodes whose attribute carries this user code.
	 */
	public SearchDTO<CMSWorkflowNode> queryByUser(String site, String firm, String userCode) throws WebOSBOException {
		QueryImpl query = new QueryImpl();
		query.field("firm").equal(firm);
		query.field("attribute.usercode").equal(userCode);

		return super.query(query);
	}

	public CMSWorkflowNode loadByCode(String site, String firm, String code, String userCode) throws WebOSBOException {
		QueryImpl query = new QueryImpl();
		query.field("firm").equal(firm);
		query.field("code").equal(code);
		query.field("attribute.usercode").equal(userCode);

		return super.load(query);
	}

	/**
	 * Builds code and brief pairs for the user's nodes. A pair already in the list, as judged by
	 * PairValueDTO.equals, is not added again. Returns an empty list when nothing matches.
	 */
	public List<PairValueDTO> queryUserCode(String site, String firm, String userCode) throws WebOSBOException {
		QueryImpl query = new QueryImpl();
		query.field("firm").equal(firm);
		query.field("attribute.usercode").equal(userCode);

		List<PairValueDTO> pairValues = new ArrayList<PairValueDTO>();

		SearchDTO<CMSWorkflowNode> items = super.query(query);
		if (items != null && items.getTotal() > 0) {
			for (CMSWorkflowNode model : items.getItems()) {
				PairValueDTO pairValue = new PairValueDTO();
				pairValue.setName(model.getCode());
				pairValue.setValue(model.getBrief());

				if (!pairValues.contains(pairValue))
					pairValues.add(pairValue);
			}
		}

		return pairValues;
	}

	public List<String> codesOfUser(String site, String firm, String userCode) throws WebOSBOException {
		QueryImpl query = new QueryImpl();
		query.field("firm").equal(firm);
		query.field("attribute.usercode").equal(userCode);

		return distinct("code", query);
	}

	public SearchDTO<CMSWorkflowNode> queryStartNode(String site, String firm) throws WebOSBOException {
		QueryImpl query = new QueryImpl();
		query.field("firm").equal(firm);
		query.field("type").equal(NodeType.START.name());
		return super.query(query);
	}

	public SearchDTO<CMSWorkflowNode> query(String site, String firm) throws WebOSBOException {
		QueryImpl query = new QueryImpl();
		query.field("firm").equal(firm);
		return super.query(query);
	}

	/**
	 * Every node that has a path to model's code loses that path and is saved with the type its
	 * remaining links give it, as updateNodeType sets it.
	 */
	public void removePathTo(CMSWorkflowNode model) throws WebOSBOException {
		// Each matching node's path is removed in memory only; updateNodeType then saves the node
		// with the type its remaining links give it.
		List<CMSWorkflowNode> refNodes = getRefNode(model);
		if (refNodes != null)
			for (CMSWorkflowNode refNode : refNodes) {
				Map<String, String> paths = refNode.getPaths();
				if (paths.containsKey(model.getCode())) {
					paths.remove(model.getCode());
					updateNodeType(refNode);
				}
			}
	}

	/**
	 * Loads every node of the firm and keeps those whose paths map has model's code as a key, so
	 * for a node X this is the set of nodes that link to X. Assumes every node's paths map is
	 * non-null. Returns an empty list when no node links to X.
	 */
	public List<CMSWorkflowNode> getRefNode(CMSWorkflowNode model) throws WebOSBOException {
		SearchDTO<CMSWorkflowNode> items = this.query(model.getSite(), model.getFirm());
		List<CMSWorkflowNode> matchs = new ArrayList<CMSWorkflowNode>();
		if (items != null && items.getTotal() > 0) {
			for (CMSWorkflowNode item : items.getItems()) {
				Map<String, String> paths = item.getPaths();
				if (paths.containsKey(model.getCode()))
					matchs.add(item);
			}
		}
		return matchs;
	}

	/**
	 * Worked cases: incoming links and outgoing paths give BRIDGE; paths but no incoming links
	 * give START; incoming links but no paths give END. With neither, the node is saved as START
	 * and then again as END, so it ends as END. Every call saves the node at least once.
	 */
	public void updateNodeType(CMSWorkflowNode model) throws WebOSBOException {
		Map<String, String> paths = model.getPaths();
		List<CMSWorkflowNode> refNodes = getRefNode(model);

		if (refNodes.size() > 0 && !paths.isEmpty()) {
			nodeBridge(model);
		} else {
			if (refNodes.size() <= 0) {
				nodeStart(model);
			}
			if (paths.isEmpty()) {
				nodeEnd(model);
			}
		}
	}

	public void nodeBridge(CMSWorkflowNode workNode) throws WebOSBOException {
		workNode.setType(NodeType.BRIDGE.name());
		super.update(workNode.getUuid(), workNode);
	}

	public void nodeStart(CMSWorkflowNode workNode) throws WebOSBOException {
		workNode.setType(NodeType.START.name());
		super.update(workNode.getUuid(), workNode);
	}

	public void nodeEnd(CMSWorkflowNode workNode) throws WebOSBOException {
		workNode.setType(NodeType.END.name());
		super.update(workNode.getUuid(), workNode);
	}

	/**
	 * Counts all nodes of the firm, whatever their type.
	 */
	public long countNode(String site, String firm) throws WebOSBOException {
		QueryImpl query = new QueryImpl();
		query.field("firm").equal(firm);
		return count(query);
	}

	@Override
	protected Class<CMSWorkflowNode> getClassConvetor() {
		return CMSWorkflowNode.class;
	}

	@Override
	protected Map<String, Class<?>> childrenConvertMap() {
		return childrenConvert;
	}

	@Override
	public void init() {
		// The indexes match the firm-scoped lookups used above, by type, by code and by
		// attribute.usercode.
		ensureIndex("firm");
		ensureIndex("firm,type");
		ensureIndex("firm,code");
		ensureIndex("firm,attribute.usercode");
		ensureIndex("firm,code,attribute.usercode");
	}

}
