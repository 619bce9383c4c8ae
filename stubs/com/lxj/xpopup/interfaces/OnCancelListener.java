// Stand-in for XPopup (not served): cancel callback.
package com.lxj.xpopup.interfaces;

public interface OnCancelListener {
    void onCancel();
}
