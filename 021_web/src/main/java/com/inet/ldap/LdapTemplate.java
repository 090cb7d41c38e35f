/*
 * Wraps JNDI directory calls so that each operation opens its own context from the operator
 * context, works on names relative to the base DN, and closes the context in a finally block.
 * Checked naming errors leave as unchecked exceptions from the translator. The two ignore flags
 * turn a missing entry or a partial result into a null, a no-op or a shortened list instead. The
 * static helpers build filters, RDNs and attribute sets on the way in, and read typed values back
 * out, so callers handle little JNDI beyond Attributes.
 */
package com.inet.ldap;

import com.inet.ldap.base.DirOperatorContext;
import com.inet.ldap.exception.DefaultNamingExceptionTranslator;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.PartialResultException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Rdn;

/**
 * Directory operations on names relative to the base DN of the context source: lookup, bind,
 * modify, recursive unbind, search and password check. Naming errors come out unchecked through
 * the translator; a missing entry reads as null (or an empty result) when ignoreNameNotFound is set.
 */
public class LdapTemplate {

    /**
     * Supplies a fresh context for every call; no context is kept between calls.
     */
    private final DirOperatorContext context;
    private final DefaultNamingExceptionTranslator translator;
    /**
     * When set, a PartialResultException during a search ends it quietly, and the results gathered
     * so far are returned.
     */
    private final boolean ignorePartialResult;
    /**
     * When set, a missing entry makes lookup return null, unbind do nothing and search return an
     * empty list, instead of throwing.
     */
    private final boolean ignoreNameNotFound;

    public LdapTemplate(DirOperatorContext context, DefaultNamingExceptionTranslator translator,
            boolean ignorePartialResult, boolean ignoreNameNotFound) {
        this.context = context;
        this.translator = translator;
        this.ignorePartialResult = ignorePartialResult;
        this.ignoreNameNotFound = ignoreNameNotFound;
    }

    /** Attributes of the entry, or null when it does not exist. */
    public Attributes lookup(String dn) {
        DirContext ctx = null;
        try {
            ctx = context.getContext();
            return ctx.getAttributes(dn);
        } catch (NameNotFoundException ex) {
            if (ignoreNameNotFound) {
                return null;
            }
            throw translator.translate(ex);
        } catch (NamingException ex) {
            throw translator.translate(ex);
        } finally {
            close(ctx);
        }
    }

    /**
     * This answers false only when ignoreNameNotFound is set; otherwise a missing entry throws
     * from lookup.
     */
    public boolean exists(String dn) {
        return lookup(dn) != null;
    }

    public void bind(String dn, Attributes attrs) {
        DirContext ctx = null;
        try {
            ctx = context.getContext();
            // The context that createSubcontext returns for the new entry is closed at once, since
            // only the entry itself is wanted.
            ctx.createSubcontext(dn, attrs).close();
        } catch (NamingException ex) {
            throw translator.translate(ex);
        } finally {
            close(ctx);
        }
    }

