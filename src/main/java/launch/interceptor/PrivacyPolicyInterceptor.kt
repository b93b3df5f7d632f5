/*
 * Shows the privacy-policy page and lets the launch chain continue only after the user agrees.
 * intercept clears the container and stores the status bar height, the policy HTML from
 * ConfigCenter.mainJson and the cached version code in fields. showPage then posts
 * showPrivacyPage, which reads those fields to build the WebView, its rounded panel and its
 * buttons. Agreeing saves the version code and calls proceed; closing calls finishApp and never
 * calls proceed.
 */
package launch.interceptor

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LifecycleOwner
import app.common.CacheUtils
import app.common.CommonMethods
import app.common2.DisplayUtils
import app.common2.dpToPx
import app.debuglog.DebugLog
import app.launcher.LauncherInterceptor
import app.launcher.LauncherRequest
import com.zenbefen.android.lib_architecture.R
import com.zenbefen.android.lib_architecture.databinding.HomePrivacypolicyBinding
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import com.zenbefen.android.lib_base.base.BaseApplication
import net.rentarex.Request
import app.report.DataRepository
import app.tracker.Tracker
import app.router.PushRouter

class PrivacyPolicyInterceptor : LauncherInterceptor {
    
    private val tag = "PrivacyPolicyInterceptor"
    private lateinit var privacyPolicy: String //隐私政策
    private var statusBarHeight: Int = 0
    private lateinit var versionCode: String
    
    override fun intercept(request: LauncherRequest, interceptors: List<LauncherInterceptor>, index: Int) {
        val container = request.container
        val context = container.context
        container.removeAllViews()
        // Read here and kept in a field; showPrivacyPage adds it to the panel's bottom padding.
        statusBarHeight = DisplayUtils.getStatusBarHeight(context)
        val mainJson = ConfigCenter.mainJson
        // When the config is missing the policy is empty, and the page shows only the injected
        // viewport tag and style.
        privacyPolicy = mainJson?.privacyPolicy ?: ""
        versionCode = CacheUtils.getVersionCode(context)
        DebugLog.logger.logWarnTagged(
            tag,
            "---privacyPolicy: +$privacyPolicy\n---versionCode: +$versionCode-"
        )
        
        showPage(request, interceptors, index)
    }
    
    /**
     * Puts a fixed-width, non-scalable viewport meta tag in front of the content. Width is system
     * screen pixels divided by app density, rounded. For example, 1080 px at density 3.0 gives 360.
     */
    fun getBaseUrlHtml(htmlContent: String): String {
        val screenWidth = (Resources.getSystem().displayMetrics.widthPixels /
                BaseApplication.getInstance().resources.displayMetrics.density + 0.5f).toInt()
        
        return "<meta name=\"viewport\" content=\"width=$screenWidth"
            .plus(",initial-scale=1,maximum-scale=1,minimum-scale=1,user-scalable=no,viewport-fit=cover\">")
            .plus(htmlContent)
    }
    
    fun showPage(
        request: LauncherRequest,
        interceptors: List<LauncherInterceptor>,
        index: Int
    ) {
        val container = request.container
        val context = container.context
        // Posting defers building the page until after intercept returns, when every field it
        // reads has been set.
        container.post {
            showPrivacyPage(context, container, request, interceptors, index)
        }
    
    }
    
