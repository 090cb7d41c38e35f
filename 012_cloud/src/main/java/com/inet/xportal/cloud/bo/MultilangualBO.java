/*
 * Keeps translations per key and language in the "cloudms-multilangual" collection. add merges a
 * submission into an existing record instead of adding a second one. The main text carries a
 * weight, the others list holds alternative texts with their own weights, and an alternative that
 * comes to outweigh the main text swaps places with it. childrenConvert tells the base class to
 * convert the others entries to TransOption.
 */
package com.inet.xportal.cloud.bo;

import com.inet.xportal.nosql.web.data.TransOption;
import com.inet.xportal.nosql.web.model.Multilangual;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("CloudMultilangualBO")
public class MultilangualBO extends MagicContentBO<Multilangual> {
	
	/**
	 * Shared by all instances, filled once in the static block, and returned by
	 * childrenConvertMap.
	 */
	static Map<String,Class<?>> childrenConvert = new HashMap<String, Class<?>>();
	
	static{
		childrenConvert.put("others",TransOption.class);
	}

	@Inject
	public MultilangualBO(@ContentContext(context = "CloudMngm") MagicContentBF bf) {
		super(bf, "cloudms-multilangual");

	}
	
	
	
	/**
	 * add record and get UUID
	 * 
	 * @param entity
	 * @return id record saved
	 * @throws WebOSBOException
	 */
	public String add(Multilangual entity) throws WebOSBOException {
		
		Multilangual existMultilangual = queryByLanguage(entity.getKey(), entity.getLanguage() );
		
		if (existMultilangual != null) { // update
			// compare
			if(existMultilangual.getText().equals(entity.getText())) {
				existMultilangual.setWeight(existMultilangual.getWeight()+1);
			} else {
				// compare other translations
				TransOption t  = new TransOption();
				t.setText(entity.getText());
				// indexOf relies on TransOption.equals, comparing against a probe that holds only
				// the submitted text.
				int ind = existMultilangual.getOthers().indexOf(t);
				if(ind >= 0 ) { // exist in other
					t = existMultilangual.getOthers().get(ind);
					t.setWeight(t.getWeight()+1);
					// compare
					if(t.getWeight() > existMultilangual.getWeight()) {
						String text = existMultilangual.getText();
						int weight = existMultilangual.getWeight();
						existMultilangual.setWeight(t.getWeight());
						existMultilangual.setText(t.getText());
						t.setText(text);
						t.setWeight(weight);
					}
				} else {
					// An unseen alternative is added with whatever weight a new TransOption starts
					// with.
					existMultilangual.getOthers().add(t);
				}
			}
			
			
			// Every branch for an existing record saves it and returns its uuid, so each key and
			// language pair keeps one record.
			super.update(existMultilangual.getUuid(), existMultilangual);

			return existMultilangual.getUuid();

		}

		return super.add(entity);
	}
	
	
	public Multilangual queryByLanguage(final String key, final String language ) throws WebOSBOException {
		
		// Matches on both key and language; if nothing matches, add stores the entity as a new
		// record.
		return load((QueryImpl) ((QueryImpl) new QueryImpl().field("key").equal(key)).field("language").equal(language) );
	}

	@Override
	protected Class<Multilangual> getClassConvetor() {
		
		return Multilangual.class;
	}
	
	@Override
	protected Map<String, Class<?>> childrenConvertMap() {
		return childrenConvert;
	}

}
