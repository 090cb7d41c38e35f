/*
 * Runs the render-response phase for a FacesContext. It skips work when the response is already
 * complete, notifies phase listeners around the phase, and renders the view root through the
 * application's view handler.
 */
package com.inet.xportal.web.facelets;

import java.io.IOException;

import javax.faces.FacesException;
import javax.faces.application.ViewHandler;
import javax.faces.context.FacesContext;
import javax.faces.event.PhaseId;
import javax.faces.lifecycle.Lifecycle;

public class FacesRender extends FacesSupport {

	public FacesRender(Lifecycle lifecycle) {
		super(lifecycle);
	}

	public void render(FacesContext context) throws FacesException {
		if (isResponseComplete(context, "render", true)) {
			return;
		}
		if (log.isTraceEnabled())
			log.trace("entering renderResponse", new String[0]);

		informPhaseListenersBefore( context, PhaseId.RENDER_RESPONSE );

		try {
			// Checked again after the before-listeners ran, since they may have completed the
			// response; returning here still runs the after-listeners in the finally block.
			if (isResponseComplete(context, "render", true)) {
				return;
			}

			ViewHandler viewHandler = context.getApplication().getViewHandler();

			try {
				viewHandler.renderView(context, context.getViewRoot());
			} catch (IOException e) {
				// The IOException is wrapped so callers only see FacesException, with the original
				// kept as the cause.
				throw new FacesException(e.getMessage(), e);
			}
		} finally {
			informPhaseListenersAfter(context, PhaseId.RENDER_RESPONSE);
		}

		if (log.isTraceEnabled());

		if (log.isTraceEnabled())
			log.trace("exiting renderResponse", new String[0]);
	}

}
