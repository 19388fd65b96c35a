/*
 * Loads AppEntry records for a query string in the background and redelivers the cached list on
 * restart. onStartLoading registers one observer on the AppContract URI and its descendants, so
 * any change there forces a reload, throttled to at most one update per 500 ms. deliverResult goes
 * through setResult, which clears results that arrive after reset and delivers only while started.
 */
package cn.rallatra.mforce.logic.loader;

import android.content.Context;
import android.support.v4.content.Loader;

import java.util.ArrayList;

import cn.rallatra.mforce.logic.store.AppContract;
import cn.rallatra.mforce.logic.store.AppEntry;

public final class ContactLoader extends BaseLoader {
    private Loader<ArrayList<AppEntry>>.ForceLoadContentObserver contentObserver;
    private ArrayList<AppEntry> results;
    /**
     * Set to true in the constructor after throttling is configured, and passed as is to
     * listNotifyApps.
     */
    private boolean ready = false;
    private String query;
    
    public ContactLoader(Context context, String query) {
        super(context);
        this.query = query;
        setUpdateThrottle(500);
        this.ready = true;
    }

    private void setResult(ArrayList<AppEntry> results) {
        if (isReset()) {
            if (results != null) {
                results.clear();
            }
        } else {
            this.results = results;
            if (isStarted()) {
                super.deliverResult(results);
            }
        }
    }
    
    @Override
	public final void deliverResult(Object result) {
		setResult((ArrayList<AppEntry>)result);
	}

	@Override
	public final Object loadInBackground() {
		return AppEntry.listNotifyApps(this.getContext(), this.query, this.ready);
	}
	
	@Override
    protected final void onReset() {
        super.onReset();
        if (contentObserver != null) {
        	getContext().getContentResolver().unregisterContentObserver(contentObserver);
        	contentObserver = null;
        }
        
        // Any running load is cancelled before stopping, then the cached list is cleared and
        // dropped, so the next start reloads.
        cancelLoad();
        stopLoading();
        
        if (results != null) {
            results.clear();
            this.results = null;
        }
    }
	
    @Override
    protected final void onStartLoading() {
        super.onStartLoading();
        
    	if (this.results != null) {
            setResult(this.results);
        }
    	
        if (this.contentObserver == null) {
        	this.contentObserver = new ForceLoadContentObserver();
            getContext().getContentResolver().registerContentObserver(
            	AppContract.CONTENT_URI, true,
            	this.contentObserver);
        }
        
        if ((takeContentChanged() || results == null)) {
            forceLoad();
        }
    }
    
    @Override
    protected final void onStopLoading() {
        super.onStopLoading();
    }

}
