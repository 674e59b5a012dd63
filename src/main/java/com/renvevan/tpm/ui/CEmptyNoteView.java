/*
 * An empty-state panel with an image, a description and an optional button, which can also act as
 * a pull-down-to-refresh surface. onTouchEvent records where a drag starts and, when refresh is
 * enabled, hands moves and releases to handleTouchAction. That method drives a four-state machine
 * from DONE through PULL_TO_REFRESH and RELEASE_TO_REFRESH to REFRESHING by comparing one third of
 * the drag distance with refreshDistance. updateState redraws the header's arrow, progress bar and
 * tip text for each state. Once onRefresh fires, the view stays in REFRESHING until reset is
 * called, and button clicks are forwarded to the listener given to setOnClickListener.
 */
package com.renvevan.tpm.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvevan.tpm.R;

import unnamed.UiHelper;

/**
 * 空内容布局提示(带下拉刷新)
 * 
 */
public class CEmptyNoteView extends LinearLayout implements View.OnClickListener {

    private OnRefreshListener refreshListener;

    /**
     * Pull handling is off until setRefreshEnable(true); touches are still consumed while it is
     * off.
     */
    private boolean refreshEnabled = false;

    private int state = DONE;

    private static final int RELEASE_TO_REFRESH = 0;
    private static final int PULL_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int DONE = 3;

    private View contentView;

    private View headView;
    private ImageView arrowImage;
    private ProgressBar progressBar;
    private TextView tipsTextView;

    /**
     * Threshold in pixels from margin_dpi_50, compared with one third of the finger's travel.
     */
    private int refreshDistance;

    private TextView srcTextView;
    private TextView btnTextView;
    private OnClickListener clickListener;
    

    private Animation rotateAnimation;
    private Animation reverseAnimation;
    
    public CEmptyNoteView(Context context) {
        this(context, null);
    }

