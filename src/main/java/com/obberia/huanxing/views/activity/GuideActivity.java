/*
 * Runs a four-tap intro screen. Each press of the next button advances step and schedules delayed
 * handler messages. Each message number shows one entry of sentences in one of three HTextViews,
 * with its own text effect and mix of visible views. onCreate slides the first view down and posts
 * message 1 for the opening line. The fourth tap opens PromateActivity, stores the guide flag as
 * true in SharedPre and finishes.
 */
package com.obberia.huanxing.views.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;

import com.obberia.huanxing.R;
import com.obberia.huanxing.model.SharedPre;
import com.obberia.huanxing.views.textview.HTextView;
import com.obberia.huanxing.views.textview.HTextViewType;

/**
 * Intro screen that reveals seven sentences across three HTextViews. Each tap on next advances
 * the step, and delayed handler messages stagger the text animations.
 */
@SuppressLint("HandlerLeak") public class GuideActivity extends BaseActivity {
    private HTextView hTextView1,hTextView,hTextView2;
    Button nextButton;
    /**
     * Handler messages 1 to 7 read indexes 0 to 6, so message n shows sentences[n-1]. A new line
     * needs both a new entry and a new message case.
     */
    String[] sentences = {"手机找不到怎么办?","息屏状态下","叫一声:","唤醒手机","或","手机在哪","手机就会出现!"};
    Intent intent3;



