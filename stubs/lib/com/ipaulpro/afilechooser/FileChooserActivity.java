// Stand-in for the aFileChooser library screen (com.ipaulpro.afilechooser.FileChooserActivity):
// browses the folders under the "path" extra (title from "titleName") and returns the chosen
// file as RESULT_OK with its file:// URI as the intent data. A file larger than the "maxSize"
// extra (MB, 0 = no limit) is refused with a toast. Back goes up a folder, and cancels at the
// start folder. Built from views in code; only what this app uses.
package com.ipaulpro.afilechooser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileChooserActivity extends FragmentActivity {

	private File rootDir;
	private File currentDir;
	private int maxSize;
	private TextView pathView;
	private ArrayAdapter<String> adapter;
	private final List<File> files = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String path = intent.getStringExtra("path");
		// Without a "path" extra the list starts at the file-system root; the aFileChooser library
		// starts at external storage.
		rootDir = new File(path == null ? "/" : path);
		maxSize = intent.getIntExtra("maxSize", 0);
		String title = intent.getStringExtra("titleName");

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout titleBar = new LinearLayout(this);
		titleBar.setOrientation(LinearLayout.HORIZONTAL);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		titleBar.setBackgroundColor(0xFF2D7BE5);
		TextView back = new TextView(this);
		back.setText("返回");
		back.setTextColor(Color.WHITE);
		back.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		back.setPadding(dp(12), 0, dp(12), 0);
		back.setGravity(Gravity.CENTER_VERTICAL);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		titleBar.addView(back, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(48)));
		TextView titleView = new TextView(this);
		titleView.setText(title == null ? "" : title);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleBar.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

		pathView = new TextView(this);
		pathView.setTextColor(0xFF757575);
		pathView.setPadding(dp(12), dp(6), dp(12), dp(6));
		root.addView(pathView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		ListView listView = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onFileClick(files.get(position));
			}
		});
		root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		setContentView(root);
		showDir(rootDir);
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Lists the folder: visible folders first, then files, each by name.
	 */
	private void showDir(File dir) {
		currentDir = dir;
		pathView.setText(dir.getAbsolutePath());
		files.clear();
		File[] children = dir.listFiles();
		if (children != null) {
			List<File> dirs = new ArrayList<File>();
			List<File> plainFiles = new ArrayList<File>();
			for (File child : children) {
				if (child.isHidden()) {
					continue;
				}
				if (child.isDirectory()) {
					dirs.add(child);
				} else {
					plainFiles.add(child);
				}
			}
			Comparator<File> byName = new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					return a.getName().compareToIgnoreCase(b.getName());
				}
			};
			Collections.sort(dirs, byName);
			Collections.sort(plainFiles, byName);
			files.addAll(dirs);
			files.addAll(plainFiles);
		}
		adapter.clear();
		for (File file : files) {
			adapter.add(file.isDirectory() ? file.getName() + "/" : file.getName());
		}
		adapter.notifyDataSetChanged();
	}

	private void onFileClick(File file) {
		if (file.isDirectory()) {
			showDir(file);
			return;
		}
		if (maxSize > 0 && file.length() / 1024f / 1024f > maxSize) {
			Toast.makeText(this, "文件不能大于" + maxSize + " M", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent data = new Intent();
		data.setData(Uri.fromFile(file));
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	public void onBackPressed() {
		if (currentDir != null && !currentDir.equals(rootDir) && currentDir.getParentFile() != null) {
			showDir(currentDir.getParentFile());
		} else {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}
}
