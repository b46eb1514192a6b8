/*
 * Builds a "javascript:" URL that calls a page function with up to two single-quoted string
 * arguments, then loads it into a WebView on the view's thread. invoke sets a default namespace
 * when none is given, serializes the result object to JSON with Gson and calls loadInto. toString
 * assembles namespace, function name and escaped arguments. The object keeps its fields between
 * calls: json is only replaced when a non-null result is passed.
 */
package com.lanrera.android.hybrid.bridge;

import android.text.TextUtils;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.lanrera.android.hybrid.DebugLogger;
import com.lanrera.android.hybrid.method.ResultObject;

public class HybridJsInvoker {
    private static final String TAG = HybridJsInvoker.class.getSimpleName();
    //注入Js=varNameObejct.functionName(argument,json)
    //webView.loadUrl(inject)
    private String namespace;
    private String functionName;
    private String argument;
    private String json;

    private HybridJsInvoker(String namespace) {
        this.namespace = namespace;
    }

    public static HybridJsInvoker create(String namespace) {
        return new HybridJsInvoker(namespace);
    }

    /**
     * Example: namespace "ns", no function name, argument "cb1" and json {"a":1} give
     * javascript:ns.invokeWeb('cb1','{\"a\":1}'). An empty function name is replaced with
     * "invokeWeb" and stored back into the field.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("javascript:");
        if (!TextUtils.isEmpty(namespace)) {
            builder.append(namespace + ".");
        }
        if (TextUtils.isEmpty(functionName)) {
            functionName = "invokeWeb";
        }
        builder.append(functionName + "(");
        if (!TextUtils.isEmpty(argument)) {
            builder.append("'" + escapeJsString(argument) + "'");
        }
        if (!TextUtils.isEmpty(json)) {
            builder.append(",'" + escapeJsString(json) + "'");
        }
        builder.append(")");
        return builder.toString();
    }

    /**
     * Escapes every character that would end or corrupt a single-quoted JS string literal:
     * backslash, both quote marks, CR, LF, and the line and paragraph separators U+2028 and
     * U+2029. For example, it's becomes it\'s.
     */
    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case 0x2028:
                    sb.append("\\u2028");
                    break;
                case 0x2029:
                    sb.append("\\u2029");
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * The log shows the URL as built now. The Runnable calls toString again when it runs, so it
     * picks up field values at that moment.
     */
    public void loadInto(final WebView webView) {
        DebugLogger.showDebugMessage(webView, "[>>] " + toString());
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(HybridJsInvoker.this.toString());
            }
        });
    }

    public void invoke(String argument, ResultObject object, WebView webView) {
        // The default namespace is applied only here, so calling loadInto directly with an empty
        // namespace calls a global function.
        if (TextUtils.isEmpty(namespace)) {
            namespace = "FlymeJS";
        }
        this.argument = argument;
        if (object != null) {
            json = new Gson().toJson(object);
        }
        loadInto(webView);
    }

    public HybridJsInvoker setFunctionName(String functionName) {
        this.functionName = functionName;
        return this;
    }
}
