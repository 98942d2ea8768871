/*
 * A panel that edits a String bound through a ValueBinder in an expression-language code editor,
 * with a small button below it that inserts tag references as expressions. Every document edit and
 * every focus loss pushes the editor text to the binder at once. Binder notifications replace the
 * text only when it differs. The panel itself is enabled only while the binder has a target, while
 * setEnabled passes the requested state straight to the editor and the button. Tag paths come from
 * the constant ModuleMeta.GROUP_ROOT.
 */
package com.garvozo.factorysql.designer.model.controls;

import com.garvozo.factorysql.common.ModuleMeta;
import com.garvozo.factorysql.designer.editors.GroupTagRefActionFactory;
import com.garvozo.factorysql.designer.model.BoundControl;
import com.garvozo.factorysql.designer.model.binders.ValueBinder;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.model.datamodels.ScalarValueItemFilter;
import com.garvozo.ignition.client.icons.VectorIcons;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.tags.model.TagPath;
import com.garvozo.ignition.designer.scripteditor.component.CodeEditorFactory;
import com.garvozo.ignition.designer.tags.editing.RelativePathProvider;
import com.garvozo.ignition.designer.tags.tree.selection.TagReferenceAction;
import com.garvozo.ignition.designer.util.TextlikeComponent;
import com.jidesoft.editor.CodeEditor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

public class ConfigWhereClause extends JPanel implements BoundControl<String>, RelativePathProvider {
    final ConfigController controller;
    ValueBinder<String>    binder;
    CodeEditor             textArea;
    JButton                insTagRef;

    GroupTagRefActionFactory selectionFactory;

    public ConfigWhereClause(ConfigController controller) {
        // One growing column, with a growing row for the editor and a fixed 16-pixel row for the
        // button.
        super(new MigLayout("fill", "[grow]", "[grow][16px]"));

        this.controller = controller;

        // The editor is built from the designer context's expression function factory, so the
        // controller must return a non-null project controller and designer context here.
        this.textArea = CodeEditorFactory.newExpressionLanguageEditor(controller.getProjectController()
                .getDesignerContext()
                .getExpressionFunctionFactory());
        this.textArea.setMinimumSize(new Dimension(50, 75));
        this.textArea.setPreferredSize(new Dimension(100, 50));
        this.textArea.setLineNumberVisible(false);

        add(this.textArea, "cell 0 0, grow");

        // The tag-reference action receives this factory's createComponent as a supplier, so
        // creating the selection component is left to the action.
        this.selectionFactory = new GroupTagRefActionFactory(controller, new ScalarValueItemFilter());

        // tag references are resolved relative to this clause's tag path
        final RelativePathProvider relativePathProvider = new RelativePathProvider() {

            @Override
            public TagPath getTagPath() {

                return ConfigWhereClause.this.getTagPath();
            }

            public boolean restrictToSameSource() {
                return false;
            }
        };

        // The action edits the code editor through a TextlikeComponent wrapper and inserts
        // references in Expression style.
        TagReferenceAction insRefAction =
                new TagReferenceAction(TextlikeComponent.of(this.textArea), relativePathProvider,
                        () -> selectionFactory.createComponent())
                                .setStyle(TagReferenceAction.ReferenceStyle.Expression);

        this.insTagRef = new JButton(insRefAction);
        // Clearing the Action's text leaves an icon-only 16x16 button, which shows a light grey
        // tag icon while disabled.
        this.insTagRef.setText(null);
        this.insTagRef.setDisabledIcon(VectorIcons.get("tag", Color.LIGHT_GRAY));
        this.insTagRef.setPreferredSize(new Dimension(16, 16));
        add(this.insTagRef, "cell 0 1, align right");
    }

    protected ConfigController getController() {
        return controller;
    }

    protected ValueBinder<String> getBinder() {
        return binder;
    }

    public void setBinder(ValueBinder<String> binder) {
        this.binder = binder;
        if (binder != null) {

            textArea.getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void removeUpdate(DocumentEvent e) {
                    // The text is pushed synchronously inside the document event. Because
                    // propertyChange compares before calling setText, an echo of the same text
                    // does not modify the document during this notification.
                    getBinder().setBoundValue(textArea.getText());
                }

                @Override
                public void insertUpdate(DocumentEvent e) {
                    getBinder().setBoundValue(textArea.getText());
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    getBinder().setBoundValue(textArea.getText());
                }
            });

            textArea.addFocusListener(new FocusListener() {
                @Override
                public void focusLost(FocusEvent e) {
                    getBinder().setBoundValue(textArea.getText());
                }

                @Override
                public void focusGained(FocusEvent e) {

                }

            });
            binder.setPropertyListener(this);
        }
    }

    public void propertyChange(PropertyChangeEvent evt) {

        String text = binder.getBoundValue();
        // Example: after typing, the binder holds the same text as the editor, so nothing is set.
        // Only a different bound value replaces the editor contents.
        if (!TypeUtilities.equals(text, textArea.getText()))
            textArea.setText(binder.getBoundValue());
        setTargetEnabled(getBinder().hasTarget());

    }

    protected boolean enabledState = true;

    protected void setTargetEnabled(boolean value) {
        if (value)
            super.setEnabled(enabledState);
        else
            super.setEnabled(false);
    }

    @Override
    public void setEnabled(boolean b) {
        enabledState = b;
        if (getBinder() != null && getBinder().hasTarget())
            super.setEnabled(b);

        // The editor and the button take the requested state regardless of the target, unlike the
        // panel, and setTargetEnabled later changes only the panel.
        textArea.setEnabled(b);

        insTagRef.setEnabled(b);
    }

    @Override
    public TagPath getTagPath() {
        return ModuleMeta.GROUP_ROOT;
    }

    public boolean restrictToSameSource() {
        return false;
    }
}
