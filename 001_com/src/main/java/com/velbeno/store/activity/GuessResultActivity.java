/*
 * Loads a picture whose address comes from the server as text. loadData sends a request with the
 * argument "4" under a fresh resultRequestId. On success, showResult treats the text as an image
 * URL and starts CategoryPicDownloadTask with requestId, the id that getDownloadPosition returns.
 * An empty text shows the empty tip, and any failure shows the error tip. finish cancels the
 * pending text request.
 */
package com.velbeno.store.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.http.DownloadManager;
import com.velbeno.clientcommon.http.RequestTask;
import com.velbeno.store.R;
import com.velbeno.store.loader.TextLoader;
import com.velbeno.store.request.RequestBackgroundRequest;
import com.velbeno.store.task.CategoryPicDownloadTask;
import com.velbeno.store.task.TaskExecutor;

public class GuessResultActivity extends BaseActivity {
    private static final String TAG = GuessResultActivity.class.getSimpleName();
    /**
     * Fixed id for the picture download, returned by getDownloadPosition.
     */
    private final int requestId = DownloadManager.nextRequestId();
    /**
     * Id of the text request, replaced on each loadData call; onRequestSuccess matches against it
     * and finish cancels by it.
     */
    private int resultRequestId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch_fifa_activity_guess_result);
        loadingView.setVisibility(View.VISIBLE);
        loadData();
    }

    @Override
    protected void applyBackground() {
        backgroundView = (SimpleDraweeView) findViewById(R.id.background_drawee_view);
        super.applyBackground();
    }

    @Override
    protected int getDownloadPosition() {
        return requestId;
    }

    @Override
    protected void bindData() {

    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    public void finish() {
        super.finish();
        appHelper.cancelRequest(resultRequestId);
    }

    @Override
    protected void loadData() {
        TextLoader loader = new TextLoader(this);
        RequestBackgroundRequest request = new RequestBackgroundRequest(this, loader, "4");
        // The id is drawn and stored in the same expression before the task is sent, so the reply
        // can be matched.
        RequestTask task = new RequestTask(this, request, resultRequestId = DownloadManager.nextRequestId());
        task.setListener(this);
        appHelper.sendRequest(task);
    }

    @Override
    public void onRequestSuccess(int rCode, ClientResponse response) {
        if (rCode == resultRequestId) {
            showResult((TextLoader) response);
        }
    }

    @Override
    public void onRequestFail(int rCode, ClientResponse response) {
        // Every failure shows the error tip, whatever its id.
        showErrorTip();
    }

    @Override
    public void onRequestCancel(int rCode) {

    }

    private void showResult(TextLoader loader) {
        // Hides the loading view before deciding between the empty tip and the download.
        loadingView.setVisibility(View.GONE);
        String url = loader.getText();
        if (TextUtils.isEmpty(url)) {
            showEmptyTip();
        } else {
            TaskExecutor.execute(new CategoryPicDownloadTask(url, requestId));
        }
    }

}
