package com.velbeno.clientcommon.log;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.webkit.WebView;

import com.velbeno.clientcommon.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.velbeno.clientcommon.util.ParamUtils;

/**
 * The hidden log viewer: lists the files that Logger keeps, shows one, deletes them all, shows the
 * Umeng meta-data, or sends the newest log.
 */
public class LogcatActivity extends Activity implements View.OnClickListener {

    private final List<String> names = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private View listLayout;
    private View displayLayout;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logcat);
        listLayout = findViewById(R.id.layout_show_logfiles);
        displayLayout = findViewById(R.id.layout_display_logcat);
        webView = (WebView) findViewById(R.id.wv_display_logcat);
        ListView listView = (ListView) findViewById(R.id.lv_logcats);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                show(readFile(new File(Logger.getLogDir(), names.get(position))));
            }
        });
        findViewById(R.id.btn_clean_files).setOnClickListener(this);
        findViewById(R.id.btn_umeng_meta).setOnClickListener(this);
        findViewById(R.id.btn_sendlog).setOnClickListener(this);
        refresh();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_clean_files) {
            for (File f : logFiles()) {
                f.delete();
            }
            refresh();
        } else if (id == R.id.btn_umeng_meta) {
            show("UMENG_APPKEY=" + metaData("UMENG_APPKEY") + "\nUMENG_CHANNEL=" + metaData("UMENG_CHANNEL"));
        } else if (id == R.id.btn_sendlog) {
            File[] files = logFiles();
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, getPackageName() + " log")
                    .putExtra(Intent.EXTRA_TEXT, files.length == 0 ? "" : readFile(files[files.length - 1]));
            startActivity(Intent.createChooser(send, null));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && displayLayout.getVisibility() == View.VISIBLE) {
            refresh();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void refresh() {
        names.clear();
        for (File f : logFiles()) {
            names.add(f.getName());
        }
        adapter.notifyDataSetChanged();
        displayLayout.setVisibility(View.GONE);
        listLayout.setVisibility(View.VISIBLE);
    }

    private void show(String text) {
        webView.loadDataWithBaseURL(null, "<pre>" + TextUtils.htmlEncode(text) + "</pre>", "text/html", "utf-8", null);
        listLayout.setVisibility(View.GONE);
        displayLayout.setVisibility(View.VISIBLE);
    }

    /** Oldest first. */
    private static File[] logFiles() {
        File dir = Logger.getLogDir();
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    private String metaData(String key) {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : String.valueOf(info.metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static String readFile(File f) {
        InputStream in = null;
        try {
            in = new FileInputStream(f);
            return ParamUtils.readStream(in);
        } catch (IOException e) {
            return e.toString();
        } finally {
            ParamUtils.closeQuietly(in);
        }
    }
}
