/*
 * Shows the free and total space of the download storage location, refreshed about every five
 * seconds while the view is attached to a window. A background worker resolves the storage path,
 * reads its sizes with StatFs, formats both with formatSize and posts a StorageInfo to uiHandler.
 * uiHandler then builds the highlighted text on the main thread. Attaching starts the worker.
 * Detaching clears loading, and pollThread lets only the newest worker keep running.
 */
package com.velbeno.store.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbeno.clientcommon.download.DownloadFiles;
import com.velbeno.clientcommon.download.storage.StoragePathResolver;
import com.velbeno.store.AppResourceIds.ColorIds;
import com.velbeno.store.AppResourceIds.ViewIds;
import com.velbeno.store.AppResourceIds.LayoutIds;
import com.velbeno.store.AppResourceIds.StringIds;

import java.io.File;
import java.math.BigDecimal;

public class StorageView extends RelativeLayout {
    private TextView storageText;
    /**
     * Both flags are shared with the worker thread, so they are volatile. loading stays true from
     * startPolling until the worker stops or the view is detached.
     */
    private volatile boolean loading = false;
    private volatile Thread pollThread;
    /**
     * Carries one update from the worker to uiHandler: the full formatted sentence, plus the
     * available-size text to highlight within it.
     */
    private final class StorageInfo{
        String text;
        String highlight;
    }
    public StorageView(Context context) {
        super(context);
        initView(context);
    }
    
    public StorageView(Context context, AttributeSet attrs){
        super(context, attrs);
        initView(context);
    }
    
    public StorageView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initView(context);
    }
    
    private void initView(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(LayoutIds.storage_view, this, true);
        storageText = (TextView) findViewById(ViewIds.tv_storage);
    }
    
    /**
     * Bound to the main looper, so setText runs on the UI thread whichever thread sends the
     * message.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(android.os.Message msg) {
            StorageInfo info = (StorageInfo) msg.obj;
            String text = info.text;
            SpannableStringBuilder spanString = new SpannableStringBuilder(text);
            ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(ColorIds.common_highlight));
            int index = text.indexOf(info.highlight);
            // The colour runs from the start of the text to the end of the first occurrence of the
            // available size. If "1.5GB" starts at index 10, the span covers 0 to 15, exclusive.
            spanString.setSpan(span, 0, index+info.highlight.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            storageText.setText(spanString);
        }
    };
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startPolling();
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the flag ends the worker loop when it next checks it, after its current sleep.
        // A reattach before that starts a new worker, and the old one stops because it is no
        // longer the current worker.
        loading = false;
    }
    
    private void startPolling() {
        // A worker is already running for this attachment, so a second one is not started.
        if (loading) {
            return;
        }
        
        loading = true;
        
        Thread statorageGetThread = new Thread() {
            @Override
            public void run() {
                // Each pass updates first and then sleeps, so the first value appears as soon as
                // the view is attached.
                while (loading && pollThread == this) {
                    try {
                        String storage = DownloadFiles.getStoragePathKey(getContext());
                        long[] stats = getSpaceStats(getContext(), storage);
                        long sizeTemp = stats[0];
                        String avail = StorageView.formatSize(sizeTemp);
                        String total = StorageView.formatSize(stats[1]);
                        Message msg = uiHandler.obtainMessage();
                        StorageInfo info = new StorageInfo();
                        info.text = getContext().getString(StringIds.storage_show, avail, total);
                        info.highlight = avail;
                        msg.obj = info;
                        uiHandler.sendMessage(msg);
                        Thread.sleep(5000);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Only the current worker clears the flag, so an older worker that exits late
                // cannot reset the state of the worker that replaced it.
                if (pollThread == this) {
                    loading = false;
                }
            }
        };
        // pollThread is assigned before start, so the new worker's first pollThread check already
        // sees itself.
        pollThread = statorageGetThread;
        statorageGetThread.start();
    }

    /**
     * format the size(B, KB, MB, GB, TB) of a size in string
     */
    public static String formatSize(double sizeTemp) {
        // Picks the largest unit for which the value stays under 1024 and rounds to one decimal:
        // 1536 gives 1.5KB, and 500 gives 500.0Byte.
        StringBuilder builder = new StringBuilder();
        if (sizeTemp < 1024) {
            builder.append(formatOneDecimal(sizeTemp)).append("Byte");
        } else if (sizeTemp < 1024 * 1024) {
            builder.append(formatOneDecimal(sizeTemp / (double) 1024))
                    .append("KB");
        } else if (sizeTemp < 1024 * 1024 * 1024) {
            builder.append(formatOneDecimal(sizeTemp / (double) (1024 * 1024)))
                    .append("MB");
        } else if (sizeTemp < 1024 * 1024 * 1024 * (double) 1024) {
            builder.append(
                    formatOneDecimal(sizeTemp / (double) (1024 * 1024 * 1024)))
                    .append("GB");
        } else {
            builder.append(
                    formatOneDecimal(sizeTemp
                            / (1024 * 1024 * 1024 * (double) 1024)))
                    .append("TB");
        }
        return builder.toString();
    }
    
    private static float formatOneDecimal(double f) {
        // The BigDecimal holds the exact binary value of the double and rounds half up, so 2.25
        // becomes 2.3. The float result always prints with at least one decimal.
        BigDecimal bigDecimal = new BigDecimal(f);
        bigDecimal = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.floatValue();
    }
    
    /**
     * @return free bytes at index 0 and total bytes at index 1
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static long[] getSpaceStats(Context c, String pathKey) {
        // If the path does not exist, both entries stay zero.
        long[] sizes = new long[2];
        String path = StoragePathResolver.resolvePath(c, pathKey);
        File rootDir = new File(path);
        if (rootDir.exists()) {
            StatFs stats = new StatFs(path);
            long blockSize, count, freeBlocks;
            // The int-returning getters serve versions before API 18, which lack the long ones.
            // @TargetApi keeps lint from flagging the newer calls.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = stats.getBlockSize();
                count = stats.getBlockCount();
                freeBlocks = stats.getAvailableBlocks();
            } else {
                blockSize = stats.getBlockSizeLong();
                count = stats.getBlockCountLong();
                freeBlocks = stats.getAvailableBlocksLong();
            }
            // The counts are already long, so 1,000,000 free blocks of 4096 bytes gives
            // 4,096,000,000 without overflowing int.
            sizes[0] = freeBlocks * blockSize;
            sizes[1] = count * blockSize;
        }
        return sizes;
    }
}
