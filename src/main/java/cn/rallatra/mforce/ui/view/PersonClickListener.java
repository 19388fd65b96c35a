package cn.rallatra.mforce.ui.view;

/**
 * Told when a person shown in a list of people (the liked-person grid of a post) is tapped.
 */
public interface PersonClickListener {

    /** @param person the tapped entry, as the list holds it (a ContactItem for liked persons) */
    void onPersonClick(Object person);
}
