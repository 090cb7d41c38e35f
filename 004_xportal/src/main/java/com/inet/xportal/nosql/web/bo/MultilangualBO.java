/*
 * Stores one translation entry per key and language in "cloudms-multilangual". Each entry holds a
 * main text with a weight plus alternative TransOption texts under "others". add works like a
 * vote: repeating the main text raises its weight, and a new text joins the alternatives. An
 * alternative whose weight overtakes the main swaps places with it. childrenConvertMap lets the
 * base conversion map "others" entries to TransOption.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.data.TransOption;
import com.inet.xportal.nosql.web.model.Multilangual;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("CloudMultilangualBO")
public class MultilangualBO extends MagicContentBO<Multilangual> {

	/**
	 * Shared by all instances and returned from childrenConvertMap.
	 */
	static Map<String, Class<?>> childrenConvert = new HashMap<String, Class<?>>();
	static {
		childrenConvert.put("others", TransOption.class);
	}
	@Inject
	public MultilangualBO(@ContentContext(context = "CloudMngm")MagicContentBF magicContentBF) {
		super(magicContentBF, "cloudms-multilangual");
	}


	@Override
	public String add(Multilangual t) throws WebOSBOException {
		Multilangual multilangual = this.queryByLanguage(t.getKey(), t.getLanguage());
		if ( multilangual != null) {
			// Repeating the current main text only increments its weight.
			if (multilangual.getText().equals(t.getText())) {
				multilangual.setWeight(multilangual.getWeight() + 1);
			} else {
				TransOption option = new TransOption();
				option.setText(t.getText());
				// The alternative is located through TransOption.equals, using an option that
				// carries only the text.
				int index = multilangual.getOthers().indexOf(option);
				if ( index >= 0) {
					option = multilangual.getOthers().get(index);
					option.setWeight(option.getWeight() + 1);
					// Strictly greater triggers a swap. E.g. main weight 3 and an alternative
					// going from 3 to 4: the alternative becomes the main with weight 4, and the
					// old main moves into others with weight 3. A tie does not swap.
					if (option.getWeight() > multilangual.getWeight()) {
						String text = multilangual.getText();
						int weight = multilangual.getWeight();
						multilangual.setWeight(option.getWeight());
						multilangual.setText(option.getText());
						option.setText(text);
						option.setWeight(weight);
					}
				} else {
					multilangual.getOthers().add(option);
				}
			}
			super.update(multilangual.getUuid(), multilangual);
			return multilangual.getUuid();
		}
		// No entry for this key and language yet, so t is stored as given.
		return super.add(t);
	}

	public Multilangual queryByLanguage(String word, String language)
			throws WebOSBOException {
		return super.load(new QueryImpl().field("key").equal(word).field("language").equal(language));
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
