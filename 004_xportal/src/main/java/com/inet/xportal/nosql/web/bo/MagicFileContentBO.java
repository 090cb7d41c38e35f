/*
 * An injectable bean named MagicFileContentBO that adds nothing to MagicFileAbstraction beyond
 * having the container supply its MagicFileServerBF.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicFileServerBF;

import javax.inject.Inject;
import javax.inject.Named;

@Named(value = "MagicFileContentBO")
public class MagicFileContentBO extends MagicFileAbstraction{
	@Inject
	protected MagicFileContentBO(MagicFileServerBF businessFacade) {
		super(businessFacade);
	}
}
