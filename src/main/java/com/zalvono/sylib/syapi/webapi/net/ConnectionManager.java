/*
 * Sends web API calls over one shared, lazily built HTTP client and turns the replies into typed
 * result objects. Callers first set connect data and run makeSureURL, which probes candidate base
 * URLs in parallel when more than one is known. doRequest then picks a normal, debug, download or
 * upload path from the call's type, and each of these posts through sendRequest, which builds the
 * URL and body from the environment's API manager. Cookies live in the store given to the
 * constructor, and getSessionId reads them back. Login-state changes are broadcast through an
 * RxJava subject, and running works are kept in a locked list so they can all be cancelled
 * together.
 */
package com.zalvono.sylib.syapi.webapi.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.MalformedJsonException;
import com.zalvono.sylib.syapi.net.ProgressObserver;
import com.zalvono.sylib.syapi.webapi.data.ConnectData;
import com.zalvono.sylib.syapi.webapi.data.EncryptionCipherData;
import com.zalvono.sylib.syapi.webapi.net.exceptions.NoApiException;
import com.zalvono.sylib.syapi.webapi.net.exceptions.NotLoginException;
import com.zalvono.sylib.syapi.webapi.request.ApiInfo;
import com.zalvono.sylib.syapi.webapi.request.ApiRequest;
import com.zalvono.sylib.syapi.webapi.request.ApiRequestInterpreter;
import com.zalvono.sylib.syapi.webapi.vos.DownloadVo;
import com.zalvono.sylib.syapi.webapi.vos.response.ApiResponseVo;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.vos.response.DownloadResponseVo;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;
import com.zalvono.sylib.syhttp3.SyHttpClient;
import com.zalvono.sylib.syhttp3.exceptions.CertificateFingerprintException;
import com.zalvono.sylib.syhttp3.relay.RelayException;
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil;
import com.zalvono.sylib.util.IOUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

public class ConnectionManager {
    private static final String LOG_TAG = "ConnectionManager";
    /**
     * First path segment of every API URL, which is built as base + "/webapi/" + api path.
     */
    private final static String BASE_URL = "webapi";
    private static final String CHARSET_UTF_8 = "UTF-8";
    private static final int BUFFER_SIZE = 4096;

    // timeout in milliseconds
    public static final int CONN_TIMEOUT = 120 * 1000;
    /**
     * Both limits are 120 000 ms, which is two minutes. They apply to the shared client and to
     * every probe client that makeSureURL creates.
     */
    public static final int READ_TIMEOUT = 120 * 1000;

    /**
     * A non-null value means the session counts as logged out; isWithLoginException reports
     * exactly that.
     */
    private NotLoginException mNotLoginException;
    private ConnectData mConnectData;
    /**
     * Declared volatile so that the double-checked creation in getHttpClient publishes a fully
     * built client to other threads. resetHttpClient sets it to null to force a rebuild.
     */
    private volatile SyHttpClient mHttpClient;
    private final Object mHttpClientLock = new Object();
    private CookieStore mCookieStore;
    private Context mContext;
    /**
     * Emits true on every set or clear, never the new state, so subscribers must call
     * isWithLoginException to learn it. A PublishSubject does not replay, so a late subscriber
     * misses earlier changes.
     */
    private Subject<Boolean> mSubjectLoginStatusChanged = PublishSubject.create();

    /**
     * Guarded by its own monitor in the add, remove and cancel-all methods.
     */
    private final List<AbstractApiRequestWork> mCurrentWorkingWorkList = new ArrayList<>();

    /**
     * Gson parses these fixed bodies into a DownloadResponseVo, so a download's success flag is
     * set the same way as one read from a server reply.
     */
    private static final String fakeSuccessDownloadResponse = "{\"success\":true}";
    private static final String fakeFailureDownloadResponse = "{\"success\":false}";


    public ConnectionManager(Context context, CookieStore cookieStore) {
        mContext = context;
        mCookieStore = cookieStore;
    }

    protected final Context getContext() {
        return mContext;
    }

    private final CookieStore getCookieStore() {
        return mCookieStore;
    }

    public Observable<Boolean> getObservableLoginStatusChanged() {
        return mSubjectLoginStatusChanged;
    }

    private void notifyLoginStatusChanged() {
        mSubjectLoginStatusChanged.onNext(true);
    }

