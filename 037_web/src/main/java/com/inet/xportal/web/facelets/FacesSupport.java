package com.inet.xportal.web.facelets;

import javax.faces.context.FacesContext;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;
import javax.faces.lifecycle.Lifecycle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs Faces lifecycle phases by hand: tells the lifecycle's phase listeners before and after a
 * phase, and tells whether the response is already complete.
 */
public class FacesSupport {

	protected static final Logger log = LoggerFactory.getLogger(FacesSupport.class);

	protected final Lifecycle lifecycle;

	public FacesSupport(Lifecycle lifecycle) {
		this.lifecycle = lifecycle;
	}

	protected void informPhaseListenersBefore(FacesContext context, PhaseId phaseId) {
		PhaseListener[] listeners = lifecycle.getPhaseListeners();
		for (PhaseListener listener : listeners) {
			if (listener.getPhaseId().equals(PhaseId.ANY_PHASE) || listener.getPhaseId().equals(phaseId)) {
				listener.beforePhase(new PhaseEvent(context, phaseId, lifecycle));
			}
		}
	}

	/**
	 * Listeners are told in reverse order after the phase.
	 */
	protected void informPhaseListenersAfter(FacesContext context, PhaseId phaseId) {
		PhaseListener[] listeners = lifecycle.getPhaseListeners();
		for (int i = listeners.length - 1; i >= 0; i--) {
			PhaseListener listener = listeners[i];
			if (listener.getPhaseId().equals(PhaseId.ANY_PHASE) || listener.getPhaseId().equals(phaseId)) {
				listener.afterPhase(new PhaseEvent(context, phaseId, lifecycle));
			}
		}
	}

	/**
	 * @return true when the response was completed before (or after) the named phase
	 */
	protected boolean isResponseComplete(FacesContext context, String phase, boolean before) {
		if (context.getResponseComplete()) {
			if (log.isDebugEnabled())
				log.debug("response complete {} {} phase", before ? "before" : "after", phase);
			return true;
		}
		return false;
	}
}
