// Stand-in for the XBanner library (androidx line): not its code; written from this app's callers.
package com.stx.xhb.androidx.entity;

public interface BaseBannerInfo {
    Object getXBannerUrl();

    String getXBannerTitle();
}
