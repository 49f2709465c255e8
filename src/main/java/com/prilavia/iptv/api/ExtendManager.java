/*
 * Controls an embedded secondary WebView panel under the name "extend", with four methods: url,
 * visible, position and history. The panel has back, forward and close buttons. Each change is
 * posted to the UI thread through the Activity found by unwrapping the WebView's context. The
 * position and history reads run on the UI thread as a FutureTask while the calling thread waits
 * for the result. Positions are held in unscaled units: writing multiplies them by mScale to get
 * pixels, and reading divides by it. Loading a URL sets mClearHistory, so the first page finished
 * afterwards wipes the back/forward list.
 */
package com.prilavia.iptv.api;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.prilavia.iptv.AbstractManager;
import com.prilavia.iptv.R;
import com.prilavia.iptv.utils.Utils;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class ExtendManager extends AbstractManager {
    public static final String NAME = "extend";
    public static final String METHOD_URL = "url";
    public static final String METHOD_VISIBLE = "visible";
    public static final String METHOD_POSITION = "position";
    public static final String METHOD_HISTORY = "history";
    public static final String HISTORY_BACK = "back";
    public static final String HISTORY_FORWARD = "forward";
    /**
     * The names that has accepts and that methods() returns.
     */
    public static final String[] METHODS = {METHOD_URL, METHOD_POSITION, METHOD_VISIBLE, METHOD_HISTORY};
    private final WebView mWebView;
    private final ImageButton mButtonBack;
    private final ImageButton mButtonForward;
    private final ImageButton mButtonClose;
    /**
     * The panel's root view. Its layout params are cast to FrameLayout.LayoutParams, so its parent
     * must be a FrameLayout.
     */
    private final View mView;
    /**
     * Stays null until position is set or read; a read creates it and refills it each time.
     */
    private Position mPosition = null;
    /**
     * Set by setUrl and used once in the next onPageFinished.
     */
    private boolean mClearHistory = false;
    /**
     * Converts unscaled panel units into pixels and back.
     */
    private float mScale = 1.0f;

    public ExtendManager(View v) {
        mView = v;
        // All four views must be found inside mView's own layout.
        mWebView = mView.findViewById(R.id.extend_webview);
        mButtonBack = mView.findViewById(R.id.extend_button_back);
        mButtonForward = mView.findViewById(R.id.extend_button_forward);
        mButtonClose = mView.findViewById(R.id.extend_button_close);

        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mWebView.canGoBack())
                    mWebView.goBack();
            }
        });

        mButtonForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mWebView.canGoForward())
                    mWebView.goForward();
            }
        });

        mButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close clears the history and hides the panel, but the current page stays loaded.
                mWebView.clearHistory();
                setVisible(false);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The flag is reset before clearing, so only the first page to finish after setUrl
                // wipes the history; later navigations keep theirs.
                if (mClearHistory) {
                    mClearHistory = false;

                    view.clearHistory();
                }
                // After each page finishes, a button with no history in its direction is disabled
                // and drawn at half opacity.
                mButtonBack.setEnabled(mWebView.canGoBack());
                mButtonBack.setAlpha(mWebView.canGoBack() ? 1.0f : 0.5f);
                mButtonForward.setEnabled(mWebView.canGoForward());
                mButtonForward.setAlpha(mWebView.canGoForward() ? 1.0f : 0.5f);
                super.onPageFinished(view, url);
            }
        });

        mWebView.getSettings().setJavaScriptEnabled(true);

        // The starting factor is the WebView's own scale; setScale can replace it later.
        mScale = mWebView.getScale();
    }

    @Override
    public String name() {
        return NAME;
    }

    @Override
    public boolean has(String method, String args) {
        return method == null || Arrays.asList(METHODS).contains(method);

    }

    @Override
    public String get(String method, String args) {
        // Null and unknown names return "".
        if (method == null)
            return "";
        else if (method.equals(METHOD_POSITION))
            return getPositionJSON();
        else if (method.equals(METHOD_VISIBLE))
            return toValue(isVisible());
        else if (method.equals(METHOD_URL))
            return getCurrentUrl();
        else if (args != null && method.equals(METHOD_HISTORY))
            return getHistoryString(args);
        return "";
    }

    @Override
    public void set(String method, String value) {
        // A null method or a null value makes the call do nothing.
        if (method != null && value != null) {
            if (method.equals(METHOD_VISIBLE))
                setVisible(isEnable(value));
            else if (method.equals(METHOD_POSITION))
                setPositionJSON(value);
            else if (method.equals(METHOD_URL))
                setUrl(value);
            else if (method.equals(METHOD_HISTORY))
                setHistory(value);
        }
    }

    @Override
    public String[] methods() {
        return METHODS;
    }

    private String getHistoryString(final String command) {
        Activity activity = getActivity();
        String value = "";

        if (activity != null) {
            // WebView history is read inside this task on the UI thread; get then blocks the
            // caller until the task has run.
            FutureTask<String> res = new FutureTask<>(new Callable<String>() {
                @Override
                public String call() {
                    if (command.equals(HISTORY_BACK))
                        return toValue(mWebView.canGoBack());
                    else if (command.equals(HISTORY_FORWARD))
                        return toValue(mWebView.canGoForward());
                    return "";
                }
            });

            activity.runOnUiThread(res);

            try {
                // On ExecutionException or interruption the value stays "", as it does when no
                // Activity is found.
                value = res.get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Changing the scale does not move the panel; the new factor applies from the next position
     * read or write.
     */
    public float getScale() {
        return mScale;
    }

    public void setScale(float scale) {
        this.mScale = scale;
    }

    /**
     * Unknown commands, and directions with no history, do nothing.
     */
    private void setHistory(final String command) {
        Activity activity = getActivity();

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (command.equals(HISTORY_BACK)) {
                        if (mWebView.canGoBack())
                            mWebView.goBack();
                    } else if (command.equals(HISTORY_FORWARD)) {
                        if (mWebView.canGoForward())
                            mWebView.goForward();
                    }
                }
            });
        }
    }

    private String getCurrentUrl() {
        // Reads the URL directly, without posting to the UI thread as the other accessors do.
        return mWebView.getUrl();
    }

    private void setUrl(final String url) {
        final Activity activity = getActivity();

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // false clears only the in-memory cache; cached files on disk are kept.
                    mWebView.clearCache(false);
                    // The flag is set before loadUrl, so the onPageFinished for this load sees it.
                    mClearHistory = true;
                    mWebView.loadUrl(url);
                }
            });
        }
    }

    /**
     * Steps through base contexts until an Activity appears, and returns null if the chain ends
     * first. With null, the setters do nothing and the getters return "".
     */
    private Activity getActivity() {
        Context context = mWebView.getContext();

        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }

        return null;
    }

    private boolean isVisible() {
        // Only VISIBLE counts; INVISIBLE and GONE both read as false.
        return mView.getVisibility() == View.VISIBLE;
    }

    private void setVisible(final boolean visible) {
        Activity activity = getActivity();

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Hiding uses GONE, so the panel takes no layout space.
                    mView.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    private String getPositionJSON() {
        Activity activity = getActivity();
        String value = "";

        if (activity != null) {
            FutureTask<String> res = new FutureTask<>(new Callable<String>() {
                @Override
                public String call() {
                    // Example with mScale 2.0: a leftMargin of 301 px becomes left 150, because
                    // the int cast truncates.
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mView.getLayoutParams();

                    if (mPosition == null) mPosition = new Position();
                    mPosition.left = (int) (params.leftMargin / mScale);
                    mPosition.top = (int) (params.topMargin / mScale);
                    mPosition.width = (int) (params.width / mScale);
                    mPosition.height = (int) (params.height / mScale);

                    return Utils.toJSON(mPosition);
                }
            });

            activity.runOnUiThread(res);

            try {
                value = res.get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    private void setPositionJSON(String json) {
        // Each field of the JSON replaces the stored position; if the result is null,
        // updatePosition does nothing.
        mPosition = Utils.fromJSON(json, Position.class);

        updatePosition();
    }

    private void updatePosition() {
        Activity activity = getActivity();

        if (activity != null && mPosition != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mView.getLayoutParams();
                    // Example with mScale 2.0: left 150 becomes a 300 px margin.
                    params.leftMargin = (int) (mPosition.left * mScale);
                    params.width = (int) (mPosition.width * mScale);
                    params.height = (int) (mPosition.height * mScale);
                    params.topMargin = (int) (mPosition.top * mScale);
                    // Setting the params again is what makes the new margins and size apply.
                    mView.setLayoutParams(params);
                }
            });
        }
    }

    /**
     * Read and written only through Utils.toJSON and Utils.fromJSON, so its fields look unused to
     * the compiler.
     */
    private class Position {
        @SuppressWarnings("unused")
        public int left;
        @SuppressWarnings("unused")
        public int width;
        @SuppressWarnings("unused")
        public int top;
        @SuppressWarnings("unused")
        public int height;
    }
}
