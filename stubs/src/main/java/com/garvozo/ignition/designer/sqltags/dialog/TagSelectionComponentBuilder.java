// Stand-in for the host platform's builder of tag picker panels.
package com.garvozo.ignition.designer.sqltags.dialog;

import com.garvozo.ignition.designer.tags.tree.selection.TagSelectionComponent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class TagSelectionComponentBuilder {
    public static TagSelectionComponent makeScrollPane(TagSelectionComponent c) {
        return wrap(new JScrollPane((Component) c), c);
    }

    public static TagSelectionComponent makeTabPane(List<TagSelectionComponent> tabs, List<String> titles) {
        JTabbedPane pane = new JTabbedPane();
        for (int i = 0; i < tabs.size(); i++) {
            pane.addTab(titles.get(i), (Component) tabs.get(i));
        }
        return new Wrapper(pane, () -> tabs.get(Math.max(0, pane.getSelectedIndex())).getSelectedTagPaths());
    }

    public static TagSelectionComponent makePanel(TagSelectionComponent c) {
        JPanel p = new JPanel(new BorderLayout());
        p.add((Component) c, BorderLayout.CENTER);
        return wrap(p, c);
    }

    private static TagSelectionComponent wrap(JComponent view, TagSelectionComponent inner) {
        return new Wrapper(view, inner::getSelectedTagPaths);
    }

    private static class Wrapper extends JPanel implements TagSelectionComponent {
        private final java.util.function.Supplier<List<com.garvozo.ignition.common.tags.model.TagPath>> selection;

        Wrapper(JComponent view, java.util.function.Supplier<List<com.garvozo.ignition.common.tags.model.TagPath>> selection) {
            super(new BorderLayout());
            add(view, BorderLayout.CENTER);
            this.selection = selection;
        }

        public List<com.garvozo.ignition.common.tags.model.TagPath> getSelectedTagPaths() {
            return selection.get();
        }

        public com.garvozo.ignition.common.tags.model.TagPath getSelectedTagPath() {
            List<com.garvozo.ignition.common.tags.model.TagPath> l = selection.get();
            return l == null || l.isEmpty() ? null : l.get(0);
        }

        /**
         * In this stub both setters ignore their paths and hasPath always gives false, so a
         * wrapped picker can't be preselected or asked about a path; the platform's tag selection
         * components select and report the paths they are given.
         */
        public void setSelectedTagPath(com.garvozo.ignition.common.tags.model.TagPath path) {
        }

        public void setSelectedTagPaths(List<com.garvozo.ignition.common.tags.model.TagPath> paths) {
        }

        public boolean hasPath(com.garvozo.ignition.common.tags.model.TagPath path) {
            return false;
        }
    }
}
