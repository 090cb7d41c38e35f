/*
 * Runs the CRUD path of a JPA entity through the web-side business object, its EJB facade and a
 * JNDI lookup, with the test class acting as the container. A stateless bean over an annotated
 * entity is wrapped in a dynamic proxy that, for each call, injects a new entity manager, opens a
 * transaction and then commits or rolls back according to a shared rollback flag. A naming proxy
 * hands that bean proxy out for exactly one global name. Every test shares one in-memory database,
 * so each test uses its own owner values (x, y, z, w, v) to keep counts independent. Paged queries
 * also run directly through QueryImpl, and a last test checks the persist notification registry.
 */
package com.inet.xportal.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.inet.xportal.annotation.XPortalCacheNotification;
import com.inet.xportal.core.XPortalPersistNotification;
import com.inet.xportal.core.XPortalPersistNotificationManager;
import com.inet.xportal.ejb.base.BasePortalBusiness;
import com.inet.xportal.ejb.base.BasePortalBusinessBean;
import com.inet.xportal.ejb.base.BaseSessionBean;
import com.inet.xportal.ejb.exception.EjbException;
import com.inet.xportal.web.bo.BaseAbstractWebOS;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.facade.AbstractEjb3xFacade;
import com.inet.xportal.web.jpa.SearchResult;
import com.inet.xportal.web.jpa.query.impl.QueryImpl;
import com.inet.xportal.web.provider.AbstractApplicationProvider;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import org.hibernate.cfg.AvailableSettings;
import org.hibernate.cfg.Configuration;
import org.junit.Test;

/**
 * The EJB/JPA CRUD facade as the program reaches it: 037's BaseAbstractWebOS over an AbstractEjb3xFacade looks the
 * business bean up by its JNDI name and calls it. The bean is a BasePortalBusinessBean of an EJB module deployed beside
 * the program (none ships in it), so the test deploys one over a JPA entity. The test supplies the container's part: the
 * naming context, the injected entity manager (Hibernate over H2 in memory) and session context, and each call's
 * container-managed transaction, rolled back when the bean marks it rollback-only. Also the persist notification registry.
 */
public class EjbFacadeTest {

    /**
     * Both named queries select from the entity name "Note". byOwner binds a named parameter and
     * sorts by title. byTitle binds positional parameter 0, so a query call passes its value
     * without a name.
     */
    @Entity(name = "Note")
    @NamedQueries({ @NamedQuery(name = "Note.byOwner", query = "select n from Note n where n.owner = :owner order by n.title"),
            @NamedQuery(name = "Note.byTitle", query = "select n from Note n where n.title = ?0") })
    public static class Note {
        // The id stays null until the first save, which the first test checks. A saved note keeps
        // its id, and saving that same note again is the failure the second test expects.
        @Id
        @GeneratedValue
        Long id;
        String title;
        String owner;

        // JPA needs a public no-argument constructor to build entities from rows.
        public Note() {
        }

        Note(String title, String owner) {
            this.title = title;
            this.owner = owner;
        }
    }

    /** The business bean of an EJB module: the base gives save, update and the queries. */
    @Stateless
    public static class NoteBean extends BasePortalBusinessBean<Note> implements BasePortalBusiness<Note> {
        /**
         * Loads through this bean's own load, on the entity manager the proxy injected for this
         * call. remove therefore gets an instance managed by the same persistence context.
         */
        @Override
        public void delete(long id) throws EjbException {
            getEntityManager().remove(load(id));
        }

        @Override
        public Note load(long id) throws EjbException {
            return getEntityManager().find(Note.class, id);
        }
    }

    /**
     * The annotation's uuid is the key the registry is expected to hold this instance under. seen
     * records each payload passed to execution, in order.
     */
    @XPortalCacheNotification(uuid = "t005-note")
    static class NoteNotification extends XPortalPersistNotification {
        final List<Serializable> seen = new ArrayList<>();

        @Override
        public void execution(Serializable data) {
            seen.add(data);
        }
    }

    /**
     * Built once per class load and shared by all tests. DB_CLOSE_DELAY=-1 keeps the in-memory
     * database alive between entity managers, and "create" builds the Note table when the factory
     * is built. Rows saved by one test therefore stay visible to the next.
     */
    private static final EntityManagerFactory JPA = new Configuration().addAnnotatedClass(Note.class)
            .setProperty(AvailableSettings.URL, "jdbc:h2:mem:t005;DB_CLOSE_DELAY=-1")
            .setProperty(AvailableSettings.HBM2DDL_AUTO, "create").buildSessionFactory();

