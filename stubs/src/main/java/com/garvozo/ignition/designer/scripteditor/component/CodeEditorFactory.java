// Stand-in for the host platform's code editor factory.
package com.garvozo.ignition.designer.scripteditor.component;

import com.garvozo.ignition.common.expressions.FunctionFactory;
import com.jidesoft.editor.CodeEditor;

public class CodeEditorFactory {
    public static CodeEditor newExpressionLanguageEditor(FunctionFactory functions) {
        return new CodeEditor();
    }
}
