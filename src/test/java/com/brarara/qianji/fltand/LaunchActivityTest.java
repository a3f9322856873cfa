/*
 * Robolectric tests for the first-launch policy dialog. They check its title and its message, the
 * two linked words with their URLs and colour, and that Back does not dismiss it. Disagreeing must
 * finish without saving consent. Agreeing must start MainActivity, store "allow_policy" and skip
 * the dialog on later launches. The dialog, click and saved helpers read state that launch
 * produces, so each test calls launch first.
 */
package com.brarara.qianji.fltand;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
  private final android.app.Application app = RuntimeEnvironment.getApplication();

  // Starts the manifest's launcher entry, as Android does.
  private LaunchActivity launch() {
    // Resolves the manifest's launcher intent, so the assertion fails if the launcher entry stops
    // being LaunchActivity.
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    assertEquals(LaunchActivity.class.getName(), intent.getComponent().getClassName());
    // setup() drives create, start and resume, which is when the policy dialog is shown.
    return Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
  }

  private AlertDialog dialog() {
    // ShadowDialog keeps the most recently shown dialog; the cast expects an AppCompat
    // AlertDialog.
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  private void click(int which) {
    dialog().getButton(which).performClick();
    // Idling the main looper runs work the click handler posted before the test asserts on it.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private String s(int id) {
    return app.getString(id);
  }

  private static String covered(Spanned text, Object span) {
    // Returns the characters a span covers: a span from 10 to 14 yields text.subSequence(10, 14).
    return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
  }

  private boolean saved() {
    // Mode 0 is private; the false default means an absent key counts as not agreed.
    return app.getSharedPreferences("qj_fltand_sp", 0).getBoolean("allow_policy", false);
  }

  @Test
  public void firstStartShowsPolicyDialogWithLinks() {
    launch();
    TextView title = dialog().findViewById(androidx.appcompat.R.id.alertTitle);
    assertEquals(s(R.string.policy_title), title.getText().toString());
    ViewGroup custom = dialog().findViewById(androidx.appcompat.R.id.custom);
    // Assumes the custom panel's first child is a group whose first child is the message TextView.
    Spanned text = (Spanned) ((TextView) ((ViewGroup) custom.getChildAt(0)).getChildAt(0)).getText();
    // The message is the intro, a CRLF, then the five guide pieces joined with no separators.
    assertEquals(s(R.string.privacy_dialog_msg) + "\r\n" + s(R.string.privacy_dialog_guide_1)
        + s(R.string.privacy_dialog_guide_2) + s(R.string.privacy_dialog_guide_3)
        + s(R.string.privacy_dialog_guide_4) + s(R.string.privacy_dialog_guide_5), text.toString());
    URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
    ForegroundColorSpan[] colors = text.getSpans(0, text.length(), ForegroundColorSpan.class);
    String[] urls = {"https://docs.app.example/user_agreement.html",
        "https://docs.app.example/privacy_policy_android_hd.html"};
    int[] words = {R.string.privacy_dialog_guide_2, R.string.privacy_dialog_guide_4};
    // Span i is expected to line up with the i-th linked piece, guide_2 then guide_4.
    for (int i = 0; i < 2; i++) {
      assertEquals(urls[i], links[i].getURL());
      assertEquals(s(words[i]), covered(text, links[i]));
      assertEquals(s(words[i]), covered(text, colors[i]));
      assertEquals(app.getColor(R.color.color_primary), colors[i].getForegroundColor());
    }
    // Back must leave the dialog showing, so consent cannot be skipped.
    dialog().onBackPressed();
    assertTrue(dialog().isShowing());
  }

  @Test
  public void disagreeFinishesWithoutSavingAndAsksAgain() {
    LaunchActivity activity = launch();
    click(AlertDialog.BUTTON_NEGATIVE);
    assertTrue(activity.isFinishing());
    assertNull(shadowOf(activity).getNextStartedActivity());
    assertFalse(saved());
    // Nothing was saved, so a fresh launch asks again.
    launch();
    assertTrue(dialog().isShowing());
  }

  @Test
  public void agreeOpensMainAndIsRemembered() {
    LaunchActivity activity = launch();
    click(AlertDialog.BUTTON_POSITIVE);
    Intent main = shadowOf(activity).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    // Building MainActivity from the started intent checks that the screen can actually be
    // launched.
    Robolectric.buildActivity(MainActivity.class, main).setup();
    assertTrue(saved());
    assertTrue(activity.isFinishing());
    LaunchActivity next = launch();
    // The second launch added no dialog, so only the first launch's dialog was ever shown.
    assertEquals(1, ShadowDialog.getShownDialogs().size());
    assertTrue(next.isFinishing());
    assertEquals(main.getComponent(), shadowOf(next).getNextStartedActivity().getComponent());
  }
}
