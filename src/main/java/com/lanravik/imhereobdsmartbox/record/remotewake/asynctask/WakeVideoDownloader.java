/*
 * Downloads one wake video to local storage on a background thread, resuming from whatever partial
 * file is already on disk. doInBackground opens or creates a file named after the URL's last path
 * segment and asks the server for the bytes past that file's current length. It appends the body
 * while publishing the running byte count, and at end of stream renames the file with a finish_
 * prefix. The UI-thread callbacks then post to the handler: progress messages with the byte count,
 * a finish message carrying the renamed path if that file exists, or a fail message otherwise or
 * on cancellation.
 */
package com.lanravik.imhereobdsmartbox.record.remotewake.asynctask;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lanravik.imhereobdsmartbox.record.constant.KeyConstants;
import com.lanravik.imhereobdsmartbox.record.remotewake.bean.WakeFileInfoVo;
import com.lanravik.imhereobdsmartbox.record.utils.FileUtils;
import com.lanravik.imhereobdsmartbox.record.utils.LogTool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import com.lanravik.imhereobdsmartbox.record.remotewake.PhotoBrowerWakeActivity;

/**
 * <P/>
 * Description:文件下载异步任务
 * <P/>
 */
public class WakeVideoDownloader extends AsyncTask<WakeFileInfoVo, Long, WakeFileInfoVo> {
    /**
     * Receives the progress, finish and fail messages posted from the UI-thread callbacks.
     */
    private Handler mHandler;
    private String TAG = "AsyncVideoDownloader";

    public WakeVideoDownloader(Handler handler) {
        mHandler = handler;
        // Creates the media directory up front so that getFile can create the partial file inside
        // it.
        File file = new File(KeyConstants.STORAGE_LOCATION_WAKE_MEDIA);
        if (!file.exists()) {
            file.mkdirs();
        }
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(WakeFileInfoVo result) {
        super.onPostExecute(result);
        // Rebuilds the name downloadMediaFile used; success is judged only by whether the finish_
        // file exists, since doInBackground returns its input whatever happened.
        String reFileName = result.getVideUrl().substring(result.getVideUrl().lastIndexOf("/") + 1);
        String filePath = KeyConstants.STORAGE_LOCATION_WAKE_MEDIA + File.separator + "finish_" + reFileName;
        File downloadFile = new File(filePath);
        downloadFile.length();
        if (downloadFile.exists()) {
            Message msg = new Message();
            msg.what = PhotoBrowerWakeActivity.MSG_CACHE_VIDEO_FINISH;
            msg.obj = filePath;
            this.mHandler.sendMessage(msg);
        } else {
            this.mHandler.sendEmptyMessage(PhotoBrowerWakeActivity.MSG_CACHE_VIDEO_FAIL);
        }
        LogTool.i(TAG, "task finish");
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        Message msg = new Message();
        msg.what = PhotoBrowerWakeActivity.MSG_CACHE_VIDEO_PROGRESS;
        // Carries the running byte count, including bytes already on disk from an earlier run.
        msg.obj = values[0];
        this.mHandler.sendMessage(msg);
        super.onProgressUpdate(values);
    }

    @Override
    protected void onCancelled(WakeFileInfoVo result) {
        // A cancelled task skips onPostExecute, so the handler learns here that the download
        // ended; the partial file keeps its unprefixed name, and a later task resumes from its
        // length.
        this.mHandler.sendEmptyMessage(PhotoBrowerWakeActivity.MSG_CACHE_VIDEO_FAIL);
        super.onCancelled(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected WakeFileInfoVo doInBackground(WakeFileInfoVo... params) {
        downloadMediaFile(params[0]);
        return params[0];
    }

    private WakeFileInfoVo downloadMediaFile(WakeFileInfoVo fileInfo) {
        InputStream in = null;
        RandomAccessFile raf = null;
        // The local name is everything after the URL's last slash; for a URL with no slash,
        // lastIndexOf gives -1, so the whole string is used.
        String reFileName = fileInfo.getVideUrl().substring(fileInfo.getVideUrl().lastIndexOf("/") + 1);
        String filePath = KeyConstants.STORAGE_LOCATION_WAKE_MEDIA + File.separator + reFileName;
        File file = getFile(filePath);
        // The resume point is the partial file's length; e.g. 307200 bytes on disk makes the
        // request ask for bytes=307200- and writing continue at that offset.
        long range = null != file ? file.length() : 0;
        long totoalLen = 0;
        long currentSize = range;
        long fileSize = 0;

        if (null != file) {
            try {
                raf = new RandomAccessFile(file, "rw");
                raf.seek(range);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        HttpResponse response = getHttpResponse(fileInfo.getVideUrl(), range);

        // Nothing is downloaded if the file could not be created or opened, or if the request
        // produced no response.
        if (null != response && null != raf) {
            try {
                // Both a full (200) and a partial (206) response are written. A full response
                // ignored the range, so it replaces what is on disk.
                if (response.getStatusLine().getStatusCode() == 200
                        || response.getStatusLine().getStatusCode() == 206) {
                    if (response.getStatusLine().getStatusCode() == 200) {
                        raf.setLength(0);
                        range = 0;
                        currentSize = 0;
                    }
                    in = response.getEntity().getContent();
                    totoalLen = response.getEntity().getContentLength();
                    fileSize = totoalLen + range;
                    byte[] buffer = new byte[1024];
                    int sum = 0;
                    // Cancellation is checked before each read of up to 1024 bytes, so cancelling
                    // stops the copy within one buffer.
                    while (!isCancelled()) {
                        int len = in.read(buffer);
                        if (len > 0) {
                            raf.write(buffer, 0, len);
                            sum = len;
                        } else {
                            // 读到流末尾时完成下载并重命名
                            if (len != 0) {
                                Log.i(TAG, "file finish,totalLen:" + totoalLen + ",sum:" + sum);
                                FileUtils.getInstance().renameFile(KeyConstants.STORAGE_LOCATION_WAKE_MEDIA, reFileName
                                        , "finish_" + reFileName);
                                break;
                            }
                            Log.w(TAG, "read data size 0,totalLen:" + totoalLen + ",sum:" + sum);
                        }
                        currentSize += sum;
                        publishProgress(currentSize);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Both streams are closed after the copy whatever its outcome, the file first and then the
        // network stream.
        if (null != raf) {
            try {
                raf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (null != in) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return fileInfo;
    }

    /**
     * Returns the existing file so it can be resumed, otherwise a newly created empty one, or null
     * when creation fails or throws.
     */
    private File getFile(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            boolean ret = false;
            try {
                ret = file.createNewFile();
                if (ret) {
                    return file;
                }
            } catch (IOException e) {
                return null;
            }
            file = null;
            return file;
        } else {
            return file;
        }
    }

    private HttpResponse getHttpResponse(String url, long range) {
        if (url == null || url.isEmpty())
            return null;

        HttpResponse response = null;
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpParams httpParam = httpClient.getParams();
        // Allows 15 s to connect and 45 s without data on the socket, a limit that also applies to
        // each read in the copy loop.
        HttpConnectionParams.setConnectionTimeout(httpParam, 15000);
        HttpConnectionParams.setSoTimeout(httpParam, 45000);
        httpClient.setParams(httpParam);

        try {
            HttpGet request = new HttpGet(url);
            // An open-ended range from the resume offset; at offset 0 it asks for the whole file.
            request.addHeader("Range", "bytes=" + range + "-");
            response = httpClient.execute(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }
}
