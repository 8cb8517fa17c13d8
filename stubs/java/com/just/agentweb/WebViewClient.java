// Stand-in for the unserved AgentWeb (com.just.agentweb): only the members this app calls.
package com.just.agentweb;

/** The platform WebViewClient: pages and their links load inside the WebView. */
public class WebViewClient extends android.webkit.WebViewClient {
}
