/*
 * Robolectric test of the user agreement dialog, shown directly on a plain LoginActivity. The test
 * follows the dialog's clickable link into UserAgreementDetail and checks the bundled page it
 * loads. Back on the dialog, it taps agree with an Agreed subscriber registered on the default
 * EventBus, then checks the one event, the dismissal and the saved preference. The class does not
 * extend ProgramTest, so endProgram runs TestSupport.endProgram itself after the test.
 */
package com.symetia.ceibaii.user_argreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.TestSupport;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.login.view.LoginActivity;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** The user agreement (hidden by this build's flag): its link opens the bundled page; agreeing is saved and announced. */
@RunWith(RobolectricTestRunner.class)
public class UserAgreementDialogTest {

    @After
    public void endProgram() {
        TestSupport.endProgram();
    }

    /**
     * Counts the agreement events posted on the default bus while it is registered.
     */
    public static class Agreed {
        int count;

        @Subscribe
        public void on(MsgEvent.AgreedUserAgreement event) {
            count++;
        }
    }

    @Test
    public void linkShowsTheAgreementAndAgreeingIsSaved() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
        // Agreement is reset first, so the saved value checked at the end comes from the agree
        // tap.
        prefs.setAgreedUserPrivacy(false);
        // As LoginActivity.showAppUserProtocol shows it when the flag is on.
        new UserAgreementDialog().show(login.getSupportFragmentManager(), "UserAgreementDialog");
        // show only queues the fragment transaction, and idling the main looper commits it so the
        // dialog exists.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) login.getSupportFragmentManager().findFragmentByTag("UserAgreementDialog")).getDialog();

        TextView bottom = dialog.findViewById(R.id.tv_user_agreement_bottom);
        Spanned text = (Spanned) bottom.getText();
        // The first clickable span in the bottom text is the link that opens the detail screen.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(bottom);
        Intent shown = shadowOf(login).getNextStartedActivity();
        UserAgreementDetail detail = Robolectric.buildActivity(UserAgreementDetail.class, shown).setup().get();
        String url = shadowOf((WebView) detail.findViewById(R.id.user_agreement_webview)).getLastLoadedUrl();
        assertEquals("file:///android_asset/en/user_agreement.html", url);
        // Stripping the asset URL prefix leaves the path inside assets that the page was loaded
        // from.
        try (InputStream page = detail.getAssets().open(url.substring("file:///android_asset/".length()))) {
            // The "\\A" delimiter makes next return the whole page at once.
            assertTrue(new Scanner(page, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next().contains("<html"));
        }
        detail.findViewById(R.id.header_left_iv).performClick();
        assertTrue(detail.isFinishing());
        // Idling lets the detail screen's finish go through before the dialog is used again.
        shadowOf(Looper.getMainLooper()).idle();

        Agreed agreed = new Agreed();
        // Unregistering in finally keeps the default bus from holding this subscriber after the
        // test, even when an assertion fails.
        EventBus.getDefault().register(agreed);
        try {
            dialog.findViewById(R.id.btn_agreement_agree).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, agreed.count);
            assertFalse(dialog.isShowing());
            assertTrue(prefs.isAgreedUserPrivacy());
        } finally {
            EventBus.getDefault().unregister(agreed);
        }
    }
}
