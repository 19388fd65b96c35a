package cn.rallatra.mforce.widget.base.grid;

import android.view.View;
import android.widget.AdapterView;

/**
 * Told of an item tapped while its grid is removing.
 */
public interface GridListener {

    void onItemRemove(AdapterView adapterView, View itemView, int position);
}
