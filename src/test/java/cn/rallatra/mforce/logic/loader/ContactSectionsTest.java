package cn.rallatra.mforce.logic.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import cn.rallatra.android.framework.ui.section.SectionHelper;
import cn.rallatra.android.framework.ui.section.SectionIndex;
import cn.rallatra.mforce.extend.school.loader.SectionTitleProvider;
import cn.rallatra.mforce.logic.store.Contact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sort and section keys of the contact lists grouped by organisation or class: contacts sort by
 * their organisation's position, then pinyin; each organisation is one section titled with its
 * name; an unknown organisation joins the default one.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactSectionsTest {

    private static Contact contact(String orgId, String quanPin) {
        Contact contact = new Contact();
        contact.setOrgId(orgId);
        contact.setQuanPin(quanPin);
        return contact;
    }

    @Test
    public void contactsAreSortedAndSectionedByOrganisation() {
        ArrayList<String> orgIds = new ArrayList<String>(Arrays.asList("o1", "o2"));
        ArrayList<String> orgNames = new ArrayList<String>(Arrays.asList("Org One", "Org Two"));
        Contact li = contact("o2", "li");
        Contact zhang = contact("o1", "zhang");
        Contact an = contact("o1", "an");
        Contact wang = contact("unknown", "wang");
        List<Contact> contacts = new ArrayList<Contact>(Arrays.asList(li, zhang, an, wang));

        SectionIndex index = SectionHelper.buildIndex(contacts, new SectionSortKeyProvider(orgIds, 0),
                new SectionKeyExtractor(), new SectionTitleResolver(orgNames));

        // the unknown organisation takes index 0, so wang sorts into Org One
        assertEquals(Arrays.asList(an, wang, zhang, li), contacts);
        assertEquals(2, index.getCount());
        assertEquals("00000", index.getKey(0));
        assertEquals("Org One", index.getTitle(0));
        assertEquals(3, index.getSize(0));
        assertEquals("Org Two", index.getTitle(1));
        assertEquals(3, index.getPositionForSection(1));
        assertEquals(1, index.getSectionForPosition(3));
        assertEquals(0, index.getSectionForPosition(2));
    }

    @Test
    public void classesOutsideTheListGoLastUnderOtherClasses() {
        ArrayList<String> classIds = new ArrayList<String>(Arrays.asList("c1"));
        ArrayList<String> classNames = new ArrayList<String>(Arrays.asList("Class 1"));
        Contact stray = contact("c9", "bai");
        Contact member = contact("c1", "zhou");
        List<Contact> contacts = new ArrayList<Contact>(Arrays.asList(stray, member));

        SectionIndex index = SectionHelper.buildIndex(contacts, new SectionSortKeyProvider(classIds, 9999),
                new SectionKeyExtractor(),
                new SectionTitleProvider(RuntimeEnvironment.getApplication(), classNames));

        assertSame(member, contacts.get(0));
        assertEquals("Class 1", index.getTitle(0));
        assertEquals("09999", index.getKey(1));
        assertEquals("Other classes", index.getTitle(1));
    }

    @Test
    public void emptyListHasNoSections() {
        SectionIndex index = SectionHelper.buildIndex(new ArrayList<Contact>(),
                new SectionSortKeyProvider(new ArrayList<String>(), 0), new SectionKeyExtractor(),
                new SectionTitleResolver(new ArrayList<String>()));

        assertEquals(0, index.getCount());
        assertEquals(0, index.getPositionForSection(0));
        assertEquals(0, index.getSections().length);
    }
}
