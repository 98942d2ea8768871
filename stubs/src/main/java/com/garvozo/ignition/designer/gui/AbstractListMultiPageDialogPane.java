// Stand-in for the host platform's dialog pane with a page list on the left.
package com.garvozo.ignition.designer.gui;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.PageList;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public abstract class AbstractListMultiPageDialogPane extends JPanel {
    private PageList pageList = new PageList();
    private AbstractDialogPage current;
    private final JList<String> titles = new JList<>(new DefaultListModel<>());
    private final JPanel cards = new JPanel(new CardLayout());

    public AbstractListMultiPageDialogPane() {
        super(new BorderLayout());
        titles.addListSelectionListener(e -> {
            int i = titles.getSelectedIndex();
            if (!e.getValueIsAdjusting() && i >= 0 && i < pageList.getPageCount()) {
                setCurrentPage(pageList.getPage(i));
            }
        });
    }


    public void setPageList(PageList pageList) {
        this.pageList = pageList;
    }

    /** Lays out the pages of the page list. */
    public void initComponents() {
        removeAll();
        cards.removeAll();
        DefaultListModel<String> m = (DefaultListModel<String>) titles.getModel();
        m.clear();
        for (int i = 0; i < pageList.getPageCount(); i++) {
            AbstractDialogPage p = pageList.getPage(i);
            m.addElement(p.getTitle());
            cards.add(p, String.valueOf(i));
        }
        add(new JScrollPane(titles), BorderLayout.WEST);
        add(cards, BorderLayout.CENTER);
        if (pageList.getPageCount() > 0) {
            setCurrentPage(pageList.getPage(0));
        }
        revalidate();
    }

    public AbstractDialogPage getCurrentPage() {
        return current;
    }

    public void setCurrentPage(AbstractDialogPage page) {
        current = page;
        for (int i = 0; i < pageList.getPageCount(); i++) {
            if (pageList.getPage(i) == page) {
                page.invalidate();
                ((CardLayout) cards.getLayout()).show(cards, String.valueOf(i));
                if (titles.getSelectedIndex() != i) {
                    titles.setSelectedIndex(i);
                }
            }
        }
    }
}
