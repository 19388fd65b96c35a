/*
 * A caption widget that adds nothing and keeps all of its base behavior.
 */
package cn.rallatra.mforce.widget.adapter;

public class DefaultListWidget extends CaptionWidget {

}
