package cn.rallatra.mforce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;

import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.testing.StandInSession;
import cn.ixdevan.sxyf.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ServerStandIn;

/**
 * Importing phone contacts into a class: the picker of the phone's contacts lists them with their
 * numbers, and the ticked one goes on to BatchAddPerson (BatchAddPersonTest follows it there).
 */
@RunWith(RobolectricTestRunner.class)
public class SelectLocalContactListTest {

    /** The phone's contacts, as its contacts provider answers: no groups, two people with numbers. */
    public static final class PhoneContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                cursor.addRow(new Object[] {11L, "Qian Duo", "13900000011"});
                cursor.addRow(new Object[] {12L, "Wu Kong", "13900000012"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private ServerStandIn server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInSession.start();
        StandInSession.logIn(app);
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    @After
    public void tearDown() {
        StandInSession.stop(app, server);
    }

    @Test
    public void tickedPhoneContactGoesToTheBatchAdd() throws Exception {
        SelectLocalContactList picker = Robolectric.buildActivity(SelectLocalContactList.class,
                SelectLocalContactList.createIntent(app, -1L, "111", "Class 1-1", false, true)).setup().get();
        final ListView rows = ChatTest.findList(picker.getWindow().getDecorView());
        final int[] wu = {-1};
        assertTrue(ChatTest.await(new ChatTest.Condition() {
            public boolean holds() {
                for (int i = 0; i < rows.getCount(); i++) {
                    Object row = rows.getItemAtPosition(i);
                    if (row instanceof Contact && "Wu Kong".equals(((Contact) row).getName())
                            && "13900000012".equals(((Contact) row).getMobile())) {
                        wu[0] = i;
                    }
                }
                return wu[0] >= 0;
            }
        }));
        rows.performItemClick(null, wu[0], 0);
        picker.findViewById(R.id.title_right_btn).performClick();
        Intent batch = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(BatchAddPerson.class.getName(), batch.getComponent().getClassName());
        assertEquals(java.util.Arrays.asList("13900000012"), java.util.Arrays.asList(batch.getStringArrayExtra("mobiles")));
        assertEquals(java.util.Arrays.asList("Wu Kong"), java.util.Arrays.asList(batch.getStringArrayExtra("names")));
    }
}