    /**
     * A one-element array lets the lambdas change the flag. The session-context proxy sets it on
     * setRollbackOnly and returns it from every method. The bean proxy clears it at the start of
     * each call and reads it at the end to choose commit or rollback.
     */
    private final boolean[] rollbackOnly = new boolean[1];

    private final BaseAbstractWebOS<AbstractEjb3xFacade<BasePortalBusiness<Note>>, Note> notes;

    /**
     * The naming proxy answers only lookup with the one global name and throws
     * NameNotFoundException for any other name or method. The facade built from provider "app",
     * module "notes" and bean "NoteBean" has to build exactly that name for any call to reach the
     * bean.
     */
    public EjbFacadeTest() throws Exception {
        final Object bean = deploy(new NoteBean());
        final Context naming = proxy(Context.class, (p, m, a) -> {
            if ("lookup".equals(m.getName()) && "java:global/app/notes/NoteBean".equals(String.valueOf(a[0])))
                return bean;
            throw new NameNotFoundException(String.valueOf(a[0]));
        });
        AbstractApplicationProvider provider = new AbstractApplicationProvider("app", null, false) {
            @Override
            public Context getEjbContext() {
                return naming;
            }
        };
        notes = new BaseAbstractWebOS<AbstractEjb3xFacade<BasePortalBusiness<Note>>, Note>(
                new AbstractEjb3xFacade<BasePortalBusiness<Note>>(provider, "notes", "NoteBean") {
                }) {
        };
    }

    /**
     * Two of the three notes are owned by x, so byOwner returns a2 and b, ordered by title after
     * the update. The paged call with 1 and 1 returns only b, the second of those two. The queries
     * go to the bean proxy fetched from the facade, not through the business object.
     */
    @Test
    public void notesAreSavedLoadedUpdatedQueriedAndDeletedThroughTheLookedUpBean() throws Exception {
        Note a = notes.save(new Note("a", "x"));
        notes.save(new Note("b", "x"));
        notes.save(new Note("c", "y"));
        assertNotNull(a.id);
        a.title = "a2";
        // update runs in its own proxied transaction. The load that follows opens a new entity
        // manager, so it reads the committed title from the database, not a cached instance.
        notes.update(a);
        assertEquals("a2", notes.load(a.id).title);

        BasePortalBusiness<Note> bean = notes.getBusiness().getFacade();
        assertEquals(Arrays.asList("a2", "b"), titles(bean.query("Note.byOwner", new SeachCriteria<>("owner", "x"))));
        assertEquals(Arrays.asList("b"), titles(bean.query("Note.byOwner", 1, 1, new SeachCriteria<?>[] { new SeachCriteria<>("owner", "x") })));
        assertEquals(Arrays.asList("c"), titles(bean.query("Note.byTitle", "c")));

        // delete finds and removes the note in one proxied call. The next load uses a new entity
        // manager, where find returns null for the removed id.
        notes.delete(a.id);
        assertNull(notes.load(a.id));
    }

    /**
     * The second save gets a note that already carries its id. The failure reaches the caller as a
     * WebOSBOException whose cause is the bean's EjbException.
     */
    @Test
    public void aFailedSaveIsRolledBackAndQueryByExampleNeedsTheBeansOwnCriteria() throws Exception {
        Note saved = notes.save(new Note("d", "z"));
        try {
            notes.save(saved);
            fail("saving a stored note again must fail");
        } catch (WebOSBOException e) {
            assertTrue(e.getCause() instanceof EjbException);
        }
        // The flag is read before any other proxied call, because each call clears it at its
        // start. True here means the failed call ended in rollback. The byOwner count of 1 then
        // shows that only the first save of "d" was stored.
        assertTrue(rollbackOnly[0]);
        assertEquals(1, notes.getBusiness().getFacade().query("Note.byOwner", new SeachCriteria<>("owner", "z")).size());
        try {
            notes.query(new Note());
            fail("query by example is not built by the base");
        } catch (WebOSBOException e) {
            assertEquals("This function is not supported.", e.getMessage());
        }
    }

