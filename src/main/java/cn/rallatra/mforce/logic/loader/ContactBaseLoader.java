/*
 * Loads a contact list in the background and delivers it as a plain List, optionally headed by a
 * SectionIndex. onStartLoading registers a content observer and creates the sort, section-key and
 * section-title providers before it forces a load, so buildSections can use them. loadInBackground
 * runs queryItems, which picks a query by the mode bits, then the ContactListHelper steps, the
 * excluded-code filter and section building. queryItems may park a ContactListCallback in
 * sessionHolder; ContactSortKeyProvider reads it on the same background thread while sections are
 * built, and it is released before the load returns. deliverResult goes through setResult, which
 * caches the list so it can be redelivered on restart.
 */
package cn.rallatra.mforce.logic.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.os.SystemClock;
import android.support.v4.content.Loader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import cn.rallatra.android.framework.ui.section.SectionHelper;
import cn.rallatra.android.framework.ui.section.SectionIndex;
import cn.rallatra.android.framework.ui.section.SectionKeyProvider;
import cn.rallatra.android.framework.ui.section.SectionTitleProvider;
import cn.rallatra.android.framework.ui.section.SortKeyProvider;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.app.AppGlobals;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.ContactPickerFactory;
import cn.rallatra.mforce.logic.store.CompanyUri;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.store.ContactCheckContract;

public class ContactBaseLoader extends BaseLoader {
	private final int flags;
	private final int mode;

	private List results;
	/**
	 * Per-thread, so the callback written in queryItems is seen only by the sort-key provider
	 * running on that same loading thread.
	 */
	ThreadLocal<ContactListCallback> sessionHolder;
	
	private final String sortOrder;
	private String query;
	private final String[] projection;
	private final boolean includeSubOrgs;
	
	private SortKeyProvider<Contact> keyProvider;
	/**
	 * Set by rollbackContentChanged so that the next takeContentChanged reports a change once more
	 * and onStartLoading reloads.
	 */
	private boolean contentChangeRolledBack;
	private String[] excludedCodes;

	private SectionKeyProvider<Contact> sectionKeyProvider;
	private SectionTitleProvider<Contact> sectionTitleProvider;
	private Loader<List>.ForceLoadContentObserver contentObserver;

	public ContactBaseLoader(Context context,
			int flags,
			int mode,
			String[] projection,
			boolean includeSubOrgs,
			String sortOrder, String query) {
		super(context);
		this.flags = flags;
		this.mode = mode;
		this.sortOrder = sortOrder;
		this.query = query;
		this.projection = projection;
		this.includeSubOrgs = includeSubOrgs;
		this.sessionHolder = new ThreadLocal<ContactListCallback>();
	}
	
