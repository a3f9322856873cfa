/*
 * Decides on each launch whether the user must first accept the user agreement and privacy policy.
 * If the consent flag in private preferences is not set, onCreate shows a dialog that cannot be
 * cancelled, with a message holding two coloured, tappable links. Agreeing starts MainActivity,
 * stores the flag and closes this screen. Disagreeing only closes it. Once the flag is stored,
 * later launches go straight to MainActivity and finish, because the shown code only ever writes
 * true.
 */
package com.brarara.qianji.fltand;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import dialog.DialogBuilder;
import uiutil.DimenUtil;

public final class LaunchActivity extends AppCompatActivity {

  /**
   * A missing key and a null preferences object both count as not agreed, so a fresh install
   * always sees the dialog.
   */
  public final boolean isPolicyAllowed() {
    SharedPreferences sharedPreferences = getSharedPreferences("qj_fltand_sp", MODE_PRIVATE);
    if (sharedPreferences != null) {
      return sharedPreferences.getBoolean("allow_policy", false);
    }
    return false;
  }

  /**
   * apply() writes in the background, so the flag may land on disk slightly after this screen has
   * finished.
   */
  public final void savePolicyAllowed() {
    getSharedPreferences("qj_fltand_sp", MODE_PRIVATE).edit().putBoolean("allow_policy", true).apply();
  }

  // Builds the policy text; guide_2 and guide_4 become coloured links.
  public final CharSequence buildPolicyMessage() {
    SpannableStringBuilder spannableStringBuilder =
        new SpannableStringBuilder(getString(R.string.privacy_dialog_msg))
            .append("\r\n")
            .append(getString(R.string.privacy_dialog_guide_1));
    // Each span offset is worked out from the builder's current length before the pieces are
    // appended. For example, with length 50, guide_2 of length 10 and guide_3 of length 3, the
    // agreement link covers 50 to 60 and the policy link starts at 63.
    int agreementStart = spannableStringBuilder.length();
    String agreement = getString(R.string.privacy_dialog_guide_2);
    int agreementEnd = agreementStart + agreement.length();
    String between = getString(R.string.privacy_dialog_guide_3);
    int policyStart = agreementEnd + between.length();
    String policy = getString(R.string.privacy_dialog_guide_4);
    int policyEnd = policyStart + policy.length();
    String tail = getString(R.string.privacy_dialog_guide_5);
    spannableStringBuilder.append(agreement).append(between)
        .append(policy).append(tail);
    int color = getResources().getColor(R.color.color_primary);
    // Text inserted at either edge stays outside the span.
    spannableStringBuilder.setSpan(new ForegroundColorSpan(color), agreementStart, agreementEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    spannableStringBuilder.setSpan(new URLSpan("https://docs.app.example/user_agreement.html"), agreementStart, agreementEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    spannableStringBuilder.setSpan(new ForegroundColorSpan(color), policyStart, policyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    spannableStringBuilder.setSpan(new URLSpan("https://docs.app.example/privacy_policy_android_hd.html"), policyStart, policyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return spannableStringBuilder;
  }

  /**
   * Starts the main screen first, then persists consent, then closes this one.
   */
  public static final void onAgreeClick(
      LaunchActivity launchActivity, DialogInterface dialogInterface, int which) {
    launchActivity.startActivity(new Intent(launchActivity, MainActivity.class));
    launchActivity.savePolicyAllowed();
    launchActivity.finish();
  }

  /**
   * Nothing is stored here, so the dialog appears again on the next launch.
   */
  public static final void onDisagreeClick(
      LaunchActivity launchActivity, DialogInterface dialogInterface, int which) {
    launchActivity.finish();
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.activity_launch);
    if (!isPolicyAllowed()) {
      TextView textView = new TextView(this);
      // Without LinkMovementMethod, the URLSpan text would be coloured but tapping it would open
      // nothing.
      textView.setMovementMethod(LinkMovementMethod.getInstance());
      textView.setText(buildPolicyMessage());
      ViewGroup linearLayout = new LinearLayout(this);
      ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      // A 24 dp margin, converted to pixels, is applied on all four sides of the message.
      int margin = DimenUtil.INSTANCE.dip2px(getResources(), 24.0f);
      marginLayoutParams.leftMargin = margin;
      marginLayoutParams.rightMargin = margin;
      marginLayoutParams.topMargin = margin;
      marginLayoutParams.bottomMargin = margin;
      linearLayout.addView(textView, marginLayoutParams);
      DialogBuilder builder = new DialogBuilder(this);
      // Only the two buttons close the dialog.
      builder.setTitle(R.string.policy_title).setCancelable(false).setView(linearLayout)
          .setNegativeButton(R.string.policy_btn_no,
              (dialogInterface, which) -> onDisagreeClick(this, dialogInterface, which))
          .setPositiveButton(R.string.policy_btn_yes,
              (dialogInterface, which) -> onAgreeClick(this, dialogInterface, which));
      builder.create().show();
      // Returning here keeps the screen alive behind the dialog, so the direct start below runs
      // only when consent was already given.
      return;
    }
    startActivity(new Intent(this, MainActivity.class));
    finish();
  }
}
