package cn.rallatra.mforce.logic.loader;

/**
 * The row of an app as a whole in the message list, as opposed to a single notice of it: the
 * list draws it with the app rows' background even for the notices' app (10000).
 */
public class AppCategoryItem extends MessageListItem {
}