    /**
     * Both setting and clearing notify subscribers, even when the stored value does not change.
     */
    public void setLoginException(NotLoginException e) {
        mNotLoginException = e;
        notifyLoginStatusChanged();
    }

    public boolean isWithLoginException() {
        return mNotLoginException != null;
    }

    public void clearLoginException() {
        mNotLoginException = null;
        notifyLoginStatusChanged();
    }

    public NotLoginException getLoginException() {
        return mNotLoginException;
    }

    public void addWorkingWork(AbstractApiRequestWork work) {
        synchronized (mCurrentWorkingWorkList) {
            mCurrentWorkingWorkList.add(work);
        }
    }

    public void removeWorkingWork(AbstractApiRequestWork work) {
        synchronized (mCurrentWorkingWorkList) {
            mCurrentWorkingWorkList.remove(work);
        }
    }

    /**
     * The lock is held while each work's cancel runs, so adds and removes from other threads wait
     * until every listed work has been told to cancel. Cancelling does not take works out of the
     * list; that is left to removeWorkingWork.
     */
    public void cancelAllWorkingWork() {
        synchronized (mCurrentWorkingWorkList) {
            for (AbstractApiRequestWork work : mCurrentWorkingWorkList) {
                work.cancel();
            }
        }
    }

    /**
     * Plain GET of an absolute URL on the shared client that streams the whole body into the
     * caller's sink. A bad URL (IllegalArgumentException) or an I/O failure is only printed, which
     * can leave the sink empty or partly written with nothing returned to show it. The sink is not
     * closed here.
     */
    public void doRequest(String url, BufferedSink sink) {
        OkHttpClient httpClient = getHttpClient().getClient();

        Request request = new Request.Builder()
                .url(url).build();

        Response response = null;
        try {
            response = httpClient.newCall(request).execute();
            sink.writeAll(response.body().source());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // response stays null when execute threw, so only a response that was actually opened
            // gets closed.
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Checks the type flags in the order normal, debug, download, upload and returns the result of
     * the first path that matches. A call that matches none of them yields null without sending
     * anything.
     */
    public <ResultVo> ResultVo doRequest(WorkEnvironment environment, ApiRequestCall<ResultVo> call, ProgressObserver progressObserver) throws NoApiException, IOException {
        if (call.isTypeNormal())
            return doNormalRequest(environment, call, progressObserver);

        if (call.isTypeDebug())
            return doDebugRequest(environment, call, progressObserver);

        if (call.isTypeDownload())
            return doDownloadRequest(environment, call, progressObserver);

        if (call.isTypeUpload())
            return doUploadRequest(environment, call, progressObserver);

        return null;
    }

    /**
     * Posts the request and lets Gson read the reply straight from the stream into the call's
     * return type. MalformedJsonException is a kind of IOException, so catching it here turns
     * broken JSON into null, while other IOExceptions from sending or reading still reach the
     * caller. Gson also returns null for an empty reply body.
     */
    private <ResultVo> ResultVo doNormalRequest(WorkEnvironment environment, ApiRequestCall<ResultVo> call, ProgressObserver progressObserver) throws NoApiException, IOException {
        ApiRequest request = call.getRequest();
        final Class<ResultVo> returnType = call.getReturnType();
        InputStream inputStream = null;
        JsonReader jsonReader = null;

        try {
            // create connection
            inputStream = sendRequest(environment, request, progressObserver).body().byteStream();
            // to json object
            jsonReader = new JsonReader(new InputStreamReader(inputStream, CHARSET_UTF_8));
            Gson gson = new Gson();
            return gson.fromJson(jsonReader, returnType);

        } catch (MalformedJsonException e) {
            Log.e(LOG_TAG, "MalformedJsonException: ", e);
        } catch (JsonSyntaxException e) {
            Log.e(LOG_TAG, "JsonSyntaxException: ", e);
        } finally {
            // Both are closed in finally; inputStream stays null when sendRequest threw before it
            // was opened.
            IOUtils.closeSilently(inputStream);
            IOUtils.closeSilently(jsonReader);
        }
        return null;
    }

    /**
     * Works like the normal path but logs what is sent and received. The logged body comes from a
     * separate interpreter, and sendRequest then builds the body it actually sends a second time.
     * Reply lines are joined without line breaks before parsing. Unlike the normal path, a
     * JsonSyntaxException is not caught here and reaches the caller.
     */
    private <ResultVo> ResultVo doDebugRequest(WorkEnvironment environment, ApiRequestCall<ResultVo> call, ProgressObserver progressObserver) throws NoApiException, IOException {
        ApiRequest request = call.getRequest();
        final Class<ResultVo> returnType = call.getReturnType();
        ApiRequestInterpreter apiRequestInterpreter = generateApiRequestInterpreter(environment, request);
        BufferedReader bufferedReader = null;
        InputStream inputStream = null;

        try {
            // create connection
            RequestBody body = apiRequestInterpreter.generateRequestBody(request);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Writing the body into an in-memory buffer lets it be logged as text. The flush is
            // needed so the buffered bytes reach out before toString.
            BufferedSink bufferedSink = Okio.buffer(Okio.sink(out));
            body.writeTo(bufferedSink);
            bufferedSink.flush();
            Log.d(LOG_TAG, out.toString());

            inputStream = sendRequest(environment, request, progressObserver).body().byteStream();
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, CHARSET_UTF_8));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                response.append(line);
            }

            String responseString = response.toString();
            logLongMessage(responseString);
            Gson gson = new Gson();
            return gson.fromJson(responseString, returnType);

        } catch (MalformedJsonException e) {
            Log.e(LOG_TAG, "MalformedJsonException: ", e);
        } finally {
            IOUtils.closeSilently(inputStream);
            IOUtils.closeSilently(bufferedReader);
        }
        return null;
    }

    /**
     * Handles only calls whose return type is DownloadResponseVo; any other type gets null without
     * sending. The body is streamed into a temp file in the environment's cache dir. That file is
     * renamed onto the request's download file name when the download was neither cancelled nor
     * failed, and deleted otherwise. The result is built from the fixed success or failure JSON
     * plus a DownloadVo that carries both paths and the byte count.
     */
    private <ResultVo> ResultVo doDownloadRequest(WorkEnvironment environment, ApiRequestCall<ResultVo> call, ProgressObserver progressObserver) throws NoApiException, IOException {
        ApiRequest request = call.getRequest();
        final Class<ResultVo> returnType = call.getReturnType();
        boolean responseError;
        String downloadFileName = request.getDownloadFileName();
        String responseJsonString = null;
        if (returnType.equals(DownloadResponseVo.class)) {
            DownloadVo downloadVo = new DownloadVo();
            Response response = sendRequest(environment, request, progressObserver);
            Headers responseHeaders = response.headers();
            // handle headers
            handleResponseHeaders(responseHeaders, progressObserver);

            Map<String, List<String>> multimap = responseHeaders.toMultimap();

            ResponseBody body = response.body();
            // The observer decides from the headers whether the reply is an error instead of file
            // content. Without an observer, a reply is always treated as a file.
            responseError = (progressObserver != null) && progressObserver.isWithDownloadingError(multimap);

            // createTempFile creates an empty file at once, so the file exists on every branch
            // below and each failure branch removes it.
            File tempFile = File.createTempFile("temp.", ".download", environment.getCacheDir());

            long size = 0;
            // On an error found in the headers, the body is closed unread and size stays 0.
            if (responseError) {
                body.close();
                if (tempFile.exists()) {
                    tempFile.delete();
                } else {
                    Log.e(LOG_TAG, "Failed to delete " + tempFile.getPath() + " after download error.");
                }
            } else {
                InputStream in = body.byteStream();

                try {
                    // copy stops early on cancel without throwing, so cancellation is checked
                    // again below rather than inferred from an exception. A copy IOException goes
                    // to the observer and marks the result as failed.
                    size = copy(request, in, tempFile, progressObserver);
                } catch (IOException e) {
                    responseError = true;
                    if (progressObserver != null) {
                        progressObserver.onError(e);
                    }
                } finally {
                    IOUtils.closeSilently(in);
                }

                File file = new File(downloadFileName);
                boolean result = true;
                if (!request.isCanceled() && !responseError) {
                    // Parent directories of the target are created before the rename. renameTo
                    // reports failure by returning false, not by throwing.
                    file.getParentFile().mkdirs();
                    if (tempFile.exists()) {
                        result = tempFile.renameTo(file);
                        if (progressObserver != null) {
                            progressObserver.onComplete();
                        }
                        if (!result) {
                            Log.e(LOG_TAG, "Failed to rename " + tempFile.getPath() + " to " + file.getPath());
                            tempFile.delete();
                        }
                    } else {
                        if (progressObserver != null) {
                            progressObserver.onError(new FileNotFoundException(tempFile + " does not exist."));
                        }
                        Log.e(LOG_TAG, "Failed to rename " + tempFile.getPath() + " due to it doesn't exist.");
                    }
                } else {
                    if (tempFile.exists()) {
                        tempFile.delete();
                    } else {
                        Log.e(LOG_TAG, "Failed to delete " + tempFile.getPath() + " after cancel due to it doesn't exist.");
                    }
                }
            }
            // filePathTemp is set even after the temp file has been renamed away or deleted, so it
            // names where the data was staged, not a file that still exists.
            downloadVo.filePathTemp = tempFile.getPath();
            downloadVo.filePath = downloadFileName;
            downloadVo.size = size;
            // responseError is set only by the header check or a failed copy; a cancel on its own
            // does not set it.
            responseJsonString = responseError ? fakeFailureDownloadResponse : fakeSuccessDownloadResponse;
            DownloadResponseVo downloadResponseVo = (new Gson()).fromJson(responseJsonString, DownloadResponseVo.class);
            downloadResponseVo.setDownloadVo(downloadVo);
            return (ResultVo) downloadResponseVo;
        }
        return null;
    }

    /**
     * Same flow as the normal path, but a JsonSyntaxException is not caught here. The progress
     * observer reaches body generation through sendRequest.
     */
    private <ResultVo> ResultVo doUploadRequest(WorkEnvironment environment, ApiRequestCall<ResultVo> call, ProgressObserver progressObserver) throws NoApiException, IOException {
        ApiRequest request = call.getRequest();
        final Class<ResultVo> returnType = call.getReturnType();
        InputStream inputStream = null;
        JsonReader jsonReader = null;

        try {
            // create connection
            Response response = sendRequest(environment, request, progressObserver);
            inputStream = response.body().byteStream();
            // to json object
            jsonReader = new JsonReader(new InputStreamReader(inputStream, CHARSET_UTF_8));
            Gson gson = new Gson();
            return gson.fromJson(jsonReader, returnType);

        } catch (MalformedJsonException e) {
            Log.e(LOG_TAG, "MalformedJsonException: ", e);
        } finally {
            IOUtils.closeSilently(inputStream);
            IOUtils.closeSilently(jsonReader);
        }
        return null;
    }


    /**
     * A fresh interpreter is built for each use over the environment's API manager. The cast means
     * a request whose cipher is not an EncryptionCipherData fails with ClassCastException.
     */
    private <ResultVo> ApiRequestInterpreter generateApiRequestInterpreter(WorkEnvironment environment, ApiRequest request) {
        ApiManager apiManager = environment.getApiManager();
        ApiRequestInterpreter result = new ApiRequestInterpreter(apiManager);

        result.setForEncryption((EncryptionCipherData) request.getEncryptionCipher());

        return result;
    }

    /**
     * Writes the message to the debug log in pieces of 1000 chars. Example: 2500 chars gives loop
     * = 2 and the pieces [0,1000), [1000,2000) and [2000,2500). An empty message, or a length that
     * is an exact multiple of 1000, still logs one final empty piece.
     */
    private void logLongMessage(String allMessage) {
        int N = 1000;
        int size = allMessage.length();
        int loop = size / N;
        for (int i = 0; i <= loop; i++) {
            int fromIndex = i * N;
            int toIndex = (i + 1) * N;
            toIndex = toIndex > size ? size : toIndex;
            Log.d(LOG_TAG, allMessage.substring(fromIndex, toIndex));
        }
    }

    /**
     * Server-relative path "/webapi/<api path>" with no host. makeSureURL hands it to each probe,
     * which strips the leading slash and appends it to a candidate URL.
     */
    private final String computePath(Api api) {
        return String.format(Locale.ENGLISH, "/%s/%s", BASE_URL, api.getPath());
    }

    /**
     * Looks the API up by the request's name; NoApiException passes to the caller when the name is
     * unknown.
     */
    private Api getApiByRequestCall(WorkEnvironment environment, ApiRequestCall apiRequestCall) throws NoApiException {
        ApiRequest apiRequest = apiRequestCall.getRequest();
        String apiName = apiRequest.getApiName();
        return environment.getApiManager().fetchAPI(apiName);
    }

    public String computeUrl(WorkEnvironment environment, ApiRequestCall apiRequestCall, String entry) {
        ApiRequest apiRequest = apiRequestCall.getRequest();
        String urlToEnd = "";
        try {
            urlToEnd = getConnectURL(getApiByRequestCall(environment, apiRequestCall)).toString();
        } catch (NoApiException e) {
            e.printStackTrace();
            return null;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        String endOfUrl = generateApiRequestInterpreter(environment, apiRequest).computeQuery(apiRequest);
        if (entry != null) {
            return urlToEnd + "/" + entry + "?" + endOfUrl;
        } else {
            return urlToEnd + "?" + endOfUrl;
        }
    }

    /**
     * Synchronous POST on the shared client to base + "/webapi/" + api path, carrying the
     * request's tag. It needs getURL to be set. The caller owns the returned Response, and each
     * do*Request path closes its body stream.
     */
    private <ResultVo> Response sendRequest(WorkEnvironment environment, ApiRequest request, ProgressObserver progressObserver) throws NoApiException, MalformedURLException, IOException {
        String url = getConnectURL(environment.getApiManager().fetchAPI(request.getApiName())).toString();

        ApiRequestInterpreter apiRequestInterpreter = generateApiRequestInterpreter(environment, request);

        RequestBody body = apiRequestInterpreter.generateRequestBody(request, progressObserver);

        Request httpRequest = new Request.Builder()
                .url(url)
                .post(body)
                .tag(request.getTag())
                .build();

        SyHttpClient httpClient = getHttpClient();
        Call call = httpClient.newCall(httpRequest);
        return call.execute();
    }

    /**
     * Headers reach the observer only when one was supplied.
     */
    private <ResultVo> void handleResponseHeaders(Headers headers, ProgressObserver progressObserver) {
        if (progressObserver != null)
            progressObserver.onHttpResponse(headers.toMultimap());
    }

    private final URL getConnectURL(Api api) throws MalformedURLException {
        return getConnectURL(getURL(), api);
    }

    private final URL getConnectURL(URL url, Api api) throws MalformedURLException {
        return new URL(String.format(Locale.ENGLISH, "%s/%s/%s", url.toExternalForm(), BASE_URL, api.getPath()));
    }

    public final URL getURL() {
        return mConnectData.getUrl();
    }

    /**
     * Picks the base URL when connect data exists but has no URL yet. One candidate is taken as
     * is; several are probed at once with a self-query on the info API. Relay and certificate
     * errors from a probe are rethrown to the caller. Without connect data, or with no candidates,
     * nothing changes.
     */
    public final void makeSureURL(WorkEnvironment environment) throws RelayException, CertificateFingerprintException {
        if (!isWithConnectData()) {
            return;
        }

        ApiInfo apiInfo = new ApiInfo();

        ApiRequestCall<ApiResponseVo> apiRequestCall = apiInfo.setAsQuerySelf();

        // "/" is the fallback when the info API is not registered, so each probe then hits the
        // candidate root with just the query.
        String apikey = "/";
        try {
            apikey = computePath(getApiByRequestCall(environment, apiRequestCall));
        } catch (NoApiException e) {
            e.printStackTrace();
        }
        String query = generateApiRequestInterpreter(environment, apiInfo).computeQuery(apiRequestCall.getRequest());
        // A URL already chosen is never probed again here.
        if (mConnectData.getUrl() == null) {
            final List<URL> urlList = getConnectData().getPossibleUrlList();
            final int possibleCount = urlList.size();
            if (possibleCount == 0) {
                return;
            }

            // A single candidate is taken without any probe, so it is never checked for
            // reachability.
            if (possibleCount == 1) {
                URL url = urlList.get(0);
                mConnectData.setUrl(url);
            } else {
                // probe all candidate URLs in parallel, one thread each
                ExecutorService pool = Executors.newFixedThreadPool(urlList.size());
                // The completion service hands back probe futures in the order they finish, not
                // the order they were submitted.
                CompletionService<CheckDSMExistenceCallable.Result> completionService = new ExecutorCompletionService<CheckDSMExistenceCallable.Result>(pool);
                for (URL url : urlList) {
                    completionService.submit(new CheckDSMExistenceCallableImpl(url, apikey, query));
                }
                CheckDSMExistenceCallable.Result fastResult = null;
                try {
                    // Counts results still to be taken. Each take lowers it by one, and
                    // re-submitting a delayed result raises it again. Example with A on port 5001
                    // and B on 443: A arrives first and is delayed (count 2→1→2), then B arrives
                    // and is accepted (2→1). If B had failed with null, the delayed A would come
                    // back after 10 s and be accepted at count 0.
                    int totalToBeAcquired = possibleCount;
                    while (totalToBeAcquired > 0) {
                        try {
                            Future<CheckDSMExistenceCallable.Result> f = completionService.take();
                            --totalToBeAcquired;
                            CheckDSMExistenceCallable.Result result = f.get();
                            // A result is accepted when it is immediate and non-null, or when it
                            // is the last one left, even if that last result is null.
                            if ((totalToBeAcquired == 0) || (result != null && !result.isShouldBeDelay())) {
                                fastResult = result;
                                break;
                            } else if ((result != null) && result.isShouldBeDelay()) {
                                // give the other candidates a head start before accepting this one
                                ++totalToBeAcquired;
                                completionService.submit(new DelayResulCheckDSMExistenceCallable(result));
                            }
                        } catch (InterruptedException | ExecutionException e) {
                            e.printStackTrace();
                            // An interrupt restores the thread's flag and stops waiting, with no
                            // URL chosen.
                            if (e instanceof InterruptedException) {
                                Thread.currentThread().interrupt();
                                break;
                            }
                            // An ExecutionException wraps what the probe threw. Relay and
                            // certificate errors are rethrown as they are; any other cause just
                            // drops that probe, since the counter has already been lowered.
                            Throwable throwable = e.getCause();
                            if (throwable instanceof RelayException) {
                                throw (RelayException) throwable;
                            }
                            if (throwable instanceof CertificateFingerprintException) {
                                throw (CertificateFingerprintException) throwable;
                            }
                        }
                    }
                } finally {
                    // shutdown stops new tasks but does not interrupt probes or delays still
                    // running; their results are ignored.
                    pool.shutdown();
                }
                // Only a probe that parsed a reply counts as success. Otherwise the URL stays null
                // and a later call will probe again.
                if (fastResult != null && fastResult.isSuccess()) {
                    URL url = fastResult.getURL();
                    mConnectData.setUrl(url);
                }

            }
        }
    }

    public final boolean isWithConnectData() {
        return mConnectData != null;
    }

    public final ConnectData getConnectData() {
        return mConnectData;
    }

    public final void setConnectData(final ConnectData connectData) {
        mConnectData = connectData;
    }

    /**
     * Copies the stream into the file in 4096-byte reads and returns the bytes written. The
     * observer gets 0 first, then the running total after each read, then the final total again.
     * Example: 10 000 bytes read in full chunks emit 0, 4096, 8192, 10000, 10000. A cancel stops
     * the loop quietly and returns the bytes copied so far.
     */
    private long copy(ApiRequest request, InputStream inputStream, File tempFile, Observer<Long> observer) throws IOException {
        if (inputStream == null || tempFile == null) {
            throw new IOException("inputStream == null || tempFile == null");
        }

        if (!tempFile.getParentFile().exists()) {
            tempFile.getParentFile().mkdirs();
        }

        byte[] buffer = new byte[BUFFER_SIZE];
        BufferedInputStream input = new BufferedInputStream(inputStream, BUFFER_SIZE);
        // Mode "rw" writes from position 0 of the fresh, empty temp file.
        RandomAccessFile raf = new RandomAccessFile(tempFile, "rw");

        long count = 0;
        int n;
        if (observer != null) {
            observer.onNext(0L);
        }
        try {
            // Cancellation is checked before each read, so a cancel takes effect after at most one
            // more chunk has been written.
            while (!request.isCanceled() && (n = input.read(buffer, 0, BUFFER_SIZE)) != -1) {
                raf.write(buffer, 0, n);
                count += n;
                if (observer != null) {
                    observer.onNext(count);
                }
            }
            if (observer != null) {
                observer.onNext(count);
            }
        } finally {
            IOUtils.closeSilently(raf);
        }
        return count;
    }

    /**
     * Double-checked creation: the unlocked read skips the lock once a client exists, and the
     * second check inside the lock stops two threads from each building one.
     */
    public SyHttpClient getHttpClient() {

        if (mHttpClient == null) {
            synchronized (mHttpClientLock) {
                if (mHttpClient == null) {
                    // verify SSL certificate
                    boolean verifyCertificate = needVerifyCertificate();
                    mHttpClient = createStandardHttpClient(getCookieStore(), verifyCertificate);
                }
            }
        }
        return mHttpClient;
    }

    /**
     * The next getHttpClient builds a new client that reads the current certificate preference.
     * Calls already using the old client keep it.
     */
    public void resetHttpClient() {
        mHttpClient = null;
    }

    @SuppressLint("TrulyRandom")
    private SyHttpClient createStandardHttpClient(CookieStore cookieStore, boolean verifyCertificate) {
        SyHttpClient httpClient = new SyHttpClient();
        // ACCEPT_ALL keeps every cookie the server sets in the store passed to the constructor,
        // which is where getSessionId reads from.
        httpClient.setCookieHandler(new CookieManager(
                cookieStore, CookiePolicy.ACCEPT_ALL));
        httpClient.setConnectTimeout(CONN_TIMEOUT, TimeUnit.MILLISECONDS);
        httpClient.setReadTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS);
        httpClient.setVerifyCertificate(verifyCertificate);

        return httpClient;
    }

    public String getSessionId() {
        return getSessionId(getURL());
    }

    /**
     * Returns the value of the first cookie named "id" (in any case) stored for the URL that
     * RelayUtil.getRealURL resolves. It returns null when there is no store, no such cookie, or
     * the URI conversion fails. The no-argument overload needs connect data with a URL set.
     */
    public String getSessionId(URL url) {
        CookieStore cookieStore = getCookieStore();
        if (cookieStore == null) {
            return null;
        }

        try {
            URL realUrl = RelayUtil.getRealURL(url);
            List<HttpCookie> cookieList = cookieStore.get(realUrl.toURI());

            for (HttpCookie cookie : cookieList) {
                if (cookie.getName().equalsIgnoreCase("id")) {
                    return cookie.getValue();
                }
            }
        } catch (URISyntaxException e) {
            Log.e(LOG_TAG, "getSessionId", e);
        }
        return null;
    }

    /**
     * Reads "verify_certificate" from the default shared preferences and treats a missing key as
     * false. The value is only used when the shared client is built.
     */
    public boolean needVerifyCertificate() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        return sp.getBoolean("verify_certificate", false);
    }

    /**
     * Copies every cookie stored for fromURL to toURL, rewriting the domain to the target host.
     * Name, value, path, version, max-age, discard and secure are carried over. It uses the shared
     * client's cookie handler, so it may build that client. A URI error is printed and nothing is
     * copied.
     */
    public final void copyCookie(URL fromURL, URL toURL) {
        try {
            URI fromURI = fromURL.toURI();
            URI toURI = toURL.toURI();

            CookieManager cookieManager = getHttpClient().getCookieHandler();
            CookieStore cookieStore = cookieManager.getCookieStore();

            List<HttpCookie> cookieList = cookieStore.get(fromURI);
            for (HttpCookie cookie : cookieList) {
                HttpCookie cookie2 = new HttpCookie(cookie.getName(), cookie.getValue());
                cookie2.setDomain(toURI.getHost());
                cookie2.setPath(cookie.getPath());
                cookie2.setVersion(cookie.getVersion());
                cookie2.setMaxAge(cookie.getMaxAge());
                cookie2.setDiscard(cookie.getDiscard());
                cookie2.setSecure(cookie.getSecure());
                cookieStore.add(toURI, cookie2);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    private interface CheckDSMExistenceCallable extends Callable<CheckDSMExistenceCallable.Result> {

        /**
         * Outcome of one probe. Success means the reply parsed to a non-null BasicResponseVo.
         * shouldBeDelay marks a candidate on a non-standard port, which makeSureURL holds back for
         * a while.
         */
        class Result {
            private URL mUrl;
            private BasicResponseVo mBasicResponseVo;
            private boolean mShouldBeDelay;

            public Result(URL url, BasicResponseVo vo, boolean shouldBeDelay) {
                super();
                mUrl = url;
                mBasicResponseVo = vo;
                mShouldBeDelay = shouldBeDelay;
            }

            public URL getURL() {
                return mUrl;
            }

            public BasicResponseVo getBasicResponseVo() {
                return mBasicResponseVo;
            }

            public boolean isShouldBeDelay() {
                return mShouldBeDelay;
            }

            /**
             * The delay wrapper clears this flag, so the result is accepted the next time it comes
             * out of the completion service.
             */
            public void setShouldBeDelay(boolean shouldBeDelay) {
                this.mShouldBeDelay = shouldBeDelay;
            }

            public boolean isSuccess() {
                return getBasicResponseVo() != null;
            }
        }
    }

    /**
     * Returns a held probe result after a wait, which gives the other candidates time to finish
     * first.
     */
    private static class DelayResulCheckDSMExistenceCallable implements CheckDSMExistenceCallable {
        /**
         * 10 seconds, which becomes a 10 000 ms sleep in call.
         */
        private static int DEFAULT_DELAYED_SECOND = 10;
        CheckDSMExistenceCallable.Result mResult;
        int mDelaySeconds;

        public DelayResulCheckDSMExistenceCallable(CheckDSMExistenceCallable.Result result) {
            super();
            mResult = result;
            mDelaySeconds = DEFAULT_DELAYED_SECOND;
            // Clearing the flag before the result re-enters the loop is what keeps it from being
            // delayed a second time.
            result.setShouldBeDelay(false);
        }

        @Override
        public CheckDSMExistenceCallable.Result call() throws Exception {
            try {
                // An interrupt is printed and swallowed, so the held result is then returned
                // early.
                Thread.sleep(mDelaySeconds * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return mResult;
        }
    }

    /**
     * Probes one candidate base URL with a GET of the self-query and reports whether a parsable
     * reply came back.
     */
    private static class CheckDSMExistenceCallableImpl implements CheckDSMExistenceCallable {
        private SyHttpClient mClient;
        private URL mUrl;
        private String mPath;
        private String mQuery;
        private String mPathAndQuery;

        public CheckDSMExistenceCallableImpl(URL url, final String path, final String query) {
            // Each probe has its own client with certificate verification off and no cookie
            // handler set here, kept apart from the shared client and its cookie store.
            mClient = createTemporaryHttpClient();
            mUrl = url;
            mPath = path;
            mQuery = query;
            mPathAndQuery = mPath + "?" + mQuery;
            if (mPathAndQuery.startsWith("/")) {
                // The leading slash is stripped so the join in call adds exactly one. Example:
                // "/webapi/x" with query q becomes "webapi/x?q".
                mPathAndQuery = mPathAndQuery.replaceFirst("/", "");
            }
        }

        private SyHttpClient createTemporaryHttpClient() {
            SyHttpClient httpClient = new SyHttpClient();
            httpClient.setVerifyCertificate(false);
            httpClient.setConnectTimeout(CONN_TIMEOUT, TimeUnit.MILLISECONDS);
            httpClient.setReadTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS);

            return httpClient;
        }

        @Override
        public Result call() throws Exception {
            String protocol = mUrl.getProtocol();
            String host = mUrl.getHost();
            // getPort gives -1 when the URL names no port, and that value is passed on unchanged
            // when the probe URL is rebuilt.
            int port = mUrl.getPort();
            String fileSybPath = mUrl.getPath();
            // The candidate's own path is kept as a prefix. Example: path "" gives "/webapi/x?q",
            // and path "/dsm/" gives "/dsm/webapi/x?q".
            if (fileSybPath.endsWith("/")) {
                fileSybPath += mPathAndQuery;
            } else {
                fileSybPath += "/" + mPathAndQuery;
            }
            URL url = null;
            try {
                url = new URL(protocol, host, port, fileSybPath);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            if (url == null) {
                return null;
            }

            Request httpRequest = new Request.Builder()
                    .url(url)
                    .build();
            Gson gson = new Gson();

            BasicResponseVo basicResponseVo = null;
            boolean shouldBeDelay = false;
            InputStream inputStream = null;
            JsonReader jsonReader = null;
            try {
                // create connection
                inputStream = mClient.newCall(httpRequest).execute().body().byteStream();
                // to json object
                jsonReader = new JsonReader(new InputStreamReader(inputStream, CHARSET_UTF_8));
                basicResponseVo = gson.fromJson(jsonReader, BasicResponseVo.class);
                // Ports -1, 80 and 443 count as standard and are used at once; any other port is
                // delayed. The non-short-circuit | gives the same result here as ||.
                final boolean isHttp = (port == -1) | (port == 80) | (port == 443);
                shouldBeDelay = !isHttp;

            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                return null;
            } catch (RelayException e) {
                throw e;
            } catch (CertificateFingerprintException e) {
                throw e;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                IOUtils.closeSilently(inputStream);
                IOUtils.closeSilently(jsonReader);
            }
            // Records the candidate base URL, not the probe URL, since the base is what
            // makeSureURL stores.
            return new Result(mUrl, basicResponseVo, shouldBeDelay);
        }
    }
}
