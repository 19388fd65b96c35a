package cn.rallatra.mforce.ui.view;

/**
 * Gives the name that a list of people shows for one of its entries.
 */
public interface NameProvider {

    String getDisplayName(Object person);
}