	/**
	 * A result arriving after reset is cleared and dropped. Otherwise it is cached and passed on
	 * only while started, so a stopped loader still keeps it for onStartLoading.
	 */
	private void setResult(List results) {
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
	
	protected SectionIndex buildSections(List<Contact> results){
		return SectionHelper.buildIndex(results,
				keyProvider, sectionKeyProvider, sectionTitleProvider);
	}
	
	/**
	 * A null pinyin becomes "", so the prefixed sort keys never hold "null" and the length check
	 * in ContactSortKeyProvider cannot fail.
	 */
	public static String getUpperCaseName(Contact contacts){
		String name = contacts.getQuanPin();
		
		if (name == null){
			name = "";
		}
		
		return name.toUpperCase();
	}
	
	protected SortKeyProvider createKeyProvider() {
		return new ContactSortKeyProvider(this);
	}

	public final void setExcludedCodes(String[] excludedCodes) {
		this.excludedCodes = excludedCodes;
	}

	/**
	 * The key must have at least two characters; "06WANG" gives "06".
	 */
	public static String getTypeCode(String sortKey){
		return sortKey.substring(0, 2);
	}
	
	protected SectionKeyProvider createSectionKeyProvider() {
		return new ContactSectionKeyProvider();
	}

	/**
	 * The key must have at least three characters; "60LI" gives "L".
	 */
	public static String getSubTypeCode(String sortKey){
		return String.valueOf(sortKey.charAt(2));
	}
	
	protected SectionTitleProvider createSectionTitleProvider() {
		
		return new ContactSectionTitleProvider(this.getContext());
	}
	
	/**
	 * Picks one store query by mode and passes the constructor's query string as the user
	 * argument. A mode of 32 is matched exactly, not as a bit, and may return null.
	 */
	protected List<Contact> queryItems() {
		String query = this.getUserId();
		Context context = this.getContext();
		List<Contact> trueResults = null;
		if (this.mode == 32) {
			trueResults = Contact.listWithFilter(context, query, ContactListHelper.getContactTypes(this.mode), this.projection, new int[]{5}, this.includeSubOrgs);
		} else if(ContactListHelper.hasFlagShowCheck(this.mode)) {
			trueResults = Contact.listByTypes(context, query, ContactListHelper.getContactTypes(this.mode), this.projection, this.includeSubOrgs);
			ContactListCallback sessionCallback = new ContactListCallback();
			ContactListHelper.appendContactInfo(context, trueResults, this.mode, query, sessionCallback);
			// This must be stored before loadInBackground reads the holder and before sections are
			// built, because ContactSortKeyProvider finds the callback only through this holder.
			this.sessionHolder.set(sessionCallback);
		} else if(!ContactListHelper.hasFlagShowGroup(this.mode) && !ContactListHelper.hasFlagShowDepartment(this.mode) && !ContactListHelper.hasFlagShowOrg(this.mode)) {
			if (ContactListHelper.hasFlagShowRoles(this.mode)) {
				String[] projection = this.projection;
				trueResults = Contact.listByOrgDefault(context, query, this.includeSubOrgs);
			} else {
				trueResults = Contact.listByIdsAndOrg(context, ContactListHelper.getContactTypes(this.mode), this.projection, this.sortOrder, query);
			}
		} else {
			trueResults = Contact.listByTypes(context, query, ContactListHelper.getContactTypes(this.mode), this.projection, this.includeSubOrgs);
		}
		
		return trueResults;
	}

	@Override
	public void deliverResult(Object result) {
		setResult((List) result);
	}

	/** The signed-in user whose contacts are loaded. */
	protected final String getUserId() {
		return query;
	}

	protected final String[] getProjection() {
		return projection;
	}

	protected final boolean isIncludeSubOrgs() {
		return includeSubOrgs;
	}

	protected final int getMode() {
		return mode;
	}

	@Override
	public Object loadInBackground() {
		SystemClock.uptimeMillis();
		
		String query = this.getUserId();
		Context context = this.getContext();
		List results = new ArrayList();
		List<Contact> contacts = this.queryItems();
		ContactListCallback sessionCallback = this.sessionHolder.get();
		ContactListHelper.removeSelf(this.mode, contacts, query);
		ContactListHelper.fillExtras(context, this.mode, contacts, query);
		boolean hasFlagIncludeServiceContacts = (this.mode & 4096) != 0;
		if (hasFlagIncludeServiceContacts && contacts != null && !contacts.isEmpty()) {
			ContactPickerFactory fill = AppGlobals.contactPickerFactory;
		}

		List<Contact> trueResults = ContactListHelper.addEntryItems(context, this.mode, contacts, query);
		
		if (trueResults != null && !trueResults.isEmpty()) {
            // Drops every contact whose name matches any excluded code. The iterator makes removal
            // during the walk legal, and break stops at the first match. A null or empty array
            // skips the filter.
            String[] codes = excludedCodes;
            if (codes != null){
            	if (codes.length > 0) {
                    Iterator iterator = trueResults.iterator();
                    while(iterator.hasNext()) {
                    	Contact contact = (Contact)iterator.next();
                        String clz = contact.getName();
                        for(String code:codes) {
                            if (StringUtils.matches(clz,code)) {
                                iterator.remove();
                                break;
                            }
                        }
                    }
                }
            }        
		}
		
		
		
		// Bit 1 of flags turns on section building and bit 2 puts the index at the head of the
		// list. Flags 3 yields [SectionIndex, contact, ...]. Flags 1 yields only the contacts. Bit
		// 2 alone has no effect because no index is built.
		boolean sortKey = (this.flags & 1) != 0;
		boolean sectionType = (this.flags & 2) != 0;
		// All three branches release the session callback, so it is released whether or not any
		// contacts remain.
		if (trueResults != null && !trueResults.isEmpty()) {
			if (!sortKey) {
				if (!trueResults.isEmpty()) {
					results.addAll(trueResults);
				}
				
				if (sessionCallback != null) {
					sessionCallback.release();
				}
			} else {
				SectionIndex sections = null;
				if (!trueResults.isEmpty()) {
					SystemClock.uptimeMillis();
					// This runs the sort-key provider, which reads the session callback, so the
					// release must come after this call.
					sections = buildSections(trueResults);
				}
				
				// the section index goes first, followed by the contacts
				if (sectionType) {
					results.add(sections);
				}
				
				results.addAll(trueResults);
				if (sessionCallback != null) {
					sessionCallback.release();
				}
			}
		} else {
			if (sessionCallback != null) {
				sessionCallback.release();
			}
		}
		
		// When nothing is found the result is an empty list, never null.
		return results;
	}

	@Override
	protected void onAbandon() {
		super.onAbandon();
	}

	@Override
	public void onCanceled(Object data) {
		super.onCanceled(data);
		// The list from a cancelled load will never be delivered, so it is cleared here.
		List result = (List) data;
		if (result != null){
			result.clear();
		}
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
	}

	@Override
	protected void onForceLoad() {
		super.onForceLoad();
	}

	@Override
	protected Object onLoadInBackground() {
		return super.onLoadInBackground();
	}

	@Override
	protected void onReset() {
		// The observer is unregistered so a reset loader gets no more change callbacks. The cached
		// list is then stopped, cleared and dropped, and the next start registers a fresh
		// observer.
		super.onReset();
		
		if (contentObserver != null) {
			this.getContext().getContentResolver().unregisterContentObserver(contentObserver);
			contentObserver = null;
		}
		
		stopLoading();
		List localResults = this.results;
		if (localResults != null){
			localResults.clear();
		}
		this.results = null;
	}

	@Override
	protected void onStartLoading() {
		// The cached list is redelivered at once, so a restarted screen shows data before any
		// reload finishes.
		if (this.results != null) {
            setResult(this.results);
        }
		// Registered once until reset: on company data including descendants, on the answer-cache
		// URI only, and on contact-check data when the mode has the check flag. Any change forces
		// a reload.
		if (contentObserver == null) {
			contentObserver = new ForceLoadContentObserver();
			ContentResolver resolver = this.getContext().getContentResolver();
			resolver.registerContentObserver(CompanyUri.CONTENT_URI,
					true, contentObserver);
			resolver.registerContentObserver(AnswerCache.CONTENT_URI, false, contentObserver);
			if (ContactListHelper.hasFlagShowCheck(mode)){
				resolver.registerContentObserver(ContactCheckContract.CONTENT_URI, true, contentObserver);
			}
		}
		
		// Providers are created once, lazily. buildSections needs all three, so they must exist
		// before forceLoad below.
		if (this.keyProvider == null) {
			this.keyProvider = this.createKeyProvider();
		}
		
		if (this.sectionKeyProvider == null) {
			this.sectionKeyProvider = this.createSectionKeyProvider();
		}
		
		if (this.sectionTitleProvider == null) {
			this.sectionTitleProvider = this.createSectionTitleProvider();
		}

		// Reloads only on a pending or rolled-back content change, or when nothing is cached.
		if (takeContentChanged() || results == null) {
            forceLoad();
        }
	}

	@Override
	protected void onStopLoading() {
		// Stopping cancels a running load but keeps the cached list for the next start.
		cancelLoad();
	}
	
	@Override
	public void rollbackContentChanged() {
		super.rollbackContentChanged();
		contentChangeRolledBack = true;
	}
	
	@Override
	public boolean takeContentChanged() {
		// While the flag is set, the base method is not called, so any change it still holds is
		// left for a later call. The flag counts only once.
		boolean result = contentChangeRolledBack || super.takeContentChanged();
        contentChangeRolledBack = false;
        return result;
	}
}
