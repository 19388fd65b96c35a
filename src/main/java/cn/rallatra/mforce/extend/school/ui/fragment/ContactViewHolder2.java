/*
 * Groups the views of one contact row (check box, container, image, contact icon, name and
 * subtitle) as public fields that a list adapter can fill directly.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.ViewHolder;
import cn.rallatra.mforce.ui.view.ContactIcon;

public final class ContactViewHolder2
  implements ViewHolder
{
  public CheckBox checkBox;
  public RelativeLayout container;
  public ImageView imageView;
  public ContactIcon icon;
  public TextView nameView;
  public TextView subtitleView;
}
