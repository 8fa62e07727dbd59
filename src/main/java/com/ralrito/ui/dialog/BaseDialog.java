/*
 * Base for dialog fragments whose subclasses must supply their own tag through getFragmentTag.
 */
package com.ralrito.ui.dialog;

import android.app.DialogFragment;

public abstract class BaseDialog extends DialogFragment {

    public abstract String getFragmentTag();
}
