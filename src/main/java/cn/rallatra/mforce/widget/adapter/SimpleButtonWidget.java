/*
 * Adds nothing to BaseFormWidget; all behavior comes from that class.
 */
package cn.rallatra.mforce.widget.adapter;

public class SimpleButtonWidget extends BaseFormWidget {
}