    private fun showPrivacyPage(
        context: Context,
        container: ViewGroup,
        request: LauncherRequest,
        interceptors: List<LauncherInterceptor>,
        index: Int
    ) {
        val privacyPolicyBinding =
            DataBindingUtil.inflate<HomePrivacypolicyBinding>(
                LayoutInflater.from(context),
                R.layout.home_privacypolicy,
                null,
                false
            )
        val privacyContent: WebView = privacyPolicyBinding.privacyContent
        
        val webSettings = privacyContent.settings
        privacyContent.setBackgroundColor(Color.parseColor("#FFFFFFFF"))
        privacyContent.isHorizontalScrollBarEnabled = false//去掉横向滚动条显示
        privacyContent.isVerticalScrollBarEnabled = false   //去掉竖向滚动条显示
        webSettings.setSupportMultipleWindows(false)
        webSettings.setLoadWithOverviewMode(true) // 缩放至屏幕的大小
        webSettings.setDisplayZoomControls(false) // 不显示webview缩放按钮
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false) // 不允许js自动打开窗口
        webSettings.setJavaScriptEnabled(true) //支持使用JS
        webSettings.setSavePassword(false)
        webSettings.setAllowFileAccess(true)
        webSettings.setAllowFileAccessFromFileURLs(false)
        webSettings.setAllowUniversalAccessFromFileURLs(false)
        privacyContent.webViewClient = object : WebViewClient() {
            // Returns true in both branches, so the WebView never navigates by itself; each
            // non-empty link goes to PushRouter with the application instance.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (TextUtils.isEmpty(url)) {
                    return true
                }
                PushRouter.route(url, BaseApplication.getInstance())
                return true
            }
        }
        // Reads the privacyPolicy field, so intercept must have set it before this posted call
        // runs.
        loadContent(privacyContent, privacyPolicy)
        // The container's context must be a LifecycleOwner; any other context makes this cast
        // throw ClassCastException.
        privacyPolicyBinding.lifecycleOwner = context as LifecycleOwner
        
        val bg = GradientDrawable()
        bg.setColor(Color.WHITE)
        bg.shape = GradientDrawable.RECTANGLE
        // The eight radii are four x/y pairs in the order top-left, top-right, bottom-right,
        // bottom-left. Only the top corners are rounded, at 20 dp, and the bottom corners stay
        // square.
        bg.cornerRadii = floatArrayOf(
            dpToPx(20f), dpToPx(20f), dpToPx(20f), dpToPx(20f),
            0f, 0f, 0f, 0f
        )
        privacyPolicyBinding.mainContent.background = bg
        // The bottom padding is the stored status bar height plus 8 dp, keeping the buttons clear
        // of that inset.
        privacyPolicyBinding.mainContent.setPadding(
            dpToPx(25).toInt(),
            dpToPx(24).toInt(),
            dpToPx(25).toInt(),
            statusBarHeight + dpToPx(8).toInt()
        )
        container.addView(privacyPolicyBinding.root, ViewGroup.LayoutParams(-1, -1))
        
        //兼容
        adjustButtonsForLocale(context, privacyPolicyBinding)
        
        privacyPolicyBinding.confirm.setOnClickListener() {
            container.post{
                //点击同意 发送隐私政策确认
                DataRepository.save(Request(key = "version_code",storeValue = versionCode))
                proceed(request, interceptors, index)
                Tracker.track()
            }
        }
        privacyPolicyBinding.close.setOnClickListener() {
            container.post{
                // Declining never calls proceed, so the chain stops here.
                finishApp()
            }
        }
    }
    
   /**
    * The style is put in front of the policy, then getBaseUrlHtml puts the viewport tag in front
    * of both, giving meta, style and policy in that order. A null base URL is passed to
    * loadDataWithBaseURL.
    */
   fun loadContent(privacy: WebView, mHomeprivacyhtml: String) {
        val style = "<style>p{font-size:15px; line-height: 24px; !important; color:#666666;text-align: justify;}a{color:#0A82FF!important; text-decoration:none}</style>"
        val contentHtml = getBaseUrlHtml(style.plus(mHomeprivacyhtml))
       privacy.loadDataWithBaseURL(null, contentHtml, "text/html", "utf-8", null)
    }
    
    /**
     * For any language sign other than "bo", the buttons and title keep the padding and text sizes
     * from the layout.
     */
    fun adjustButtonsForLocale(
        context: Context,
        privacyPolicyBinding: HomePrivacypolicyBinding
    ) {
        
        // 检查是否是藏语
        if (CommonMethods.getCurrentLanguageSign() == "bo") {
            // 动态调整按钮的 padding 和字体大小
            privacyPolicyBinding.confirm.setPadding(
                dpToPx(10.0f).toInt(),
                dpToPx(13.0f).toInt(),
                dpToPx(10.0f).toInt(),
                dpToPx(13.0f).toInt()
            )
            privacyPolicyBinding.confirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            
            privacyPolicyBinding.close.setPadding(
                dpToPx(25.0f).toInt(),
                dpToPx(13.0f).toInt(),
                dpToPx(25.0f).toInt(),
                dpToPx(13.0f).toInt()
            )
            privacyPolicyBinding.close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            
            // 同步调整标题字体大小
            privacyPolicyBinding.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        }
    }
    
    /**
     * 关闭应用程序
     */
    private fun finishApp() {
        BaseApplication.getInstance().finishAllSecondActivity()
    }
    
}
