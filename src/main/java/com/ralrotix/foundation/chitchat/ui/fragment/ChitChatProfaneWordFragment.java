/*
 * Splits the first passed message into its distinct words, lists them for the user to tick, and
 * posts the ticked ones in a markProfaneWords request for that message. The word rows are
 * FNUIEntity objects whose checked flag is the only selection state: a row tap flips it,
 * setAccessibility shows the footer only while at least one word is ticked, and execute gathers
 * the ticked titles in list order. Once the reply's dialog closes without an error, the screen
 * behind is reloaded.
 */
package com.ralrotix.foundation.chitchat.ui.fragment;

import android.view.View;

import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.model.FNUIEntity;
import com.ralrotix.foundation.R;
import com.ralrotix.foundation.chitchat.entity.EOChatMsg;
import com.ralrotix.foundation.ui.base.ERSFragment;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Marks words of a message as profane: tap the words, then Submit; the server censors them.
 */
public class ChitChatProfaneWordFragment extends ERSFragment {
    private ArrayList<EOChatMsg> chatMsgs;
    private final ArrayList<FNUIEntity> words = new ArrayList<>();
    private FNButton submitButton;

    @Override
    protected void getArgs() {
        chatMsgs = getParcelableArrayList("eoChatMsgArray");
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.forward_fragment;
    }

    @Override
    protected void loadView() {
        submitButton = findViewById(R.id.submitButton);
        // Only one button is used here, so the shared layout's cancel button is hidden.
        findViewById(R.id.cancelButton).setVisibility(View.GONE);
        // Clearing first keeps words from doubling if the view loads again.
        words.clear();
        // Words are runs of letters, digits and apostrophes; the set drops repeats, keeps
        // first-seen order and is case-sensitive. For "Oh no, no! Don't" the split gives Oh, no,
        // no, Don't, and the rows are Oh, no, Don't.
        if (!isEmpty(chatMsgs))
            for (String word : new LinkedHashSet<>(java.util.Arrays.asList(chatMsgs.get(0).getPlainTxtFrmHTML().split("[^\\p{L}\\p{N}']+")))) {
                // A message that starts with a separator, such as " hi", splits into an empty
                // first piece, which is skipped here.
                if (word.isEmpty())
                    continue;
                FNUIEntity entity = new FNUIEntity();
                entity.setTitle(word);
                words.add(entity);
            }
    }

    @Override
    protected void setClickListeners() {
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void dataToView() {
        submitButton.setText(R.string.submit);
        loadAltaListView(R.layout.forward_list_row, words, false, false);
        setListViewDivider(android.R.color.transparent, 0);
    }

    @Override
    protected void setAccessibility() {
        boolean any = false;
        for (FNUIEntity word : words)
            any |= word.isChecked();
        findViewById(R.id.footer_Layout).setVisibility(any ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getListViewResId() {
        return R.id.usernameList;
    }

    @Override
    public void createRow(View view, Object object, int position) {
        FNUIEntity word = (FNUIEntity) object;
        view.findViewById(R.id.empImg).setVisibility(View.GONE);
        view.findViewById(R.id.managerImg).setVisibility(View.GONE);
        ((FNTextView) view.findViewById(R.id.user_Name)).setText(word.getTitle());
        view.findViewById(R.id.selectIcon).setVisibility(word.isChecked() ? View.VISIBLE : View.GONE);
        view.setOnClickListener(v -> {
            word.setChecked(!word.isChecked());
            setAccessibility();
            notifyListItemDateSetChanged();
        });
    }

    @Override
    public void execute(View view) {
        // Nothing is sent without a source message.
        if (view.getId() != R.id.submitButton || isEmpty(chatMsgs))
            return;
        ArrayList<String> marked = new ArrayList<>();
        for (FNUIEntity word : words)
            if (word.isChecked())
                marked.add(word.getTitle());
        FNHttpRequest request = ersApplication().initRequest("markProfaneWords", view);
        request.setAllowResetDevice(false);
        request.addToObjectHash("emailID", ersApplication().emailID());
        request.addToObjectHash("mobileNumber", ersApplication().mobileNumber());
        request.addToQueryParamHash("headerID", selectedObject().scuPK);
        // The ticked words go as a list of strings beside the message's primaryKey, in the order
        // they appear on screen.
        request.addToObjectHash("primaryKey", chatMsgs.get(0).primaryKey);
        request.addToObjectHash("profaneWords", marked);
        startHttpWorker(this, request);
    }

    @Override
    public void onHttpSuccess(IHTTPReq req, FNHttpResponse response) {
    }

    @Override
    public void onHttpMsgDlgDismiss(IHTTPReq request, FNHttpResponse response) {
        if (!response.isError())
            reloadBackScreen();
    }
}