    /**
     * Three notes of owner w with at most 2 results: the items are e and f, the first two by
     * title. getTotal still counts all 3 matches, both for the named query and for the same filter
     * given as a query string.
     */
    @Test
    public void aPagedQueryReportsTheTotalOfEveryMatchingNote() throws Exception {
        notes.save(new Note("e", "w"));
        notes.save(new Note("f", "w"));
        notes.save(new Note("g", "w"));
        EntityManager em = JPA.createEntityManager();
        try {
            SearchResult<Note> ordered = new QueryImpl<Note>(em, Note.class, "Note.byOwner").setParameter("owner", "w")
                    .setMaxResults(2).getSearchResult();
            assertEquals(Arrays.asList("e", "f"), titles(ordered.getItems()));
            assertEquals(3, ordered.getTotal());
            assertEquals(3, new QueryImpl<Note>(em, "from Note n where n.owner = :owner", Note.class).setParameter("owner", "w")
                    .setMaxResults(2).getSearchResult().getTotal());
        } finally {
            em.close();
        }
    }

    /**
     * Each of h and i joins both notes of owner v, so the join alone yields 4 rows. distinct
     * reduces them to 2 notes, and a total of 2 shows the count is over distinct notes, not joined
     * rows. The page of size 1 holds h.
     */
    @Test
    public void aPagedDistinctQueryOverAJoinCountsEachNoteOnce() throws Exception {
        notes.save(new Note("h", "v"));
        notes.save(new Note("i", "v"));
        EntityManager em = JPA.createEntityManager();
        try {
            SearchResult<Note> page = new QueryImpl<Note>(em, "select distinct n from Note n join Note m on m.owner = n.owner"
                    + " where n.owner = :owner order by n.title", Note.class).setParameter("owner", "v").setMaxResults(1).getSearchResult();
            assertEquals(Arrays.asList("h"), titles(page.getItems()));
            assertEquals(2, page.getTotal());
        } finally {
            em.close();
        }
    }

    /**
     * Only construction happens here. The registry must then hold the first instance under its
     * annotation's uuid, with the second instance of the same uuid not replacing it. An unknown
     * uuid gives null.
     */
    @Test
    public void theFirstAnnotatedNotificationOfAUuidIsRegistered() {
        NoteNotification first = new NoteNotification();
        new NoteNotification();
        XPortalPersistNotification handler = XPortalPersistNotificationManager.getInstance().getXPortalPersistNotification("t005-note");
        assertSame(first, handler);
        handler.execution("note-1");
        assertEquals(Arrays.asList("note-1"), first.seen);
        assertNull(XPortalPersistNotificationManager.getInstance().getXPortalPersistNotification("t005-none"));
    }

    /** The container: a transaction-scoped entity manager and a transaction per call, rolled back when marked. */
    private Object deploy(final NoteBean bean) throws Exception {
        // Injected once, because the session context is the same for every call. Every method
        // returns the current flag, so getRollbackOnly reports what setRollbackOnly set earlier in
        // the same call.
        inject(bean, "sessionContext", proxy(SessionContext.class, (p, m, a) -> {
            if ("setRollbackOnly".equals(m.getName()))
                rollbackOnly[0] = true;
            return rollbackOnly[0];
        }));
        return proxy(BasePortalBusiness.class, (p, m, a) -> {
            // A new entity manager, injected before the bean runs, gives each call its own
            // persistence context and transaction.
            EntityManager em = JPA.createEntityManager();
            inject(bean, "entityManager", em);
            // Cleared here so that a mark left by an earlier failed call does not roll back this
            // one.
            rollbackOnly[0] = false;
            em.getTransaction().begin();
            try {
                // Method.invoke wraps whatever the bean throws in InvocationTargetException.
                // Rethrowing the cause hands the facade the bean's own exception.
                return m.invoke(bean, a);
            } catch (InvocationTargetException e) {
                // A runtime exception from the bean also forces rollback. |= keeps any mark the
                // bean already set through the session context.
                rollbackOnly[0] |= e.getCause() instanceof RuntimeException;
                throw e.getCause();
            } finally {
                // The transaction ends only after the result or exception is settled. The manager
                // is then closed, so nothing from this call's context carries into the next.
                if (rollbackOnly[0])
                    em.getTransaction().rollback();
                else
                    em.getTransaction().commit();
                em.close();
            }
        });
    }

    private static void inject(Object bean, String name, Object value) throws Exception {
        // getDeclaredField searches only BaseSessionBean itself, so the field must be declared
        // there. A missing name throws NoSuchFieldException.
        Field field = BaseSessionBean.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(bean, value);
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        // A JDK proxy of one interface. The handler receives every call, including toString,
        // equals and hashCode.
        return (T) Proxy.newProxyInstance(EjbFacadeTest.class.getClassLoader(), new Class<?>[] { type }, handler);
    }

    private static List<String> titles(List<Note> list) {
        // Keeps list order, so the assertions also check the order of the query results.
        List<String> titles = new ArrayList<>();
        for (Note note : list)
            titles.add(note.title);
        return titles;
    }
}
