// Stand-in for the host platform's listener helpers.
package com.garvozo.ignition.client.util.gui;

import java.awt.event.ItemEvent;
import java.util.function.Consumer;
import javax.swing.AbstractButton;

public class Listen {
    public static void toStateChange(AbstractButton button, Consumer<Boolean> consumer) {
        button.addItemListener(e -> consumer.accept(e.getStateChange() == ItemEvent.SELECTED));
    }
}
