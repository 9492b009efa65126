/*
 * Shows a login QR code. Each resume requests it through LoginInfoRequest, and a successful
 * response gives a local image path and a timeout. showData displays the image, restarts a
 * DelayedCallbackTask for that timeout and starts the login ServiceManager that initViews built
 * with the stored or newly created UUID. When the timer fires, the service stops and an error
 * image replaces the code. A click on the code while the timer is idle clears the image and
 * requests a new one, and onDestroyView cancels the timer and stops the service.
 */
package com.velbeno.store.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.http.DownloadManager;
import com.velbeno.clientcommon.http.RequestTask;
import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.R;
import com.velbeno.store.loader.QrCodeLoader;
import com.velbeno.store.request.LoginInfoRequest;
import com.velbeno.store.task.DelayedCallbackTask;
import com.velbeno.store.utils.AppLog;
import com.velbeno.store.utils.UserPrefs;

import org.zennetra.client.ServiceManager;

public class LoginFragment extends SmartBaseFragment {
    private static final String TAG = "LoginFragment";
    /**
     * Request id used to pick this fragment's response out of the shared callbacks.
     */
    private int taskId = DownloadManager.nextRequestId();
    private String qrcodeUrl;
    private SimpleDraweeView qrcodeView;
    private View smallProgressView;
    private View emptyTextView;
    private View titleView;
    /**
     * Delay for the QR timer, taken from each successful response.
     */
    private int qrcodeTimeout;

    private ServiceManager loginServiceManager;
    private DelayedCallbackTask qrcodeManager;

    @Override
    protected String getPageName() {
        return "LoginFragment";
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
            Bundle saveInsBundle) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    protected void initViews() {
        super.initViews();

        smallProgressView = rootView.findViewById(R.id.small_progress);
        qrcodeView = (SimpleDraweeView) rootView.findViewById(R.id.login_qrcode_drawee);
        emptyTextView = rootView.findViewById(R.id.empty_text);
        titleView = rootView.findViewById(R.id.tv_title);
        qrcodeView.setFocusable(true);
        qrcodeView.setClickable(true);
        // The code takes focus at once so a single click can ask for a new one.
        qrcodeView.requestFocus();
        qrcodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A refresh is only allowed once the timer exists and reports idle, so a click
                // while it is counting does nothing.
                if (qrcodeManager != null && qrcodeManager.isIdle()) {
                    GenericDraweeHierarchy hierarchy = qrcodeView.getHierarchy();
                    // Clears the shown image before the new code loads, so the error image is not
                    // left on screen during the reload.
                    hierarchy.reset();
                    loadData();
                }
            }
        });

        // The same UUID is reused across runs when already stored, and it identifies this client
        // to the login service.
        String uuid = UserPrefs.getOrCreateUuid(appContext);
        loginServiceManager = new ServiceManager(BaseApplication.getInstance(), uuid);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new code is requested on every resume.
        loadData();
    }

    @Override
    protected void loadData() {
        // Shows the progress view until showData or showEmptyView hides it.
        smallProgressView.setVisibility(View.VISIBLE);
        QrCodeLoader qrCodeLoader = new QrCodeLoader(activity);
        LoginInfoRequest req = new LoginInfoRequest(activity, qrCodeLoader);
        // Results come back to this fragment under taskId.
        RequestTask task = new RequestTask(activity, req, this, taskId);
        dataCallback.execute(task);
    }

    @Override
    protected void showData() {
        if (isNotAttached()) {
            return;
        }
        // An empty path means no code image is available, so the empty state is shown instead.
        if (!ParamUtils.isEmpty(qrcodeUrl)) {
            smallProgressView.setVisibility(View.GONE);
            emptyTextView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            Uri uri = UriUtil.parseUriOrNull("file://" + qrcodeUrl);
            qrcodeView.setImageURI(uri);
            // The timer is created only on the first display, with the qrcodeTimeout value at that
            // moment; later displays call restart() on the same task.
            if (qrcodeManager == null) {
                // When the QR code expires, stop the login service and show the error image
                qrcodeManager =
                        new DelayedCallbackTask(qrcodeTimeout, new DelayedCallbackTask.DelayedCallback() {
                            @Override
                            public void onTimeout() {
                                if (loginServiceManager != null) {
                                    loginServiceManager.stop();
                                    AppLog.log(TAG, "mLoginServiceManager.stopService");
                                }
                                GenericDraweeHierarchy hierarchy = qrcodeView.getHierarchy();
                                hierarchy.reset();
                                qrcodeView.setImageURI(UriUtil.parseUriOrNull("res:///"
                                        + R.drawable.error_qrcode));
                            }
                        });
            }
            // Restarting the timer with each new code, then starting the login service, keeps both
            // tied to the code now on screen.
            qrcodeManager.restart();
            loginServiceManager.start();
            AppLog.log(TAG, "mLoginServiceManager.startService");
        } else {
            showEmptyView();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling the timer first stops a pending timeout from touching the views after they
        // are destroyed.
        if (qrcodeManager != null) {
            qrcodeManager.cancel();
        }
        if (loginServiceManager != null) {
            loginServiceManager.stop();
            AppLog.log(TAG, "mLoginServiceManager.stopService");
        }
    }

    @Override
    public void onRequestSuccess(int id, ClientResponse response) {
        if (id == taskId) {
            // Both values come from the QrCodeLoader that loadData passed into the request.
            qrcodeUrl = ((QrCodeLoader) response).getQrCodePath();
            qrcodeTimeout = ((QrCodeLoader) response).getTimeout();
            showData();
        }
    }

    @Override
    public void onRequestFailed(int id, ClientResponse response) {
        if (id == taskId) {
            showEmptyView();
        }
    }

    @Override
    public void onRequestCanceled(int id) {}

    /**
     * Hides the progress view and title and shows the empty text; shared by the failed-request
     * path and the empty-path case in showData.
     */
    private void showEmptyView() {
        smallProgressView.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        emptyTextView.setVisibility(View.VISIBLE);
    }
}
