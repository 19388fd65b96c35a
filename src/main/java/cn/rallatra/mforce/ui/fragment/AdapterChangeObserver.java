/*
 * Forwards both onChanged and onInvalidated from a ListAdapter to
 * BaseListFragment2.onAdapterChanged, so the owner re-runs its count-driven view updates.
 */
package cn.rallatra.mforce.ui.fragment;

import android.database.DataSetObserver;

 final class AdapterChangeObserver extends DataSetObserver {

        @Override
        public final void onChanged()
        {
            BaseListFragment2.onAdapterChanged(owner);
        }

        @Override
        public final void onInvalidated()
        {
            BaseListFragment2.onAdapterChanged(owner);
        }

        final BaseListFragment2 owner;

        private AdapterChangeObserver(BaseListFragment2 baselistfragment2)
        {
            owner = baselistfragment2;
        }

        /**
         * The byte argument is ignored; package code calls this to reach the private constructor.
         */
        AdapterChangeObserver(BaseListFragment2 baselistfragment2, byte unused)
        {
            this(baselistfragment2);
        }

    }
