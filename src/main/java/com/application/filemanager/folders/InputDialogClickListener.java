/*
 * A dialog button handler that wraps the text field's contents in an InputResult and hands it to
 * the receiver, ignoring which button index was clicked.
 */
package com.application.filemanager.folders;

import android.content.DialogInterface;
import android.widget.EditText;

import com.application.fileops.InputResult;
import com.application.fileops.SettingsReceiver;

class InputDialogClickListener implements DialogInterface.OnClickListener {
    final AppActionBar appActionBar;
    final SettingsReceiver receiver;
    final EditText inputField;

    InputDialogClickListener(AppActionBar appActionBar, SettingsReceiver receiver, EditText inputField) {
        this.appActionBar = appActionBar;
        this.receiver = receiver;
        this.inputField = inputField;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The text is read when the button is pressed, not when the listener is built, so the
        // receiver gets whatever the user typed by then.
        receiver.receive(new InputResult<CharSequence>(inputField.getText()));
    }
}
