package com.zalvono.sylib.net;

import android.os.AsyncTask;

import java.io.IOException;

/**
 * This abstract class is derived from AsyncTask.
 * It represents the background task in order to perform a operation.
 *
 * @param <Params> Parameter type
 * @param <Progress> Progress type
 * @param <Result> result type
 */
public abstract class NetworkTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
{
    public interface OnExceptionListener
    {
        public void onException(Exception exp);
    }

    public interface OnIOExceptionListener
    {
        public void onIOException(IOException exp);
    }

    public interface OnCompleteListener<Result>
    {
        public void onComplete(Result result);
    }

    public interface OnFinishListener
    {
        public void onFinish();
    }

    public interface OnPreExecuteListener
    {
        public void onPreExecute();
    }

    public interface OnProgressUpdateListener<Progress>
    {
        public void onProgressUpdate(Progress... values);
    }

    private OnPreExecuteListener mPreExecuteListener;
    private OnProgressUpdateListener<Progress> mProgressUpdateListener;
    private OnCompleteListener<Result> mCompleteListener;
    private OnExceptionListener mExceptionListener;
    private OnExceptionListener mGenericExceptionListener;
    private OnIOExceptionListener mIOExceptionListener;
    private OnFinishListener mFinishListener;

    private IOException mIOException;
    private Exception mException;

    private boolean mIsCompleted = false;
    private boolean mIsAborted = false;

    public boolean isCompleted()
    {
        return mIsCompleted;
    }

    public boolean isAborted()
    {
        return mIsAborted;
    }

    /**
     * Set the listener for onPreExecute
     *
     * @param listener listener
     */
    public void setOnPreExecuteListener(OnPreExecuteListener listener)
    {
        mPreExecuteListener = listener;
    }

    /**
     * Set the listener for onProgressUpdate
     *
     * @param listener listener
     */
    public void setOnProgressUpdateListener(OnProgressUpdateListener<Progress> listener)
    {
        mProgressUpdateListener = listener;
    }

    /**
     * Set the listener for onPostExecute
     *
     * @param listener listener
     */
    public void setOnCompleteListener(OnCompleteListener<Result> listener)
    {
        mCompleteListener = listener;
    }

    /**
     * Set the listener for exception
     *
     * @param listener listener
     */
    public void setOnExceptionListener(OnExceptionListener listener)
    {
        mExceptionListener = listener;
    }

    /**
     * Set the generic exception listener
     * This listener is triggered for any exception, after the specific listener
     *
     * @param listener the listener that is able to catch any exception
     */
    public void setOnGenericExceptionListener(OnExceptionListener listener)
    {
        mGenericExceptionListener = listener;
    }

    /**
     * Set the listener for IO exception
     *
     * @param listener listener
     */
    public void setOnIOExceptionListener(OnIOExceptionListener listener)
    {
        mIOExceptionListener = listener;
    }

    /**
     * Set the listener for finishing the task
     *
     * @param listener listener
     */
    public void setOnFinishListener(OnFinishListener listener)
    {
        mFinishListener = listener;
    }


    /**
     * Abort this task.
     * This method will cancel this task.
     */
    public void abort()
    {
        mIsAborted = true;
        cancel(true);
    }

    /**
     * Do the network action.
     * <p/>
     * This method will be invoked after onPreExecute, and before onProgressUpdate and
     * onPostExecute.
     *
     * @return produce result
     * @throws IOException may occur IOException
     */
    protected abstract Result doNetworkAction() throws IOException;

    /**
     * This method is called on success, before the complete listener
     *
     * @param result the result
     */
    protected void onPostSuccess(Result result)
    {
    }

    /**
     * This method is called on failure, before the exception listeners
     *
     * @param exception the exception
     */
    protected void onPostFault(Exception exception)
    {
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        mIsCompleted = false;
        mIsAborted = false;

        if (mPreExecuteListener != null)
        {
            mPreExecuteListener.onPreExecute();
        }
    }

    @Override
    protected Result doInBackground(Params... params)
    {
        Result result = null;
        if (!isCancelled())
        {
            try
            {
                // perform network operation
                result = doNetworkAction();

            }
            catch (IOException e)
            {
                e.printStackTrace();
                mIOException = e;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                mException = e;
            }
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(Progress... values)
    {
        super.onProgressUpdate(values);

        if (mProgressUpdateListener != null)
        {
            mProgressUpdateListener.onProgressUpdate(values);
        }
    }

    @Override
    protected void onPostExecute(Result result)
    {
        super.onPostExecute(result);

        mIsCompleted = true;

        // cancelled or aborted tasks trigger nothing
        if (!isCancelled() && !isAborted())
        {
            if (mIOException != null)
            {
                onPostFault(mIOException);
                if (mIOExceptionListener != null)
                {
                    mIOExceptionListener.onIOException(mIOException);
                }
                if (mGenericExceptionListener != null)
                {
                    mGenericExceptionListener.onException(mIOException);
                }
            }
            else if (mException != null)
            {
                onPostFault(mException);
                if (mExceptionListener != null)
                {
                    mExceptionListener.onException(mException);
                }
                if (mGenericExceptionListener != null)
                {
                    mGenericExceptionListener.onException(mException);
                }
            }
            else
            {
                onPostSuccess(result);
                if (mCompleteListener != null)
                {
                    mCompleteListener.onComplete(result);
                }
            }

            if (mFinishListener != null)
            {
                mFinishListener.onFinish();
            }
        }
    }
}
