// Stand-in for the host platform's dialog pane with a page list on the left.
package com.garvozo.ignition.designer.gui;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.PageList;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import javax.swing.JButton;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public abstract class AbstractListMultiPageDialogPane extends JPanel {
    private PageList pageList = new PageList();
    private AbstractDialogPage current;
    private final JList<String> titles = new JList<>(new DefaultListModel<>());
    private final JPanel cards = new JPanel(new CardLayout());
    private final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));

    public AbstractListMultiPageDialogPane() {
        super(new BorderLayout());
        titles.addListSelectionListener(e -> {
            int i = titles.getSelectedIndex();
            if (!e.getValueIsAdjusting() && i >= 0 && i < pageList.getPageCount()) {
                setCurrentPage(pageList.getPage(i));
            }
        });
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> {
            if (doApply()) {
                doClose();
            }
        });
        JButton apply = new JButton("Apply");
        apply.addActionListener(e -> doApply());
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> doClose());
        buttons.add(ok);
        buttons.add(apply);
        buttons.add(cancel);
    }

    /** Applies the pages' edits (OK and Apply); false keeps the pane open. */
    protected abstract boolean doApply();

    /** Closes the pane (OK after a successful apply, and Cancel). */
    protected abstract void doClose();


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
        add(buttons, BorderLayout.SOUTH);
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
