/*
 * Gate a parent must pass before ParentCenterActivity opens: it shows a one-digit times one-digit
 * question written in formal Chinese numerals and collects the answer from an on-screen keypad.
 * Key taps edit the answer buffer, which onClick then copies into tvAnswer. A text watcher on
 * tvAnswer forwards as soon as the text equals the product, and the confirm key runs the same
 * comparison with error toasts. On success the JUMPTO extra is passed on as JUMPPAGE and this
 * screen finishes.
 */
package com.mibelix.reading.menu;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibelix.reading.R;
import com.mibelix.reading.base.BaseActivity;
import com.mibelix.reading.model.Verify99Model;
import com.mibelix.reading.utils.StringUtils;
import com.huhx0015.hxaudio.audio.HXSound;

import java.util.concurrent.ThreadLocalRandom;

public class ParentsValidationActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private ImageView ivPanda;
    private TextView tvIssue;
    private TextView tvAnswer;
    private TextView tvNumber1;
    private TextView tvNumber2;
    private TextView tvNumber3;
    private TextView tvNumber4;
    private TextView tvNumber5;
    private TextView tvNumber6;
    private TextView tvNumber7;
    private TextView tvNumber8;
    private TextView tvNumber9;
    private LinearLayout llNumberDel;
    private TextView tvNumber0;
    private LinearLayout llNumberConfirm;
    /**
     * The two operands are drawn once in initViews and kept for the screen's lifetime, so every
     * later comparison uses the same product.
     */
    private Verify99Model randomOne;
    private Verify99Model randomTwo;
    /**
     * Destination code from the JUMPTO extra, 0 when absent; it is passed through unchanged and
     * not used here.
     */
    private int jumpto=0;
    /**
     * Digits typed so far; it is the source of truth, and tvAnswer is overwritten from it after
     * every key.
     */
    private StringBuffer answer=new StringBuffer();

    @Override
    public int setContentViewID() {
        return R.layout.activity_parentsvalitaion;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        ivBack = findViewById(R.id.iv_back);
        ivPanda = findViewById(R.id.iv_panda);
        tvIssue = findViewById(R.id.tv_issue);
        tvAnswer = findViewById(R.id.tv_answer);
        tvNumber1 = findViewById(R.id.tv_number_1);
        tvNumber2 = findViewById(R.id.tv_number_2);
        tvNumber3 = findViewById(R.id.tv_number_3);
        tvNumber4 = findViewById(R.id.tv_number_4);
        tvNumber5 = findViewById(R.id.tv_number_5);
        tvNumber6 = findViewById(R.id.tv_number_6);
        tvNumber7 = findViewById(R.id.tv_number_7);
        tvNumber8 = findViewById(R.id.tv_number_8);
        tvNumber9 = findViewById(R.id.tv_number_9);
        llNumberDel = findViewById(R.id.ll_number_del);
        tvNumber0 = findViewById(R.id.tv_number_0);
        llNumberConfirm = findViewById(R.id.ll_number_confirm);

        ivBack.setOnClickListener(this);
        tvNumber0.setOnClickListener(this);
        tvNumber1.setOnClickListener(this);
        tvNumber2.setOnClickListener(this);
        tvNumber3.setOnClickListener(this);
        tvNumber4.setOnClickListener(this);
        tvNumber5.setOnClickListener(this);
        tvNumber6.setOnClickListener(this);
        tvNumber7.setOnClickListener(this);
        tvNumber8.setOnClickListener(this);
        tvNumber9.setOnClickListener(this);
        llNumberDel.setOnClickListener(this);
        llNumberConfirm.setOnClickListener(this);

        if (getIntent().getExtras() != null) {
            jumpto = getIntent().getExtras().getInt("JUMPTO", 0);
        }
        randomOne = randomint();
        randomTwo = randomint();
        // For example operands 7 and 8 show "柒 × 捌 =" and the expected answer is 56.
        tvIssue.setText(randomOne.getChinamun() + " × " + randomTwo.getChinamun() + " =");
    }

    @Override
    public void initData() {
        //输入框输入字符判断算式结果
        tvAnswer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher fires on every text change, including those made by onClick, so
                // typing the last correct digit is enough; with 7 × 8, pressing 5 then 6 opens
                // ParentCenterActivity without confirm.
                if (!StringUtils.isEmpty(s.toString())) {
                    String text=s.toString();
                    // The product is at most 81, so int arithmetic cannot overflow and the
                    // expected answer has at most two digits.
                    int result = randomOne.getMunber() * randomTwo.getMunber();
                    if (text.equals(result+"")) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("JUMPPAGE", jumpto);
                        startBaseActivity(ParentCenterActivity.class, bundle);
                        finish();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The sound plays for every key, including back and confirm.
        HXSound.sound().load(R.raw.ef_button).play(this);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_number_1:
                answer.append("1");
                break;
            case R.id.tv_number_2:
                answer.append("2");
                break;
            case R.id.tv_number_3:
                answer.append("3");
                break;
            case R.id.tv_number_4:
                answer.append("4");
                break;
            case R.id.tv_number_5:
                answer.append("5");
                break;
            case R.id.tv_number_6:
                answer.append("6");
                break;
            case R.id.tv_number_7:
                answer.append("7");
                break;
            case R.id.tv_number_8:
                answer.append("8");
                break;
            case R.id.tv_number_9:

                answer.append("9");
                break;
            // check reads tvAnswer rather than answer, so it sees the text as last displayed.
            case R.id.ll_number_confirm:
                check();
                break;
            case R.id.ll_number_del:
                // Delete on an empty buffer is ignored, avoiding deleteCharAt(-1).
                if (answer.length() > 0) {
                    answer.deleteCharAt(answer.length() - 1);
                }
                break;
            case R.id.tv_number_0:
                answer.append("0");
                break;
        }

        // After back or a successful check the activity is finishing, so the display is left
        // alone.
        if (!isFinishing()) {
            if (answer.length() == 0) {
                tvAnswer.setText("");
            }else {
                // Leading characters are dropped one at a time for as long as
                // StringUtils.isStartWith reports true on the buffer, and only the result is
                // shown.
                while (StringUtils.isStartWith(answer.toString())){
                    // StringBuffer.replace edits and returns the same buffer, so the reassignment
                    // keeps one object.
                    answer=answer.replace(0,1,"");
                }
                tvAnswer.setText(answer);
            }

        }

    }

    private void check() {
        // Empty or whitespace-only text gets the prompt to enter the correct answer instead of a
        // comparison.
        if (TextUtils.isEmpty(tvAnswer.getText().toString().trim())) {
            toast("请输入正确答案");
        }else {
            String result=tvAnswer.getText().toString().trim();
            // The comparison is on strings, so the typed text must match the decimal product
            // exactly.
            String expected = (randomOne.getMunber() * randomTwo.getMunber())+"";
            if (result.equals(expected)) {
                Bundle bundle = new Bundle();
                bundle.putInt("JUMPPAGE", jumpto);
                startBaseActivity(ParentCenterActivity.class, bundle);
                finish();
            }else {
                // A wrong answer keeps the same question and the typed text, so the parent can
                // delete and retry.
                toast("回答错误!");
            }
        }
    }



    private Verify99Model randomint() {
        Verify99Model model = new Verify99Model();
        // nextInt(1, 10) excludes the upper bound, giving 1 to 9, and each value has a case below,
        // so the numeral is always set.
        int number = ThreadLocalRandom.current().nextInt(1, 10);//随机数操作
        model.setMunber(number);
        switch (number) {
            case 1:
                model.setChinamun("壹");
                break;
            case 2:
                model.setChinamun("贰");
                break;
            case 3:
                model.setChinamun("叁");
                break;
            case 4:
                model.setChinamun("肆");
                break;
            case 5:
                model.setChinamun("伍");
                break;
            case 6:
                model.setChinamun("陆");
                break;
            case 7:
                model.setChinamun("柒");
                break;
            case 8:
                model.setChinamun("捌");
                break;
            case 9:
                model.setChinamun("玖");
                break;
        }
        return model;
    }
}
