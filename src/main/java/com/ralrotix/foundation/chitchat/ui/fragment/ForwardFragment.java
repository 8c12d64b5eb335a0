/*
 * Lets the user pick one or more chat groups and forward a set of already chosen messages to them.
 * The groups come from a BNEChatHomeScreen in the arguments and are filtered to the ones that can
 * still receive messages. Each row tap toggles a selection flag on the group object, keeps
 * selectedUserCount and userDetailsArray in step, and shows the send footer while at least one
 * group is picked. Sending posts the messages and the selected groups as "forwardMessage"; on
 * success the app jumps to the message menu, and destroying the view resets the selection state.
 */
package com.ralrotix.foundation.chitchat.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.foundation.R;
import com.ralrotix.foundation.chitchat.bean.BNEChatHomeScreen;
import com.ralrotix.foundation.chitchat.entity.EOChatGroup;
import com.ralrotix.foundation.chitchat.entity.EOChatMsg;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;

import java.util.ArrayList;

public class ForwardFragment extends ERSFragment {

	/**
	 * Messages to forward, read from the arguments and sent unchanged.
	 */
	private ArrayList<EOChatMsg> selectedMsgsArray = new ArrayList<>();
	/**
	 * Reused backing list for the adapter, cleared and refilled by bneForwardGroupArray.
	 */
	private ArrayList<Object> bneGroupArray = new ArrayList<>();
	/**
	 * Groups picked by the user, in tap order; its size should always match selectedUserCount.
	 */
	private ArrayList<EOChatGroup> userDetailsArray = new ArrayList<>();
	private BNEChatHomeScreen eoChatsGroup;
	private FNButton sendMsg;
	private LinearLayout footerLayout;
	/**
	 * Number of selected groups; it drives the footer's visibility and whether rows clear stale
	 * selection flags.
	 */
	private int selectedUserCount = 0;

	@Override
	protected void getArgs() {
		eoChatsGroup = (BNEChatHomeScreen) getParcelable("eoChatsGroup");
		selectedMsgsArray = getParcelableArrayList("eoChatMsgArray");
	}

	@Override
	protected int fragmentLayout() {
		return R.layout.forward_fragment;
	}

	@Override
	protected void loadView() {
		sendMsg = (FNButton) findViewById(R.id.submitButton);
		footerLayout = (LinearLayout) findViewById(R.id.footer_Layout);
	}

	@Override
	protected void dataToView() {
		// Without the home screen data there are no groups to list.
		if (isEmpty(eoChatsGroup))
			return;
		// The list is built from the filtered groups, not from every group in the result.
		loadAltaListView(R.layout.forward_list_row, bneForwardGroupArray());
		setListViewDivider(android.R.color.transparent, 0);
		sendMsg.setText(R.string.send);
		notifyListItemDateSetChanged();
	}

	@Override
	protected void setClickListeners() {
		sendMsg.setOnClickListener(ForwardFragment.this);
	}

	@Override
	protected void setAccessibility() {
		// The send footer is hidden until a group is selected, and the cancel button is never
		// shown here.
		footerLayout.setVisibility(selectedUserCount > 0 ? View.VISIBLE : View.GONE);
		findViewById(R.id.cancelButton).setVisibility(View.GONE);
	}

	@Override
	public <T> void loadAltaListView(int rowLayoutResID, ArrayList<T> dataList) {
		// Every list on this screen is loaded with both flags false and a transparent divider,
		// whatever the caller passes.
		super.loadAltaListView(rowLayoutResID, dataList, false, false);
		setListViewDivider(android.R.color.transparent, 0);
	}

	@Override
	public String emptyPageText() {
		return FNStringUtil.getStringForID(R.string.no_comments);
	}

	@Override
	public int getListViewResId() {
		return R.id.usernameList;
	}

