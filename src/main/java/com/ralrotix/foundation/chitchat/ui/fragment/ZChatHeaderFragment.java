/*
 * Runs the chat screen header, which switches between a title area and a bar of actions on
 * selected messages. It forwards taps to two optional listeners that the host sets. Arguments
 * supply an optional chat group for the profile image, a flag for that image's visibility, and a
 * drawable name for an extra edit icon. The host calls setViewVisibility as the selection count
 * changes. Search bar show and hide are relayed to the profile listener after the base class
 * handles them.
 */
package com.ralrotix.foundation.chitchat.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.foundation.R;
import com.ralrotix.foundation.chitchat.entity.EOChatGroup;
import com.ralrotix.foundation.ui.fragment.ERSHeaderFragment;
import com.android.foundation.resource.FNResources;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.util.FNUIUtil;

public class ZChatHeaderFragment extends ERSHeaderFragment {
    public static final String willProfileImgVisible = "willProfileImgVisible";

    /**
     * Name of the drawable used as the edit icon's background. When it is empty, the icon gets
     * neither that background nor a click listener.
     */
    String editLogoutBtnTxt;
    EOChatGroup eoChatGroup;
    boolean isProfileVisible;
    protected FNImageView emojiIcon;
    protected View msgContainer;

    protected FNUserImage userProfileImage;
    FNImageView editlogouticon;
    protected FNImageView forwardMsg;
    protected FNTextView msgCount;
    protected FNImageView replyEmail;
    protected FNImageView copyMsgText;
    protected FNImageView deleteMsg;
    protected FNImageView spamView;

    /**
     * Both listeners may be null. With no header listener every tap goes to the base header, and
     * with no profile listener title taps and search changes are not relayed.
     */
    private ZCHeaderActionListener headerActionListener;
    private ZCHeaderProfileActionListener profileActionListener;
    protected LinearLayout titleContainer;

    @Override
    protected void getArgs() {
        super.getArgs();
        this.editLogoutBtnTxt = getArgsString("editLogoutBtnTxt");
        this.eoChatGroup = (EOChatGroup) getParcelable("eoChatGroup");
        this.isProfileVisible = getArgsBoolean(willProfileImgVisible);
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.header_layout;
    }

    @Override
    protected void loadView() {
        super.loadView();
        this.titleContainer = (LinearLayout) findViewById(R.id.titleContainer);
        this.editlogouticon = (FNImageView) findViewById(R.id.editlogouticon);
        this.userProfileImage = (FNUserImage) findViewById(R.id.userProfileImage);
        this.msgCount = (FNTextView) findViewById(R.id.msgcount);
        this.replyEmail = (FNImageView) findViewById(R.id.replayMsg);
        this.copyMsgText = (FNImageView) findViewById(R.id.copyMsg);
        this.msgContainer = findViewById(R.id.msgacontionear);
        this.forwardMsg = (FNImageView) findViewById(R.id.forwardMsg);
        this.deleteMsg = (FNImageView) findViewById(R.id.deleteView);
    }

    @Override
    protected void dataToView() {
        if (eoChatGroup != null) {
            // The group image is set before the base dataToView runs. Without a group the profile
            // view keeps its content, and only its visibility is set below.
            this.userProfileImage.setURL(this.eoChatGroup.imageUrl(), this.eoChatGroup.imageText(), this.eoChatGroup.getDefaultIcon());
        }
        super.dataToView();
        this.userProfileImage.setVisibility(this.isProfileVisible ? View.VISIBLE : View.GONE);
        if (this.isNonEmptyStr(this.editLogoutBtnTxt)) {
            // The drawable is looked up in FNResources.drawable using the argument string as the
            // key.
            FNUIUtil.setBackground(FNUIUtil.getDrawable(FNResources.drawable.get(this.editLogoutBtnTxt)), this.editlogouticon);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void setClickListeners() {
        super.setClickListeners();
        this.copyMsgText.setOnClickListener(this);
        this.replyEmail.setOnClickListener(this);
        this.forwardMsg.setOnClickListener(this);
        this.titleContainer.setOnClickListener(this);
        this.deleteMsg.setOnClickListener(this);
        if (this.isNonEmptyStr(this.editLogoutBtnTxt))
            this.editlogouticon.setOnClickListener(this);
    }

    @Override
    public void execute(View view) {
        // Every matched action returns after its handler except deleteView, which also goes on to
        // super.execute. A title tap reaches super.execute only when no profile listener is set.
        if (this.headerActionListener != null) {
            int id = view.getId();
            if (id == R.id.replayMsg) {
                headerActionListener.replayMsg();
                return;
            } else if (id == R.id.forwardMsg) {
                headerActionListener.openForwardMsgPage();
                return;
            } else if (id == R.id.copyMsg) {
                headerActionListener.copyMsg();
                return;
            } else if (id == R.id.editlogouticon) {
                headerActionListener.onEditDelAction();
                return;
            } else if (id == R.id.titleContainer) {
                if (this.profileActionListener != null) {
                    this.profileActionListener.openProfileDetail();
                    return;
                }
            } else if (id == R.id.deleteView)
                headerActionListener.onDeleteMsg();

        }
        super.execute(view);
    }

    @Override
    protected void setAccessibility() {
        super.setAccessibility();
        // A per-user flag decides whether the title is enabled. A disabled view delivers no
        // clicks, so the profile detail cannot be opened from it.
        this.titleContainer.setEnabled(this.ersApplication().getCurrentUser().isChitChatHeaderEnable());
    }

    /**
     * A positive count swaps the title for the message action bar, and zero restores the title.
     * For a count of 3 the title is gone and the actions show; for 0 it is the reverse. The reply
     * and forward icons follow their own flags whatever the count.
     */
    public void setViewVisibility(int count, boolean isReplyVisible, boolean isForwardVisible) {
        this.titleContainer.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
        this.msgContainer.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        this.replyEmail.setVisibility(!isReplyVisible ? View.GONE : View.VISIBLE);
        this.forwardMsg.setVisibility(isForwardVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the title without hiding the action bar, unlike setViewVisibility.
     */
    public void showTitle() {
        this.titleContainer.setVisibility(View.VISIBLE);
    }

    public void setHeaderActionListener(ZCHeaderActionListener headerActionListener) {
        this.headerActionListener = headerActionListener;
    }

    public void setProfileActionListener(ZCHeaderProfileActionListener profileActionListener) {
        this.profileActionListener = profileActionListener;
    }

    /**
     * Hides only the action bar and leaves the title's visibility unchanged.
     */
    public void hideMsgContainer() {
        this.msgContainer.setVisibility(View.GONE);
    }

    @Override
    public void showSearchBar(View view) {
        super.showSearchBar(view);
        if (this.profileActionListener != null)
            this.profileActionListener.actionOnShowSearch();
    }

    @Override
    public void hideSearchBar() {
        super.hideSearchBar();
        if (this.profileActionListener != null)
            this.profileActionListener.actionOnHideSearch();
    }

    @Override
    public boolean showNotificationBadge() {
        return false;
    }

    /**
     * Callbacks for the selected-message actions, each called from execute when its icon is
     * tapped.
     */
    public interface ZCHeaderActionListener {
        void copyMsg();

        void replayMsg();

        void openForwardMsgPage();

        void onEditDelAction();

        void onDeleteMsg();
    }

    /**
     * Callbacks for the title tap and for this header's search bar being shown or hidden.
     */
    public interface ZCHeaderProfileActionListener {
        void openProfileDetail();

        void actionOnHideSearch();

        void actionOnShowSearch();
    }
}
