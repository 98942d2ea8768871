// Stand-in for the host platform's expression syntax validation.
package com.garvozo.ignition.designer.gui.validation.validators;

import com.garvozo.ignition.common.expressions.ExpressionValue;

public class ExpressionValueSyntaxValidator {
    /** Checks an expression; returns an error message, or null when it is valid. */
    public interface ExpressionChecker {
        Object check(ExpressionValue expression) throws Exception;
    }
}
