/*
 * Runs an IOneReturnCallback on the AsyncTask background thread and passes its return value to an
 * IOneParamCallback in onPostExecute. Either callback may be null. A missing first callback sends
 * null to the second. An exception from the second callback is logged and goes no further.
 */
package cn.drarara.city.client.icallback;

import android.os.AsyncTask;
import android.util.Log;

/**
 * 线程的抽取
 */

public class MyAsyncTask extends AsyncTask<Void, Void, Object> {
    private IOneReturnCallback iCallback;
    private IOneParamCallback iOneParamCallback;

    public MyAsyncTask(IOneReturnCallback iCallback, IOneParamCallback iOneParamCallback) {
        this.iCallback = iCallback;
        this.iOneParamCallback = iOneParamCallback;
    }

    @Override
    protected Object doInBackground(Void... params) {
        if (iCallback != null) {
            return iCallback.callback();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object params) {
        if (iOneParamCallback != null) {
            try {
                iOneParamCallback.callback(params);
            } catch (Exception e) {
                Log.e("appClient", e.getMessage(), e);
            }
        }
    }
}
