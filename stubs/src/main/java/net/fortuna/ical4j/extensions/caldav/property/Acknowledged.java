package net.fortuna.ical4j.extensions.caldav.property;

import java.text.ParseException;

import net.fortuna.ical4j.model.ParameterList;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.PropertyFactory;
import net.fortuna.ical4j.model.property.UtcProperty;

/**
 * Stand-in for net.fortuna.ical4j.extensions.caldav.property.Acknowledged of the ical4j-extensions
 * library (org.mnode.ical4j:ical4j-extensions): the ACKNOWLEDGED property of a VALARM (UTC date-time
 * when the alarm was dismissed), as CalDAV clients send it, with the FACTORY the parser registers.
 * The released ical4j-extensions versions target ical4j 2.x (no static FACTORY) while this build uses
 * ical4j 1.0.7, so this small class takes its place.
 */
public class Acknowledged extends UtcProperty {

	private static final long serialVersionUID = 1L;

	public static final String PROPERTY_NAME = "ACKNOWLEDGED";

	public static final PropertyFactory FACTORY = new Factory();

	public Acknowledged(PropertyFactory factory) {
		super(PROPERTY_NAME, factory);
	}

	public Acknowledged(ParameterList params, String value, PropertyFactory factory) throws ParseException {
		super(PROPERTY_NAME, params, factory);
		setValue(value);
	}

	private static class Factory implements PropertyFactory {

		private static final long serialVersionUID = 1L;

		public Property createProperty(String name) {
			return new Acknowledged(this);
		}

		public Property createProperty(String name, ParameterList parameters, String value) throws ParseException {
			return new Acknowledged(parameters, value, this);
		}
	}
}
