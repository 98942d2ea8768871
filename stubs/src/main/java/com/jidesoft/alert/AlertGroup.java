// Stand-in for the commercial JIDE alert group (one alert shown at a time).
package com.jidesoft.alert;

public class AlertGroup {
    private Alert showing;

    void show(Alert a) {
        if (showing != null && showing != a) {
            showing.hidePopup();
        }
        showing = a;
    }
}
