package com.inet.xportal.web.struts;

import com.inet.xportal.web.velocity.CloudParserEngine;

import java.util.Collection;
import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.struts2.views.velocity.VelocityManager;
import org.apache.velocity.app.VelocityEngine;

/**
 * The StrutsContext is used to preserve static data from struts. <br />
 * It reuses the velocity engine of the velocity manager when one is set, and
 * loads the cloud tags from CloudParserEngine as directives. <br />
 * This context is used to insure velocity engine is executed. The engine is
 * identifier to execute or load template.
 */
public enum StrutsContext {

	/**
	 * The only instance; it holds the manager that keeps the velocity manager and engine shared by
	 * all results.
	 */
	INSTANCE;

	/**
	 * The shared context manager.
	 */
	private final StrutsContextManager instance = new StrutsContextManager();

	/**
	 *
	 * @return StrutsContextManager
	 */
	public StrutsContextManager context() {
		return instance;
	}

	/**
	 * System generates velocity engine.
	 *
	 * @return a velocity engine.
	 */
	public VelocityEngine engineInit() {
		// A default engine is made only if no engine was set before. An engine made here does not
		// get the cloud tag directives. Once it exists, setVelocityManager no longer takes over
		// the manager's engine.
		if (context().engine == null) {
			final VelocityEngine vengine = new VelocityEngine();
			vengine.init();
			context().engine = vengine;
		}
		return context().engine;
	}

	/**
	 * A payload manager object sub class.
	 */
	public class StrutsContextManager {
		/**
		 * VelocityManager
		 */
		private VelocityManager velocityManager;

		/**
		 * VelocityEngine
		 */
		private VelocityEngine engine;

		public VelocityManager getVelocityManager() {
			return velocityManager;
		}

		public void setVelocityEngine(final VelocityEngine engine) {
			// Null is ignored, so an engine once set is never cleared.
			if (engine == null) {
				return;
			}
			this.engine = engine;
		}

		/**
		 * Sets and initializes the velocity manager, and takes over its engine if
		 * no engine exists yet.
		 *
		 * @param manager
		 * @param servletContext
		 */
		public void setVelocityManager(final VelocityManager manager, final ServletContext servletContext) {
			if (manager == null) {
				return;
			}
			velocityManager = manager;
			// Without a servlet context the manager is kept but not initialised, and no engine is
			// taken from it.
			if (servletContext == null) {
				return;
			}
			velocityManager.init(servletContext);
			// Directives are loaded only into an engine taken from the manager. An engine set
			// earlier keeps whatever directives it already had.
			if (engine == null) {
				engine = velocityManager.getVelocityEngine();
				final Map tags = CloudParserEngine.INSTANCE.cache().getCloudTags();
				if (tags != null) {
					for (final String dir : (Collection<String>) tags.values()) {
						engine.loadDirective(dir);
					}
				}
				engine.loadDirective("com.inet.xportal.web.tag.TilesTag");
				engine.loadDirective("com.inet.xportal.web.tag.XTilesTag");
			}

		}
	}
}
