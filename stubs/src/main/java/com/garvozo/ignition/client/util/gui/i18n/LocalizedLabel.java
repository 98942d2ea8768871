// Stand-in for the host platform's label whose text comes from a bundle key.
package com.garvozo.ignition.client.util.gui.i18n;

import com.garvozo.ignition.common.BundleUtil;
import javax.swing.JLabel;

public class LocalizedLabel extends JLabel {
    public LocalizedLabel() {
    }

    public LocalizedLabel(String key) {
        setTextKey(key);
    }

    /** A label for the key; when html is true the text is wrapped in html so it can wrap. */
    public LocalizedLabel(String key, boolean html) {
        this.html = html;
        setText(key);
    }

    private boolean html;

    public void setTextKey(String key) {
        setText(key);
    }

    /** Sets the text of the key (a text that is no key is shown as it is). */
    @Override
    public void setText(String key) {
        String s = key == null || key.isEmpty() ? key : BundleUtil.get().getStringLenient(key);
        super.setText(html && s != null ? "<html>" + s + "</html>" : s);
    }

    /** Sets the text of the key, formatted with the arguments. */
    public void setText(String key, Object... args) {
        String s = BundleUtil.i18n(key, args);
        super.setText(html ? "<html>" + s + "</html>" : s);
    }
}
