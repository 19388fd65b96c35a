package standin;

import static standin.ServerStandIn.fail;
import static standin.ServerStandIn.ok;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import standin.SchoolState.Account;
import standin.SchoolState.Person;

/**
 * The account endpoints of the screens before a login (AccountRequest): the verify code that a
 * mobile number gets by text message, registering an account and resetting its password. The
 * text messages are not sent anywhere: the last code of each number stays in the state
 * ({@link SchoolState#verifyCodes}), where a test reads it as a phone would.
 */
final class AccountEndpoints implements ServerStandIn.Endpoints {

    private final SecureRandom random = new SecureRandom();

    @Override
    public void register(ServerStandIn s) {
        s.route(this, "POST", "/rest/user/verifyCode.json", "verifyCode");
        s.route(this, "POST", "/rest/user/register.json", "register");
        s.route(this, "POST", "/rest/user/resetPassword.json", "resetPassword");
    }

    @Override
    public Object answer(String name, ServerStandIn.Call c) {
        switch (name) {
        case "verifyCode":
            return verifyCode(c);
        case "register":
            return register(c);
        case "resetPassword":
            return resetPassword(c);
        default:
            return fail("unknown " + name);
        }
    }

    /**
     * Body {mobile, purpose}: purpose "register" wants a number without an account, "reset" one
     * with an account. Sends a new six-digit code (in place of the one before).
     */
    private Object verifyCode(ServerStandIn.Call c) {
        JsonObject body = c.json();
        String mobile = SchoolEndpoints.text(body, "mobile");
        String purpose = SchoolEndpoints.text(body, "purpose");
        if (mobile == null || !mobile.matches("\\d{11}")) {
            return fail("Not a mobile number");
        }
        boolean known = !accountsOf(c.state, mobile).isEmpty();
        if ("register".equals(purpose) && known) {
            return fail("This number already has an account");
        }
        if ("reset".equals(purpose) && !known) {
            return fail("No account has this number");
        }
        String code = String.format("%06d", Integer.valueOf(random.nextInt(1000000)));
        c.state.verifyCodes.put(mobile, code);
        return ok("mobile", mobile);
    }

    /**
     * Body {mobile, verifyCode, password, name, avatar, userToken}: a new person (staff, not yet in
     * a school) with an account whose login name is the number; the account is not set up.
     */
    private Object register(ServerStandIn.Call c) {
        JsonObject body = c.json();
        String mobile = SchoolEndpoints.text(body, "mobile");
        String password = SchoolEndpoints.text(body, "password");
        String name = SchoolEndpoints.text(body, "name");
        if (!takeCode(c.state, mobile, SchoolEndpoints.text(body, "verifyCode"))) {
            return fail("Wrong verify code");
        }
        if (!accountsOf(c.state, mobile).isEmpty()) {
            return fail("This number already has an account");
        }
        if (password == null || password.isEmpty() || name == null || name.trim().isEmpty()) {
            return fail("Name and password are needed");
        }
        Person person = new Person();
        person.id = c.state.newId();
        person.kind = "staff";
        person.type = "1";
        person.name = name.trim();
        person.mobile = mobile;
        person.avatar = SchoolEndpoints.text(body, "avatar");
        person.status = "1";
        person.lastModifyTime = SchoolState.now();
        c.state.people.add(person);
        Account account = new Account();
        account.userId = person.id;
        account.loginName = mobile;
        account.password = password;
        c.state.accounts.add(account);
        return ok("userId", person.id, "loginName", mobile);
    }

    /**
     * Body {mobile, verifyCode, password}: the new password of every account of the number (its
     * login name, or the mobile of its person).
     */
    private Object resetPassword(ServerStandIn.Call c) {
        JsonObject body = c.json();
        String mobile = SchoolEndpoints.text(body, "mobile");
        String password = SchoolEndpoints.text(body, "password");
        if (password == null || password.isEmpty()) {
            return fail("A password is needed");
        }
        if (!takeCode(c.state, mobile, SchoolEndpoints.text(body, "verifyCode"))) {
            return fail("Wrong verify code");
        }
        List<Account> accounts = accountsOf(c.state, mobile);
        for (Account account : accounts) {
            account.password = password;
        }
        return accounts.isEmpty() ? fail("No account has this number") : ok("mobile", mobile);
    }

    /** A code is good once: a right one is used up. */
    private static boolean takeCode(SchoolState st, String mobile, String code) {
        if (mobile == null || code == null || !code.equals(st.verifyCodes.get(mobile))) {
            return false;
        }
        st.verifyCodes.remove(mobile);
        return true;
    }

    private static List<Account> accountsOf(SchoolState st, String mobile) {
        List<Account> found = new ArrayList<Account>();
        for (Account account : st.accounts) {
            Person person = st.person(account.userId);
            if (account.loginName.equals(mobile) || (person != null && mobile.equals(person.mobile))) {
                found.add(account);
            }
        }
        return found;
    }
}
