package pages;

import app.browser2.BrowserActivity;

/** A page client of a BrowserActivity. */
public final class PageClient {
    public final BrowserActivity browser;

    public PageClient(BrowserActivity browser) {
        this.browser = browser;
    }
}
