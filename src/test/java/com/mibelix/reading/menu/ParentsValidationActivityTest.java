/*
 * Checks the parent gate. The screen asks a multiplication question whose two factors are written
 * as Chinese numerals from one to nine. product() reads the question and computes the answer, and
 * type() enters digits by tapping keypad keys. A correct answer starts ParentCenterActivity with
 * the JUMPTO value passed on as JUMPPAGE (0 when absent) and finishes the screen. An empty or
 * wrong answer only shows a toast, and the keypad's delete removes the last digit.
 */
package com.mibelix.reading.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.mibelix.reading.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParentsValidationActivityTest {

    /**
     * Indexed by digit, so KEYS[d] is the key that types d.
     */
    private static final int[] KEYS = {R.id.tv_number_0, R.id.tv_number_1, R.id.tv_number_2, R.id.tv_number_3,
            R.id.tv_number_4, R.id.tv_number_5, R.id.tv_number_6, R.id.tv_number_7, R.id.tv_number_8, R.id.tv_number_9};
    /**
     * Position i holds the numeral for i + 1, so indexOf plus one gives its value.
     */
    private static final String NUMERALS = "壹贰叁肆伍陆柒捌玖";

    private static ParentsValidationActivity open(int jumpTo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParentsValidationActivity.class);
        if (jumpTo != 0) intent.putExtra("JUMPTO", jumpTo);
        return Robolectric.buildActivity(ParentsValidationActivity.class, intent).setup().get();
    }

    /** The product asked for, read from the question as the parent reads it: "叁 × 柒 =". */
    private static int product(ParentsValidationActivity activity) {
        String issue = ((TextView) activity.findViewById(R.id.tv_issue)).getText().toString();
        assertTrue(issue, issue.matches("[壹贰叁肆伍陆柒捌玖] × [壹贰叁肆伍陆柒捌玖] ="));
        // Characters 0 and 4 are the two factors. For example, "叁 × 柒 =" gives (2 + 1) × (6 + 1) =
        // 21.
        return (NUMERALS.indexOf(issue.charAt(0)) + 1) * (NUMERALS.indexOf(issue.charAt(4)) + 1);
    }

    private static void type(ParentsValidationActivity activity, String digits) {
        for (char digit : digits.toCharArray()) {
            // digit - '0' turns the character '7' into index 7.
            activity.findViewById(KEYS[digit - '0']).performClick();
        }
    }

    private static String answer(ParentsValidationActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_answer)).getText().toString();
    }

    @Test
    public void rightAnswerOpensTheParentCenterAtThePageAsked() {
        ParentsValidationActivity activity = open(2);
        type(activity, String.valueOf(product(activity)));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ParentCenterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("JUMPPAGE", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyOrWrongAnswerIsRefusedAndTheKeypadEdits() {
        ParentsValidationActivity activity = open(0);
        int product = product(activity);

        // Confirming with nothing typed is refused.
        activity.findViewById(R.id.ll_number_confirm).performClick();
        assertEquals("请输入正确答案", MenuJobs.toast());

        // a leading zero is dropped; delete takes the last digit back, and on nothing does nothing
        type(activity, "0");
        assertEquals("", answer(activity));
        // The leading zero is dropped again, so the field shows product + 1. That is at most 82,
        // two digits, so the four deletes below clear it, and the extra ones act on an empty
        // field.
        type(activity, "0" + (product + 1));
        assertEquals(String.valueOf(product + 1), answer(activity));
        activity.findViewById(R.id.ll_number_confirm).performClick();
        assertEquals("回答错误!", MenuJobs.toast());
        assertFalse(activity.isFinishing());
        // A wrong answer starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        for (int i = 0; i < 4; i++) {
            activity.findViewById(R.id.ll_number_del).performClick();
        }
        assertEquals("", answer(activity));

        // the question stays the same; its answer opens the parent center as soon as it is typed
        type(activity, String.valueOf(product));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ParentCenterActivity.class.getName(), next.getComponent().getClassName());
        // No JUMPTO was given, so the forwarded page is 0.
        assertEquals(0, next.getIntExtra("JUMPPAGE", -1));
    }
}