    @SuppressLint("InlinedApi") @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_guide);
        hTextView = (HTextView) findViewById(R.id.text);

        hTextView1 = (HTextView) findViewById(R.id.text1);
        hTextView2 = (HTextView) findViewById(R.id.text2);
        nextButton = (Button) findViewById(R.id.next);

        // With a single target value, translationY animates from its current value to 240 pixels,
        // using a bounce over 1.5 s.
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(hTextView1,
                "translationY", new float[] {240f});

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(1500);
        animatorSet.setInterpolator(new BounceInterpolator());
        animatorSet.playTogether(animator4);

        animatorSet.start();

        hTextView.setVisibility(View.GONE);
        hTextView1.setVisibility(View.VISIBLE);
        hTextView2.setVisibility(View.GONE);
        // Message 1 runs 300 ms later and types sentences[0] into hTextView1.
        Message msg = mHandler.obtainMessage(1);
        mHandler.sendMessageDelayed(msg, 300);


    }

    /**
     * Takes values 0 to 3 and selects what the next tap does.
     */
    int step=0;
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.next:
                switch (step){
                    // Step 0: message 2 at 300 ms shows sentences[1] in hTextView. Message 3 at
                    // 600 ms then reveals hTextView2 with a scale-in and sentences[2] while it
                    // slides down.
                    case 0:
                        Message msg2 = mHandler.obtainMessage(2);
                        mHandler.sendMessageDelayed(msg2, 300);
                        ObjectAnimator animator4 = ObjectAnimator.ofFloat(hTextView2,
                                "translationY", new float[] {240f});

                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.setDuration(1000);
                        animatorSet.setInterpolator(new BounceInterpolator());
                        animatorSet.playTogether(animator4);

                        animatorSet.start();


                        Message msg = mHandler.obtainMessage(3);
                        mHandler.sendMessageDelayed(msg,600);

                        Log.e("jian", "ok" + step);
                        break;

                    // Step 1: hTextView slides down. Messages 4, 5 and 6 at 200, 1000 and 1500 ms
                    // put sentences[3], [4] and [5] into hTextView, hTextView1 and hTextView2,
                    // leaving all three visible.
                    case 1:
                        ObjectAnimator animator5 = ObjectAnimator.ofFloat(hTextView,
                                "translationY", new float[] {240f});

                        AnimatorSet animatorSet2 = new AnimatorSet();
                        animatorSet2.setDuration(1500);
                        animatorSet2.setInterpolator(new BounceInterpolator());
                        animatorSet2.playTogether(animator5);

                        animatorSet2.start();



                        Message msg3 = mHandler.obtainMessage(4);
                        mHandler.sendMessageDelayed(msg3, 200);
                        Message msg4 = mHandler.obtainMessage(5);
                        mHandler.sendMessageDelayed(msg4, 1000);

                        Message msg5 = mHandler.obtainMessage(6);
                        mHandler.sendMessageDelayed(msg5, 1500);
                        Log.e("jian", "ok" + step);
                        break;

                    // Step 2: message 7 at 300 ms hides the other two views and spins hTextView1
                    // once while it shows sentences[6]. The button label changes for the final
                    // tap.
                    case 2:
                        Message msg6 = mHandler.obtainMessage(7);
                        mHandler.sendMessageDelayed(msg6, 300);
                        nextButton.setText("开始使用");

                        Log.e("jian", "ok" + step);
                        break;

                    // Step 3: the guide flag is stored as true before finish.
                    case 3:
                        startActivity(new Intent(this,PromateActivity.class));
                        SharedPre.getInstance().setGuide(true);
                        finish();
                        Log.e("jian", "ok" + step);
                        break;
                }
                // Trace: taps move step from 0 to 1, 2 and 3, and the tap handled by case 3 resets
                // it to 0.
                if(step>=3)step=0;
                else step++;
                break;
        }
    }

    /**
     * Runs on the main thread. Cases 2 to 7 set the visibility of all three views before
     * animating, while case 1 only starts the text.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    hTextView1.animateText(sentences[0]);


                    break;

                case 2:
                    hTextView.setVisibility(View.VISIBLE);
                    hTextView1.setVisibility(View.GONE);
                    hTextView2.setVisibility(View.GONE);
                    hTextView.setAnimateType(HTextViewType.EVAPORATE);
                    hTextView.animateText(sentences[1]);


                    break;

                case 3:
                    hTextView.setVisibility(View.VISIBLE);
                    hTextView1.setVisibility(View.GONE);
                    hTextView2.setVisibility(View.VISIBLE);

                    // Scales the view from zero to full size around its centre over one second.
                    ScaleAnimation sa =new ScaleAnimation(0f,1.0f,0f,1.0f, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
                    sa.setDuration(1000);
                    hTextView2.startAnimation(sa);

                    hTextView2.setAnimateType(HTextViewType.RAINBOW);
                    hTextView2.animateText(sentences[2]);


                    break;

                case 4:
                    hTextView.setVisibility(View.VISIBLE);
                    hTextView1.setVisibility(View.GONE);
                    hTextView2.setVisibility(View.GONE);
                    hTextView.setAnimateType(HTextViewType.LINE);
                    hTextView.setTextColor(Color.BLACK);
                    hTextView.animateText(sentences[3]);


                    break;

                case 5:
                    hTextView.setVisibility(View.VISIBLE);
                    hTextView1.setVisibility(View.VISIBLE);
                    hTextView2.setVisibility(View.GONE);
                    hTextView1.setAnimateType(HTextViewType.FALL);
                    hTextView1.animateText(sentences[4]);


                    break;

                case 6:
                    hTextView.setVisibility(View.VISIBLE);
                    hTextView1.setVisibility(View.VISIBLE);
                    hTextView2.setVisibility(View.VISIBLE);
                    hTextView2.setAnimateType(HTextViewType.LINE);
                    hTextView2.animateText(sentences[5]);


                    break;

                case 7:
                    hTextView.setVisibility(View.GONE);
                    hTextView1.setVisibility(View.VISIBLE);
                    hTextView2.setVisibility(View.GONE);
                    RotateAnimation ra =new RotateAnimation(0,360, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
                    ra.setDuration(1000);
                    hTextView1.startAnimation(ra);

                    hTextView1.setAnimateType(HTextViewType.RAINBOW);
                    hTextView1.animateText(sentences[6]);
                    break;

                // Stops any view animation on hTextView1 and redraws it.
                case 8:
                    hTextView1.clearAnimation();
                    hTextView1.invalidate();

                    break;

            }

        }
    };


    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Returns false for every key and never calls super.onKeyDown. The back branch is empty.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

        }
        return false;
    }
}
