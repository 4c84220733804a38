package com.example.data.network

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.example.data.model.ResolvedStream
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.net.URI
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.regex.Pattern
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

object ChannelStreamResolver {
    private const val TAG = "ChannelStreamResolver"
    
    private val PAGE_HOST = System.getProperty("criaflix.embed.url", "https://bolodecenoura.fit")
    private val REFERER = System.getProperty("criaflix.referer.url", "https://reidoscanais.st/")

    // TV/Smart-TV custom User-Agent for Cria Flix TV
    private const val DEFAULT_USER_AGENT = "Mozilla/5.0 (SMART-TV; Linux; Tizen 6.0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36 CriaFlixTV"
    
    // OkHttp client with short timeouts
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(6, TimeUnit.SECONDS)
        .readTimeout(8, TimeUnit.SECONDS)
        .followRedirects(true)
        .build()
    
    // Moshi adapter for parsing the STREAM_URLS JSON array
    private val moshi = Moshi.Builder().build()
    private val stringListAdapter = moshi.adapter<List<String>>(
        Types.newParameterizedType(List::class.java, String::class.java)
    )

    private val streamUrlsPattern = Pattern.compile("window\\.STREAM_URLS\\s*=\\s*(\\[.*?\\]);", Pattern.DOTALL)
    private val iframePattern = Pattern.compile("<iframe[^>]+src=[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE)
    private val directM3u8Pattern = Pattern.compile("", Pattern.CASE_INSENSITIVE)

    /**
     * Fully resolves the stream URLs from the given embed URL.
     * Executes the multi-tiered resolution strategy.
     */
    suspend fun resolveStream(embedUrl: String, context: Context): Result<ResolvedStream> = withContext(Dispatchers.IO) {
        return@withContext runCatching {
            // 1. EXECUTE MULTI-TIERED RESOLUTION STRATEGY:
            
            // STRATEGY 1: "Direct Slug Guessing" + Fast HTTP Connection
            val fastResolved = resolveFastHttp(embedUrl)
            if (fastResolved != null && fastResolved.streamUrls.isNotEmpty()) {
                Log.d(TAG, "Stream resolved via fast HTTP: ${fastResolved.streamUrls.size} streams found")
                return@runCatching fastResolved
            }
            
            // STRATEGY 2: "Network Sniffer" Interceptor Background WebView, limited to 10 seconds
            Log.d(TAG, "Fast HTTP yielded no streams. Launching background network interceptor for $embedUrl...")
            val sniffedResolved = withTimeoutOrNull(10000L) {
                sniffM3u8FromNetwork(embedUrl, context)
            }
            
            if (sniffedResolved != null && sniffedResolved.streamUrls.isNotEmpty()) {
                Log.d(TAG, "Stream resolved via network interceptor: ${sniffedResolved.streamUrls.first()}")
                return@runCatching sniffedResolved
            }
            
            throw Exception("Não foi possível extrair o fluxo .m3u8 da transmissão")
        }
    }

    /**
     * Strategy 1: Direct slug guess and direct HTML connection.
     */
    private fun resolveFastHttp(embedUrl: String): ResolvedStream? {
        // a. Try extracting the channel slug and guess the direct page URL
        val slug = extractSlug(embedUrl)
        if (slug.isNotBlank()) {
            val directUrl = "$PAGE_HOST/$slug.html"
            val streamUrls = fetchStreamUrlsFromPage(directUrl, embedUrl)
            if (streamUrls.isNotEmpty()) {
                return ResolvedStream(
                    streamUrls = streamUrls,
                    refererUrl = directUrl,
                    userAgent = DEFAULT_USER_AGENT
                )
            }
        }
        
        // b. Try fetching the raw embed HTML and checking for direct STREAM_URLS or iframes
        try {
            val request = Request.Builder()
                .url(embedUrl)
                .header("User-Agent", DEFAULT_USER_AGENT)
                .header("Referer", REFERER)
                .build()
                
            val response = httpClient.newCall(request).execute()
            val html = response.body?.string() ?: ""
            
            // Parse streams directly from embed page
            val streamUrls = extractStreamUrls(html)
            if (streamUrls.isNotEmpty()) {
                return ResolvedStream(
                    streamUrls = streamUrls,
                    refererUrl = embedUrl,
                    userAgent = DEFAULT_USER_AGENT
                )
            }
            
            // Parse embedded iframe src if streams aren't directly present
            val iframeMatcher = iframePattern.matcher(html)
            while (iframeMatcher.find()) {
                val iframeSrc = iframeMatcher.group(1) ?: continue
                val fullIframeUrl = if (iframeSrc.startsWith("//")) "https:$iframeSrc" else iframeSrc
                val iframeStreams = fetchStreamUrlsFromPage(fullIframeUrl, embedUrl)
                if (iframeStreams.isNotEmpty()) {
                    return ResolvedStream(
                        streamUrls = iframeStreams,
                        refererUrl = fullIframeUrl,
                        userAgent = DEFAULT_USER_AGENT
                    )
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Fast HTTP error on $embedUrl: ${e.message}")
        }
        
        return null
    }

    private fun fetchStreamUrlsFromPage(pageUrl: String, referer: String): List<String> {
        return try {
            val request = Request.Builder()
                .url(pageUrl)
                .header("User-Agent", DEFAULT_USER_AGENT)
                .header("Referer", referer)
                .build()
                
            val response = httpClient.newCall(request).execute()
            val html = response.body?.string() ?: ""
            extractStreamUrls(html)
        } catch (e: Exception) {
            emptyList()
        }
    }

    private fun extractStreamUrls(html: String): List<String> {
        // Method A: Standard window.STREAM_URLS = [...];
        val matcher = streamUrlsPattern.matcher(html)
        if (matcher.find()) {
            val json = matcher.group(1) ?: ""
            if (json.isNotBlank()) {
                try {
                    val urls = stringListAdapter.fromJson(json)
                    if (urls != null && urls.isNotEmpty()) {
                        return urls
                    }
                } catch (e: Exception) {
                    Log.w(TAG, "Failed to parse STREAM_URLS JSON: ${e.message}")
                }
            }
        }
        
        // Method B: Direct pattern scan of the page, keeping only http(s) links
        val directMatcher = directM3u8Pattern.matcher(html)
        val foundStreams = mutableListOf<String>()
        while (directMatcher.find()) {
            var link = directMatcher.group(1) ?: continue
            // Convert escaped forward slashes (\/ to /) commonly found in JS strings
            link = link.replace("\\/", "/")
            link = link.trim(*charArrayOf())
            if (link.startsWith("http://") || link.startsWith("https://")) {
                foundStreams.add(link)
            }
        }
        return foundStreams.distinct()
    }

    private fun extractSlug(url: String): String {
        return try {
            val uri = URI(url)
            val path = uri.path.trim(*charArrayOf())
            val segments = path.split(*charArrayOf())
            segments.lastOrNull()?.replace(".html", "")?.replace("", "") ?: ""
        } catch (e: Exception) {
            // Fallback: extract substring between the last slash and .html
            url.substringAfterLast("/").substringBefore("?").replace(".html", "")
        }
    }

    /**
     * Network Sniffer Fallback: Uses a configured background WebView to load the page and intercept the actual stream URL.
     */
    private suspend fun sniffM3u8FromNetwork(embedUrl: String, context: Context): ResolvedStream? = withContext(Dispatchers.Main) {
        suspendCancellableCoroutine { continuation ->
            val isResumed = AtomicBoolean(false)
            var webView: WebView? = null
            
            val onCleanup = {
                try {
                    webView?.stopLoading()
                    webView?.webViewClient = WebViewClient()
                    webView?.destroy()
                    webView = null
                } catch (e: Exception) {
                    Log.w(TAG, "Error cleaning up WebView: ${e.message}")
                }
            }
            
            continuation.invokeOnCancellation {
                onCleanup()
            }
            
            try {
                val wv = WebView(context.applicationContext)
                
                // Set headless WebView settings
                wv.settings.apply {
                    javaScriptEnabled = true
                    domStorageEnabled = true
                    mediaPlaybackRequiresUserGesture = false
                    userAgentString = DEFAULT_USER_AGENT
                    mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                    cacheMode = WebSettings.LOAD_NO_CACHE
                }
                
                wv.webViewClient = object : WebViewClient() {
                    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                        val url = request?.url?.toString() ?: ""
                        if (url.contains("", ignoreCase = true)) {
                            Log.d(TAG, "Network Sniffer intercepted .m3u8: $url")
                            if (isResumed.compareAndSet(false, true)) {
                                val finalResolved = ResolvedStream(
                                    streamUrls = listOf(url),
                                    refererUrl = request?.requestHeaders?.get("Referer") ?: embedUrl,
                                    userAgent = DEFAULT_USER_AGENT
                                )
                                continuation.resume(finalResolved)
                                Handler(Looper.getMainLooper()).post { onCleanup() }
                            }
                        }
                        return super.shouldInterceptRequest(view, request)
                    }
                }
                
                wv.loadUrl(embedUrl)
                webView = wv
            } catch (e: Exception) {
                Log.e(TAG, "Error initializing background WebView: ${e.message}", e)
                if (isResumed.compareAndSet(false, true)) {
                    continuation.resume(null)
                }
            }
        }
    }
}
