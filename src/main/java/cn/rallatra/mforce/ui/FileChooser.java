package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks a file of the device's storage: folders open, a file is given back as "file_path". Back
 * goes up a folder, and from the storage's top closes the screen.
 */
public class FileChooser extends MFBaseFragmentActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private File root;
    private File folder;
    private final List<File> files = new ArrayList<File>();
    private ArrayAdapter<String> adapter;

    public static Intent createIntent(Context context) {
        return new Intent(context, FileChooser.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_chooser);
        ViewUtils.setLeftButton(getWindow().getDecorView(), this);
        ListView list = (ListView) findViewById(android.R.id.list);
        list.setEmptyView(findViewById(android.R.id.empty));
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        root = Environment.getExternalStorageDirectory();
        open(root);
    }

    /** Lists the folder: its folders first, then its files, each by name; hidden ones are left out. */
    private void open(File dir) {
        folder = dir;
        ViewUtils.setTitle(this, dir.equals(root) ? getString(R.string.file_chooser_title) : dir.getName());
        files.clear();
        adapter.clear();
        File[] children = dir.listFiles();
        if (children != null) {
            Arrays.sort(children);
            for (int pass = 0; pass < 2; pass++) {
                for (File child : children) {
                    if (!child.isHidden() && child.isDirectory() == (pass == 0)) {
                        files.add(child);
                        adapter.add(child.isDirectory() ? child.getName() + "/" : child.getName());
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = files.get(position);
        if (file.isDirectory()) {
            open(file);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("file_path", file.getAbsolutePath()));
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (folder != null && !folder.equals(root) && folder.getParentFile() != null) {
            open(folder.getParentFile());
        } else {
            super.onBackPressed();
        }
    }
}
