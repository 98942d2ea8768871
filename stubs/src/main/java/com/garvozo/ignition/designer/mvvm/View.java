// Stand-in for the host platform's view bound to a view model.
package com.garvozo.ignition.designer.mvvm;

public interface View<VM> {
    void bindUI(VM viewModel);
}
