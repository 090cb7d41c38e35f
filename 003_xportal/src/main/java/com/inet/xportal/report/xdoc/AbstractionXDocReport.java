/*
 * Subclass helpers that render a Velocity template from an input stream into an output stream by
 * handing the work to ReportBuilder. Each passes the scope that copeScope returns from the
 * action's web scope, together with the caller's context map and path parameters. The second
 * overload also forwards a map of named byte arrays as report resources.
 */
package com.inet.xportal.report.xdoc;

import com.inet.xportal.report.utils.ReportBuilder;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public abstract class AbstractionXDocReport extends DataServiceMarker {

    protected void velocityGeneration(final InputStream in, final OutputStream out, final AbstractBaseAction baseAction,
            final Map<String, Object> context, final String... pathParams) throws WebOSBOException {

        ReportBuilder.velocityGeneration(in, out, baseAction.getWebScope().copeScope(), context, pathParams);
    }

    protected void velocityGeneration(final InputStream in, final OutputStream out, final AbstractBaseAction baseAction,
            final Map<String, Object> context, final Map<String, byte[]> reportResources, final String... pathParams) throws WebOSBOException {

        ReportBuilder.velocityGeneration(in, out, baseAction.getWebScope().copeScope(), context, reportResources, pathParams);
    }
}
