/*
 * Checks the wallet dialog from the profile and the invitation and about dialogs from the
 * settings, for a user who starts with no balance. Each test opens its screen through the base
 * class helpers, taps one button and waits for the dialog to show. It then checks the dialog's
 * text and, where it matters, what the backend answers when called directly through call(me, ...).
 */
package com.community.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.community.subview.PeopleTestBase;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import org.json.JSONObject;
import org.junit.Test;

/** The wallet answers unpaid; only a test's own call sets a balance. */
public class WalletTest extends PeopleTestBase {

	@Test
	public void theWalletHasNoBalanceAndNothingToWithdraw() throws Exception {
		CommunityActivity a = openMyProfile();
		click(a, R.id.commty_subview_setmyinfo_money_btn);
		// The dialog opens asynchronously, so the test polls until it holds the description view,
		// for at most 3000 ms.
		waitFor("the wallet", () -> dialog() != null && in(dialog(), R.id.dialog_withdraw_money_desc_txt) != null, 3000);
		assertEquals("您没有可提现余额呢", text(dialog(), R.id.dialog_withdraw_money_desc_txt));
		// The backend is also asked directly: a withdraw call with no parameters must answer
		// status "2701" inside its "withdraw" object.
		assertEquals("2701", new JSONObject(call(me, "withdraw", "")).getJSONObject("withdraw").getString("status"));
	}

	@Test
	public void aBalanceThatTheTestSetsIsWithdrawnOnce() throws Exception {
		CommunityActivity a = openMyProfile();
		// The balance is set after the profile opens but before the wallet button is tapped. The
		// dialog then reads 12 when it opens and shows its withdraw button instead of the empty
		// description.
		backend.people.setBalance(me, 12);
		click(a, R.id.commty_subview_setmyinfo_money_btn);
		waitFor("the wallet", () -> dialog() != null && in(dialog(), R.id.dialog_withdraw_money_btn) != null, 3000);
		tap(in(dialog(), R.id.dialog_withdraw_money_btn));
		waitFor("the withdrawal", () -> toast().startsWith("提现申请成功"), 3000);
		JSONObject wallet = new JSONObject(call(me, "show_my_money", "")).getJSONObject("showMyMoney");
		// One withdrawal moves the whole 12 into the first log entry and leaves 0 available. A
		// delta of 0 requires both values to be exact.
		assertEquals(0, wallet.getDouble("moneyAvailable"), 0);
		assertEquals(12, wallet.getJSONArray("withdrawLog").getJSONObject(0).getDouble("money"), 0);
	}

	@Test
	public void theRedPacketRowShowsTheInvitationAndNoRedPacket() throws Exception {
		CommunityActivity a = openSettings();
		click(a, R.id.config_items_invitation_red_packet);
		waitFor("the invitation", () -> dialog() != null && in(dialog(), R.id.dialog_invite_usr_hint_my_code_num) != null, 3000);
		// Only checks that some invitation code is shown, not its value.
		assertTrue(text(dialog(), R.id.dialog_invite_usr_hint_my_code_num).length() > 0);
		assertEquals("6105", new JSONObject(call(me, "open_red_packet", "type=3"))
				.getJSONObject("openRedPacket").getString("status"));
	}

	/** The tipping entrances open only through an ad campaign (MyApplication.REWARD_*_ENTRANCE), which this build lacks. */
	@Test
	public void aboutOffersNoTippingWithoutTheAdCampaign() throws Exception {
		CommunityActivity a = openSettings();
		click(a, R.id.config_frgmt_btn_about_app);
		// isShown is false when the view or any ancestor is not visible, so a hidden row passes.
		assertFalse(in(dialog(), R.id.dialog_about_app_btn_lyt2).isShown());
	}
}
