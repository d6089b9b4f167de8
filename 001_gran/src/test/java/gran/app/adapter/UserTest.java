/*
 * Exercises the User service against a role tree seeded once for the class, verifying each call by
 * reading back the users listed under user 1, the user cache, the auth adapter and raw gr_user and
 * gr_acl rows. Tests share the one administrator session and use distinct logins, so each can run
 * without the others' users. Sessions for p are opened only where the rights of a lower user are
 * checked.
 */
package gran.app.adapter;

import static org.junit.Assert.*;

import com.vallalio.soap.bean.UserBean;
import com.vallalio.soap.service.Task;
import com.vallalio.soap.service.User;

import gran.app.session.SessionManager;
import gran.cache.UserCacheManager;
import gran.exception.AccessDeniedException;
import gran.exception.InvalidParameterException;
import gran.sman.TestDatabase;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The User service on the en.xml database, with the role c below the administrator's role and
 * the role o beside it, and the user p, holding c, below the administrator.
 */
public class UserTest {
    private static String admin;

    @BeforeClass
    public static void database() throws Exception {
        TestDatabase.create("PGSQL");
        // The last column of gr_prstatus is the parent role, which places cc under c and o beside
        // c for the role refusal test.
        TestDatabase.sql("insert into gr_prstatus values ('c', 'Child', '1', '1')",
                "insert into gr_prstatus values ('cc', 'Grandchild', '1', 'c')",
                "insert into gr_prstatus values ('o', 'Other', '1', '1')",
                "insert into gr_user (user_id, user_login, user_name, user_active, user_locale, user_timezone, user_prstatus, user_manager) values ('p', 'p', 'P', 1, 'en', 'GMT', 'c', '1')");
        admin = SessionManager.getInstance().create("1");
    }

    private static UserBean find(UserBean[] users, String id) {
        // Skips null slots in the array and returns null when no id matches, so a missing user can
        // be checked with assertNull.
        for (UserBean u : users) if (u != null && id.equals(u.getId())) return u;
        return null;
    }

    @Test
    public void aUserIsCreatedUpdatedGivenAPasswordAndDeleted() throws Exception {
        User s = new User();
        String id = s.createUser(admin, "1", "jane", "Jane", "c");
        // Moves the user to role cc under manager 1; the angle brackets in the name check that the
        // text is stored as given.
        s.updateUser(admin, id, "jane", "Jane <Doe>", "555", "jane@example.com", null, "cc", "1", "GMT", "en", "ACME", "1", null, null, null, true);
        UserBean u = find(s.getUserAndChildrenList(admin, "1"), id);
        assertEquals("Jane <Doe>", u.getName());
        assertEquals("jane@example.com", u.getEmail());
        assertEquals("cc", u.getPrstatusId());
        assertEquals("1", u.getManagerId());
        // User 1 now has at least one child, while the new user has none.
        assertTrue(s.hasChildren(admin, "1"));
        assertFalse(s.hasChildren(admin, id));
        assertTrue(s.getActive(admin, id));

        s.changePassword(admin, id, "secret", "secret");
        gran.model.User model = UserCacheManager.getInstance().find(id).getUser();
        // authorize compares the stored password with the given one, so true for the new password
        // and false for another shows the change took effect.
        assertTrue(AdapterManager.getInstance().getAuthAdapterManager().authorize(model, "secret"));
        assertFalse(AdapterManager.getInstance().getAuthAdapterManager().authorize(model, "admin"));
        try {
            // A confirmation that differs from the password is rejected with
            // InvalidParameterException.
            s.changePassword(admin, id, "one", "two");
            fail();
        } catch (InvalidParameterException e) { }

        // An ACL row pointing at the user is made first, so the delete must also remove rows that
        // reference the user.
        AdapterManager.getInstance().getSecuredAclAdapterManager().createAcl(admin, "1", id);
        s.deleteUser(admin, id);
        assertNull(find(s.getUserAndChildrenList(admin, "1"), id));
        assertTrue("with the ACL row", AdapterManager.getInstance().getFindAdapterManager().rows("select acl_id from gr_acl where acl_user = ?", id).isEmpty());
        // Listing tasks still returns a result after the user is gone.
        assertNotNull(new Task().getTaskList(admin, "1", null, false, 1, null, null));
    }

    @Test
    public void aUsersManagerIsCleared() throws Exception {
        String id = new User().createUser(admin, "1", "kim", "Kim", "c");
        // An empty string for the manager clears it, leaving getManager null in the cached user.
        new User().updateUser(admin, id, "kim", "Kim", null, null, null, "c", "", "GMT", "en", null, "1", null, null, null, true);
        assertNull(UserCacheManager.getInstance().find(id).getUser().getManager());
    }

    @Test
    public void aRoleOutsideTheParentsIsRefused() throws Exception {
        User s = new User();
        // Role o is not below p's role c, so the service returns null instead of an id and writes
        // no row, as the next two asserts check.
        assertNull(s.createUser(admin, "p", "x", "X", "o"));
        assertNull(find(s.getUserAndChildrenList(admin, "1"), "x"));
        assertEquals(0, AdapterManager.getInstance().getFindAdapterManager().rows("select user_id from gr_user where user_login = ?", "x").size());
        // cc sits below c, so the same call with that role succeeds.
        assertNotNull("a role below the parent's", s.createUser(admin, "p", "y", "Y", "cc"));
    }

    @Test
    public void aSessionChangesOnlyTheUsersBelowIt() throws Exception {
        User s = new User();
        String p = SessionManager.getInstance().create("p");
        try {
            // p is below 1, so p's session may not delete its own manager.
            s.deleteUser(p, "1");
            fail();
        } catch (AccessDeniedException e) { }
        try {
            // Even the administrator's session may not delete the user it belongs to.
            s.deleteUser(admin, "1");
            fail("not itself");
        } catch (AccessDeniedException e) { }
        // From the admin session the chain to p starts with p itself; from p's session the chain
        // to 1 is empty because 1 is above p.
        assertEquals("p", s.getUserChain(admin, "p")[0].getId());
        assertEquals("1 is not below p", 0, s.getUserChain(p, "1").length);
    }
}
