/*
 * Shows a stored HTML page for a data node in a WebView, under a header with the node's name and a
 * home button. onCreate takes the node id from the launching intent, or from saved state when the
 * activity is recreated. It fetches the node's first stored row, points download links in its HTML
 * at local copies that already exist, and loads the result with the app assets as base URL. Web
 * links tapped in the page are handed to other apps according to their file extension, and
 * downloads go to any app able to view them. A spinning image shows until onPageFinished hides it.
 */
package nz.co.fenriria.agrecord.views.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.List;

import nz.co.fenriria.agrecord.R;
import nz.co.fenriria.agrecord.common.Analytics;
import nz.co.fenriria.agrecord.common.AppData;
import nz.co.fenriria.agrecord.common.AppEvents;
import nz.co.fenriria.agrecord.common.Data.DataSource;
import nz.co.fenriria.agrecord.common.IntentFactory;
import nz.co.fenriria.agrecord.commonUI.BaseActivity;
import nz.co.fenriria.agrecord.models.NodeModel;
import nz.co.fenriria.agrecord.models.ValuesColValue;
import nz.co.fenriria.agrecord.models.ValuesRowModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class WebActivity extends AppCompatActivity {
    /**
     * Key under which onSaveInstanceState stores the node id; onCreate reads it back and lets it
     * replace the intent extra.
     */
    private static final String ARG_NODE = "NODE_ID";
    /**
     * PARAM_URL and PARAM_HEADER are also the keys for the URL and header text in the saved-state
     * bundle.
     */
    public static String PARAM_URL = "WEB_PAGE_URL";
    public static String PARAM_HEADER = "WEB_PAGE_TITLE";
    public static String PARAM_COMMAND = "WEB_PAGE_COMMAND";

    ImageView homeButton;

    WebView webContent;
    TextView headerText;
    ImageView loadingImage;
    ValuesRowModel contentModel;
    NodeModel curNode;
    String webURL;
    String nodeId;
    String webCommand;
    Animation loadingAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        //the header
        homeButton = findViewById(R.id.activityHomeAction);
        if (homeButton != null)
        {
            // Home is opened from the top activity that AppData tracks, not from this one. Nothing
            // happens if there is no top activity or no home intent.
            homeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    BaseActivity topAct = AppData.share().getTopActivity();
                    if (topAct != null)
                    {
                        Intent intent = IntentFactory.getHome(false);
                        if (intent != null)
                            topAct.startActivity(intent);
                    }
                }
            });
        }

        contentModel = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            nodeId = extras.getString(IntentFactory.NODE_ID);
        }
        // On recreation the saved value replaces the intent's node id, even when the saved value
        // is null.
        if (savedInstanceState != null)
        {
            nodeId = savedInstanceState.getString(ARG_NODE);
        }

        headerText = (TextView)findViewById(R.id.activityTitle);
        loadingImage = (ImageView)findViewById(R.id.webLoading);
        webContent = (WebView)findViewById(R.id.webView);
        if (webContent != null)
        {
            // A wide viewport with overview mode first fits the page to the screen width, and the
            // zoom settings let the user enlarge it afterwards.
            WebSettings webSettings = webContent.getSettings();
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setSupportZoom(true);

            webContent.setWebChromeClient(new WebChromeClient()
            {
                public void onProgressChanged(WebView view, int progress)
                {

                }
            });

              webContent.setWebViewClient(new WebViewClient()
                {

                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    }

                    @Override
                    public void onPageFinished(WebView view, String url)
                    {
                        // A failure while revealing the page is logged to Logcat and Analytics
                        // rather than allowed to crash the activity.
                        try
                        {
                            webContent.setVisibility(View.VISIBLE);
                            loadingImage.clearAnimation();
                            loadingImage.setVisibility(View.INVISIBLE);
                        }
                        catch(Exception exp)
                        {
                            Log.e("WebError", "onPageFinished: " + exp.toString());
                            Analytics.logError("webpage_load", exp.getLocalizedMessage());
                        }
                    }


                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url)
                    {
                        if(url != null && (url.startsWith("http://") || url.startsWith("https://")))
                        {
                            // endsWith is case-sensitive, so a link ending in ".XLS" falls through
                            // to the browser branch. Both spreadsheet extensions are sent with the
                            // same MIME type.
                            if(url.endsWith(".xls") || url.endsWith(".xlsx"))//open excel
                            {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.parse(url), "application/vnd.ms-excel");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try
                                {
                                    view.getContext().startActivity(intent);
                                }
                                catch (ActivityNotFoundException e)
                                {
                                    Toast.makeText(view.getContext(), "No Application available to view XLS", Toast.LENGTH_SHORT).show();
                                    Analytics.logError("should_override_url_loading", e.getLocalizedMessage());
                                }
                            }
                            else if(url.endsWith(".doc") || url.endsWith(".docx"))//open word doc
                            {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.parse(url), "application/msword");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try
                                {
                                    view.getContext().startActivity(intent);
                                }
                                catch (ActivityNotFoundException e)
                                {
                                    Toast.makeText(view.getContext(), "No Application available to view MS-Word file", Toast.LENGTH_SHORT).show();
                                    Analytics.logError("should_override_url_loading", e.getLocalizedMessage());
                                }
                            }
                            else//open in browser
                            {
                                // Any other web link goes to whichever app handles ACTION_VIEW for
                                // the URL.
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(url));
                                view.getContext().startActivity(intent);
                            }

                            return true;
                        }
                        else
                        {
                            return false;
                        }
                    }

                    @Override
                    public WebResourceResponse shouldInterceptRequest(WebView view, String request)
                    {
                        // Defers to the default behaviour, so every resource request loads
                        // normally.
                        return super.shouldInterceptRequest(view, request);
                    }
              });
        }
        // The header and the WebView history come back first. If a node id is also present, the
        // node's name and page set below then replace them.
        if (savedInstanceState != null)
        {
            headerText.setText(savedInstanceState.getString(PARAM_HEADER));
            webURL = savedInstanceState.getString(PARAM_URL);
            webContent.restoreState(savedInstanceState);
        }
        if (nodeId != null)
        {
            curNode = DataSource.share().getNodeById(nodeId);
            if (curNode != null)
            {
                headerText.setText(curNode.getName());
            }
            // The page is the first row stored under the node. contentModel is passed on without a
            // null check, so a node with no stored row fails inside the rewrite.
            contentModel = DataSource.share().getFirstValueByParent(nodeId);
            String htmlContent = replaceLinksToDownloadedFiles(contentModel);

            // Downloads started from the page are offered to outside viewers. If no installed app
            // can view the URL, a Snackbar is shown instead.
            webContent.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent,
                                            String contentDisposition, String mimetype, long contentLength) {

                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    Uri uri = Uri.parse(url);
                    intent.setData(uri);

                    // MATCH_DEFAULT_ONLY lists only activities that accept implicit intents. Read
                    // permission is granted to every one of them, so whichever app the system
                    // picks can read a content URI.
                    final List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    if (resInfoList.size() > 0) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    } else {
                        Snackbar.make(webContent, R.string.error_unable_to_open_file,
                                Snackbar.LENGTH_LONG).show();
                    }
                }
            });

            if (htmlContent != null)
            {
                webContent.loadDataWithBaseURL("file:///android_asset/",htmlContent, "text/html", "UTF-8", null);
            }
        }
        // The spinner starts only after the page load has been queued, and it runs until
        // onPageFinished clears it.
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_center_forever);
        loadingImage.startAnimation(loadingAnimation);
    }

    // Points elements marked with "data-download-attr" at local copies of already downloaded files
    private String replaceLinksToDownloadedFiles(ValuesRowModel model) {
        // The page's HTML is the value of the row's first column.
        ValuesColValue htmlValue = model.getValues().get(0);
        String dataAttrName = "data-download-attr";
        Document document = Jsoup.parse(htmlValue.getValue());
        Elements elems = document.select("[" + dataAttrName + "]");
        for(Element element : elems) {
            String downloadAttr = element.attr(dataAttrName);
            String downloadLink = element.attr("data-download-src");
            Uri uri = Uri.parse(downloadLink);
            List<String> pathSegments = uri.getPathSegments();
            // Only the last path segment is used as the local file name.
            String fileName = pathSegments.get(pathSegments.size() - 1);

            // Local copies sit directly in the app-specific external files folder, keyed only by
            // file name. Two sources that end in the same name therefore map to the same file.
            String path = this.getExternalFilesDir(null).getAbsolutePath() + "/" + fileName;
            File file = new File(path);
            if (file.exists()) {
                String fileUri = FileProvider.getUriForFile(
                        this,
                        ".fileprovider",
                        file).toString();
                element.attr(downloadAttr, fileUri);
            }
        }

        // outerHtml returns the whole parsed document, including the html, head and body wrappers
        // that Jsoup adds around a fragment.
        return document.outerHtml();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // The header, URL and node are saved beside the WebView's own history so onCreate can
        // restore them all.
        savedInstanceState.putString(PARAM_HEADER, headerText.getText().toString());
        savedInstanceState.putString(PARAM_URL, webURL);
        savedInstanceState.putString(ARG_NODE, nodeId);
        // saveState writes the WebView's back and forward history into the same bundle that
        // onCreate passes to restoreState.
        webContent.saveState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The view tree is cleared first so the WebView is detached from the window before it is
        // destroyed.
        ViewGroup rootView = (ViewGroup)getWindow().getDecorView();
        rootView.removeAllViews();
        if (webContent != null) {
            webContent.destroy();
            webContent=null;
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        // Registering in onStart and unregistering in onStop keeps the calls paired, so events are
        // delivered only while the activity is started.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)   //Method called in UI Thread
    public void onEvent(AppEvents.ServerError ev) {
    }
}