    public CEmptyNoteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CEmptyNoteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CEmptyNoteView);

        int imageId = typedArray.getResourceId(R.styleable.CEmptyNoteView_src_img, 0);
        String srcText = typedArray.getString(R.styleable.CEmptyNoteView_src_text);
        String btnText = typedArray.getString(R.styleable.CEmptyNoteView_btn_text);
        typedArray.recycle();

        // Inflating with this as the parent attaches the layout, so lookups on the returned view
        // search this view's children.
        View view = inflate(context, R.layout.empty_note_view, this);
        contentView = view.findViewById(R.id.container_content);
        // A resource id of 0 means no src_img was given, and the layout's own image is kept.
        if (imageId != 0) {
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_image);
            imageView.setImageResource(imageId);
        }
        srcTextView = (TextView) view.findViewById(R.id.tv_none_des);
        btnTextView = (TextView) view.findViewById(R.id.tv_next_step);

        headView = view.findViewById(R.id.container_head);
        arrowImage = (ImageView) headView.findViewById(R.id.head_arrowImageView);
        progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
        tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);

        // A null description keeps the layout's text, and a null button text hides the button.
        setSrcText(srcText);
        setBtnText(btnText);

        rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.listview_rotate);
        reverseAnimation = AnimationUtils.loadAnimation(context, R.anim.listview_reverse);

        refreshDistance = UiHelper.getDimenPixels(R.dimen.margin_dpi_50);
    }

    /**
     * Set from the first DOWN or MOVE of a gesture, while pulling is still false.
     */
    private int touchStartY;
    /**
     * Marks that RELEASE_TO_REFRESH was reached, so that falling back below the threshold plays
     * the reverse arrow animation once.
     */
    private boolean reachedThreshold;
    private boolean pulling;
    
    private void handleTouchAction(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            break;
        case MotionEvent.ACTION_MOVE:
            int tempY = (int) ev.getY();
            // Moves are ignored during a refresh, so a second pull cannot start until reset.
            if (state != REFRESHING) {
                if (pulling) {
                    // The state checks run in sequence within one event, so a single large move
                    // can go from DONE to PULL_TO_REFRESH and then straight to RELEASE_TO_REFRESH.
                    if (state == DONE) {
                        if (tempY - touchStartY > 0) {
                            state = PULL_TO_REFRESH;
                            updateState();
                        }
                    }
                    if (state == PULL_TO_REFRESH) {
                        // Integer division damps the drag. With refreshDistance 100 and a 300 px
                        // drag, 300 / 3 = 100 >= 100, which arms the refresh.
                        if ((tempY - touchStartY) / 3 >= refreshDistance) {
                            state = RELEASE_TO_REFRESH;
                            reachedThreshold = true;
                            updateState();
                        } else if (tempY - touchStartY <= 0) {
                            state = DONE;
                            updateState();
                        }
                    }
                    if (state == RELEASE_TO_REFRESH) {
                        if ((tempY - touchStartY) / 3 < refreshDistance && tempY - touchStartY > 0) {
                            state = PULL_TO_REFRESH;
                            updateState();
                        } else if (tempY - touchStartY <= 0) {
                            state = DONE;
                            updateState();
                        }
                    }

                    if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
                        headView.setVisibility(VISIBLE);
                        // The header starts one threshold above its place and slides down with the
                        // content. With a 150 px drag and a threshold of 100, the content moves 50
                        // and the header sits at -50.
                        headView.setTranslationY((tempY - touchStartY) / 3 - refreshDistance);
                        contentView.setTranslationY((tempY - touchStartY) / 3);
                    }
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Releasing before the threshold cancels the pull.
            if (state == PULL_TO_REFRESH) {
                state = DONE;
                updateState();
            }
            if (state == RELEASE_TO_REFRESH) {
                state = REFRESHING;
                updateState();
                // Without a refresh listener nothing would ever end the refresh, so the view
                // resets at once.
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                } else {
                    reset();
                }
            }
            break;
        }
    }
    private void updateState() {
        switch (state) {
        case RELEASE_TO_REFRESH:
            arrowImage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            tipsTextView.setVisibility(View.VISIBLE);
            arrowImage.clearAnimation();
            arrowImage.startAnimation(rotateAnimation);
            tipsTextView.setText(getResources().getString(R.string.loosen_refresh));
            break;
        case PULL_TO_REFRESH:
            progressBar.setVisibility(View.GONE);
            tipsTextView.setVisibility(View.VISIBLE);
            arrowImage.clearAnimation();
            arrowImage.setVisibility(View.VISIBLE);
            tipsTextView.setText(getResources().getString(R.string.drop_down_refresh));
            // The reverse animation plays only when coming back from RELEASE_TO_REFRESH, not when
            // a pull first starts.
            if (reachedThreshold) {
                reachedThreshold = false;
                arrowImage.clearAnimation();
                arrowImage.startAnimation(reverseAnimation);
            }
            break;
        case REFRESHING:
            // Moves header and content back to their layout positions; the header stays visible
            // from the drag.
            headView.setTranslationY(0);
            contentView.setTranslationY(0);
            progressBar.setVisibility(View.VISIBLE);
            arrowImage.clearAnimation();
            arrowImage.setVisibility(View.GONE);
            tipsTextView.setText(getResources().getString(R.string.refreshing));
            break;
        case DONE:
            // Hides the header instead of resetting its offset, and restores the default arrow
            // image for the next pull.
            headView.setVisibility(View.GONE);
            contentView.setTranslationY(0);
            progressBar.setVisibility(GONE);
            arrowImage.clearAnimation();
            arrowImage.setImageResource(R.drawable.list_arrow);
            tipsTextView.setText(getResources().getString(R.string.drop_down_refresh));
            break;
        }
    }

    /**
     * The refresh listener calls this when loading finishes to leave REFRESHING.
     */
    public void reset() {
        state = DONE;
        updateState();
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A MOVE with no preceding DOWN also records the start point, so a gesture that began
            // on a child still gets a baseline.
            if (!pulling) {
                touchStartY = (int) ev.getY();
                pulling = true;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (!pulling) {
                touchStartY = (int) ev.getY();
                pulling = true;
            }
            if (refreshEnabled) {
                handleTouchAction(ev);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (refreshEnabled) {
                handleTouchAction(ev);
            }
            // Cleared only after the release is handled, so the next gesture records a fresh start
            // point.
            pulling = false;
            reachedThreshold = false;
            break;
        }
        // The superclass still sees every event, but returning true claims the whole gesture so
        // later MOVE and UP events keep arriving here.
        super.onTouchEvent(ev);

        return true;
    }

    public void setBtnText(String btnText) {
        if (btnText != null) {
            btnTextView.setText(btnText);
            // This view is the button's click listener, and onClick forwards the click to
            // clickListener.
            btnTextView.setOnClickListener(this);
            btnTextView.setVisibility(View.VISIBLE);
        } else {
            btnTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }
    
    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setRefreshEnable(boolean enable) {
        refreshEnabled = enable;
    }

    public void setSrcText(String srcText) {
        if (srcText != null) {
            srcTextView.setText(srcText);
        }
    }
    
    public interface OnRefreshListener {
        void onRefresh();
    }
}
