/*
 * Caches the name text view and the item container of one type row, so TypeListAdapter looks them
 * up once per inflated row.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.view.View;
import android.widget.TextView;

final class TypeItemHolder {

    final TypeListAdapter adapter;
    TextView nameView;
    View typeItemView;

    private TypeItemHolder(TypeListAdapter adapter) {
        this.adapter = adapter;
    }

    TypeItemHolder(TypeListAdapter adapter, byte b) {
        this(adapter);
    }
}
