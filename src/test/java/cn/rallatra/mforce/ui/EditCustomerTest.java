package cn.rallatra.mforce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.ContactListLoader2;
import cn.rallatra.mforce.logic.store.Contact;
import cn.ixdevan.sxyf.R;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.rallatra.mforce.testing.StandInSession;

import standin.ServerStandIn;

/**
 * A customer added in EditCustomer, then a contact of it in EditCustomerContact, are stored for
 * the logged-in user and listed under their customer, as the customer contact list loads them.
 */
@RunWith(RobolectricTestRunner.class)
public class EditCustomerTest {

    private ServerStandIn server;
    private Application app;
    private ActivityController<EditCustomer> customerForm;
    private ActivityController<EditCustomerContact> contactForm;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInSession.start();
        StandInSession.logIn(app);
    }

    @After
    public void tearDown() {
        if (customerForm != null) {
            customerForm.destroy();
        }
        if (contactForm != null) {
            contactForm.destroy();
        }
        StandInSession.stop(app, server);
    }

    private static String save(Activity form, String name, String mobile) {
        ((TextView) form.findViewById(R.id.name)).setText(name);
        ((TextView) form.findViewById(R.id.mobile_num)).setText(mobile);
        form.findViewById(R.id.title_right_btn).performClick();
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        return shadowOf(form).getResultIntent().getStringExtra("contact_id");
    }

    /** The user's company contacts, as after a login. */
    private void syncContacts(String userId) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        assertTrue(new AnswerCache(app).refresh(true, new ActionClickListener() {
            @Override
            public void onResponse(Response response) {
                done.countDown();
            }
        }, userId));
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void customerAndItsContactAreStoredAndListedUnderTheCustomer() throws Exception {
        String userId = UserInfo.getInstance().getUserId();
        syncContacts(userId);
        customerForm = Robolectric.buildActivity(EditCustomer.class, EditCustomer.newIntent(app)).setup();

        // Without a name nothing is saved and the form stays.
        customerForm.get().findViewById(R.id.title_right_btn).performClick();
        assertFalse(customerForm.get().isFinishing());

        String customerId = save(customerForm.get(), "Acme Trading", "02100000000");
        assertEquals(6, Contact.findById(app, customerId, userId).getType());

        contactForm = Robolectric.buildActivity(EditCustomerContact.class,
                EditCustomerContact.newIntent(app, customerId)).setup();
        String contactId = save(contactForm.get(), "Wang Fang", "13800000001");
        Contact stored = Contact.findById(app, contactId, userId);
        assertEquals(5, stored.getType());
        assertEquals("Wang Fang", stored.getName());
        assertEquals("13800000001", stored.getMobile());

        List<Contact> listed = new ContactListLoader2(app, 16, customerId, null, "pinyin", userId)
                .loadInBackground();
        assertEquals(1, listed.size());
        assertEquals(contactId, listed.get(0).getContactId());
    }
}
