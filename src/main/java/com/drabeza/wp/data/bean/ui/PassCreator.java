/*
 * VisualPass subtype carrying a title, description and SSID, with no Pass behind it.
 */
package com.drabeza.wp.data.bean.ui;

import com.drabeza.wp.data.bean.common.Pass;

public class PassCreator extends VisualPass {

    private static final long serialVersionUID = 1225957781507851695L;

    private final String title;
    private final String description;
    private String ssid;

    public PassCreator(String title, String description, String ssid) {
        // A null Pass gives a one-element array holding null, so methods that read
        // originalPasses[0] must not be used on it.
        super((Pass) null);
        this.title = title;
        this.description = description;
        this.ssid = ssid;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSsid() {
        return ssid;
    }
}
