/*
 * Reports another user's post from its viewer menu and checks the record the fake backend stores,
 * followed by the thanks toast.
 */
package com.community.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;

import com.melvitro.memory.R;

import org.json.JSONObject;
import org.junit.Test;

/** Reporting a post from its viewer (ReportDialog). */
public class ReportDialogTest extends FeedTestBase {

	@Test
	public void aPostIsReportedWithAReasonAndWords() throws Exception {
		String author = login("13900000002");
		String name = publish(author, "广告图", "", "");
		String me = login("13900000001");
		Dialog post = openFirstRow(nearList(startMain(), 1));
		click(post, R.id.commty_dialog_bigimg_btn_title_content);
		clickText(latestDialog(), "举报");
		Dialog report = latestDialog();
		// Choosing the 垃圾广告 reason is expected to be stored as rptype 3.
		clickText(report, "垃圾广告");
		((EditText) report.findViewById(R.id.dialog_report_desc_edit)).setText("到处发广告");
		click(report, R.id.dialog_report_title_submit);
		// Reports reach the backend asynchronously, so the test waits for exactly one.
		waitFor("the report stored", () -> backend.feed.reports.size() == 1, 3000);
		JSONObject stored = backend.feed.reports.get(0);
		assertEquals(me, stored.getString("phone"));
		// The id is the image name that publish returns without its leading '.' and ".jpg":
		// ".<phone>_<time>.jpg" becomes "<phone>_<time>".
		assertEquals(name.substring(1, name.length() - 4), stored.getString("id"));
		assertEquals("0", stored.getString("obtype"));
		assertEquals("3", stored.getString("rptype"));
		assertEquals("到处发广告", stored.getString("desc"));
		waitFor("the thanks", () -> toast().equals(app().getString(R.string.submit_report_successfully)), 3000);
	}
}
