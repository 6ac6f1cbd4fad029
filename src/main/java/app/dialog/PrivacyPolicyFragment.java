/*
 * Shows a privacy policy dialog whose agreement text links two phrases to external documents and
 * whose agree button dismisses it. The constructor selects the layout that BaseDialog inflates.
 * onViewCreated finds the terms and policy phrases inside the agreement string and gives each a
 * clickable span that opens a document through a view intent. It then installs LinkMovementMethod
 * so the spans receive taps.
 */
package app.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import kr.pelvara.common.R;

import kotlin.jvm.internal.Intrinsics;

public final class PrivacyPolicyFragment extends BaseDialog {
    private static final void onAgreeClick(PrivacyPolicyFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        fragment.dismiss();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        View rootView = getView();
        ((Button) (rootView == null ? null : rootView.findViewById(R.id.agree_button))).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view2) {
                PrivacyPolicyFragment.onAgreeClick(app.dialog.PrivacyPolicyFragment.this, view2);
            }
        });
        String agreeText = getString(R.string.agree_private_policy);
        Intrinsics.checkNotNullExpressionValue(agreeText, "getString(R.string.agree_private_policy)");
        String termsText = getString(R.string.terms_of_service);
        Intrinsics.checkNotNullExpressionValue(termsText, "getString(R.string.terms_of_service)");
        String policyText = getString(R.string.privacy_policy);
        Intrinsics.checkNotNullExpressionValue(policyText, "getString(R.string.privacy_policy)");
        // Both phrases must occur inside agreeText. Otherwise indexOf returns -1 and setSpan
        // throws IndexOutOfBoundsException. Only the first occurrence of each phrase is linked.
        int termsStart = agreeText.indexOf(termsText);
        int policyStart = agreeText.indexOf(policyText);
        SpannableString spannableString = new SpannableString(agreeText);
        // Each span runs from the phrase start to the start plus the phrase length. For example, a
        // phrase at 10 with length 5 covers 10 to 15.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intrinsics.checkNotNullParameter(widget, "widget");
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://docs.example/policy/eula-last.html"));
                // startActivity throws ActivityNotFoundException if no installed app handles the
                // view intent.
                PrivacyPolicyFragment.this.startActivity(intent);
            }
        }, termsStart, termsStart + termsText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intrinsics.checkNotNullParameter(widget, "widget");
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://docs.example/policy/privacy-last.html"));
                PrivacyPolicyFragment.this.startActivity(intent);
            }
        }, policyStart, policyStart + policyText.length(), 0);
        View rootView2 = getView();
        ((TextView) (rootView2 == null ? null : rootView2.findViewById(R.id.policy_text))).setText(spannableString);
        View rootView3 = getView();
        ((TextView) (rootView3 == null ? null : rootView3.findViewById(R.id.policy_text))).setMovementMethod(LinkMovementMethod.getInstance());
    }

    public PrivacyPolicyFragment() {
        // The layout id must be set before BaseDialog's onCreateDialog and onCreateView run,
        // because both require it to be non-null.
        setContentLayoutId(R.layout.dialog_privacy_policy);
    }
}
