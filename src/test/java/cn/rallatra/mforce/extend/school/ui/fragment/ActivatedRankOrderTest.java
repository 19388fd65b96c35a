package cn.rallatra.mforce.extend.school.ui.fragment;

import static org.junit.Assert.assertEquals;

import cn.rallatra.mforce.extend.school.report.ContactActiveResp;
import cn.rallatra.mforce.extend.school.report.ContactActive;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The activation rank's order as the list fragment sorts it (secondary, then primary): the best
 * share first, equal shares by more activated accounts, a class without accounts last.
 */
public class ActivatedRankOrderTest {

    @Test
    public void bestShareFirstTiesByActivatedCountEmptyClassLast() {
        ContactActiveResp resp = ContactActiveResp.parse("{\"actives\":["
                + "{\"name\":\"empty\",\"activeCount\":0,\"totalCount\":0},"
                + "{\"name\":\"half of 4\",\"activeCount\":2,\"totalCount\":4},"
                + "{\"name\":\"all of 2\",\"activeCount\":2,\"totalCount\":2},"
                + "{\"name\":\"half of 10\",\"activeCount\":5,\"totalCount\":10},"
                + "{\"name\":\"none of 3\",\"activeCount\":0,\"totalCount\":3}]}");
        ArrayList<ContactActive> list = resp.getActives();
        Collections.sort(list, new SecondaryOrderComparator());
        Collections.sort(list, new PrimaryOrderComparator());
        ArrayList<String> names = new ArrayList<String>();
        for (ContactActive active : list) {
            names.add(active.getName());
        }
        assertEquals("[all of 2, half of 10, half of 4, none of 3, empty]", names.toString());
    }
}