    /** Replaces each given attribute; one without values is removed from the entry. */
    public void modify(String dn, Attributes attrs) {
        List<ModificationItem> items = new ArrayList<ModificationItem>();
        try {
            NamingEnumeration<? extends Attribute> all = attrs.getAll();
            while (all.hasMore()) {
                Attribute attr = all.next();
                // objectClass is left out so that an objectClass attribute built without values,
                // as attributes() with no arguments makes, never replaces and so wipes the entry's
                // classes.
                if (!"objectClass".equalsIgnoreCase(attr.getID())) {
                    // Replacing with an attribute that has no values removes that attribute, which
                    // is how put() with null or empty input clears a field.
                    items.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, attr));
                }
            }
        } catch (NamingException ex) {
            throw translator.translate(ex);
        }
        DirContext ctx = null;
        try {
            ctx = context.getContext();
            ctx.modifyAttributes(dn, items.toArray(new ModificationItem[items.size()]));
        } catch (NamingException ex) {
            throw translator.translate(ex);
        } finally {
            close(ctx);
        }
    }

    /** Removes the entry and everything under it. */
    public void unbind(String dn) {
        DirContext ctx = null;
        try {
            ctx = context.getContext();
            unbind(ctx, dn);
        } catch (NameNotFoundException ex) {
            if (!ignoreNameNotFound) {
                throw translator.translate(ex);
            }
        } catch (NamingException ex) {
            throw translator.translate(ex);
        } finally {
            close(ctx);
        }
    }

    private void unbind(DirContext ctx, String dn) throws NamingException {
        // Children are collected in full before any delete, so the enumeration is not read while
        // entries under it change. Removal is depth-first because a directory deletes only leaf
        // entries: for ou=a with child cn=b, cn=b,ou=a is destroyed before ou=a.
        List<String> children = new ArrayList<String>();
        NamingEnumeration<javax.naming.NameClassPair> list = ctx.list(dn);
        while (list.hasMore()) {
            children.add(list.next().getName());
        }
        for (String child : children) {
            unbind(ctx, child + "," + dn);
        }
        ctx.destroySubcontext(dn);
    }

    /**
     * Entries under base matching the filter ({0}, {1}… are filled from args, escaped); their
     * names are relative to the base DN of the context source.
     */
    public List<SearchResult> search(String base, String filter, Object[] args, int scope) {
        List<SearchResult> items = new ArrayList<SearchResult>();
        SearchControls controls = new SearchControls();
        controls.setSearchScope(scope);
        controls.setReturningObjFlag(false);
        DirContext ctx = null;
        try {
            ctx = context.getContext();
            // JNDI fills {0}, {1} and so on from the arguments and escapes them as filter values;
            // null args becomes an empty array.
            NamingEnumeration<SearchResult> rs = ctx.search(base, filter, args == null ? new Object[0] : args, controls);
            while (rs.hasMore()) {
                SearchResult item = rs.next();
                // Results whose names are not relative, such as entries reached by a URL, are
                // skipped.
                if (!item.isRelative()) {
                    continue;
                }
                // Names come back relative to base, and appending base makes them relative to the
                // context root like every other name here. For example, uid=ann under ou=people
                // becomes uid=ann,ou=people, and the empty name of the base entry itself becomes
                // ou=people.
                item.setName(item.getName().length() == 0 ? base : item.getName() + "," + base);
                items.add(item);
            }
        } catch (NameNotFoundException ex) {
            if (!ignoreNameNotFound) {
                throw translator.translate(ex);
            }
        } catch (PartialResultException ex) {
            // When this is ignored, the items read before the exception are still returned.
            if (!ignorePartialResult) {
                throw translator.translate(ex);
            }
        } catch (NamingException ex) {
            throw translator.translate(ex);
        } finally {
            close(ctx);
        }
        return items;
    }

    /** True when a bind as the entry with the password succeeds. */
    public boolean authenticate(String dn, String password) {
        // A simple bind with an empty password is an unauthenticated bind, which a server may
        // accept without any check, so it is refused here.
        if (password == null || password.length() == 0) {
            return false;
        }
        try {
            // The bind principal must be an absolute DN, unlike the relative names used elsewhere,
            // so the base is appended. Only success matters, so the context is closed straight
            // away.
            close(context.getContext(absoluteDn(dn), password));
            return true;
        } catch (NamingException ex) {
            // Any naming failure counts as a failed check, a connection error as well as a wrong
            // password.
            return false;
        }
    }

    public String absoluteDn(String dn) {
        String base = context.getContextSource().getBase();
        // Example: uid=ann,ou=people with base dc=example,dc=com gives
        // uid=ann,ou=people,dc=example,dc=com; with no base the DN is returned unchanged.
        return base == null || base.length() == 0 ? dn : dn + "," + base;
    }

    public static String rdn(String type, String value) {
        // DN special characters in the value are escaped, so rdn("uid", "a,b") gives uid=a\,b and
        // the comma does not split the name.
        return type + "=" + Rdn.escapeValue(value);
    }

    /** Page [start, start + limit) of the items, the total and the token. */
    public static <T> PageResult<T> page(List<T> items, int start, int limit, String token) {
        PageResult<T> result = new PageResult<T>();
        result.setSize(items.size());
        result.setToken(token);
        // from is clamped into [0, size]. Example: with 10 items, start 8 and limit 5 give from 8
        // and to 10, so two items; start 15 gives an empty page; a limit of 0 or less returns
        // everything from start on.
        int from = Math.max(0, Math.min(start, items.size()));
        int to = limit > 0 ? Math.min(items.size(), from + limit) : items.size();
        // The copy keeps the page apart from the full list, which a bare subList view would stay
        // tied to.
        result.setData(new ArrayList<T>(items.subList(from, to)));
        return result;
    }

    /** Filter piece matching any of the attributes against *value*, empty for no value. */
    public static String keyFilter(String key, String... ids) {
        if (key == null || key.trim().length() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder("(|");
        // Example: key " jo " with ids uid and cn gives (|(uid=*jo*)(cn=*jo*)). The trimmed key is
        // escaped so that its characters match literally.
        String value = escapeFilter(key.trim());
        for (String id : ids) {
            sb.append('(').append(id).append("=*").append(value).append("*)");
        }
        return sb.append(')').toString();
    }

    public static String escapeFilter(String value) {
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray()) {
            // Each filter metacharacter and NUL becomes a backslash and two hex digits, so a*b
            // becomes a\2ab.
            if (c == '*' || c == '(' || c == ')' || c == '\\' || c == 0) {
                sb.append('\\').append(String.format("%02x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static Attributes attributes(String... objectClasses) {
        // IDs are case-insensitive, so objectClass and objectclass name the same attribute. With
        // no classes given, the objectClass attribute has no values; modify skips it and compact
        // drops it.
        Attributes attrs = new BasicAttributes(true);
        BasicAttribute oc = new BasicAttribute("objectClass");
        for (String objectClass : objectClasses) {
            oc.add(objectClass);
        }
        attrs.put(oc);
        return attrs;
    }

    /**
     * Sets the attribute: strings and byte arrays as they are, booleans as TRUE/FALSE, dates as
     * milliseconds, collections as several values; null or empty leaves it without values.
     */
    public static void put(Attributes attrs, String id, Object value) {
        // The attribute is put even when it ends up with no values: modify then clears it, and
        // compact leaves it out of a new entry.
        BasicAttribute attr = new BasicAttribute(id);
        if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                // Null and empty items are skipped, so a collection holding only those clears the
                // attribute.
                if (item != null && item.toString().length() > 0) {
                    attr.add(item.toString());
                }
            }
        } else if (value instanceof Boolean) {
            attr.add(((Boolean) value) ? "TRUE" : "FALSE");
        } else if (value instanceof Date) {
            // Example: a Date one second after the epoch is stored as "1000", which getDate reads
            // back.
            attr.add(String.valueOf(((Date) value).getTime()));
        } else if (value instanceof byte[]) {
            if (((byte[]) value).length > 0) {
                attr.add(value);
            }
        } else if (value != null && value.toString().length() > 0) {
            attr.add(value.toString());
        }
        attrs.put(attr);
    }

    /** Drops the attributes without values: for a new entry. */
    public static Attributes compact(Attributes attrs) {
        Attributes result = new BasicAttributes(true);
        NamingEnumeration<? extends Attribute> all = attrs.getAll();
        while (all.hasMoreElements()) {
            Attribute attr = all.nextElement();
            if (attr.size() > 0) {
                result.put(attr);
            }
        }
        return result;
    }

    public static String get(Attributes attrs, String id) {
        List<String> values = getAll(attrs, id);
        return values.isEmpty() ? null : values.get(0);
    }

    public static List<String> getAll(Attributes attrs, String id) {
        List<String> values = new ArrayList<String>();
        Attribute attr = attrs == null ? null : attrs.get(id);
        if (attr != null) {
            for (int i = 0; i < attr.size(); i++) {
                try {
                    Object value = attr.get(i);
                    // Binary values are decoded as UTF-8 text; a value that fails to read is left
                    // out.
                    values.add(value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8) : String.valueOf(value));
                } catch (NamingException ex) {
                    // value not readable: left out
                }
            }
        }
        return values;
    }

    public static boolean getBoolean(Attributes attrs, String id) {
        // Anything other than a case-insensitive TRUE reads as false, a missing attribute
        // included.
        return "TRUE".equalsIgnoreCase(get(attrs, id));
    }

    public static Date getDate(Attributes attrs, String id) {
        String value = get(attrs, id);
        try {
            // A missing or non-numeric value gives null.
            return value == null ? null : new Date(Long.parseLong(value));
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    public static byte[] getBytes(Attributes attrs, String id) {
        Attribute attr = attrs == null ? null : attrs.get(id);
        try {
            // Only the first value is read; a missing or empty attribute gives an empty array, not
            // null.
            Object value = attr == null || attr.size() == 0 ? null : attr.get();
            if (value instanceof byte[]) {
                return (byte[]) value;
            }
            return value == null ? new byte[0] : value.toString().getBytes(StandardCharsets.UTF_8);
        } catch (NamingException ex) {
            return new byte[0];
        }
    }

    /**
     * Close failures are ignored so they never replace the outcome of the operation.
     */
    private static void close(DirContext ctx) {
        if (ctx != null) {
            try {
                ctx.close();
            } catch (NamingException ex) {
                // already closed
            }
        }
    }
}
