package cn.rallatra.mforce.extend.school.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.MessageContract;
import cn.ixdevan.sxyf.R;

/**
 * One course tab of VCTabCourseMain: the app's stored messages in the course's category (cgId)
 * for the chosen top-level course, the grade (level), newest first.
 */
public class CourseFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String[] COLUMNS = {"_id", "summary", "preview"};

    private SimpleCursorAdapter adapter;

    public static CourseFragment newInstance(String appId, String courseId, String selectedCourseId) {
        CourseFragment fragment = new CourseFragment();
        Bundle args = new Bundle();
        args.putString("app_id", appId);
        args.putString("course_id", courseId);
        args.putString("selected_course_id", selectedCourseId);
        fragment.setArguments(args);
        return fragment;
    }

    /** Shows the course's messages of another top-level course. */
    public void setSelectedCourseId(String selectedCourseId) {
        getArguments().putString("selected_course_id", selectedCourseId);
        if (adapter != null) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vc_course_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, null,
                new String[] {"summary", "preview"}, new int[] {android.R.id.text1, android.R.id.text2}, 0);
        ListView list = (ListView) view.findViewById(R.id.list);
        list.setEmptyView(view.findViewById(R.id.empty));
        list.setAdapter(adapter);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Bundle arguments = getArguments();
        String selected = arguments.getString("selected_course_id");
        return new CursorLoader(getActivity(), MessageContract.CONTENT_URI, COLUMNS,
                "appId=? AND userId=? AND cgId=? AND level=? AND parentMsgId IS NULL"
                        + " AND (status NOT IN ('0','d') OR status IS NULL)",
                new String[] {arguments.getString("app_id"), UserInfo.getInstance().getUserId(),
                        arguments.getString("course_id"), selected != null ? selected : ""},
                "createTimestamp DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }
}
