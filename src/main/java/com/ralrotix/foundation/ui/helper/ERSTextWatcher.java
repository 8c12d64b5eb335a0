package com.ralrotix.foundation.ui.helper;

import android.text.TextWatcher;

/**
 * TextWatcher whose subclasses only react to the finished edit: the field validators of the
 * login and verification pages implement afterTextChanged and nothing else.
 */
public abstract class ERSTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
