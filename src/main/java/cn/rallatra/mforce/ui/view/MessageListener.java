package cn.rallatra.mforce.ui.view;

/**
 * The listener that a reply list keeps for the messages it shows (ReplyListView). Its
 * implementations hold the state they need for the messages of type T themselves.
 */
public interface MessageListener<T> {
}
