package app.browser.core;

/** A page that the web views are told about; they ignore it. */
public class WebViewPage {
}
