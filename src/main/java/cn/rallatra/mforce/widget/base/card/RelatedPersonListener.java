package cn.rallatra.mforce.widget.base.card;

/**
 * Told which related person of a card was tapped.
 */
public interface RelatedPersonListener {

    void onPersonClick(int position);
}