	@Override
	public void createRow(View view, final Object object, final int position) {
		final EOChatGroup eoChatsGroups = (EOChatGroup) object;

		ListItemViewHolder listItemViewHolder = getListItemViewHolder(view);
		listItemViewHolder.empImg.setURL(eoChatsGroups.imageUrl(), eoChatsGroups.imageText(),
				eoChatsGroups.getDefaultIcon());

		listItemViewHolder.managerImg
				.setVisibility(eoChatsGroups.isManager || eoChatsGroups.isAboveStoreUser ? View.VISIBLE : View.GONE);
		listItemViewHolder.managerImg
				.setImageDrawable(FNUIUtil.getDrawable(eoChatsGroups.isManager ? R.drawable.manager : R.drawable.above_store_user));
		listItemViewHolder.userName.setText(eoChatsGroups.name);
		// Selection flags live on the group objects, so when nothing is counted as selected, any
		// leftover flag is cleared before the row is drawn.
		if (selectedUserCount == 0)
			eoChatsGroups.setSelected(false);

		listItemViewHolder.selectIcon.setVisibility(eoChatsGroups.isSelected() ? View.VISIBLE : View.GONE);

		view.setOnClickListener(new FNOnClickListener() {
			@Override
			public void execute(View v) {
				// Toggling updates the flag, the counter, the tick and the selected list together;
				// for example, tapping A and then B gives a count of 2 and [A, B], and tapping A
				// again gives 1 and [B].
				eoChatsGroups.setSelected(!eoChatsGroups.isSelected());
				if (eoChatsGroups.isSelected()) {
					selectedUserCount += 1;
					listItemViewHolder.selectIcon.setVisibility(View.VISIBLE);
					userDetailsArray.add(eoChatsGroups);
				} else {
					selectedUserCount -= 1;
					listItemViewHolder.selectIcon.setVisibility(View.GONE);
					userDetailsArray.remove(eoChatsGroups);
				}
				// The footer appears on the first selection and disappears when the count returns
				// to zero.
				footerLayout.setVisibility(selectedUserCount == 0 ? View.GONE : View.VISIBLE);
				notifyListItemDateSetChanged();
			}
		});

	}

	@Override
	public void execute(View eventCause) {
		if (eventCause.getId() == R.id.submitButton) {
			// Builds the forward request with the user's email and mobile number, the header id as
			// a query parameter, the messages, and the selected groups.
			FNHttpRequest request = ersApplication().initRequest("forwardMessage", eventCause);
			request.setAllowResetDevice(false);
			request.addToObjectHash("emailID", ersApplication().emailID());
			request.addToObjectHash("mobileNumber", ersApplication().mobileNumber());
			request.addToQueryParamHash("headerID", selectedObject().scuPK);
			request.addToObjectHash("eoChatMsgArray", selectedMsgsArray);
			request.addToObjectHash("userDetails", userDetailsArray);
			request.setResultEntityType(EOChatGroup.class);
			startHttpWorker(this, request);
		}
	}

	private ArrayList<Object> bneForwardGroupArray() {
		// Keeps only groups that are active, not blocked and not chat-disabled; an active but
		// blocked group, for example, is skipped.
		bneGroupArray.clear();
		if (!isEmpty(eoChatsGroup))
			for (EOChatGroup eoChatGroup : eoChatsGroup.bneChatGroups) {
				if (!eoChatGroup.isChatDisabled && !eoChatGroup.isBlocked && eoChatGroup.isActive)
					bneGroupArray.add(eoChatGroup);
			}
		return bneGroupArray;
	}

	private ListItemViewHolder getListItemViewHolder(View convertView) {
		// The row holder is stored in the view's tag, so the child lookups happen once per
		// inflated row.
		if (convertView.getTag() == null) {
			ListItemViewHolder holder = initListItems(convertView);
			convertView.setTag(holder);
			return holder;
		} else
			return (ListItemViewHolder) convertView.getTag();
	}

	private ListItemViewHolder initListItems(View view) {
		ListItemViewHolder listItemViewHolder = new ListItemViewHolder();
		listItemViewHolder.empImg = (FNUserImage) view.findViewById(R.id.empImg);
		listItemViewHolder.userName = (FNTextView) view.findViewById(R.id.user_Name);
		listItemViewHolder.selectIcon = (FNImageView) view.findViewById(R.id.selectIcon);
		listItemViewHolder.managerImg = (FNImageView) view.findViewById(R.id.managerImg);
		return listItemViewHolder;
	}

	private class ListItemViewHolder {
		FNUserImage empImg;
		FNImageView managerImg;
		FNTextView userName;
		FNImageView selectIcon;
	}

	@Override
	public boolean onBackPressed() {
		// Back navigation is delegated to reloadBackScreen, and its result is returned as the
		// handled flag.
		return reloadBackScreen();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the selection so a recreated view starts with no groups picked and the footer
		// hidden.
		selectedUserCount = 0;
		userDetailsArray.clear();
	}

	@Override
	public void onHttpSuccess(IHTTPReq req, FNHttpResponse response) {
		if ("forwardMessage".equals(req.actionId())) {
			// After a successful forward the counter is reset and the app moves to the message
			// menu.
			selectedUserCount = 0;
			FNApplicationHelper.application().getActivity().navigateToMenu("MENU_MESSAGE", true);
		}
	}

	@Override
	public boolean isSearchEnable() {
		return true;
	}
}
